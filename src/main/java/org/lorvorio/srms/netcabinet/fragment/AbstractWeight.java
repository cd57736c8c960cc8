/*
 * Base page for the reagent list that a save or take operation builds. Each gun scan passes
 * checkCode, is turned into a ChemicalStock by the subclass's preLoad and is appended by addStock,
 * and the quantity label follows the row count. Weighing polls the main board on a Timer thread,
 * and each WeightEvent writes its reading into the newest row. Subclasses finish with storeRows,
 * which stamps and saves the rows with matching records and leaves the page.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.adapter.SaveListAdapter;
import org.lorvorio.srms.netcabinet.event.RemoveItemEvent;
import org.lorvorio.srms.netcabinet.event.ScanningGunEvent;
import org.lorvorio.srms.netcabinet.event.WeightEvent;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.resolver.MainBoardResolver;
import org.lorvorio.srms.netcabinet.service.ChemicalApi;
import org.lorvorio.srms.netcabinet.utils.BeanUtils;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;

/**
 * 称重列表页面的基类: the list of scanned reagents, more scans through the scanning gun
 * (checkCode -> preLoad -> addStock), removing rows, and weighing the last row on the main
 * board's scale. Events are received while the page is visible.
 */
public abstract class AbstractWeight extends BaseFragment {
    private static final String TAG = "AbstractWeight";
    /**
     * Request code for the door picker started in onComplete; the picked door comes back to the
     * subclass under this code.
     */
    protected static final int REQUEST_ACTION_OPEN_DOOR = 1;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.quantity)
    TextView quantity;
    @BindView(R.id.do_weigh)
    Button doWeighButton;
    @BindView(R.id.cancel_weigh)
    Button cancelWeighButton;

    protected SaveListAdapter adapter;

    /**
     * Non-null only while polling. onDoWeight creates a timer only when this is null, so at most
     * one runs at a time.
     */
    private Timer weightTimer;

    @Override
    protected void initView(View view) {
        super.initView(view);
        adapter = new SaveListAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(adapter);
        quantity.setText(getString(R.string.quantity_text_format, 0));
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Subscribed only while visible, so scans and readings reach the page on top and not a
        // hidden one.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling along with the view; otherwise the timer would keep asking the board
        // after the buttons are gone.
        stopWeightTimer();
    }

    protected void addStock(ChemicalStock stock) {
        adapter.addItem(stock);
        // Refreshed from the adapter's count after each add: two rows become three.
        quantity.setText(getString(R.string.quantity_text_format, adapter.getItemCount()));
    }

    /**
     * 扫码检查: a valid code that is not in the list yet.
     */
    protected boolean checkCode(String code) {
        // The format check runs first, then a duplicate check against every row's barcode, so a
        // code scanned twice is added only once.
        if (!ChemicalApi.validCode(code)) {
            showToast(getString(R.string.invalid_code));
            return false;
        }
        for (ChemicalStock stock : adapter.getDataList()) {
            if (code.equals(stock.getBarcode())) {
                showToast(getString(R.string.data_already_exists, code));
                return false;
            }
        }
        return true;
    }

    /**
     * 根据条码加载试剂, null when there is none to add.
     */
    protected abstract ChemicalStock preLoad(String barcode);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanningGunEvent(ScanningGunEvent event) {
        String code = event.getValue();
        Log.i(TAG, "扫码枪二维码: " + code);
        if (!checkCode(code)) {
            return;
        }
        ChemicalStock stock = preLoad(code);
        if (stock != null) {
            addStock(stock);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveItem(RemoveItemEvent event) {
        // The row index comes from the event, so it must still be in range for the current list.
        adapter.removeItem(event.getPosition());
        quantity.setText(getString(R.string.quantity_text_format, adapter.getItemCount()));
    }

    /* 称重: the scale is asked every 200 ms; the value goes to the last row */

    public void onDoWeight() {
        doWeighButton.setVisibility(View.GONE);
        cancelWeighButton.setVisibility(View.VISIBLE);
        // A second tap while polling does not start another timer.
        if (weightTimer == null) {
            weightTimer = new Timer();
            // The first request goes out at once, then every 200 ms on the Timer's own thread, not
            // the main thread. Readings are handled in onWeight on the main thread.
            weightTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainBoardResolver.getInstance().weight();
                }
            }, 0, 200);
        }
    }

    public void onCancelWeigh() {
        doWeighButton.setVisibility(View.VISIBLE);
        cancelWeighButton.setVisibility(View.GONE);
        stopWeightTimer();
    }

    private void stopWeightTimer() {
        if (weightTimer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // the next onDoWeight creates a new one.
            weightTimer.cancel();
            weightTimer = null;
        }
    }

    public void onZeroClear() {
        MainBoardResolver.getInstance().clearZero();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeight(WeightEvent event) {
        List<ChemicalStock> dataList = adapter.getDataList();
        if (dataList.isEmpty()) {
            return;
        }
        // Only the newest row, the last one scanned, takes the reading. With three rows, index 2
        // is overwritten on every reading until another scan appends a row.
        int lastIndex = dataList.size() - 1;
        ChemicalStock stock = dataList.get(lastIndex);
        stock.setWeight(event.getValue().doubleValue());
        stock.setWeightUnit(getString(R.string.weight_unit));
        stock.setWeightStatus(event.getStatus());
        adapter.setItem(lastIndex, stock);
    }

    /**
     * 完成: the door is chosen next; an empty list only toasts.
     */
    public void onComplete() {
        if (CollectionUtils.isEmpty(adapter.getDataList())) {
            showToast(getString(R.string.save_empty_tip));
            return;
        }
        startForResult(DoorSelectFragment.newInstance(), REQUEST_ACTION_OPEN_DOOR);
    }

    /**
     * 写入库存与记录: every row gets the time, the users of the face check, the status and, when one
     * is given, the cell, and a record of this type each; then the list clears and the page pops.
     */
    protected void storeRows(Cabinet cabinet, int status, int type, String action, String message) {
        // One timestamp for every row and record of this batch.
        Date date = new Date();
        // Stores the names of the users who passed the face check on each row as a JSON array
        // string.
        String actUser = JSON.toJSONString(App.getProps().getStringArrayList("PASS_ACTION_USER_NAME"));
        List<ChemicalStock> dataList = adapter.getDataList();
        List<ChemicalRecord> recordList = new ArrayList<>(dataList.size());
        for (ChemicalStock stock : dataList) {
            stock.setCreateAt(date);
            stock.setActUser(actUser);
            if (cabinet != null) {
                stock.setCabinetCode(cabinet.getCode());
            }
            stock.setStatus(status);
            // Each record is built after its row's fields are set, so it carries the same time,
            // users and status.
            recordList.add(BeanUtils.storeToRecord(stock, type, false, action, "0"));
        }
        // Rows are saved in one transaction and records in a second, rows first.
        ChemicalStock.saveInTx(dataList);
        ChemicalRecord.saveInTx(recordList);

        adapter.clear();
        showToast(message);
        pop();
    }
}
