/*
 * Holds one air-quality reading as four integers.
 */
package org.lorvorio.srms.netcabinet.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class VocEvent {
    private int number;
    private int eCo2;
    private int tVoc;
    private int hCho;

    public VocEvent(int number, int eCo2, int tVoc, int hCho) {
        this.number = number;
        this.eCo2 = eCo2;
        this.tVoc = tVoc;
        this.hCho = hCho;
    }
}
