/*
 * Stand-in for the Fragmentation library (served by no registry): a fragment that starts others
 * on its SupportActivity's stack, pops, passes a result back to the fragment that asked for it,
 * and is told when it becomes visible or hidden on the stack.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Starts, pops and returns results through the hosting SupportActivity, and onAttach requires the
 * context to be one because it casts it. Visibility callbacks fire only on resume, pause and
 * hidden changes, and unlike the library no transition animation is run.
 */
public class SupportFragment extends Fragment {
    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;
    static final int NO_REQUEST = Integer.MIN_VALUE;

    protected SupportActivity _mActivity;

    int requestCode = NO_REQUEST;
    SupportFragment requester;
    int resultCode = RESULT_CANCELED;
    Bundle resultData;
    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = (SupportActivity) context;
    }

    public void start(SupportFragment toFragment) {
        _mActivity.start(this, toFragment, NO_REQUEST);
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        _mActivity.start(this, toFragment, requestCode);
    }

    public void pop() {
        _mActivity.pop();
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        this.resultCode = resultCode;
        this.resultData = bundle;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible != supportVisible) {
            supportVisible = visible;
            if (visible) {
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchSupportVisible(!isHidden());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }
}
