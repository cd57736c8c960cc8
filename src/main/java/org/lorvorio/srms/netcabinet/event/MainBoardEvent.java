/*
 * Holds one board reading of temperature, humidity, TVOCs, door and fan state, built empty and
 * then filled through Lombok setters.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class MainBoardEvent {
    //设备编号
    int deviceId;
    // 温度
    float temperature;
    //湿度
    float humidity;
    float TVOCs;
    //门状态
    boolean doorOpen;
    //风扇状态
    boolean fanOpen;

}
