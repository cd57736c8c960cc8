/*
 * Shows one RecyclerView row per MainItem, each a cabinet with its code, name, category, quantity
 * and VOC, temperature and humidity readings. The list arrives through setDataList and can then be
 * patched in place, by position or by a cabinet's access control id, with each change notifying
 * the view. Binding goes through updateUI, which colours the temperature against a limit kept in
 * SharedPreferences. A tapped item is handed to the OnItemClickListener given at construction.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Locale;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.MainItem;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;

public class MainListAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MainListAdapter";

    Context context;
    /**
     * Null until setDataList is called. The adapter holds the caller's list itself, so setData and
     * setByDeviceId write into it.
     */
    private List<MainItem> dataList;

    // 点击Item 监听器
    private OnItemClickListener itemClickListener;

    public MainListAdapter(Context context, OnItemClickListener itemClickListener){
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cabinet_item, parent, false);
        return new CabinetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MainItem item = dataList.get(position);
        CabinetViewHolder cabinetViewHolder = (CabinetViewHolder)holder;
        updateUI(cabinetViewHolder, item);
    }

    /**
     * A null cabinet hides the row and drops its click listener, so a recycled holder shows and
     * opens nothing of the cabinet it last bound.
     */
    private void updateUI(CabinetViewHolder holder, final MainItem item){
        Cabinet cabinet = item.getCabinet();
        holder.parent.setVisibility(cabinet == null ? View.INVISIBLE : View.VISIBLE);
        if(cabinet == null){
            Log.w(TAG,"柜子信息为空，无法更新数据。");
            holder.parent.setOnClickListener(null);
            return ;
        }

        // Both colour lists are rebuilt on every bind, but only the temperature field's colour is
        // ever changed.
        ColorStateList colorAlarm = ColorStateList.valueOf(context.getResources().getColor(R.color.colorAlarm));
        ColorStateList colorHomeSubInfo = ColorStateList.valueOf(context.getResources().getColor(R.color.colorHomeSubInfo));

        holder.cabinetCode.setText(String.format(Locale.getDefault(), "%d", cabinet.getCode()));
        holder.cabinetName.setText(cabinet.getName());
        holder.category.setText(String.format(Locale.getDefault(), "%d", item.getCategory()));
        holder.quantity.setText(String.format(Locale.getDefault(), "%d", item.getQuantity()));

        // A missing reading shows the sensor_empty text with the unit still appended. A present
        // one keeps one decimal: 23.46 becomes "23.5", or "23,5" where the default locale uses a
        // decimal comma.
        String voc = context.getString(R.string.sensor_empty);
        if(item.getTVOCs() != null){
            voc = String.format(Locale.getDefault(), "%.1f", item.getTVOCs());
        }
        holder.voc.setText(voc + context.getString(R.string.voc_unit));

        String temp = context.getString(R.string.sensor_empty);
        if(item.getTemp() != null){
            temp = String.format(Locale.getDefault(), "%.1f", item.getTemp());
        }
        holder.temp.setText(temp + context.getString(R.string.temp_unit));
        // The colour is set in both branches, so a recycled holder that showed an alarm for
        // another cabinet goes back to the normal colour.
        if(item.getTemp() != null && overHighTemp(item.getTemp())){
            holder.temp.setTextColor(colorAlarm);
        }else{
            holder.temp.setTextColor(colorHomeSubInfo);
        }

        String humidity = context.getString(R.string.sensor_empty);
        if(item.getHum() != null){
            humidity = String.format(Locale.getDefault(), "%.1f", item.getHum());
        }
        holder.humidity.setText(humidity + context.getString(R.string.humidity_unit));

        if(this.itemClickListener != null){
            // The lambda captures this bind's item, so every rebind replaces the row's listener
            // with one for its current item.
            holder.parent.setOnClickListener(v -> {
                this.itemClickListener.onItemClick(item);
            });
        }
    }

    /**
     * Reads MAX_TEMP, stored as a string in the NetCabinet preferences, on every call, falling
     * back to "40.0". The limit is inclusive: with the default, 40.0 raises the alarm and 39.9
     * does not. A stored string that Float.parseFloat cannot read throws NumberFormatException out
     * of the bind.
     */
    private boolean overHighTemp(float temp){
        SharedPreferences pref = context.getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
        String temperature = pref.getString("MAX_TEMP", "40.0");
        float maxTemp = Float.parseFloat(temperature);
        boolean alarm = temp >= maxTemp;
        if(alarm){
            Log.w(TAG, String.format("高温警告： 预设 %.1f°C 当前 %.1f°C", maxTemp, temp));
        }
        return alarm;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(dataList);
    }

    public void setDataList(List<MainItem> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so changes made through it skip the adapter's notifications.
     */
    public List<MainItem> getDataList(){
        return dataList;
    }

    /**
     * A null item, or a list not yet set, is ignored. A position outside the list makes List.set
     * throw.
     */
    public void setData(int position, MainItem item){
        if(item == null || this.dataList == null) return ;
        this.dataList.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Linear scan that returns the first item whose cabinet's access control id equals deviceId.
     * Rows without a cabinet are skipped. Returns null when nothing matches or no list is set.
     */
    public MainItem getByDeviceId(int deviceId){
        if(this.dataList == null) return null;
        for(int index = 0; index < this.dataList.size(); index++){
            Cabinet cabinet = this.dataList.get(index).getCabinet();
            if(cabinet != null && cabinet.getAccessControlId() == deviceId){
                return this.dataList.get(index);
            }
        }
        return null;
    }

    /**
     * Uses the same first-match search, then replaces that row through setData. A null item
     * therefore still leaves the row unchanged, and an unknown deviceId does nothing.
     */
    public void setByDeviceId(int deviceId, MainItem item){
        if(this.dataList == null) return ;
        int pos = -1;
        for(int index = 0; index < this.dataList.size(); index++){
            Cabinet cabinet = this.dataList.get(index).getCabinet();
            if(cabinet != null && cabinet.getAccessControlId() == deviceId){
                pos = index;
                break;
            }
        }
        if(pos < 0) return ;
        setData(pos, item);
    }

    static class CabinetViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.parent) View parent;
        @BindView(R.id.item_index) TextView cabinetCode;
        @BindView(R.id.item_name) TextView cabinetName;
        @BindView(R.id.category) TextView category;
        @BindView(R.id.quantity) TextView quantity;
        @BindView(R.id.voc) TextView voc;
        @BindView(R.id.temp) TextView temp;
        @BindView(R.id.humidity) TextView humidity;

        public CabinetViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /** 数据Item点击事件 */
    public interface OnItemClickListener {
        void onItemClick(MainItem item);
    }
}
