/*
 * Shows the cabinets as a list with one TextView per row and reports a tapped row's Cabinet to a
 * single listener that the caller sets. The list is the caller's own object, so changes to it
 * appear only after the caller notifies the adapter.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.model.Cabinet;

/**
 * 柜门列表适配器: one button per cabinet; a click hands the cabinet to the listener.
 */
public class DoorListAdapter extends RecyclerView.Adapter<DoorListAdapter.ViewHolder> {

    private final List<Cabinet> dataList;

    private OnSelectedDoorListener selectedDoorListener;

    public DoorListAdapter(List<Cabinet> dataList) {
        this.dataList = dataList;
    }

    public void setSelectedDoorListener(OnSelectedDoorListener selectedDoorListener) {
        this.selectedDoorListener = selectedDoorListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.door_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        // The listener is set once per holder and reads the position at click time, so a recycled
        // holder reports the row it shows now. A click during a layout change (NO_POSITION), or
        // with no listener set, does nothing.
        itemView.setOnClickListener(v -> {
            int pos = vh.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && selectedDoorListener != null) {
                selectedDoorListener.onSelected(dataList.get(pos));
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cabinet cabinet = dataList.get(position);
        // Code, then name, two spaces apart: code 3 and name A give "3  A".
        holder.name.setText(String.format(Locale.getDefault(), "%d  %s", cabinet.getCode(), cabinet.getName()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView;
        }
    }
}
