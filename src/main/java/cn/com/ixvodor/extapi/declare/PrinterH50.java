/*
 * Sends a label print job to a separate printer service app and shows its reply as a Toast.
 * GetPrintHashMap turns a bitmap into an image item with fixed placement. PrintContent_H50
 * resolves the service, puts the paper size, copy count, gap and item list on the bind intent, and
 * binds. Once connected, the callback calls the service once, unbinds and shows the returned text.
 * The return value reports only whether binding was started, never the print outcome. connState
 * keeps the callback and Close from unbinding the same connection twice.
 */
package cn.com.ixvodor.extapi.declare;

import Jack.WewinPrinterHelper.IService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PrinterH50 {

    /**
     * Kept so the unbinding, which may run later from the callback, can reach the same context.
     */
    private Context context;
    private IService iService;
    private String result;
    /**
     * Reset to 0 on each new bind; 1 means this connection is already unbound.
     */
    private int connState = 0;
    private ServiceConnection conn;


    /**
     * Builds a map whose "image" key holds one item: the PNG bytes placed at left 5, top 10, with
     * rotate 0.
     */
    public static HashMap<String, Object> GetPrintHashMap(Bitmap bitmap) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        ArrayList<HashMap<String, Object>> itemList = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> imgMap = new HashMap<String, Object>();
        imgMap.put("left", 5);
        imgMap.put("top", 10);
        imgMap.put("rotate", 0);
        imgMap.put("img", Bitmap2Bytes(bitmap));
        itemList.add(imgMap);
        map.put("image", itemList);
        return map;
    }
    //类型转换
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    //调用H50标签打印
    public int PrintContent_H50(ArrayList<HashMap<String, Object>> printHashtable, int copies, Context context,int modelWidth,int modelHeight,int ddfGap) {
        this.context = context;
        // The SEND_MULTIPLE action is replaced by the next line, so the service is bound through
        // the "com.ixvodor.server.Printer" action, made explicit with the package that serves it
        // (Android 5.0 and later bind no implicit intent); 0 when no installed app serves it.
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");

        intent.setAction("com.ixvodor.server.Printer");
        ResolveInfo printService = context.getPackageManager().resolveService(intent, 0);
        if (printService == null)
            return 0;
        intent.setPackage(printService.serviceInfo.packageName);
        intent.putExtra("modelWidth", modelWidth);//打印纸宽度
        intent.putExtra("modelHeight", modelHeight);//打印纸高度
        intent.putExtra("printCount", copies);//打印份数
        intent.putExtra("ddfGap", ddfGap);//间隔
        // Sent as a Serializable extra, so every value in the maps must be serializable; byte
        // arrays and Integers are.
        intent.putExtra("printHashtable", printHashtable);
        connState = 0;
        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                iService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    iService = IService.Stub.asInterface(service);
                    if (iService != null) {
                        result = iService.callMethodInService();
                    } else
                        result = "访问打印接口为空";
                } catch (RemoteException e) {
                    result = e.getMessage();
                } finally {
                    // Unbinding in finally means each bind serves exactly one call, even when the
                    // remote call throws.
                    unBindServiceConnect();
                }

                // 提示打印机反馈
                Toast.makeText(context, result, Toast.LENGTH_LONG).show();
            }
        };
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        // Returns 3 as soon as the bind is requested, before the service connects; the bindService
        // result is not checked.
        return 3;
    }
    private void unBindServiceConnect() {
        /*****
         * 增强安全判断防崩溃: 1、context非空，2、conn两次解绑定
         ****/
        if (context != null) {
            // Unbinding an already unbound connection throws IllegalArgumentException, so
            // connState and the null check make a second call do nothing.
            if (conn != null && connState != 1) {// 解注册
                context.unbindService(conn);
                conn = null;
                connState = 1;
            }
        }
    }
    //关闭打印
    public void Close(){

        // Safe to call after the callback has run, since the connState guard then skips the
        // unbind.
        unBindServiceConnect();
    }
}
