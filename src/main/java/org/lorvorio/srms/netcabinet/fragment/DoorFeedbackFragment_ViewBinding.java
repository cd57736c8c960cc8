/*
 * Binds DoorFeedbackFragment's views and click handlers. The constructor looks up each view by id
 * in the given root, assigns it to the fragment's field, and attaches debouncing listeners that
 * call onOpenDoor, onCancel and onEnd. unbind reverses this once by nulling the fragment fields
 * and detaching the listeners, and a second call throws.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.lorvorio.srms.netcabinet.R;

public class DoorFeedbackFragment_ViewBinding implements Unbinder {
    private DoorFeedbackFragment target;

    /**
     * The three clickable views are kept so unbind can detach their listeners.
     */
    private View openDoorActionView;
    private View cancelActionView;
    private View endActionView;

    @UiThread
    public DoorFeedbackFragment_ViewBinding(final DoorFeedbackFragment target, View source) {
        this.target = target;

        // A missing id or a view of another type fails here with the quoted field description.
        target.openedDoorImage = Utils.findRequiredViewAsType(source, R.id.opened_door, "field 'openedDoorImage'", ImageView.class);
        target.doorStatusText = Utils.findRequiredViewAsType(source, R.id.door_status_hit, "field 'doorStatusText'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.open_door_action, "field 'openDoorAction' and method 'onOpenDoor'");
        target.openDoorAction = Utils.castView(view, R.id.open_door_action, "field 'openDoorAction'", Button.class);
        openDoorActionView = view;
        // The debouncing listener drops taps that come in quick succession, so a double tap on
        // open runs the close-wait-open sequence once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOpenDoor();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_action, "field 'cancelAction' and method 'onCancel'");
        target.cancelAction = Utils.castView(view, R.id.cancel_action, "field 'cancelAction'", Button.class);
        cancelActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the tapped view so onCancel can disable it.
                target.onCancel(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.end_action, "field 'endAction' and method 'onEnd'");
        target.endAction = Utils.castView(view, R.id.end_action, "field 'endAction'", Button.class);
        endActionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEnd(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DoorFeedbackFragment target = this.target;
        // A null target marks bindings that were already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.openedDoorImage = null;
        target.doorStatusText = null;
        target.openDoorAction = null;
        target.cancelAction = null;
        target.endAction = null;

        // Clearing the listeners stops the views from holding the fragment through the anonymous
        // listeners.
        openDoorActionView.setOnClickListener(null);
        openDoorActionView = null;
        cancelActionView.setOnClickListener(null);
        cancelActionView = null;
        endActionView.setOnClickListener(null);
        endActionView = null;
    }
}
