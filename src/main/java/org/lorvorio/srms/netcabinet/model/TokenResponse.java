/*
 * Holds a token with its expiry value; both fields may be null.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;

@Data
public class TokenResponse {
    private String token;
    private Long expires;
}
