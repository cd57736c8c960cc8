package org.lorvorio.srms.netcabinet.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Context;
import android.net.ConnectivityManager;

import cabinetserver.CabinetServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.TestSupport;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.model.OpenRecord;
import org.lorvorio.srms.netcabinet.utils.BeanUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * One pass of each sync service (the loop around it runs forever): unsynced rows go to the server
 * and are marked synced only when it answers success.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private ChemicalRecord record;

    private OpenRecord openRecord;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApiService();
        App.getAppContext().getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit()
                .putString("DEVICE_CODE", "NC-0001").commit();
        ChemicalStock stock = new ChemicalStock();
        stock.setName("乙醇");
        stock.setBarcode("http://qr.example/E100");
        stock.setCabinetCode(2);
        App.getProps().putString("operator", "cas/1001");
        record = BeanUtils.storeToRecord(stock, 1, false, "consumed", "0");
        record.save();
        openRecord = openRecord(1, 2, "[\"张三\"]");
    }

    private static OpenRecord openRecord(int type, int cabinetCode, String actUser) {
        OpenRecord openRecord = new OpenRecord();
        openRecord.setType(type);
        openRecord.setCabinetCode(cabinetCode);
        openRecord.setActUser(actUser);
        openRecord.setCreateAt(new Date());
        openRecord.save();
        return openRecord;
    }

    private void pointAt(String url) {
        App.getAppContext().getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", url).commit();
    }

    private static void syncOnce(Class<? extends IntentService> service) throws Exception {
        IntentService instance = Robolectric.buildService(service).create().get();
        Method onHandle = service.getDeclaredMethod("onHandle");
        onHandle.setAccessible(true);
        onHandle.invoke(instance);
    }

    @Test
    public void recordsReachTheServerAndAreMarkedSynced() throws Exception {
        OpenRecord other = openRecord(2, 3, "[\"李四\",\"王五\"]");
        CabinetServer server = new CabinetServer(0, new File("stubs/cabinetserver/data.json"));
        server.start();
        try {
            pointAt("http://localhost:" + server.getPort() + "/netcabinet/");
            syncOnce(ChemAccessService.class);
            syncOnce(CabinetAccessService.class);
        } finally {
            server.stop();
        }
        assertEquals(1, server.records.size());
        assertEquals(record.getRecordId(), server.records.get(0).getString("requestId"));
        assertEquals("cas/1001", server.records.get(0).getString("operator"));
        assertEquals(2, server.openRecords.size());
        assertTrue(ChemicalRecord.findById(ChemicalRecord.class, record.getId()).isSync());
        // each open record keeps its own type, cabinet and users, and is marked synced
        for (OpenRecord sent : new OpenRecord[]{openRecord, other}) {
            OpenRecord row = OpenRecord.findById(OpenRecord.class, sent.getId());
            assertEquals(sent.getType(), row.getType());
            assertEquals(sent.getCabinetCode(), row.getCabinetCode());
            assertEquals(sent.getActUser(), row.getActUser());
            assertTrue(row.isSync());
        }
        assertTrue(ChemicalRecord.getNeedSyncDataList().isEmpty());
    }

    @Test
    public void errorRepliesAndNoNetworkLeaveThemUnsynced() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"errcode\":\"500\",\"errmsg\":\"down\"}"));
            server.enqueue(new MockResponse().setBody("{\"errcode\":\"1\",\"errmsg\":\"refused\"}"));
            server.start();
            pointAt(server.url("/netcabinet/").toString());
            syncOnce(ChemAccessService.class);
            syncOnce(CabinetAccessService.class);
            assertEquals("/netcabinet/log/add/NC-0001", server.takeRequest().getPath());
            assertEquals("/netcabinet/openlog/add/NC-0001", server.takeRequest().getPath());

            ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            syncOnce(ChemAccessService.class);
            assertEquals(2, server.getRequestCount());
        }
        assertFalse(ChemicalRecord.findById(ChemicalRecord.class, record.getId()).isSync());
        assertFalse(OpenRecord.listAll(OpenRecord.class).get(0).isSync());
    }
}
