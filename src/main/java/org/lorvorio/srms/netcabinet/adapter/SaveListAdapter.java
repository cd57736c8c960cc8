/*
 * Lists chemical stock records being saved, each row showing name, CAS, purity, spec, the weight
 * remembered when the row was added and an editable current weight. The public methods add,
 * replace, remove and clear rows, keeping the stockLeft map, keyed by storeId, in step with
 * dataList. Edits to the weight field are parsed back into that row's ChemicalStock by a
 * TextWatcher attached at each bind. Tapping the remove icon only posts a RemoveItemEvent on the
 * default EventBus and does not change the list itself.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.event.RemoveItemEvent;
import org.lorvorio.srms.netcabinet.model.ChemicalStock;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class SaveListAdapter extends RecyclerView.Adapter<SaveListAdapter.ViewHolder> {

    private static final String TAG = "SaveListAdapter";

    private List<ChemicalStock> dataList;
    /** 保存上一次余量 */
    private Map<String, String> stockLeft;

    public SaveListAdapter(){
        this.dataList = new ArrayList<>();
        this.stockLeft = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.save_item, parent, false);
        final ViewHolder vh = new ViewHolder(itemView);

        // The position is read at click time, not bind time, so it follows inserts and removals.
        // It is NO_POSITION (-1) while the row is being removed, and the tap is then ignored.
        vh.remove.setOnClickListener(view -> {
            int pos = vh.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            ChemicalStock stock = dataList.get(pos);
            // The event carries the position and barcode, and removing the row is left to its
            // handler.
            EventBus.getDefault().post(new RemoveItemEvent(pos, stock.getBarcode()));
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(this.dataList == null) return ;
        ChemicalStock item = this.dataList.get(position);
        if(item == null){
            return ;
        }
        holder.name.setText(item.getName());
        holder.cas.setText(item.getCas());
        holder.purity.setText(item.getPurity());
        holder.spec.setText(String.format(Locale.getDefault(), "规格：%s%s", item.getSpec(), item.getSpecUnit()));

        // 先移除旧的 TextWatcher
        if(holder.weight.getTag() != null && holder.weight.getTag() instanceof TextWatcher) {
            // The old watcher must go before the setText calls below. Otherwise those programmatic
            // changes would be parsed back into a stock, and watchers would pile up on a recycled
            // EditText.
            holder.weight.removeTextChangedListener((TextWatcher)holder.weight.getTag());
        }
        // 刷新 EditText 内容
        holder.remains.setText(String.format(Locale.getDefault(), "上次余量：%s", this.stockLeft.get( item.getStoreId() )));
        // With weight 12.5 and unit "g" this reads "12.5g", the number-then-unit shape the
        // watcher's parser expects.
        holder.weight.setText(String.format("%s%s", item.getWeight(), getWeightUnit(item)));

        // Status 2 turns the text yellow, and status 3 replaces it with the overweight text in
        // red. Any other status resets it to white, so a recycled row loses an earlier colour.
        if(item.getWeightStatus() == 2){
            holder.weight.setTextColor(Color.YELLOW);
        } else if(item.getWeightStatus() == 3){
            holder.weight.setText(R.string.overweight);
            holder.weight.setTextColor(Color.RED);
        } else {
            holder.weight.setTextColor(Color.WHITE);
        }

        // 给新的 EditText 添加 TextWatcher
        SimpleTextChangedListener listener = new SimpleTextChangedListener(holder, position);
        // Added only after every setText, so binding never triggers the parser. The tag set next
        // lets the following bind of this holder remove it.
        holder.weight.addTextChangedListener(listener);
        // 保存 TextWatcher
        holder.weight.setTag(listener);
    }

    @Override
    public int getItemCount() {
        return this.dataList != null ? this.dataList.size() : 0;
    }

    public void addItem(ChemicalStock chemicalStock){
        if(this.dataList != null){
            // The row is appended first because updateLeft reads it back at size() - 1 for its
            // storeId. getWeightUnit falls back to the spec unit when the weight unit is empty.
            this.dataList.add(chemicalStock);
            // 刷新上一次余量
            updateLeft(this.dataList.size() - 1, chemicalStock.getWeight(), getWeightUnit(chemicalStock));
            // 刷新数据
            notifyDataSetChanged();
        }
    }

    /**
     * 替换某个 Item
     * @param position 序号
     * @param item 藥品记录
     */
    public void setItem(int position, ChemicalStock item){
        // stockLeft is left untouched, so the row keeps its remembered text only if the new item
        // has the same storeId.
        if(this.dataList != null){
            this.dataList.set(position, item);
            notifyItemChanged(position);
        }
    }

    /** 获取化学品重量单位 */
    private String getWeightUnit(ChemicalStock stock){
        return StringUtils.isNotEmpty( stock.getWeightUnit() ) ? stock.getWeightUnit() : stock.getSpecUnit();
    }

    /** 刷新上次余量 */
    private void updateLeft(int position, double weight, String unit){
        updateLeft(position, String.format("%s%s", weight, unit));
    }

    /** 刷新上次余量 */
    private void updateLeft(int position, String left){
        ChemicalStock stock = this.dataList.get(position);
        this.stockLeft.put(stock.getStoreId(), left);
    }

    /**
     * The stockLeft entry is dropped first, since its storeId must be read from the row before
     * removal. An out-of-range position makes the list calls throw.
     */
    public void removeItem(int position){
        if(this.dataList != null){
            // 移除上次余量记录
            this.stockLeft.remove(this.dataList.get(position).getStoreId());
            // 数据移除
            this.dataList.remove(position);
            notifyItemRemoved(position);
        }
    }

    public ChemicalStock getLast(){
        if(this.dataList == null || this.dataList.isEmpty()) return null;
        return this.dataList.get(this.dataList.size() - 1);
    }

    public List<ChemicalStock> getDataList() {
        return dataList;
    }

    public void clear(){
        if(CollectionUtils.isNotEmpty(this.dataList)){
            this.dataList.clear();
            this.stockLeft.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns -1 when the list is empty, since size() - 1 is then -1.
     */
    public int getLastIndex(){
        return this.dataList != null ? this.dataList.size() - 1 : -1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name) TextView name;
        @BindView(R.id.cas) TextView cas;
        @BindView(R.id.purity) TextView purity;
        @BindView(R.id.spec) TextView spec;
        // 余量
        @BindView(R.id.remains) TextView remains;
        // 重量
        @BindView(R.id.weight) EditText weight;
        // 删除按钮
        @BindView(R.id.remove) ImageView remove;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /** 简单的输入侦听器 */
    public class SimpleTextChangedListener implements TextWatcher {

        private ViewHolder holder;
        private int position;
        private int index;

        public SimpleTextChangedListener(ViewHolder holder, int position){
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            index = holder.weight.getSelectionStart();
        }

        /**
         * Units are found by substring checks in a fixed order, each later match overriding an
         * earlier one and cutting the unit's length off the end. "5kg" first matches "g", giving
         * "5k", then matches "kg", giving "5" with unit kg. "20ml" gives 20 with ml. Text with
         * none of these units leaves weightStr empty, so parseDouble throws, the exception is
         * caught and the stock stays unchanged.
         */
        @Override public void afterTextChanged(Editable s) {
            // 根据输入内容解析数据
            double weight;
            String unit = "";

            String weightStr = "";
            if (s.toString().contains("g")) {
                weightStr = s.toString().substring(0, s.toString().length() - 1);
                unit = "g";
            }

            if (s.toString().contains("L")) {
                weightStr = s.toString().substring(0, s.toString().length() - 1);
                unit = "L";
            }

            if (s.toString().contains("ml")) {
                weightStr = s.toString().substring(0, s.toString().length() - 2);
                unit = "ml";
            }

            if (s.toString().contains("mg")) {
                weightStr = s.toString().substring(0, s.toString().length() - 2);
                unit = "mg";
            }

            if (s.toString().contains("kg")) {
                weightStr = s.toString().substring(0, s.toString().length() - 2);
                unit = "kg";
            }

            try{
                weight = Double.parseDouble(weightStr);
                // The row's position now, not at bind time: rows above it may have been removed.
                ChemicalStock stock = dataList.get(holder.getAdapterPosition());
                // 更新
                stock.setWeight(weight);
                // Both unit fields take the parsed unit, so getWeightUnit and the spec text shown
                // at the next bind follow the edit.
                stock.setSpecUnit(unit);
                stock.setWeightUnit(unit);

                Log.i(TAG, String.format("根据输入内容解析结果: weight = %s unit = %s", weight, unit));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
