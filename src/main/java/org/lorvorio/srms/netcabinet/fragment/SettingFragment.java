/*
 * Shows a six-item settings grid. Each click opens the matching page, the system settings, a
 * server-address dialog, an update check or device configuration. A long press on the update item
 * flips the DOUBLE_FACE flag. The server address is kept in the "NetCabinet" preferences. A new
 * address is saved first and then tested with a heartbeat, and it is set back to the default if
 * the request fails.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.service.AbstractObserver;
import org.lorvorio.srms.netcabinet.service.ApiResponse;
import org.lorvorio.srms.netcabinet.service.RequestTransform;
import org.lorvorio.srms.netcabinet.utils.DeviceUtil;
import org.lorvorio.srms.netcabinet.utils.update.UpdateHelper;
import org.lorvorio.srms.netcabinet.view.TopBar;

public class SettingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    @BindView(R.id.grid_view)
    GridView mGridView;

    public static SettingFragment newInstance() {
        SettingFragment settingFragment = new SettingFragment();
        Bundle args = new Bundle();
        settingFragment.setArguments(args);
        return settingFragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), getData(), R.layout.setting_item
                , new String[]{"image", "text"}, new int[]{R.id.icon, R.id.name});
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setOnItemLongClickListener(this);
    }

    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> data = new ArrayList<>();

        // image and text are parallel arrays of equal length; the index of each pair is its grid
        // position, which onItemClick switches on.
        int[] image = {R.drawable.icon_user, R.drawable.icon_grid_setting, R.drawable.icon_grid_setting,
                R.drawable.icon_grid_setting, R.drawable.icon_grid_setting, R.drawable.icon_grid_setting};

        String[] text = {"人员信息", "柜名设置", "系统设置", "服务器地址设置", "检查更新", "设备配置"};

        for (int i = 0; i < image.length; i++) {
            // Each map holds the two keys that SimpleAdapter maps to the icon and name views.
            Map<String, Object> map = new HashMap<>(3);
            map.put("image", image[i]);
            map.put("text", text[i]);
            data.add(map);
        }

        return data;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order in getData, so reordering those arrays means changing these
        // cases too.
        switch (position) {
            case 0:
                start(UserGmFragment.newInstance());
                break;
            case 1:
                start(CabinetSettingFragment.newInstance());
                break;
            case 2:
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                break;
            case 3:
                showServerUriSetting();
                break;
            case 4:
                checkVersion();
                break;
            case 5:
                // 设备配置
                start(DeviceSettingFragment.newInstance());
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 4:
                // The flag defaults to true, so the first long press stores false and shows the
                // second message.
                boolean doubleFace = App.getProps().getBoolean("DOUBLE_FACE", true);
                App.getProps().putBoolean("DOUBLE_FACE", !doubleFace);

                if(!doubleFace) {
                    showToast("开启双人认证");
                } else {
                    showToast("关启双人认证");
                }
                break;
            default:
                break;
        }
        // Returning false does not consume the long press, so the grid's normal click handling can
        // still follow.
        return false;
    }

    private void checkVersion() {
        // The update file is fetched from the stored server address plus "/update.json", with the
        // default address used when none is stored.
        String serverUrl = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE)
                .getString("SERVER_URL", "https://api.lab-service.example/netcabinet/");

        new UpdateHelper.Builder(_mActivity)
                .checkUrl(serverUrl + "/update.json")
                .isAutoInstall(true)
                .isHintNewVersion(true)
                .build()
                .check();
    }

    private void showServerUriSetting() {
        final EditText editText = new EditText(getActivity());
        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_URI);
        editText.setText("https://api.lab-service.example/netcabinet/");
        final AlertDialog dialog = new AlertDialog.Builder(_mActivity)
                .setTitle(getString(R.string.input_server_uri))
                .setView(editText)
                .setPositiveButton(getString(R.string.confirm), null)
                .create();
        dialog.show();

        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            // The new address is saved before the heartbeat is sent.
            SharedPreferences.Editor editor = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit();
            editor.putString("SERVER_URL", editText.getText().toString());
            editor.apply();

            App.getApiService().heartbeat(DeviceUtil.getDeviceId()).compose(RequestTransform.defaultSchedulers())
                    .subscribe(new AbstractObserver<ApiResponse>() {
                        @Override
                        public void onNext(ApiResponse response) {
                            // The dialog closes only on a successful response; a failed response
                            // keeps it open and keeps the new address.
                            if (response.isSuccess()) {
                                showToast(getString(R.string.save_success));
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(String errorStatus, String message) {
                            showToast(getString(R.string.service_exception, errorStatus, message));
                            // 保存失败再改回去，保险一点
                            SharedPreferences.Editor editor = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE).edit();
                            // On error the address goes back to the built-in default, not to the
                            // value stored before.
                            editor.putString("SERVER_URL", "https://api.lab-service.example/netcabinet/");
                            editor.apply();
                        }
                    });
        });
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.setting_title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
