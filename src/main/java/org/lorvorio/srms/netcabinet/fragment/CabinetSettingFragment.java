/*
 * Lists the stored cabinets and adds one from three fields. The code and the access-control id
 * must parse as integers, and the name must not be blank. After each save the list is reloaded
 * from the database.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 柜名设置: the cabinets (code, name, access-control id); adding a code that exists replaces it.
 */
public class CabinetSettingFragment extends BaseFragment {

    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.cabinet_code)
    EditText cabinetCode;
    @BindView(R.id.cabinet_name)
    EditText cabinetName;
    @BindView(R.id.access_control_id)
    EditText accessControlId;

    public static CabinetSettingFragment newInstance() {
        CabinetSettingFragment fragment = new CabinetSettingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        refreshList();
    }

    private void refreshList() {
        List<String> lines = new ArrayList<>();
        // Reads every Cabinet row, sorted by the CODE column. Code 2, name A and id 7 show as "2
        // A  <label> 7".
        for (Cabinet cabinet : Cabinet.listAll(Cabinet.class, "CODE")) {
            lines.add(String.format(Locale.getDefault(), "%d  %s  %s %d", cabinet.getCode(), cabinet.getName(),
                    getString(R.string.access_control_id), cabinet.getAccessControlId()));
        }
        listView.setAdapter(new ArrayAdapter<>(mActivity, R.layout.detail_item, lines));
    }

    @OnClick(R.id.add_cabinet)
    public void onAddCabinet() {
        String name = cabinetName.getText().toString().trim();
        int code;
        int controlId;
        try {
            // Both numbers are parsed before the name is checked. "12" parses, while an empty
            // field, "1.5" or a value above Integer.MAX_VALUE throws and shows the error toast.
            code = Integer.parseInt(cabinetCode.getText().toString().trim());
            controlId = Integer.parseInt(accessControlId.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(getString(R.string.cabinet_info_error));
            return;
        }
        // Because of the trim above, a name made only of spaces counts as empty.
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.cabinet_info_error));
            return;
        }
        new Cabinet(code, name, controlId).save();
        // The fields are cleared only after a successful save, so a rejected entry stays for
        // correction.
        cabinetCode.setText("");
        cabinetName.setText("");
        accessControlId.setText("");
        refreshList();
        showToast(getString(R.string.save_success));
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.cabinet_setting_title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cabinet_setting;
    }
}
