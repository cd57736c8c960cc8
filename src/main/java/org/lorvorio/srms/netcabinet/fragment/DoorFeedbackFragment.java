/*
 * Drives one cabinet lock through an unlock session. On view setup it registers for board and door
 * events, sends the open command, shows progress, and starts a 25-second auto-close timer and a
 * background polling thread. Incoming events are matched against the selected cabinet's
 * access-control id and move the shared doorStatus to OPENED, which updateDoorStatusView turns
 * into screen text. Ending marks CLOSED, returns RESULT_OK with the arguments bundle and pops the
 * screen, while cancel returns RESULT_CANCELED with no data. The polling thread and the close
 * paths share doorStatus, and the loop exits only after it reads CLOSED.
 */
package org.lorvorio.srms.netcabinet.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;
import org.lorvorio.srms.netcabinet.common.ActionType;
import org.lorvorio.srms.netcabinet.event.DoorStatusEvent;
import org.lorvorio.srms.netcabinet.event.MainBoardEvent;
import org.lorvorio.srms.netcabinet.model.Cabinet;
import org.lorvorio.srms.netcabinet.resolver.MainBoardResolver;
import org.lorvorio.srms.netcabinet.view.TopBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 开锁命令反馈
 */
public class DoorFeedbackFragment extends BaseFragment {
    private static final String TAG = DoorFeedbackFragment.class.getSimpleName();

    /**
     * OPENED is 0 and CLOSED is 0x11, so the two states never compare equal; NORMAL marks no
     * command in flight or a failed open.
     */
    private static final int OPENED = 0,
            OPENING = 1,
            CLOSING = 2,
            CLOSED = 0x11,
            NORMAL = 0x99;
    /**
     * 25 * 1000 ms, so closeDoorTask runs 25 s after each successful open command unless it is
     * rescheduled first.
     */
    private static final int DELAY_TIME_OFF = 25 * 1000;

    /**
     * Volatile because the polling thread reads this while the main thread writes it; every write
     * goes through setDoorStatus.
     */
    private volatile int doorStatus = NORMAL;
    private MainBoardResolver mainBoard;

    @BindView(R.id.opened_door)
    ImageView openedDoorImage;
    @BindView(R.id.door_status_hit)
    TextView doorStatusText;
    @BindView(R.id.open_door_action)
    Button openDoorAction;
    @BindView(R.id.cancel_action)
    Button cancelAction;
    @BindView(R.id.end_action)
    Button endAction;

    /**
     * Bound to the main looper in initView, so closeDoorTask, whether delayed or posted at once,
     * runs on the main thread.
     */
    private Handler handler;

    /**
     * The cabinet is stored under "SELECTED_DOOR", and every method reads it back through
     * requireArguments, so instances must come from this factory.
     */
    public static DoorFeedbackFragment newInstance(Cabinet cabinet) {
        DoorFeedbackFragment fragment = new DoorFeedbackFragment();
        Bundle args = new Bundle();
        args.putSerializable("SELECTED_DOOR", cabinet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // mainBoard and handler must be set before openDoor, which uses both, and registering
        // first lets replies to the first command reach the subscribers.
        mainBoard = MainBoardResolver.getInstance();
        handler = new Handler(Looper.getMainLooper());
        EventBus.getDefault().register(this);
        openDoor();
    }

    /**
     * Board events and door events both carry a device id and an open flag, and both are funneled
     * into onDoorStatusChange on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBoardEvent(@NonNull MainBoardEvent event) {
        onDoorStatusChange(event.getDeviceId(), event.isDoorOpen());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDoorEvent(@NonNull DoorStatusEvent event) {
        onDoorStatusChange(event.getDeviceId(), event.isDoorOpen());
    }

    /**
     * 门锁状态变化
     */
    private void onDoorStatusChange(int deviceId, boolean isOpen) {
        Log.i(TAG, String.format("门锁状态变化: deviceId = %d, isOpen = %s", deviceId, isOpen ? "YES" : "NO"));

        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");

        // Events for other devices are only logged, and a "not open" report for this device
        // changes nothing, so closing is driven only by closeDoor and onEnd.
        if (selected.getAccessControlId() != deviceId) {
            Log.d(TAG, "并非当前打开的设备状态");
        } else if (isOpen) {
            Log.i(TAG, "锁已打开。");
            setDoorStatus(OPENED);
            updateDoorStatusView();
        }
    }

    /**
     * Moves the view to match doorStatus; CLOSED also ends the screen and returns RESULT_OK with
     * the arguments bundle.
     */
    public void updateDoorStatusView() {
        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");
        // doorStatus is read inside the runnable, so the branch taken reflects the status at the
        // moment it runs rather than when it was queued.
        runOnUiThread(() -> {
            if (doorStatus == OPENING) {
                Log.i(TAG, "更新UI: 正在开门。");
                doorStatusText.setText(getString(R.string.access_control_ready, selected.getAccessControlId(), selected.getName()));

                // The cabinet code picks one of five door images; any other code leaves the image
                // as it was.
                switch (selected.getCode()) {
                    case 1:
                        openedDoorImage.setImageDrawable(mActivity.getDrawable(R.drawable.opened_door_1));
                        break;
                    case 2:
                        openedDoorImage.setImageDrawable(mActivity.getDrawable(R.drawable.opened_door_2));
                        break;
                    case 3:
                        openedDoorImage.setImageDrawable(mActivity.getDrawable(R.drawable.opened_door_3));
                        break;
                    case 4:
                        openedDoorImage.setImageDrawable(mActivity.getDrawable(R.drawable.opened_door_4));
                        break;
                    case 5:
                        openedDoorImage.setImageDrawable(mActivity.getDrawable(R.drawable.opened_door_5));
                        break;
                }
            } else if (doorStatus == OPENED) {
                Log.i(TAG, "更新UI: 门已打开。");
                // CURRENT_ACTION is put into App props by HomeFragment; SAVE selects the save
                // text, and any other value, null included, selects the take text.
                ActionType action = (ActionType) App.getProps().getSerializable("CURRENT_ACTION");
                String actionText = getString((ActionType.SAVE == action) ? R.string.save_text : R.string.take_text);
                doorStatusText.setText(getString(R.string.access_control_opened, selected.getAccessControlId(), selected.getName(), actionText));
            } else if (doorStatus == CLOSED) {
                Log.i(TAG, "更新UI: 锁已关并返回。");
                // The arguments still hold SELECTED_DOOR, so DoorSelectFragment can read the
                // cabinet back and log the close record.
                setFragmentResult(RESULT_OK, args);
                this.pop();
            }
        });
    }

    /**
     * 设置开门状态
     */
    private void setDoorStatus(int doorStatus) {
        synchronized (this) {
            this.doorStatus = doorStatus;
        }
    }

    /**
     * 重新开锁
     */
    @OnClick(R.id.open_door_action)
    public void onOpenDoor() {
        Log.i(TAG, "重新开门");
        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");
        // Sends a close to the same lock and waits 400 ms on the calling thread before opening
        // again, and that new open restarts the 25 s timer from zero.
        mainBoard.closeDoor(selected.getAccessControlId());
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            Log.w(TAG, "Sleep 抛出异常: " + e.getMessage());
        }
        openDoor();
    }

