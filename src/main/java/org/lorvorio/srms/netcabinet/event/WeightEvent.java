/*
 * Carries one weight with status code and unit, matching WeightValue field for field, set after
 * no-argument construction.
 */
package org.lorvorio.srms.netcabinet.event;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class WeightEvent {
    private BigDecimal value;
    private int status;
    private String unit;
}
