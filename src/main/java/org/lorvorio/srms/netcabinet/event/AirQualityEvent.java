/*
 * Holds one air-quality reading for a device: its id, temperature, humidity and TVOC count, with
 * Lombok generating the accessors and an all-field constructor.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AirQualityEvent {
    int deviceId;
    float temperature;
    float humidity;
    int TVOCs;

    @Override
    public String toString() {
        return "AirQualityEvent(deviceId=" + getDeviceId() + ", temperature=" + getTemperature() + ", humidity="
                + getHumidity() + "" + getTVOCs() + ")";
    }
}