    /**
     * 打开锁
     */
    private void openDoor() {
        Log.i(TAG, "开门，当前状态: " + doorStatus);
        setDoorStatus(OPENING);
        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");
        Log.i(TAG, "开门操作");
        // A false return leaves the status at NORMAL with no timer and no polling started.
        if (!mainBoard.openDoor(selected.getAccessControlId())) {
            showToast("打开柜门失败");
            setDoorStatus(NORMAL);
        } else {
            Log.i(TAG, "已发送开门指令");
            updateDoorStatusView();
            // Removing before posting keeps a single pending close; for example, a reopen at 10 s
            // moves the close from 25 s to 35 s after the first open.
            handler.removeCallbacks(closeDoorTask);
            handler.postDelayed(closeDoorTask, DELAY_TIME_OFF);

            // The flag is true while a polling loop runs, so a reopen relies on the existing
            // thread instead of starting another.
            if (!queryDoorStatusTaskRun) {
                Thread queryThread = new Thread(queryDoorStatusTask);
                queryThread.start();
            }
        }
    }

    /**
     * 取消
     */
    @OnClick(R.id.cancel_action)
    public void onCancel(View v) {
        // The null check allows a call without a view, and disabling the button stops a second tap
        // from returning twice.
        if (v != null) {
            v.setEnabled(false);
        }
        // No data is returned, so DoorSelectFragment writes no close record and stays on screen.
        setFragmentResult(RESULT_CANCELED, null);
        this.pop();
    }

    /**
     * 完成，关锁
     */
    @OnClick(R.id.end_action)
    public void onEnd(View v) {
        // CLOSED is set before the view update so that update pops the fragment; the close
        // command is then posted to the handler.
        setDoorStatus(CLOSED);
        updateDoorStatusView();
        handler.post(closeDoorTask);
    }

    /**
     * 即时关锁
     */
    private Runnable closeDoorTask = () -> closeDoor();

    /**
     * 关门
     */
    private void closeDoor() {
        Log.i(TAG, "关锁");
        // If the close command fails the state passes through NORMAL but still ends as CLOSED,
        // which also stops the polling loop.
        setDoorStatus(CLOSING);
        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");
        if (!mainBoard.closeDoor(selected.getAccessControlId())) {
            setDoorStatus(NORMAL);
        }
        setDoorStatus(CLOSED);
    }

    /**
     * Set to true by the polling thread on each pass and cleared when its loop ends.
     */
    private volatile boolean queryDoorStatusTaskRun = false;
    /**
     * 查询状态
     */
    private Runnable queryDoorStatusTask = () -> {
        Bundle args = requireArguments();
        Cabinet selected = (Cabinet) args.getSerializable("SELECTED_DOOR");
        // Asks the board for status every 4 s until the state reaches CLOSED; the replies come
        // back as events and are handled in onDoorStatusChange.
        while (doorStatus != CLOSED) {
            Log.i(TAG, "查询开锁状态运行中...");
            queryDoorStatusTaskRun = true;
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                Log.w(TAG, "Sleep 抛出异常: " + e.getMessage());
            }
            // Each pass only sends a status query, and the reply arrives later as an event.
            if (mainBoard != null && selected != null) {
                mainBoard.readStatus(selected.getAccessControlId());
            }
        }
        queryDoorStatusTaskRun = false;
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if initView registered this instance.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Log.i(TAG, "清理门锁相关内容");
        // Sends the close command again and sets CLOSED, so a polling loop still running exits
        // after its current sleep.
        closeDoor();
    }

    @Override
    protected TopBar.TopBarConfig setTopBarConfig() {
        // Hides the left top-bar button, so the screen is left through the cancel or end buttons.
        return super.setTopBarConfig()
                .setLeftButtonVisible(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_door_feedback;
    }
}
