/*
 * Puts the stock ListView from the layout into an ItemDetailFragment field and clears it on
 * unbind. The fragment is held until unbind, and a second unbind throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

/**
 * View binder for ItemDetailFragment: the stock list.
 */
public class ItemDetailFragment_ViewBinding implements Unbinder {
  private ItemDetailFragment target;

  @UiThread
  public ItemDetailFragment_ViewBinding(ItemDetailFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemDetailFragment target = this.target;
    // A null target shows bindings were already cleared, so a repeated unbind fails loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
