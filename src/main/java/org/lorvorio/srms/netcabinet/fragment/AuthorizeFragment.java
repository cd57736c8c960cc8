/*
 * Password gate in front of the settings page. On confirm it compares the typed text with the
 * stored administrator password and, on a match, replaces itself with SettingFragment.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 管理员授权: the settings open only for the administrator password kept in the "NetCabinet"
 * preferences (ADMIN_PASSWORD, 123456 until it is changed in the device settings).
 */
public class AuthorizeFragment extends BaseFragment {

    @BindView(R.id.password)
    EditText password;

    public static AuthorizeFragment newInstance() {
        AuthorizeFragment fragment = new AuthorizeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @OnClick(R.id.confirm)
    public void onConfirm() {
        String entry = password.getText().toString();
        // Read on every confirm, so a password saved on the device settings page applies at once.
        String adminPassword = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE)
                .getString("ADMIN_PASSWORD", "123456");
        // An empty entry is refused before any comparison. Any mismatch, including a difference in
        // letter case, only shows the error toast.
        if (StringUtils.isEmpty(entry) || !entry.equals(adminPassword)) {
            showToast(getString(R.string.password_error));
            return;
        }
        // 授权页不留在返回栈中
        pop();
        start(SettingFragment.newInstance());
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.authorize_title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_authorize;
    }
}
