/*
 * Mutable holder for the readings and fan state below; Lombok generates its accessors, equality
 * and toString.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;

@Data
public class EvnStatus {

    private int number;

    private int eCo2;

    private int tVoc;

    private int hCho;

    private float temp;

    private float hum;

    private boolean fanOn;

    private int fanSpeed;

}
