/*
 * Serves two jobs. A reagent class tree, loaded once from the asset chemical-class.json with Gson,
 * turns a hyphen-joined class name into a numeric class id. A scanned QR URL is fetched with
 * OkHttp, parsed from HTML by JsoupUtils into a ChemicalStock, and completed with its barcode and
 * class id before going to the caller's callback. loadChemicalClass must run before classIdByName,
 * which walks the stored tree.
 */
package org.lorvorio.srms.netcabinet.service;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.lorvorio.srms.netcabinet.model.ChemicalClass;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.utils.JsoupUtils;
import org.lorvorio.srms.netcabinet.utils.StringUtils;

public class ChemicalApi {

    private static final String TAG = "ChemicalApi";

    /**
     * Volatile and static, so all threads share one tree; once set to a non-null list,
     * loadChemicalClass no longer reloads it.
     */
    private static volatile List<ChemicalClass> chemicalClassList = null;

    public static void loadChemicalClass(Context context) {
        if (chemicalClassList != null) return;

        String chemClassStr = "";
        try {
            InputStream is = context.getAssets().open("chemical-class.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // The asset bytes are decoded as UTF-8 before parsing.
            chemClassStr = new String(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "无法加载 chemical-class.json 文件", e);
        }

        // The anonymous TypeToken subclass keeps the generic type List<ChemicalClass>, so Gson
        // builds ChemicalClass elements rather than plain maps.
        Type type = new TypeToken<List<ChemicalClass>>(){}.getType();
        Gson gson = new Gson();

        setChemicalClassList(gson.fromJson(chemClassStr, type));
    }

    public static void setChemicalClassList(List<ChemicalClass> chemicalClassList) {
        ChemicalApi.chemicalClassList = chemicalClassList;
    }

    /**
     * Each hyphen-separated segment is searched below the last matched class; a segment with no
     * match is skipped and the search scope stays the same. For "A-X-C" where X does not exist, A
     * is found anywhere in the tree, X is ignored, and C is searched among A's descendants. The
     * result is the key of the last segment that matched.
     */
    public static Integer classIdByName(String className) {
        List<ChemicalClass> candidates = chemicalClassList;

        ChemicalClass matched = null;
        // String.split drops trailing empty strings, so "A-B-" yields the segments A and B.
        for (String name : className.split("-")) {
            ChemicalClass found = chemicalClassByName(name, candidates);
            if (found != null) {
                matched = found;
                candidates = found.getChildren();
            }
        }

        if (matched != null) {
            return matched.getKey();
        }
        // 未匹配到分类时的默认分类
        return 17;
    }

    /**
     * Depth-first search that checks each class before its children and follows list order, so a
     * title that appears at several depths resolves to the first one reached.
     */
    private static ChemicalClass chemicalClassByName(String name, List<ChemicalClass> chemicalClasses) {
        // A leaf has no children, so nothing below it matches.
        if (chemicalClasses == null) return null;
        for (ChemicalClass cls: chemicalClasses) {
            if (cls.getTitle().equals(name)) {
                return cls;
            }
            if (cls.getChildren() != null) {
                ChemicalClass chemicalClass = chemicalClassByName(name, cls.getChildren());
                if (chemicalClass != null) return chemicalClass;
            }
        }

        return null;
    }


    /**
     * Null or empty input is rejected; otherwise only URLs that start with one of the two fixed QR
     * prefixes, over http or https, are accepted.
     */
    public static boolean validCode(String code) {
        if (StringUtils.isEmpty(code)) return false;

        return code.startsWith("http://qr.example/") || code.startsWith("https://qr.example/");
    }

    private static String barcodeFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static void loadByUrl(final String url, final ChemicalApiCallback callback) {
        Log.i(TAG, "加载试剂信息: " + url);

        // This rejection calls onFailure on the caller's thread, while every later outcome arrives
        // on an OkHttp background thread.
        if (!validCode(url)) {
            Log.w(TAG, "不支持此格式的url：" + url);
            callback.onFailure(new Exception("不支持的URL"));
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        // A fresh client per call, so none of ApiManager's interceptors, cache or server override
        // apply to this request.
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "加载试剂内容失败: " + e.getMessage());
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked; whatever page comes back is handed to the
                // parser, and only a null result is reported as a failure.
                String html = response.body().string();

                ChemicalStock chemicalStock = JsoupUtils.getChemicalStock(html);
                if (chemicalStock == null) {
                    Log.w(TAG, "无法解析试剂内容，或其不存在。");
                    callback.onFailure(new Exception("无法解析试剂内容，或其不存在。"));
                    return;
                }

                // The barcode stored is the full scanned URL.
                chemicalStock.setBarcode(url);
                // The class id comes from the class tree, so the tree must already be loaded when
                // a page arrives.
                chemicalStock.setChemClassId(classIdByName(chemicalStock.getChemClassName()));
                Log.d(TAG, "已加载试剂信息: " + chemicalStock);
                callback.onSuccess(chemicalStock);
            }
        });
    }


    public interface ChemicalApiCallback {
        /**
         * 成功
         * @param data ChemicalStock
         */
        void onSuccess(ChemicalStock data);

        /**
         * 失败
         * @param e exception
         */
        void onFailure(Exception e);
    }
}
