/*
 * Background loop that uploads reagent access records roughly every 10 seconds while the network
 * is connected. Each round loads the records not yet synced, PUTs them under the device code, and
 * on a success envelope flags each as synced and updates them in one transaction. startService
 * queues an intent. The worker thread of the IntentService runs onHandleIntent, and since the loop
 * never ends, that single intent holds the worker and any later start waits behind it.
 */
package org.lorvorio.srms.netcabinet.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.utils.NetworkUtils;

public class ChemAccessService extends IntentService {

    private static final String TAG = "ChemAccessService";

    public ChemAccessService() {
        super("ChemAccessService");
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, ChemAccessService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "试剂存取记录同步服务开始...");

        // Failures inside the try are logged and the loop continues; an exception from onHandle
        // skips the 10-second sleep, so the next round follows immediately.
        while (true) {
            // 死循环，保证函数永不返回
            // 每 10 秒同步一次存取记录
            try {
                onHandle();
                TimeUnit.SECONDS.sleep(10);
            } catch (Exception ex) {
                Log.e(TAG, ex.getLocalizedMessage(), ex);
            }
        }
    }

    private void onHandle() {
        final Context context = App.getAppContext();

        // 先检查网络连接
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        // 获取所有待同步记录
        List<ChemicalRecord> dataList = ChemicalRecord.getNeedSyncDataList();

        if (CollectionUtils.isEmpty(dataList)) return;

        // With a synchronous RxJava2 adapter the request and the callbacks run here on the worker
        // thread, so records are marked before the next round reads the unsynced list.
        App.getApiService().saveChemicals(App.getDeviceCode(), dataList)
                .subscribe(new AbstractObserver<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // 更新 isSync 值
                        if (apiResponse.isSuccess()) {
                            // Marks exactly the list that was sent; records created after the
                            // query remain unsynced for the next round.
                            for (ChemicalRecord chemicalRecord : dataList) {
                                chemicalRecord.setSync(true);
                            }
                            ChemicalRecord.updateInTx(dataList);

                            Log.d(TAG, "Stock data sync success!");
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        // Records are left unsynced on failure and are retried on the next round.
                        Log.w(TAG, "Sync data errcode: " + errCode + ", errmsg:" + errMsg);
                    }
                });

    }
}
