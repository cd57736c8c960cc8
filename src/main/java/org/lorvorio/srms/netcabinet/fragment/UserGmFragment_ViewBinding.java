/*
 * Puts the user list's RecyclerView into a UserGmFragment field and clears it on unbind. The
 * fragment is held until unbind, and a second unbind throws.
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
 * View binder for UserGmFragment: the user list.
 */
public class UserGmFragment_ViewBinding implements Unbinder {
  private UserGmFragment target;

  @UiThread
  public UserGmFragment_ViewBinding(UserGmFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserGmFragment target = this.target;
    // A null target means unbind already ran; the exception marks the repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
