/*
 * Pairs one temperature reading with one humidity reading.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class TempAndHumEvent {
    //温度
    private float temp;
    //湿度
    private float hum;

    public TempAndHumEvent(float temp, float hum) {
        this.temp = temp;
        this.hum = hum;
    }
}
