package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 取出试剂: scanned reagents in stock (status 1) are weighed and taken out of the opened cell;
 * they get status 0, keep the weight left, and a take record is written for each.
 */
public class TakeFragment extends AbstractWeight {

    public static TakeFragment newInstance() {
        return new TakeFragment();
    }

    @Override
    protected boolean checkCode(String code) {
        // Barcodes not on record are refused with a toast before the base checks run.
        if (ChemicalStock.getEntityByBarcode(code) == null) {
            showToast(getString(R.string.data_not_exists, code));
            return false;
        }
        return super.checkCode(code);
    }

    @Override
    protected ChemicalStock preLoad(String barcode) {
        // Only reagents already on record can be taken; they are looked up by barcode.
        return ChemicalStock.getEntityByBarcode(barcode);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACTION_OPEN_DOOR && resultCode == RESULT_OK) {
            // No cabinet is passed, so the rows leave their cells; this runs on any successful
            // open-door result, with or without data.
            storeRows(null, 0, 2, "taken", getString(R.string.take_success));
        }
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
