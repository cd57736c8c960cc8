/*
 * Main screen: shows one grid tile per cabinet with its sensor readings and stock counts, and
 * starts the save and take flows. Board events are cached per device id and written into the
 * matching tile, and onSupportVisible rebuilds the tiles, reapplies the cache and recounts stock
 * per cabinet from CHEMICAL_STOCK. Save and take both open user recognition. On RESULT_OK the
 * returned names are mapped to operator and auditor codes and stored in App props with the action
 * type, and then the scan or take screen starts.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.adapter.MainListAdapter;
import org.lorvorio.srms.netcabinet.common.ActionType;
import org.lorvorio.srms.netcabinet.common.TypePositionEnum;
import org.lorvorio.srms.netcabinet.common.UserPositionEnum;
import org.lorvorio.srms.netcabinet.event.MainBoardEvent;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.model.GroupCount;
import org.lorvorio.srms.netcabinet.model.MainItem;
import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.utils.CollectionUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 　Main界面
 */

public class HomeFragment extends BaseFragment {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * These two request codes separate save from take; in onFragmentResult any code other than
     * REQUEST_ACTION_SAVE counts as take.
     */
    private static final int REQUEST_ACTION_SAVE = 0x11;
    private static final int REQUEST_ACTION_TAKE = 0x12;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private MainListAdapter mainListAdapter;
    /**
     * Latest event per device id, kept across list rebuilds so a new tile shows the last known
     * readings.
     */
    private Map<Integer, MainBoardEvent> mainBoardEventMap = new HashMap<>();

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // A category above 0 means the cabinet holds at least one kind of item, so only those
        // tiles open the detail screen.
        mainListAdapter = new MainListAdapter(getContext(), item -> {
            if (item.getCategory() > 0) {
                start(ItemDetailFragment.newInstance(item));
            } else {
                showToast(getString(R.string.empty_item));
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(_mActivity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mainListAdapter);

        // Registered after the adapter exists, because the event handler writes into
        // mainListAdapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBoardEvent(@NonNull MainBoardEvent event) {
        Log.i(TAG, String.format("主板状态变化: deviceId = %s", event.getDeviceId()));
        // The event is cached even when no tile matches yet, so the next rebuild still applies it.
        mainBoardEventMap.put(event.getDeviceId(), event);
        MainItem itemData = mainListAdapter.getByDeviceId(event.getDeviceId());
        if (itemData == null) return;
        setMainItemData(itemData, event);
        mainListAdapter.setByDeviceId(event.getDeviceId(), itemData);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        Log.d(TAG, "-- onSupportVisible -- ");
        // The tiles are rebuilt from the database every time this screen becomes visible, so
        // counts changed by other screens show up.
        mainListAdapter.setDataList(getDataList());
        List<MainItem> itemList = mainListAdapter.getDataList();

        if (CollectionUtils.isEmpty(itemList)) {
            return;
        }

        // 查询各格子种类及数量
        List<GroupCount> groupCountList = SugarRecord.findWithQuery(GroupCount.class,
                "SELECT ID,COUNT(*) AS QUANTITY,CABINET_CODE  FROM CHEMICAL_STOCK WHERE status = 1 GROUP BY NAME,CABINET_CODE");
        // With no in-stock rows, every tile is reset to 0 kinds and 0 items.
        if (CollectionUtils.isEmpty(groupCountList)) {
            for (MainItem item : itemList) {
                item.setCategory(0);
                item.setQuantity(0);
            }
            mainListAdapter.notifyDataSetChanged();
            return;
        }

        // 计算同一个格子内的数量
        SparseArray<GroupCount> groupCountMap = new SparseArray<>(groupCountList.size() + 1);
        // The query yields one row per item name and cabinet, and the first row per cabinet
        // becomes the running total. For example, rows (cabinet 3, qty 2), (cabinet 3, qty 5) and
        // (cabinet 4, qty 1) give cabinet 3 two kinds and 7 items, and cabinet 4 one kind and 1
        // item.
        for (GroupCount gc : groupCountList) {
            GroupCount itemCount = groupCountMap.get(gc.getCabinetCode());
            if (itemCount == null) {
                gc.setCategory(1);
                groupCountMap.put(gc.getCabinetCode(), gc);
            } else {
                itemCount.setCategory(itemCount.getCategory() + 1);
                itemCount.setQuantity(itemCount.getQuantity() + gc.getQuantity());
            }
        }

        // 更新到itemList
        for (int index = 0; index < itemList.size(); index++) {
            MainItem item = itemList.get(index);
            // Tiles with no cabinet or no stock rows keep the values their fresh MainItem started
            // with.
            if (item.getCabinet() == null) continue;
            GroupCount itemCount = groupCountMap.get(item.getCabinet().getCode());
            if (itemCount == null) continue;
            item.setCategory(itemCount.getCategory());
            item.setQuantity(itemCount.getQuantity());
            mainListAdapter.setData(index, item);
        }
    }

    private List<MainItem> getDataList() {
        List<Cabinet> cabinetList = Cabinet.listAll(Cabinet.class);
        List<MainItem> mainItemList = new ArrayList<>();
        // A null or empty cabinet list yields an empty tile list.
        if (!CollectionUtils.isNotEmpty(cabinetList)) {
            return mainItemList;
        }
        for (Cabinet cabinet : cabinetList) {
            MainItem item = new MainItem();
            item.setCabinet(cabinet);
            // Tiles are matched to board events by access-control id, the same id the events carry
            // as device id.
            Integer key = cabinet.getAccessControlId();
            if (mainBoardEventMap.containsKey(key)) {
                setMainItemData(item, mainBoardEventMap.get(key));
            }
            mainItemList.add(item);
        }
        return mainItemList;
    }

    private void setMainItemData(@NonNull MainItem mainItem, @NonNull MainBoardEvent event) {
        mainItem.setTemp(event.getTemperature());
        mainItem.setHum(event.getHumidity());
        mainItem.setTVOCs(event.getTVOCs());
    }

    @OnClick(R.id.save_action)
    public void saveAction(View v) {
        startForResult(UserRecognizeFragment.newInstance(), REQUEST_ACTION_SAVE);
    }

    @OnClick(R.id.take_action)
    public void takeAction(View v) {
        startForResult(UserRecognizeFragment.newInstance(), REQUEST_ACTION_TAKE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // All returned extras go into App props, where DoorSelectFragment later reads
            // PASS_ACTION_USER_NAME.
            App.getProps().putAll(data);
            App.getProps().putSerializable("CURRENT_ACTION", REQUEST_ACTION_SAVE == requestCode ? ActionType.SAVE : ActionType.TAKE);
            ArrayList<String> passedUserNames = data.getStringArrayList("PASS_ACTION_USER_NAME");
            if (passedUserNames == null) {
                Log.e(TAG, "人脸识别数据从Bundle返回值中获取失败");
                return;
            }
            String operator = "";
            String auditor = "";
            for (String nameItem : passedUserNames) {
                // IDs get the "cas/" prefix by default and "database/" when the user's type is
                // AUDITOR.
                String prefix = "cas/";
                // A name containing the pass marker loses its first three characters, which
                // removes the marker when it leads the string.
                if (nameItem.contains("通过:")) {
                    nameItem = nameItem.substring(3);
                }
                // Only the first user with that name is used, and later names overwrite earlier
                // ones, so the last matching auditor and the last matching operator win.
                List<User> users = User.find(User.class, "name=?", nameItem);
                if (users != null && users.size() > 0) {
                    if (TypePositionEnum.AUDITOR.getId() == users.get(0).getType()) {
                        prefix = "database/";
                    }
                    if (UserPositionEnum.AUDITOR.getId() == users.get(0).getPosition()) {
                        auditor = prefix + users.get(0).getCode();
                    } else if (UserPositionEnum.OPERATOR.getId() == users.get(0).getPosition()) {
                        operator = prefix + users.get(0).getCode();
                    }
                }
            }
            SharedPreferences sharedPreferences = getSharedPreferences("NetCabinet", Context.MODE_PRIVATE);
            // TWO_FACE defaults to "true"; any other stored value replaces the recognized auditor
            // with "cas/" plus the stored AUDITOR code.
            if (!"true".equals(sharedPreferences.getString("TWO_FACE", "true"))) {
                auditor = "cas/" + sharedPreferences.getString("AUDITOR", "100000000000000");
            }
            App.getProps().putString("operator", operator);
            App.getProps().putString("auditor", auditor);
            // The next screen is started without a result request, so control does not come back
            // here with a result.
            start(REQUEST_ACTION_SAVE == requestCode ? ScanQrFragment.newInstance() : TakeFragment.newInstance());
        }
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return new TopBar.TopBarConfig()
                .setLeftButtonVisible(false)
                .setTitle(getString(R.string.app_name))
                .setRightButtonDrawable(getResources().getDrawable(R.drawable.setting_button))
                .setRightButtonListener(v -> start(AuthorizeFragment.newInstance()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
