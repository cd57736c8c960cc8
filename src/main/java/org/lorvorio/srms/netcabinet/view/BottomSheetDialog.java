/*
 * Shows a dialog anchored to the bottom of the screen that lists text items. Callers queue Items
 * with addItem or addItems, or empty the queue with clear, and then call show. show builds a new
 * adapter from a copy of the queued list taken at that moment, so items added after show only
 * appear on the next show. Tapping an item's label passes that Item to the registered listener and
 * then hides the dialog.
 */
package org.lorvorio.srms.netcabinet.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.lorvorio.srms.netcabinet.R;

public class BottomSheetDialog extends Dialog {

    private Context mContext;
    /**
     * Pending items. They are read only when show builds the adapter.
     */
    private List<Item> mData = new ArrayList<>();
    private ListView mListView;
    private OnItemClickListener mOnItemClickListener;

    public BottomSheetDialog(@NonNull Context context) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.popup_sheet_dialog, null);
        setContentView(v);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AppTheme_DialogAnimation);
        }

        //宽度填充屏幕
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        v.setLayoutParams(lp);

        mListView = v.findViewById(R.id.list_view);
        // The divider between rows is a fixed colour and 1 pixel high.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#02749a")));
        mListView.setDividerHeight(1);
    }

    @Override
    public void show() {
        // toArray copies the list, so later addItem or clear calls do not change the rows on
        // screen until show runs again.
        ItemAdapter adapter = new ItemAdapter(getContext(), R.layout.popup_sheet_item, mData.toArray(new Item[mData.size()]));
        mListView.setAdapter(adapter);
        super.show();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void addItem(Item item) {
        this.mData.add(item);
    }

    public void addItems(List<Item> items) {
        this.mData.addAll(items);
    }

    public void clear() {
        this.mData.clear();
    }

    public class ItemAdapter extends ArrayAdapter<Item> {

        private int resourceId;

        public ItemAdapter(@NonNull Context context, int resource, @NonNull Item[] objects) {
            super(context, resource, objects);
            this.resourceId = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            final Item item = getItem(position);
            // Each row is inflated fresh and convertView is ignored, so every row gets its own
            // label and click handler for its position.
            View v = LayoutInflater.from(getContext()).inflate(resourceId, null);
            TextView name = v.findViewById(R.id.item_name);
            name.setText(item.name);
            // A click handler is attached only if a listener was set before the row was built;
            // without one, tapping a label does nothing.
            if (mOnItemClickListener != null) {
                name.setOnClickListener(clicked -> {
                    mOnItemClickListener.onClick(item);
                    // The listener runs first and hide runs after it, so the dialog is still
                    // showing while onClick executes.
                    hide();
                });
            }
            return v;
        }
    }

    /**
     * id is optional; the one-argument constructor leaves it null, so code reading id must allow
     * for null.
     */
    public static class Item {

        public Integer id;
        public String name;

        public Item(String name) {
            this.name = name;
        }

        public Item(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public interface OnItemClickListener {

        void onClick(Item item);
    }
}
