/*
 * Simple pair of id and name that can be built empty or with both values.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UserPosition {
    private int id;
    private String name;
}
