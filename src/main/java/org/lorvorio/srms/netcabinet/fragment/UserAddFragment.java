/*
 * Collects a new user's details and registers the user after a face capture. initView fills both
 * spinners from the enum values in declaration order. onCaptureFace checks the text fields, builds
 * an unsaved User and hands it to the capture page. When that page returns RESULT_OK with data,
 * onFragmentResult stamps the user with the creation time, saves it and closes this page.
 * Otherwise nothing is stored.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.common.TypePositionEnum;
import org.lorvorio.srms.netcabinet.common.UserPositionEnum;
import org.lorvorio.srms.netcabinet.model.User;
import org.lorvorio.srms.netcabinet.utils.StringUtils;
import org.lorvorio.srms.netcabinet.view.TopBar;

/**
 * 添加人员: name, code, position and type of a new user; the face is taken by
 * UserFaceCaptureFragment and the user is saved when it returns RESULT_OK.
 */
public class UserAddFragment extends BaseFragment {
    /**
     * Tags the capture request so onFragmentResult can tell its result apart from any other.
     */
    private static final int REQUEST_CAPTURE_FACE = 1;

    @BindView(R.id.user_name)
    EditText userName;
    @BindView(R.id.user_code)
    EditText userCode;
    @BindView(R.id.user_position)
    Spinner userPosition;
    @BindView(R.id.user_type)
    Spinner userType;

    public static UserAddFragment newInstance() {
        UserAddFragment fragment = new UserAddFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Labels are added in values() order; onCaptureFace depends on that order to map a
        // selected index back to an enum.
        List<String> positions = new ArrayList<>();
        for (UserPositionEnum item : UserPositionEnum.values()) {
            positions.add(item.getName());
        }
        userPosition.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, positions));
        List<String> types = new ArrayList<>();
        for (TypePositionEnum item : TypePositionEnum.values()) {
            types.add(item.getName());
        }
        userType.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_dropdown_item, types));
    }

    @OnClick(R.id.capture_face)
    public void onCaptureFace() {
        // Input is trimmed, so text of only spaces counts as empty and is rejected below.
        String name = userName.getText().toString().trim();
        String code = userCode.getText().toString().trim();
        // Both fields are required; if either is empty a toast is shown and no capture starts.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(code)) {
            showToast(getString(R.string.user_info_empty));
            return;
        }
        User user = new User();
        user.setName(name);
        user.setCode(code);
        // The selected index matches the enum's position in values(), so index 0 stores the id of
        // the first constant, and so on.
        user.setPosition(UserPositionEnum.values()[userPosition.getSelectedItemPosition()].getId());
        user.setType(TypePositionEnum.values()[userType.getSelectedItemPosition()].getId());

        Bundle args = new Bundle();
        // The unsaved User travels to the capture page under USER_ID, and the result is read back
        // under the same key.
        args.putSerializable("USER_ID", user);
        startForResult(UserFaceCaptureFragment.newInstance(args), REQUEST_CAPTURE_FACE);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or missing data leave the user unsaved.
        if (requestCode == REQUEST_CAPTURE_FACE && resultCode == RESULT_OK && data != null) {
            User user = (User) data.getSerializable("USER_ID");
            // The creation time is taken at save time, after the capture, not when the form was
            // filled.
            user.setCreateAt(new Date());
            user.save();
            showToast(getString(R.string.save_success));
            // The page closes only after a successful save; on any other result it stays open.
            pop();
        }
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        return super.setTopBarConfig().setTitle(getString(R.string.user_add_title));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_add;
    }
}
