/*
 * Attaches three views of a layout to fields of a UserRecognizeFragment and later detaches them.
 * The constructor looks each view up by id in the given source view and stores it on the target,
 * and unbind clears those same fields, so unbind must come after construction and may run only
 * once.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.view.FaceRectView;

public class UserRecognizeFragment_ViewBinding implements Unbinder {
  private UserRecognizeFragment target;

  @UiThread
  public UserRecognizeFragment_ViewBinding(UserRecognizeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the stated class;
    // the quoted field name appears in that error.
    target.previewView = Utils.findRequiredViewAsType(source, R.id.preview, "field 'previewView'", SurfaceView.class);
    target.previewShutter = Utils.findRequiredViewAsType(source, R.id.preview_shutter, "field 'previewShutter'", ImageView.class);
    target.faceRectView = Utils.findRequiredViewAsType(source, R.id.face_rect, "field 'faceRectView'", FaceRectView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserRecognizeFragment target = this.target;
    // Because target is nulled just below, a second call to unbind fails here instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previewView = null;
    target.previewShutter = null;
    target.faceRectView = null;
  }
}
