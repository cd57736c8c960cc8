/*
 * Lists users as one TextView line each; setDataList swaps in a new list and redraws every row.
 */
package org.lorvorio.srms.netcabinet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.common.UserPositionEnum;
import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;

/**
 * 人员列表适配器: name, code and position of each user.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    private List<User> dataList;

    public UserListAdapter(List<User> dataList) {
        this.dataList = dataList;
    }

    public void setDataList(List<User> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = dataList.get(position);
        // Looks the position id up among every UserPositionEnum value. With no match the name
        // stays empty, and if ids repeated the last match would win. Example: position 1 gives
        // "<name>  <code>  审核员".
        String positionName = "";
        for (UserPositionEnum item : UserPositionEnum.values()) {
            if (item.getId() == user.getPosition()) {
                positionName = item.getName();
            }
        }
        holder.name.setText(String.format("%s  %s  %s", user.getName(), user.getCode(), positionName));
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.size(dataList);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The item layout's root must itself be a TextView, or this cast fails.
            name = (TextView) itemView;
        }
    }
}
