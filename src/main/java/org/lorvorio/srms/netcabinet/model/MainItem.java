/*
 * Lombok data holder that joins a Cabinet with category and quantity; temp, hum and TVOCs are
 * boxed, so each may be null.
 */
package org.lorvorio.srms.netcabinet.model;

import lombok.Data;
import lombok.Getter;

@Getter
@Data
public class MainItem {

    private Cabinet cabinet;

    private int category;

    private int quantity;

    private Float temp;

    private Float hum;

    private Float TVOCs;
}
