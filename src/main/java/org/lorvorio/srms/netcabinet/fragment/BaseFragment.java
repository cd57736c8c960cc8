/*
 * Runs the common page lifecycle in a fixed order: inflate the layout from getLayoutId, bind its
 * views, configure the optional TopBar, then run initView. The binding is released together with
 * the view. It also offers toasts and preferences through the host activity that onAttach keeps.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import me.yokeyword.fragmentation.SupportFragment;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 所有页面的基类: inflates getLayoutId(), binds the views with ButterKnife, feeds the layout's
 * TopBar with setTopBarConfig() and then calls initView.
 */
public abstract class BaseFragment extends SupportFragment {

    protected Activity mActivity;

    private Unbinder unbinder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity. mActivity stays null until attach, so the helpers below
        // need an attached page.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because subclasses' initView uses the bound fields.
        unbinder = ButterKnife.bind(this, view);
        TopBar topBar = view.findViewById(R.id.top_bar);
        // Layouts without a view of id top_bar skip the config step.
        if (topBar != null) {
            topBar.setTopBarConfig(setTopBarConfig());
        }
        initView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset keep a second onDestroyView from calling unbind again,
        // which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract int getLayoutId();

    protected void initView(View view) {
    }

    /**
     * 默认: the back button shows and pops this page.
     */
    protected TopBar.TopBarConfig setTopBarConfig() {
        return new TopBar.TopBarConfig()
                .setLeftButtonVisible(true)
                .setLeftButtonListener(v -> pop());
    }

    protected void showToast(String message) {
        // Posted to the UI thread, so background work such as timer callbacks can call it.
        runOnUiThread(() -> Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show());
    }

    protected void showLongToast(String message) {
        runOnUiThread(() -> Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show());
    }

    protected void runOnUiThread(Runnable action) {
        mActivity.runOnUiThread(action);
    }

    protected SharedPreferences getSharedPreferences(String name, int mode) {
        return mActivity.getSharedPreferences(name, mode);
    }
}
