/*
 * Puts the cabinet grid's RecyclerView from the layout into a DoorSelectFragment field, and clears
 * that field on unbind. The binder holds the fragment until unbind, and a second unbind throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for DoorSelectFragment: the grid of cabinets.
 */
public class DoorSelectFragment_ViewBinding implements Unbinder {
  private DoorSelectFragment target;

  @UiThread
  public DoorSelectFragment_ViewBinding(DoorSelectFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoorSelectFragment target = this.target;
    // A null target means unbind already ran, so the second call fails instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
