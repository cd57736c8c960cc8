package org.lorvorio.srms.netcabinet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.lorvorio.srms.netcabinet.TestSupport.poll;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChemicalApiTest {

    @Test
    public void validCodeTakesOnlyTheQrHost() {
        assertFalse(ChemicalApi.validCode(""));
        assertFalse(ChemicalApi.validCode(null));
        assertFalse(ChemicalApi.validCode("http://evil.example/qr.example/1"));
        assertFalse(ChemicalApi.validCode("ftp://qr.example/1"));
        assertTrue(ChemicalApi.validCode("https://qr.example/A1"));
    }

    @Test
    public void classIdByNameWalksTheDashPath() {
        // App.onCreate has loaded chemical-class.json
        assertEquals(Integer.valueOf(6), ChemicalApi.classIdByName("有机试剂-醇类"));
        assertEquals(Integer.valueOf(13), ChemicalApi.classIdByName("腐蚀品"));
        // an unknown last segment keeps the last match
        assertEquals(Integer.valueOf(5), ChemicalApi.classIdByName("有机试剂-未知"));
        // a segment below a leaf keeps the leaf
        assertEquals(Integer.valueOf(6), ChemicalApi.classIdByName("有机试剂-醇类-无水"));
        assertEquals(Integer.valueOf(17), ChemicalApi.classIdByName("未知"));
    }

    @Test
    public void loadByUrlTurnsTheServedPageIntoStock() throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        ChemicalApi.ChemicalApiCallback callback = new ChemicalApi.ChemicalApiCallback() {
            @Override
            public void onSuccess(ChemicalStock data) {
                results.add(data);
            }

            @Override
            public void onFailure(Exception e) {
                results.add(e);
            }
        };
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("<html><body><dl>"
                    + "<dd id=\"name\">无水乙醇</dd><dd id=\"cas\">64-17-5</dd><dd id=\"purity\">AR</dd>"
                    + "<dd id=\"spec\">500</dd><dd id=\"spec-unit\">ml</dd><dd id=\"class\">有机试剂-醇类</dd>"
                    + "</dl></body></html>"));
            server.enqueue(new MockResponse().setBody("<html><body>not found</body></html>"));
            server.start(80);

            ChemicalApi.loadByUrl("http://qr.example/E100", callback);
            ChemicalStock stock = (ChemicalStock) poll(results);
            assertEquals("/E100", server.takeRequest().getPath());
            assertEquals("无水乙醇", stock.getName());
            assertEquals("64-17-5", stock.getCas());
            assertEquals(500, stock.getSpec(), 0);
            assertEquals("ml", stock.getSpecUnit());
            assertEquals("http://qr.example/E100", stock.getBarcode());
            assertEquals(Integer.valueOf(6), stock.getChemClassId());

            ChemicalApi.loadByUrl("http://qr.example/E404", callback);
            assertTrue(poll(results) instanceof Exception);
        }

        ChemicalApi.loadByUrl("http://other.example/E1", callback);
        assertTrue(results.poll() instanceof Exception);
        assertNull(results.poll());
    }
}
