/*
 * Connects a DeviceSettingFragment to its inflated layout. The constructor puts the settings
 * container into the fragment's field and sends save-button taps to onSave. unbind reverses both
 * steps, and the binder holds the fragment and the button until then. A second unbind throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for DeviceSettingFragment: the list of setting fields and the save button.
 */
public class DeviceSettingFragment_ViewBinding implements Unbinder {
  private DeviceSettingFragment target;

  private View saveView;

  @UiThread
  public DeviceSettingFragment_ViewBinding(final DeviceSettingFragment target, View source) {
    this.target = target;

    target.settingList = Utils.findRequiredViewAsType(source, R.id.setting_list, "field 'settingList'", LinearLayout.class);
    // The button is kept in a field so unbind can later detach its listener; findRequiredView
    // fails at once if the layout lacks the view.
    View view = Utils.findRequiredView(source, R.id.save, "method 'onSave'");
    saveView = view;
    // The debouncing listener ignores taps that follow each other too quickly, so a double tap
    // triggers onSave only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSettingFragment target = this.target;
    // A null target means this binder was already unbound; throwing stops a repeated clear from
    // passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingList = null;

    // The listener is removed before the field is dropped, so a later tap can't reach the released
    // fragment.
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
