package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.utils.BeanUtils;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.utils.UUIDUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 新试剂入库: the reagent that the QR page gave, not yet on record, is weighed, put into the
 * selected cell with status 1, and a store record is written.
 */
public class NewSaveFragment extends AbstractWeight {
    private static final String TAG = NewSaveFragment.class.getSimpleName();
    private static final int REQUEST_ACTION_NEW_OPEN_DOOR = 1;

    private ChemicalStock stock;

    public static NewSaveFragment newInstance(ChemicalStock stock) {
        NewSaveFragment fragment = new NewSaveFragment();
        stock.setStoreId(UUIDUtils.generateUuid());
        fragment.stock = stock;
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        addStock(stock);
    }

    /**
     * 新试剂只能由扫码页面加载
     */
    @Override
    protected ChemicalStock preLoad(String barcode) {
        return null;
    }

    @Override
    public void onComplete() {
        if (CollectionUtils.isEmpty(adapter.getDataList())) {
            showToast(getString(R.string.save_empty_tip));
            return;
        }
        startForResult(DoorSelectFragment.newInstance(), REQUEST_ACTION_NEW_OPEN_DOOR);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACTION_NEW_OPEN_DOOR || resultCode != RESULT_OK || data == null) {
            return;
        }
        Cabinet cabinet = (Cabinet) data.getSerializable("SELECTED_DOOR");
        if (cabinet == null) {
            Log.w(TAG, "此处cabinet不可为空");
            return;
        }

        Date date = new Date();
        String actUser = JSON.toJSONString(App.getProps().getStringArrayList("PASS_ACTION_USER_NAME"));
        List<ChemicalStock> dataList = adapter.getDataList();
        List<ChemicalRecord> recordList = new ArrayList<>(dataList.size());
        for (ChemicalStock stock : dataList) {
            stock.setCreateAt(date);
            stock.setActUser(actUser);
            stock.setCabinetCode(cabinet.getCode());
            stock.setStatus(1);
            recordList.add(BeanUtils.storeToRecord(stock, 1, false, "new", "0"));
        }
        ChemicalStock.saveInTx(dataList);
        ChemicalRecord.saveInTx(recordList);

        adapter.clear();
        showToast(getString(R.string.save_success));
        pop();
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.sheet_new));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_save;
    }
}
