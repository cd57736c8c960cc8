/*
 * Butter Knife binding for SaveFragment. It binds the base class's views first, then finds the
 * three weighing buttons, assigns them to the fragment's fields and attaches debounced click
 * listeners that call the matching handlers. The complete view only gets a click listener. unbind
 * nulls the fields and listeners and then lets the base class unbind its own.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.Button;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class SaveFragment_ViewBinding extends AbstractWeight_ViewBinding {
  private SaveFragment target;

  private View doWeighClickView;

  private View zeroClearClickView;

  private View cancelWeighClickView;

  private View completeClickView;

  @UiThread
  public SaveFragment_ViewBinding(final SaveFragment target, View source) {
    // The AbstractWeight binding runs first, so the base views are ready before this page's
    // buttons are bound.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id; the message names the field and method
    // that need it.
    view = Utils.findRequiredView(source, R.id.do_weigh, "field 'do_weigh' and method 'onDoWeight'");
    target.do_weigh = Utils.castView(view, R.id.do_weigh, "field 'do_weigh'", Button.class);
    doWeighClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoWeight();
      }
    });
    view = Utils.findRequiredView(source, R.id.zero_clear, "field 'zero_clear' and method 'onZeroClear'");
    target.zero_clear = Utils.castView(view, R.id.zero_clear, "field 'zero_clear'", Button.class);
    zeroClearClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZeroClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_weigh, "field 'cancel_weigh' and method 'onCancelWeigh'");
    target.cancel_weigh = Utils.castView(view, R.id.cancel_weigh, "field 'cancel_weigh'", Button.class);
    cancelWeighClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelWeigh();
      }
    });
    // complete has no field in the fragment, so only its click listener is bound and kept for
    // unbind.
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
  public void unbind() {
    SaveFragment target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.do_weigh = null;
    target.zero_clear = null;
    target.cancel_weigh = null;

    doWeighClickView.setOnClickListener(null);
    doWeighClickView = null;
    zeroClearClickView.setOnClickListener(null);
    zeroClearClickView = null;
    cancelWeighClickView.setOnClickListener(null);
    cancelWeighClickView = null;
    completeClickView.setOnClickListener(null);
    completeClickView = null;

    // The base bindings are released last, after this page's own.
    super.unbind();
  }
}
