/*
 * Binds the seven views of one save_item row into a SaveListAdapter.ViewHolder: five TextViews,
 * the weight EditText and the remove ImageView. unbind releases them so the holder stops
 * referencing the row.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class SaveListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SaveListAdapter.ViewHolder target;

  @UiThread
  public SaveListAdapter$ViewHolder_ViewBinding(SaveListAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup casts to the field's type, so the layout must give these ids those widget types
    // or construction fails.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.cas = Utils.findRequiredViewAsType(source, R.id.cas, "field 'cas'", TextView.class);
    target.purity = Utils.findRequiredViewAsType(source, R.id.purity, "field 'purity'", TextView.class);
    target.spec = Utils.findRequiredViewAsType(source, R.id.spec, "field 'spec'", TextView.class);
    target.remains = Utils.findRequiredViewAsType(source, R.id.remains, "field 'remains'", TextView.class);
    target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", EditText.class);
    target.remove = Utils.findRequiredViewAsType(source, R.id.remove, "field 'remove'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveListAdapter.ViewHolder target = this.target;
    // target is cleared first, so only the first unbind succeeds and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.cas = null;
    target.purity = null;
    target.spec = null;
    target.remains = null;
    target.weight = null;
    target.remove = null;
  }
}
