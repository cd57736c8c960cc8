/*
 * Connects a UserAddFragment to its layout. It fills the fragment's name and code fields and both
 * spinners, and sends taps on the face-capture button to onCaptureFace. The button is kept so
 * unbind can detach its listener; unbind also clears all four view fields. A second unbind throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for UserAddFragment: the user's fields and the face capture button.
 */
public class UserAddFragment_ViewBinding implements Unbinder {
  private UserAddFragment target;

  private View captureFaceView;

  @UiThread
  public UserAddFragment_ViewBinding(final UserAddFragment target, View source) {
    this.target = target;

    // Each lookup fails straight away if the view is missing or has the wrong type, so a layout
    // that doesn't match is caught at binding time.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", EditText.class);
    target.userCode = Utils.findRequiredViewAsType(source, R.id.user_code, "field 'userCode'", EditText.class);
    target.userPosition = Utils.findRequiredViewAsType(source, R.id.user_position, "field 'userPosition'", Spinner.class);
    target.userType = Utils.findRequiredViewAsType(source, R.id.user_type, "field 'userType'", Spinner.class);
    View view = Utils.findRequiredView(source, R.id.capture_face, "method 'onCaptureFace'");
    captureFaceView = view;
    // Debounced, so quick repeated taps open the capture page once rather than stacking copies.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureFace();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserAddFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's view fields are nulled so it holds no views from the destroyed layout.
    target.userName = null;
    target.userCode = null;
    target.userPosition = null;
    target.userType = null;

    // Listener first, then field, so no tap reaches the fragment once it is unbound.
    captureFaceView.setOnClickListener(null);
    captureFaceView = null;
  }
}
