/*
 * Holds one code string; Lombok supplies an empty constructor and an all-field constructor.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InformationRequest {

    private String code;

}
