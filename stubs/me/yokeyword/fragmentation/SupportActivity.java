/*
 * Stand-in for the Fragmentation library (served by no registry): an activity whose fragments
 * form one stack in a container, on androidx's FragmentManager. Back pops the top fragment while
 * more than one is on the stack.
 */
package me.yokeyword.fragmentation;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public class SupportActivity extends AppCompatActivity {

    int containerId;

    public void loadRootFragment(@IdRes int containerId, SupportFragment toFragment) {
        this.containerId = containerId;
        getSupportFragmentManager().beginTransaction().add(containerId, toFragment).commitNowAllowingStateLoss();
    }

    /** The fragments of the stack, bottom first. */
    List<SupportFragment> stack() {
        List<SupportFragment> stack = new ArrayList<>();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportFragment && !fragment.isRemoving()) {
                stack.add((SupportFragment) fragment);
            }
        }
        return stack;
    }

    SupportFragment getTopFragment() {
        List<SupportFragment> stack = stack();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void start(SupportFragment from, SupportFragment to, int requestCode) {
        SupportFragment top = getTopFragment();
        if (requestCode != SupportFragment.NO_REQUEST) {
            to.requestCode = requestCode;
            to.requester = from;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (top != null) {
            transaction.hide(top);
        }
        transaction.add(containerId, to).commitNowAllowingStateLoss();
    }

    /** Pops the top fragment and hands its result to the fragment that started it for one. */
    void pop() {
        List<SupportFragment> stack = stack();
        if (stack.size() < 2) {
            return;
        }
        SupportFragment top = stack.get(stack.size() - 1);
        SupportFragment below = stack.get(stack.size() - 2);
        getSupportFragmentManager().beginTransaction().remove(top).show(below).commitNowAllowingStateLoss();
        if (top.requester != null) {
            top.requester.onFragmentResult(top.requestCode, top.resultCode, top.resultData);
        }
    }

    @Override
    public void onBackPressed() {
        if (stack().size() > 1) {
            pop();
        } else {
            super.onBackPressed();
        }
    }
}
