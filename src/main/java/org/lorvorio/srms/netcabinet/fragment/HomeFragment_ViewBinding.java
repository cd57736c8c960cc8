/*
 * Connects a HomeFragment to its layout. It fills the fragment's cabinet grid field and sends taps
 * on the save and take buttons to saveAction and takeAction, passing the tapped view. Both buttons
 * are kept so unbind can detach their listeners and release them together with the grid. A second
 * unbind throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for HomeFragment: the cabinet grid and the save and take buttons.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View saveActionView;

  private View takeActionView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails straight away if the layout has no such view or the view has
    // the wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The local view is reused for each button; each button is also stored in its own field,
    // because unbind needs both.
    view = Utils.findRequiredView(source, R.id.save_action, "method 'saveAction'");
    saveActionView = view;
    // Debounced, so quick repeated taps start the save flow only once; the tapped view is passed
    // through as p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveAction(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.take_action, "method 'takeAction'");
    takeActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takeAction(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Listeners are removed before the fields are dropped, so no tap can reach the fragment after
    // unbinding.
    saveActionView.setOnClickListener(null);
    saveActionView = null;
    takeActionView.setOnClickListener(null);
    takeActionView = null;
  }
}
