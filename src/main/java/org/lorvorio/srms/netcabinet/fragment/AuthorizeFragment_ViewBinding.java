/*
 * Looks up the password field into AuthorizeFragment and sends confirm-button clicks to onConfirm;
 * unbind clears both.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for AuthorizeFragment: the password field and the confirm button.
 */
public class AuthorizeFragment_ViewBinding implements Unbinder {
  private AuthorizeFragment target;

  private View confirmView;

  @UiThread
  public AuthorizeFragment_ViewBinding(final AuthorizeFragment target, View source) {
    this.target = target;

    // Fails at once if the layout lacks the id or the view is not an EditText.
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.confirm, "method 'onConfirm'");
    confirmView = view;
    // Debounced, so a quick double tap runs onConfirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthorizeFragment target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.password = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
