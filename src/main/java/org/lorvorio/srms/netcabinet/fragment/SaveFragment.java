/*
 * Runs the page where scanned stock goes back into a cabinet. The stock passed in becomes the
 * first list entry. While weighing is on, a timer asks the main board for a reading every 200 ms,
 * and each WeightEvent writes its value into the last entry. Complete stamps every entry with one
 * date and the acting users and saves them, then opens door selection for a result. Only a
 * RESULT_OK from door selection sets the cabinet code and status 1, stores one record per entry,
 * updates the stocks, clears the list and closes the page. checkCode and preLoad limit this page
 * to barcodes that already exist locally.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.event.WeightEvent;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.resolver.MainBoardResolver;
import org.lorvorio.srms.netcabinet.utils.BeanUtils;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.utils.UUIDUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SaveFragment extends AbstractWeight {
    private static final String TAG = SaveFragment.class.getSimpleName();
    /**
     * Tags the door-selection request so onFragmentResult can tell its result apart; it is the
     * only request code handled there.
     */
    private static final int REQUEST_ACTION_SAVE_OPEN_DOOR = 1;
    @BindView(R.id.do_weigh)
    Button do_weigh;
    @BindView(R.id.zero_clear)
    Button zero_clear;
    @BindView(R.id.cancel_weigh)
    Button cancel_weigh;
    /**
     * Comes from the private constructor, or from the arguments when the system recreates the
     * page.
     */
    private ChemicalStock stock;
    private boolean inWeight = false;
    /**
     * A non-null weightTimer means polling is running; startWeight and stopWeight both use it as
     * their guard.
     */
    private TimerTask weightTask;
    private Timer weightTimer;

    /** For the system, which recreates the page with its arguments. */
    public SaveFragment() {
    }

    /**
     * Mutates the passed stock: it gets a fresh storeId and the scanned barcode before it becomes
     * the first list item. It is kept in the arguments, so a recreated page has it too.
     */
    private SaveFragment(String barcode, ChemicalStock stock) {
        // 生成storeId
        stock.setStoreId(UUIDUtils.generateUuid());
        stock.setBarcode(barcode);
        this.stock = stock;
        Bundle args = new Bundle();
        args.putSerializable("STOCK", stock);
        setArguments(args);
    }

    /**
     * Goes through the private constructor, so the passed stock always gets a new storeId and the
     * barcode, and is stored in the arguments.
     */
    public static SaveFragment newInstance(String barcode, ChemicalStock stock) {
        return new SaveFragment(barcode, stock);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // The stock given to the constructor is always the first entry in the list; a recreated
        // page has it only in its arguments.
        if (stock == null) stock = (ChemicalStock) requireArguments().getSerializable("STOCK");
        addStock(stock);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "页面销毁时清理称重功能");
        // Stops the poll timer with the view, so its thread does not keep asking the board for
        // weights after the page's views are gone.
        stopWeight();
    }

    @OnClick(R.id.do_weigh)
    public void onDoWeight() {
        inWeight = true;
        // Swaps the buttons so only cancel is shown while weighing; startWeight does nothing if a
        // timer already runs.
        do_weigh.setVisibility(View.GONE);
        cancel_weigh.setVisibility(View.VISIBLE);
        startWeight();
    }

    @OnClick(R.id.cancel_weigh)
    public void onCancelWeigh() {
        inWeight = false;
        do_weigh.setVisibility(View.VISIBLE);
        cancel_weigh.setVisibility(View.GONE);
        stopWeight();
    }

    @OnClick(R.id.zero_clear)
    public void onZeroClear() {
        Log.i(TAG, "执行清零操作");
        MainBoardResolver.getInstance().clearZero();
    }

    /* 功能一：控制称重按钮触发实时称重 */

    // 采用Timer模式轮询重量
    private void startWeight() {
        Log.i(TAG, "开始称重");
        // A repeated start keeps the single existing poller instead of adding a second one.
        if (weightTimer != null) {
            return;
        }

        weightTask = new TimerTask() {
            @Override
            public void run() {
                MainBoardResolver.getInstance().weight();
            }
        };
        weightTimer = new Timer();
        // Zero delay and a 200 ms period: the first read is requested at once, then about five per
        // second. The task only triggers a read; the page takes weights from WeightEvent in
        // onWeight.
        weightTimer.schedule(weightTask, 0, 200);
    }

    private void stopWeight() {
        Log.i(TAG, "停止称重");
        if (weightTimer == null) {
            return;
        }
        // A cancelled Timer cannot be rescheduled, so the field is nulled and the next start
        // builds a new one.
        weightTimer.cancel();
        weightTimer = null;
    }

    /* 功能二：实时刷新列表总项为最后一项的重量 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeight(WeightEvent event) {
        // Runs on the main thread (ThreadMode.MAIN), so the adapter can be changed directly.
        Log.i(TAG, "获取到电子秤数据: " + event);

        List<ChemicalStock> dataList = adapter.getDataList();
        // An event that arrives while the list is empty, for example after a save cleared it, is
        // dropped.
        if (dataList == null || dataList.size() <= 0) {
            Log.i(TAG, "列表中没有数据，不处理。");
            return;
        }

        // Only the newest entry takes the reading; with three entries, lastIndex is 2 and the
        // first two keep their weights.
        int lastIndex = dataList.size() - 1;
        ChemicalStock stock = dataList.get(lastIndex);
        stock.setWeight(event.getValue().doubleValue());
        stock.setWeightUnit(getString(R.string.weight_unit));
        stock.setWeightStatus(event.getStatus());
        // Writing the item back through the adapter refreshes that row.
        adapter.setItem(lastIndex, stock);
    }

    /* 功能三，核心功能之一：将列表数据导入到实物数据库中 */
    @OnClick(R.id.complete)
    public void onComplete() {
        // With an empty list it only shows a tip; nothing is saved and no door is opened.
        if (CollectionUtils.isEmpty(adapter.getDataList())) {
            Log.w(TAG, "列表数据为空，不可操作。");
            showToast(getString(R.string.save_empty_tip));
            return;
        }

        // One Date for the whole batch, so all entries saved together share the same createAt.
        Date date = new Date();
        // The acting users' names are stored as JSON array text, such as ["u1","u2"].
        String actUser = JSON.toJSONString(App.getProps().getStringArrayList("PASS_ACTION_USER_NAME"));

        List<ChemicalStock> dataList = adapter.getDataList();
        for (ChemicalStock stock : dataList) {
            stock.setCreateAt(date);
            stock.setActUser(actUser);
        }

        // The entries are saved before a door is chosen. The cabinet code and status are set
        // later, only when door selection returns RESULT_OK; otherwise the entries stay as saved
        // here.
        ChemicalStock.saveInTx(dataList);

        startForResult(DoorSelectFragment.newInstance(), REQUEST_ACTION_SAVE_OPEN_DOOR);
    }

    /* 插入操作插入一条存入记录 */
    private void insertSaveRecord(List<ChemicalStock> list) {
        // Builds one ChemicalRecord per stock with BeanUtils.storeToRecord and the same fixed
        // arguments for each, then saves them all in one transaction.
        List<ChemicalRecord> recordList = new ArrayList<>(list.size() + 1);

        Bundle bundle = getArguments();
        if (bundle != null) {
            for (ChemicalStock stock : list) {
                new BigDecimal(String.valueOf(stock.getWeight()));
                ChemicalRecord record = BeanUtils.storeToRecord(stock, 1, false, "consumed", "0");
                recordList.add(record);
            }
        } else {
            for (ChemicalStock stock : list) {
                ChemicalRecord record = BeanUtils.storeToRecord(stock, 1, false, "consumed", "0");
                recordList.add(record);
            }
        }
        ChemicalRecord.saveInTx(recordList);
    }

    /* 保存成功后的处理逻辑 */
    private void saveSuccessHandler(Bundle data) {
        // If the result has no data or no SELECTED_DOOR, nothing is updated and the list is kept,
        // but onFragmentResult still pops the page.
        if (data == null) {
            Log.w(TAG, "此处data不可为空");
            return;
        }

        Cabinet cabinet = (Cabinet) data.getSerializable("SELECTED_DOOR");
        if (cabinet == null) {
            Log.w(TAG, "此处cabinet不可为空");
            return;
        }

        List<ChemicalStock> dataList = adapter.getDataList();
        // 保存时更新stock的柜号和状态
        for (ChemicalStock stock : dataList) {
            // Every entry gets the chosen door's code and status 1 before the records are built,
            // so the records see these values.
            stock.setCabinetCode(cabinet.getCode());
            stock.setStatus(1);
        }

        // 插入操作插入一条存入记录
        insertSaveRecord(dataList);
        // stock status状态更新
        ChemicalStock.updateInTx(dataList);

        // 在提示前应该要先清空列表
        adapter.clear();
        // Resets the count shown to 0 to match the cleared list.
        quantity.setText(getString(R.string.quantity_text_format, 0));

        showToast(getString(R.string.save_success));
    }


    @Override
    protected boolean checkCode(String code) {
        // A barcode is accepted only if getEntityByBarcode finds nothing for it but some row with
        // that barcode exists in any status; both checks must pass before the base check runs.
        if (ChemicalStock.getEntityByBarcode(code) != null) {
            showToast(getString(R.string.data_already_exists, code));
            return false;
        }

        if (!ChemicalStock.containsBarcodeAnyStatus(code)) {
            showToast(getString(R.string.data_not_exists, code));
            return false;
        }

        return super.checkCode(code);
    }

    @Override
    protected ChemicalStock preLoad(String barcode) {
        // Returns the disabled stock for the barcode, or whatever getDisabledByBarcode gives when
        // there is none.
        return ChemicalStock.getDisabledByBarcode(barcode);
    }

    // 从开柜页面回来的回调，一般是保存逻辑
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Other request codes reach only the base handler.
        switch (requestCode) {
            case REQUEST_ACTION_SAVE_OPEN_DOOR:
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "回库成功。");
                    saveSuccessHandler(data);
                    // The page pops on every RESULT_OK, even when saveSuccessHandler returned
                    // early.
                    pop();
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_save;
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.save_text));
    }
}
