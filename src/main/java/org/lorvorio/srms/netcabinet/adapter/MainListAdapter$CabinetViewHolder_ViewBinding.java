/*
 * Wires a MainListAdapter.CabinetViewHolder to the views of one inflated cabinet row, and later
 * releases them. The constructor looks up each view by id under source and stores it in the
 * holder's fields. unbind clears those fields again. ButterKnife.bind, called in the holder's
 * constructor, reaches this class through the holder's class name.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class MainListAdapter$CabinetViewHolder_ViewBinding implements Unbinder {
  private MainListAdapter.CabinetViewHolder target;

  @UiThread
  public MainListAdapter$CabinetViewHolder_ViewBinding(MainListAdapter.CabinetViewHolder target,
      View source) {
    this.target = target;

    // parent is looked up without a cast, while the other seven views are cast to TextView. A
    // missing or wrongly typed view fails here, not at first use.
    target.parent = Utils.findRequiredView(source, R.id.parent, "field 'parent'");
    target.cabinetCode = Utils.findRequiredViewAsType(source, R.id.item_index, "field 'cabinetCode'", TextView.class);
    target.cabinetName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'cabinetName'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextView.class);
    target.voc = Utils.findRequiredViewAsType(source, R.id.voc, "field 'voc'", TextView.class);
    target.temp = Utils.findRequiredViewAsType(source, R.id.temp, "field 'temp'", TextView.class);
    target.humidity = Utils.findRequiredViewAsType(source, R.id.humidity, "field 'humidity'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainListAdapter.CabinetViewHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent = null;
    target.cabinetCode = null;
    target.cabinetName = null;
    target.category = null;
    target.quantity = null;
    target.voc = null;
    target.temp = null;
    target.humidity = null;
  }
}
