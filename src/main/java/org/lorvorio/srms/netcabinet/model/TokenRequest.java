/*
 * Credential pair of id and secret that can be built empty or with both values.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TokenRequest {
    private String id;
    private String secret;
}
