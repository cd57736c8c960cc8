/*
 * Fills each of TopBar's seven view fields by finding its id in a source view and checking its
 * type, and sets them back to null on unbind. The one-argument constructor uses the TopBar itself
 * as the source. unbind may run only once, because it clears the target reference before nulling
 * the fields.
 */
package org.lorvorio.srms.netcabinet.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class TopBar_ViewBinding implements Unbinder {
  private TopBar target;

  @UiThread
  public TopBar_ViewBinding(TopBar target) {
    this(target, target);
  }

  @UiThread
  public TopBar_ViewBinding(TopBar target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type; the
    // quoted text names the field in the error message.
    target.background = Utils.findRequiredViewAsType(source, R.id.background_visible, "field 'background'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.wifiStat = Utils.findRequiredViewAsType(source, R.id.wifi_stat, "field 'wifiStat'", ImageView.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.left_button, "field 'leftButton'", ImageView.class);
    // rightButton is declared as a plain View, so it is looked up without a type check.
    target.rightButton = Utils.findRequiredView(source, R.id.right_button, "field 'rightButton'");
    target.rightButtonText = Utils.findRequiredViewAsType(source, R.id.right_button_text, "field 'rightButtonText'", TextView.class);
    target.rightButtonDrawable = Utils.findRequiredViewAsType(source, R.id.right_button_drawable, "field 'rightButtonDrawable'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TopBar target = this.target;
    // A second call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.title = null;
    target.wifiStat = null;
    target.leftButton = null;
    target.rightButton = null;
    target.rightButtonText = null;
    target.rightButtonDrawable = null;
  }
}
