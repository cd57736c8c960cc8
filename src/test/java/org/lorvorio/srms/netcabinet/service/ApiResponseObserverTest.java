package org.lorvorio.srms.netcabinet.service;

import static org.junit.Assert.assertEquals;
import static org.lorvorio.srms.netcabinet.TestSupport.poll;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.TestSupport;
import org.lorvorio.srms.netcabinet.model.ChemicalBaseInfo;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseObserverTest {

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private final ApiResponseObserver<ChemicalBaseInfo> observer = new ApiResponseObserver<ChemicalBaseInfo>() {
        @Override
        public void onSuccess(ChemicalBaseInfo data) {
            results.add("ok " + data.getName());
        }

        @Override
        public void onError(String errCode, String errMsg) {
            results.add(errCode + " " + errMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApiService();
        server.start();
        App.getAppContext().getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", server.url("/").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void serverAnswersReachTheRightCallback() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errcode\":\"0\",\"data\":{\"name\":\"乙醇\"}}"));
        server.enqueue(new MockResponse().setBody("{\"errcode\":\"404\",\"errmsg\":\"无此试剂\"}"));
        server.enqueue(new MockResponse().setResponseCode(502).setBody("{\"errcode\":\"9999\",\"errmsg\":\"bad gateway\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"errcode\":\"500\",\"errmsg\":\"内部错误\"}"));
        server.enqueue(new MockResponse().setResponseCode(503));

        for (int i = 0; i < 5; i++) {
            App.getApiService().getChemicalByCode("C1").subscribe(observer);
        }

        // the SERVER_URL setting takes the request to this server, under the service's path
        assertEquals("/netcabinet/info/C1", server.takeRequest().getPath());
        assertEquals("ok 乙醇", poll(results));
        assertEquals("404 无此试剂", poll(results));
        assertEquals("9999 " + App.getAppContext().getString(R.string.gateway_unavailable), poll(results));
        assertEquals("500 内部错误", poll(results));
        // an error status without a body is reported with its code
        assertEquals("503 " + App.getAppContext().getString(R.string.unknown_exception), poll(results));
    }

    @Test
    public void unreachableServerIsReported() throws Exception {
        server.shutdown();
        App.getApiService().getChemicalByCode("C1").subscribe(observer);
        assertEquals("9999 " + App.getAppContext().getString(R.string.network_unavailable), poll(results));

        // a host that does not resolve is an unknown error
        TestSupport.resetApiService();
        App.getAppContext().getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit()
                .putString("SERVER_URL", "http://nohost.example/").commit();
        App.getApiService().getChemicalByCode("C1").subscribe(observer);
        assertEquals("-9999 " + App.getAppContext().getString(R.string.unknown_exception), poll(results));
    }
}
