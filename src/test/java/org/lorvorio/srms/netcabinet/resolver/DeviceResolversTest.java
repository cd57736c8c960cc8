package org.lorvorio.srms.netcabinet.resolver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.lorvorio.srms.netcabinet.TestSupport.poll;
import static org.lorvorio.srms.netcabinet.TestSupport.send;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.TestSupport;
import org.lorvorio.srms.netcabinet.event.WeightEvent;
import org.robolectric.RobolectricTestRunner;

/**
 * The sensor readers that nothing in the app calls yet, through their public calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceResolversTest {

    private final BlockingQueue<Object> data = new LinkedBlockingQueue<>();

    @Test
    public void weightDeviceReadsThePortFromSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit()
                .putString("WEIGHT_PORT", "/dev/ttyScale").commit();
        File port = TestSupport.device("/dev/ttyScale");
        WeightDeviceResolver resolver = new WeightDeviceResolver(context);
        resolver.open();
        resolver.setDataListener(data::add);

        send(port, 0x01, 0x03, 0x04, 0x00, 0x00, 0x30, 0x39, 0x2e, 0x21);
        assertEquals(new BigDecimal("1234.50"), ((WeightEvent) poll(data)).getValue());
        resolver.close();
    }

    @Test
    public void vocDeviceReportsItsValues() throws Exception {
        File port = TestSupport.device("/dev/ttysWK3");
        VocDeviceResolver resolver = new VocDeviceResolver(0);
        resolver.setDataListener((deviceId, pid, eCo2, voc) -> data.add(new int[]{deviceId, pid, eCo2, voc}));

        // a partial frame is passed over
        send(port, 0, 0, 0, 0, 0);
        Thread.sleep(300);
        send(port, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x12, 0x34, 0x01, 0x90, 0x00, 0x2a);
        assertArrayEquals(new int[]{0, 0x1234, 400, 42}, (int[]) poll(data));
        resolver.close();
    }

    @Test
    public void airQualityAcceptsOnlyItsFrames() throws Exception {
        File port = TestSupport.device("/dev/ttysWK2");
        new AirQualityResolver(0, (deviceId, temperature, humidity, tvocs) ->
                data.add(new float[]{deviceId, temperature, humidity, tvocs}));

        // wrong function code: ignored
        send(port, 0x01, 0x86, 0, 0, 0, 0, 0x00, 0x64, 0x09, 0xc4, 0x13, 0x88, 0);
        Thread.sleep(300);
        send(port, 0x01, 0x87, 0, 0, 0, 0, 0x00, 0x64, 0x09, 0xc4, 0x13, 0x88, 0);
        assertArrayEquals(new float[]{0, 25f, 50f, 100}, (float[]) poll(data), 0.001f);
        assertEquals(0, data.size());
    }

    @Test
    public void hempDeviceReadsTemperatureAndHumidity() throws Exception {
        // reply registers: 0x6666 (25 °C) and 0x8000 (50 %), each with its CRC-8
        File bus = TestSupport.device("/dev/i2c-7");
        send(bus, 0x66, 0x66, 0x93, 0x80, 0x00, 0xa2);
        HempDeviceResolver resolver = new HempDeviceResolver();
        resolver.setDataListener((temperature, humidity) -> data.add(new float[]{temperature, humidity}));

        assertEquals(0x6666, resolver.getStatus());
        // the serial number takes bytes 0, 1, 3 and 4 unsigned
        assertEquals(0x66668000L, resolver.getSerialnum());
        assertArrayEquals(new float[]{25f, 50f}, (float[]) poll(data), 0.01f);
        resolver.close();
    }
}
