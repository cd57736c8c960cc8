/*
 * Shows every cabinet, ordered by CODE, in a two-column grid. Picking one saves an open record of
 * type 1 and starts DoorFeedbackFragment for a result. When that screen returns RESULT_OK with the
 * cabinet, a type 2 record is saved, the same result and data are passed up, and this screen pops,
 * while a cancelled result leaves it in place. Each record holds the cabinet code, the current
 * time and the recognized user names as JSON.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.adapter.DoorListAdapter;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.OpenRecord;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 柜体选择
 */

public class DoorSelectFragment extends BaseFragment {

    /**
     * Matched in onFragmentResult to pick out the door feedback result.
     */
    private static final int REQUEST_ACTION_OPEN_DOOR = 1;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    public static DoorSelectFragment newInstance() {
        DoorSelectFragment fragment = new DoorSelectFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DoorListAdapter adapter = new DoorListAdapter(getDataList());
        // The type 1 record is written before the feedback screen starts, so it is saved even when
        // the open command then fails.
        adapter.setSelectedDoorListener(selected -> {
            insertOpenRecord(selected, 1);
            startForResult(DoorFeedbackFragment.newInstance(selected), REQUEST_ACTION_OPEN_DOOR);
        });
        recyclerView.setAdapter(adapter);
    }

    private List<Cabinet> getDataList() {
        // Reads every stored cabinet, sorted by the CODE column.
        return Cabinet.listAll(Cabinet.class, "CODE");
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ACTION_OPEN_DOOR) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Cabinet cabinet = (Cabinet) data.getSerializable("SELECTED_DOOR");
                    if (cabinet != null) {
                        insertOpenRecord(cabinet, 2);
                    }
                }

                // The data is passed up even when it is null or holds no cabinet.
                setFragmentResult(RESULT_OK, data);
                this.pop();
            }
        }
    }

    private void insertOpenRecord(Cabinet cabinet, int type) {
        // The names come from the extras HomeFragment copied into App props after user
        // recognition.
        ArrayList<String> passedUserNames = App.getProps().getStringArrayList("PASS_ACTION_USER_NAME");
        String actUser = JSON.toJSONString(passedUserNames);
        OpenRecord openRecord = new OpenRecord();
        openRecord.setCabinetCode(cabinet.getCode());
        openRecord.setCreateAt(new Date());
        openRecord.setType(type);
        openRecord.setActUser(actUser);
        openRecord.save();
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig()
                .setTitle(getString(R.string.select_door));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_door_select;
    }
}
