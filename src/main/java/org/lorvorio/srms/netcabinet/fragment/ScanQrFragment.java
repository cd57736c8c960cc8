/*
 * Takes scanner-gun codes only while the page is visible. Each code is checked for validity and
 * for an existing local stock. A disabled local stock is reused, and any other new code is loaded
 * through ChemicalApi while a loading view shows. The found stock then goes to a bottom sheet with
 * one choice. The choice leads to SaveFragment when the barcode is already stored in any status,
 * and to NewSaveFragment otherwise.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.event.ScanningGunEvent;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.service.ChemicalApi;
import org.lorvorio.srms.netcabinet.view.BottomSheetDialog;
import org.lorvorio.srms.netcabinet.view.TopBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 扫二维码
 */
public class ScanQrFragment extends BaseFragment {
    private static final String TAG = "ScanQrFragment";

    @BindView(R.id.loadingView)
    View loadingView;

    /**
     * Created in initView, so showSheetDialog and goNext need the view to be set up first.
     */
    private BottomSheetDialog sheetDialog;

    @NonNull
    public static ScanQrFragment newInstance() {
        return new ScanQrFragment();
    }

    protected void showSheetDialog(List<BottomSheetDialog.Item> items) {
        // Clears the old items first, so entries from an earlier scan do not pile up.
        sheetDialog.clear();
        sheetDialog.addItems(items);
        sheetDialog.show();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Registering on visible and unregistering on invisible means scans reach this page only
        // while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        sheetDialog = new BottomSheetDialog(mActivity);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the sheet so it is not left open over a destroyed view.
        if (sheetDialog != null) {
            sheetDialog.dismiss();
        }
    }

    @OnClick(R.id.cancel_action)
    public void onCancel() {
        pop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scan_qr;
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.scan_qr));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanningResult(ScanningGunEvent event) {
        String code = event.getValue();

        Log.i(TAG, "扫码枪二维码: " + code);
        // Invalid codes are rejected before any database lookup or network call.
        if (!ChemicalApi.validCode(code)) {
            showToast(getString(R.string.invalid_code));
            return;
        }

        if (ChemicalStock.containsBarcode(code)) {
            showToast(getString(R.string.data_already_exists, code));
            return;
        }

        // A disabled stock that is already stored skips the network load and goes straight to the
        // choice.
        ChemicalStock disabledStock = ChemicalStock.getDisabledByBarcode(code);
        if (disabledStock != null) { // 说明数据库中已存在此停用状态的试剂
            goNext(code, disabledStock);
            Log.i(TAG, "已存在的试剂");
            return;
        }

        // Stays visible until one of the callbacks hides it again on the UI thread.
        loadingView.setVisibility(View.VISIBLE);

        ChemicalApi.loadByUrl(code, new ChemicalApi.ChemicalApiCallback() {
            // 注意运行在子线程
            @Override
            public void onFailure(Exception e) {
                // The view and toast updates are posted to the UI thread.
                runOnUiThread(() -> {
                    loadingView.setVisibility(View.GONE);
                    showToast(getString(R.string.barcode_error, code));
                });
            }

            @Override
            public void onSuccess(ChemicalStock stock) {
                runOnUiThread(() -> {
                    loadingView.setVisibility(View.GONE);
                    goNext(code, stock);
                });
            }
        });
    }

    private void goNext(String code, ChemicalStock stock) {
        List<BottomSheetDialog.Item> items = new ArrayList<>();

        // A barcode stored in any status offers only the save entry (id 0); an unknown one offers
        // only the new-stock entry (id 1).
        if (ChemicalStock.containsBarcodeAnyStatus(code)) {
            Log.i(TAG, "此二维码已入库，此时仅能回库。 " + code);
            items.add(new BottomSheetDialog.Item(0, getString(R.string.sheet_save)));
        } else {
            Log.i(TAG, "此二维码未入库，此时仅能新试剂入库。 " + code);
            items.add(new BottomSheetDialog.Item(1, getString(R.string.sheet_new)));
        }

        showSheetDialog(items);
        // Id 0 opens SaveFragment, which gives the stock a new storeId and the barcode; any other
        // id opens NewSaveFragment with the stock alone.
        sheetDialog.setOnItemClickListener(item -> {
            if (item.id == 0) {
                start(SaveFragment.newInstance(code, stock));
            } else {
                start(NewSaveFragment.newInstance(stock));
            }
        });
    }
}
