package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.utils.BeanUtils;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 取出试剂: scanned reagents in stock (status 1) are weighed and taken out of the opened cell;
 * they get status 0, keep the weight left, and a take record is written for each.
 */
public class TakeFragment extends AbstractWeight {
    private static final int REQUEST_ACTION_TAKE_OPEN_DOOR = 1;

    public static TakeFragment newInstance() {
        return new TakeFragment();
    }

    @Override
    protected boolean checkCode(String code) {
        if (ChemicalStock.getEntityByBarcode(code) == null) {
            showToast(getString(R.string.data_not_exists, code));
            return false;
        }
        return super.checkCode(code);
    }

    @Override
    protected ChemicalStock preLoad(String barcode) {
        return ChemicalStock.getEntityByBarcode(barcode);
    }

    @Override
    public void onComplete() {
        if (CollectionUtils.isEmpty(adapter.getDataList())) {
            showToast(getString(R.string.save_empty_tip));
            return;
        }
        startForResult(DoorSelectFragment.newInstance(), REQUEST_ACTION_TAKE_OPEN_DOOR);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ACTION_TAKE_OPEN_DOOR || resultCode != RESULT_OK) {
            return;
        }

        Date date = new Date();
        String actUser = JSON.toJSONString(App.getProps().getStringArrayList("PASS_ACTION_USER_NAME"));
        List<ChemicalStock> dataList = adapter.getDataList();
        List<ChemicalRecord> recordList = new ArrayList<>(dataList.size());
        for (ChemicalStock stock : dataList) {
            stock.setCreateAt(date);
            stock.setActUser(actUser);
            stock.setStatus(0);
            recordList.add(BeanUtils.storeToRecord(stock, 2, false, "taken", "0"));
        }
        ChemicalStock.updateInTx(dataList);
        ChemicalRecord.saveInTx(recordList);

        adapter.clear();
        showToast(getString(R.string.take_success));
        pop();
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.take_text));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_save;
    }
}
