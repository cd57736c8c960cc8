/*
 * Looks up the cabinet list and the code, name and access-control id fields into
 * CabinetSettingFragment, and sends add-button clicks to onAddCabinet; unbind clears them again.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for CabinetSettingFragment: the cabinet list, the new cabinet's fields and the add
 * button.
 */
public class CabinetSettingFragment_ViewBinding implements Unbinder {
  private CabinetSettingFragment target;

  private View addCabinetView;

  @UiThread
  public CabinetSettingFragment_ViewBinding(final CabinetSettingFragment target, View source) {
    this.target = target;

    // Each lookup fails at once, naming the field, if the layout lacks the id or the view has
    // another type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.cabinetCode = Utils.findRequiredViewAsType(source, R.id.cabinet_code, "field 'cabinetCode'", EditText.class);
    target.cabinetName = Utils.findRequiredViewAsType(source, R.id.cabinet_name, "field 'cabinetName'", EditText.class);
    target.accessControlId = Utils.findRequiredViewAsType(source, R.id.access_control_id, "field 'accessControlId'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.add_cabinet, "method 'onAddCabinet'");
    addCabinetView = view;
    // Debounced, so a quick double tap calls onAddCabinet only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCabinet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CabinetSettingFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields and the listener leaves no reference between the destroyed views and the
    // page.
    target.listView = null;
    target.cabinetCode = null;
    target.cabinetName = null;
    target.accessControlId = null;

    addCabinetView.setOnClickListener(null);
    addCabinetView = null;
  }
}
