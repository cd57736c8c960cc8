/*
 * Holds a weight, status and unit; equality uses BigDecimal.equals, so values 1.0 and 1.00 compare
 * unequal.
 */
package org.lorvorio.srms.netcabinet.event;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class WeightValue {
    /**
     * 称值
     */
    private BigDecimal value;
    /**
     * 状态
     */
    private int status;
    /**
     * 单位
     */
    private String unit;
}
