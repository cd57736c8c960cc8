/*
 * Shows every stored User in a vertical list with dividers and reloads that list each time the
 * fragment becomes visible again. The top bar's right button opens UserAddFragment, so users added
 * there show up on return.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.util.List;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.adapter.UserListAdapter;
import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.view.TopBar;

public class UserGmFragment extends BaseFragment {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private UserListAdapter adapter;

    public static UserGmFragment newInstance() {
        UserGmFragment fragment = new UserGmFragment();
        // The bundle is empty; this fragment reads nothing from its arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // LinearLayoutManager: 垂直展示列表
        LinearLayoutManager manager = new LinearLayoutManager(_mActivity);
        recyclerView.setLayoutManager(manager);
        // 为每个项目添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL));
        // 填充数据项
        adapter = new UserListAdapter(getData());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloading here, not only in initView, makes users added in UserAddFragment appear when
        // this fragment is shown again.
        adapter.setDataList(getData());
    }

    /**
     * 获取用户列表数据
     *
     * @return 结果列表
     */
    private List<User> getData() {
        // Queries all User records on each call, once from initView and again on every
        // onSupportVisible.
        return User.listAll(User.class);
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig()
                .setTitle(getString(R.string.user_list))
                .setRightButtonText(getString(R.string.user_add_text))
                .setRightButtonDrawable(getResources().getDrawable(R.drawable.icon_add))
                .setRightButtonListener(view -> start(UserAddFragment.newInstance()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_gm;
    }
}
