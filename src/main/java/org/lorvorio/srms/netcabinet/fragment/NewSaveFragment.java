/*
 * Stores a new reagent delivered by the scan page. newInstance gives it a fresh store id, and
 * initView adds it to the weighing list. A barcode entered on this page loads nothing. After the
 * door-select page returns a cell, storeRows files the reagent there.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.utils.UUIDUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 新试剂入库: the reagent that the QR page gave, not yet on record, is weighed, put into the
 * selected cell with status 1, and a store record is written.
 */
public class NewSaveFragment extends AbstractWeight {
    private static final String TAG = NewSaveFragment.class.getSimpleName();

    private ChemicalStock stock;

    public static NewSaveFragment newInstance(ChemicalStock stock) {
        NewSaveFragment fragment = new NewSaveFragment();
        // Sets a new store id on the caller's object before keeping it, so every call issues a
        // fresh id.
        stock.setStoreId(UUIDUtils.generateUuid());
        fragment.stock = stock;
        // kept in the arguments too, so a recreated page has it
        Bundle args = new Bundle();
        args.putSerializable("STOCK", stock);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The field is set only when the fragment came from newInstance; after the system
        // recreates the fragment it is null, and the copy in the arguments is used.
        if (stock == null) stock = (ChemicalStock) requireArguments().getSerializable("STOCK");
        addStock(stock);
    }

    /**
     * 新试剂只能由扫码页面加载
     */
    @Override
    protected ChemicalStock preLoad(String barcode) {
        // Returning null means a barcode scanned here never loads a reagent.
        return null;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Continues only for an accepted door selection that carries data; a cancel or another
        // request leaves the reagent unstored.
        if (requestCode != REQUEST_ACTION_OPEN_DOOR || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The cell the user picked on the door page is under SELECTED_DOOR.
        Cabinet cabinet = (Cabinet) data.getSerializable("SELECTED_DOOR");
        if (cabinet == null) {
            Log.w(TAG, "此处cabinet不可为空");
            return;
        }
        // The picked cell is passed in; TakeFragment passes null and its own values.
        storeRows(cabinet, 1, 1, "new", getString(R.string.save_success));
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
