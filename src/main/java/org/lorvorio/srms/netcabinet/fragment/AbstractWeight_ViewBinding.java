/*
 * Connects AbstractWeight's layout to the page. It looks up the list, the count label and the
 * weigh and cancel buttons by id into the page's fields, and wires the weigh, zero, cancel and
 * complete buttons to their handlers. unbind undoes both.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for AbstractWeight: the list, the count and the weigh, zero, cancel and complete
 * buttons; subclasses without a binder of their own are bound by this one.
 */
public class AbstractWeight_ViewBinding implements Unbinder {
  private AbstractWeight target;

  /**
   * The click views are kept here so unbind can remove their listeners; the zero and complete
   * buttons have no field on the page.
   */
  private View doWeighClickView;

  private View zeroClearClickView;

  private View cancelWeighClickView;

  private View completeClickView;

  @UiThread
  public AbstractWeight_ViewBinding(final AbstractWeight target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once, naming the field, if the layout lacks the id or the view
    // has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", TextView.class);
    view = Utils.findRequiredView(source, R.id.do_weigh, "field 'doWeighButton' and method 'onDoWeight'");
    target.doWeighButton = Utils.castView(view, R.id.do_weigh, "field 'doWeighButton'", Button.class);
    doWeighClickView = view;
    // The debouncing listener makes a quick double tap call the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoWeight();
      }
    });
    view = Utils.findRequiredView(source, R.id.zero_clear, "method 'onZeroClear'");
    zeroClearClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZeroClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_weigh, "field 'cancelWeighButton' and method 'onCancelWeigh'");
    target.cancelWeighButton = Utils.castView(view, R.id.cancel_weigh, "field 'cancelWeighButton'", Button.class);
    cancelWeighClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelWeigh();
      }
    });
    view = Utils.findRequiredView(source, R.id.complete, "method 'onComplete'");
    completeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onComplete();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractWeight target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the page's view fields so the page holds no views once its view is destroyed;
    // BaseFragment calls this from onDestroyView.
    target.recyclerView = null;
    target.quantity = null;
    target.doWeighButton = null;
    target.cancelWeighButton = null;

    // Listeners are removed so the views no longer point back at the page.
    doWeighClickView.setOnClickListener(null);
    doWeighClickView = null;
    zeroClearClickView.setOnClickListener(null);
    zeroClearClickView = null;
    cancelWeighClickView.setOnClickListener(null);
    cancelWeighClickView = null;
    completeClickView.setOnClickListener(null);
    completeClickView = null;
  }
}
