/*
 * Butter Knife binding for ScanQrFragment: binds loadingView and sends debounced clicks on
 * cancel_action to onCancel; unbind releases both.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class ScanQrFragment_ViewBinding implements Unbinder {
  private ScanQrFragment target;

  private View cancelActionClickView;

  @UiThread
  public ScanQrFragment_ViewBinding(final ScanQrFragment target, View source) {
    this.target = target;

    View view;
    // loadingView is needed as a plain View, so no cast is made; a missing id throws.
    target.loadingView = Utils.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    view = Utils.findRequiredView(source, R.id.cancel_action, "method 'onCancel'");
    cancelActionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ScanQrFragment target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;

    cancelActionClickView.setOnClickListener(null);
    cancelActionClickView = null;
  }
}
