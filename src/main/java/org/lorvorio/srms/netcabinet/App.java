/*
 * Sets up the process-wide state that the pages share. On start it keeps the application context,
 * starts the Sugar ORM database and loads the chemical classes. Static getters hand out one shared
 * property Bundle, the chem ApiService and the device code.
 */
package org.lorvorio.srms.netcabinet;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.orm.SugarContext;

import org.lorvorio.srms.netcabinet.service.ApiManager;
import org.lorvorio.srms.netcabinet.service.ApiService;
import org.lorvorio.srms.netcabinet.service.ChemicalApi;
import org.lorvorio.srms.netcabinet.utils.DeviceUtil;

public class App extends Application {

    private static Context appContext;

    /**
     * 全局属性: the face check's result, the current action, operator and auditor, DOUBLE_FACE.
     */
    private static final Bundle props = new Bundle();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the calls below, so getAppContext and getApiService have a context once
        // onCreate has run; before that the field is null.
        appContext = getApplicationContext();
        SugarContext.init(this);
        ChemicalApi.loadChemicalClass(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Bundle getProps() {
        return props;
    }

    public static ApiService getApiService() {
        return ApiManager.getInstance().getChemService(appContext);
    }

    public static String getDeviceCode() {
        return DeviceUtil.getDeviceId();
    }
}
