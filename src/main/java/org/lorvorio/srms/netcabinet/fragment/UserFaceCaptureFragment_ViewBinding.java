/*
 * Connects UserFaceCaptureFragment to its layout: the constructor looks up the preview, face-rect
 * and register views by id and stores them in the fragment's fields. Register clicks go to
 * onRegister through a debouncing listener. unbind reverses this, clearing the fields and the
 * click listener.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.view.FaceRectView;

public class UserFaceCaptureFragment_ViewBinding implements Unbinder {
  private UserFaceCaptureFragment target;

  private View registerView;

  @UiThread
  public UserFaceCaptureFragment_ViewBinding(UserFaceCaptureFragment target, View source) {
    this.target = target;

    target.previewView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'previewView'", SurfaceView.class);
    target.faceRectView = Utils.findRequiredViewAsType(source, R.id.face_rect, "field 'faceRectView'", FaceRectView.class);
    View view = Utils.findRequiredView(source, R.id.register, "field 'register' and method 'onRegister'");
    target.register = Utils.castView(view, R.id.register, "field 'register'", Button.class);
    // The raw view is kept so unbind can remove its click listener.
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFaceCaptureFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of touching views
    // that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewView = null;
    target.faceRectView = null;
    target.register = null;

    registerView.setOnClickListener(null);
    registerView = null;
  }
}
