/*
 * Builds one text field per preference key at runtime, filled with the stored value or left blank
 * when none is stored. On save it writes every trimmed field back to the "NetCabinet" preferences
 * in a single edit.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 设备配置: the "NetCabinet" preferences that the app reads, one field each; an empty field removes
 * the setting, so its reader's default applies.
 */
public class DeviceSettingFragment extends BaseFragment {

    /**
     * The order must match the device_setting_labels array, which gives each field its hint; a
     * shorter array fails with an index error when the page opens.
     */
    private static final String[] KEYS = {"MAIN_BOARD_PORT", "WEIGHT_PORT", "MAX_TEMP", "TWO_FACE",
            "AUDITOR", "DEVICE_CODE", "ADMIN_PASSWORD"};

    @BindView(R.id.setting_list)
    LinearLayout settingList;

    private final List<EditText> fields = new ArrayList<>();

    public static DeviceSettingFragment newInstance() {
        DeviceSettingFragment fragment = new DeviceSettingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        SharedPreferences preferences = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
        String[] labels = getResources().getStringArray(R.array.device_setting_labels);
        // The fragment, and so this list, can outlive its view; clearing keeps index i pointing at
        // the current view's field.
        fields.clear();
        for (int i = 0; i < KEYS.length; i++) {
            EditText field = new EditText(mActivity);
            field.setHint(labels[i]);
            field.setText(preferences.getString(KEYS[i], ""));
            settingList.addView(field);
            fields.add(field);
        }
    }

    @OnClick(R.id.save)
    public void onSave() {
        SharedPreferences.Editor editor = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < KEYS.length; i++) {
            String value = fields.get(i).getText().toString().trim();
            // A blank field, or one of only spaces, removes the key instead of storing an empty
            // string.
            if (StringUtils.isEmpty(value)) {
                editor.remove(KEYS[i]);
            } else {
                editor.putString(KEYS[i], value);
            }
        }
        // apply updates memory at once and writes to disk in the background. MainActivity reads
        // MAIN_BOARD_PORT only in its onCreate, so a new port takes effect when that activity is
        // next created.
        editor.apply();
        showToast(getString(R.string.save_success));
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.device_setting_title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_setting;
    }
}
