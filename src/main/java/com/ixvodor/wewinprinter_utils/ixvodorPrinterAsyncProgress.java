/*
 * Builds a progress dialog entirely in code, runs a caller's task on a worker thread, and
 * dismisses the dialog through the caller's handler once that task returns. Each public entry
 * point stores the handler and three button flags in static fields, then calls
 * indeterminateInternal. That method builds the views with createProgressRingDialog, shows the
 * dialog, collapses the button area, and starts a text-polling thread and a task thread. All views
 * and texts live in static fields, so only the most recently built dialog is reachable. Callers
 * change the visible text by assigning showTitle, showMessage, showRemark or showIntro, and switch
 * the buttons with refreshProgressButton.
 */
package com.ixvodor.wewinprinter_utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 进度框功能
 */
public class ixvodorPrinterAsyncProgress {

    /**
     * Counter behind generateViewId; it starts at 1 and wraps back to 1 after 0xFFFFFF, so
     * handed-out ids are always positive and nonzero.
     */
    private static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Handler stored by the last public entry point; refreshProgressButton and
     * hiddenProgressButton post through it when called off the main looper, and drop the update
     * when it is null.
     */
    private static Handler handler;
    /**
     * Button flags are read while the views are built, by the click listeners, and by
     * refreshProgressRingDialog, so they must be set before indeterminateInternal runs; a later
     * entry point overwrites them for any dialog still open.
     */
    private static boolean showPauseButton;
    private static boolean showCancelButton;
    private static boolean showRestoreButton;
    /**
     * Text the polling thread pushes into the views every 100 ms; keep these non-null, because the
     * poller calls equals on them and the resulting exception is only printed, so that update
     * never happens.
     */
    public static String showTitle = "";
    public static String showMessage = "";
    public static String showRemark = "";
    public static String showIntro = "";

    /**
     * 创建不可关闭的进度框，自动显示在界面中
     *
     * @param context        上下文
     * @param handler        主线程句柄
     * @param showTitle      显示标题
     * @param showMessage    显示内容
     * @param showRemark     显示备注
     * @param showIntro      显示介绍
     * @param runnable       在子线程中执行操作
     * @param dismissListener  进度框关闭监听器
     * @param cancelListener 进度框取消监听器
     */
    public static void progressRingNotButton(
            Context context,
            Handler handler,
            String showTitle,
            String showMessage,
            String showRemark,
            String showIntro,
            Runnable runnable,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener,
            Runnable pauseButtonRunnable,
            Runnable cancelButtonRunnable,
            Runnable restoreButtonRunnable,
            boolean cancelable
    ) {
        // Any exception while building or showing the dialog is printed and swallowed; the caller
        // gets no return value or rethrow to detect the failure.
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            // With all three flags false no button is ever made visible, so the dialog can be
            // closed only by the task finishing, by the dismiss listener's owner, or by
            // back/outside touch when cancelable is true.
            showPauseButton = false;
            showCancelButton = false;
            showRestoreButton = false;
            indeterminateInternal(
                    context,
                    ixvodorPrinterAsyncProgress.handler,
                    showTitle,
                    showMessage,
                    showRemark,
                    showIntro,
                    runnable,
                    dismissListener,
                    cancelListener,
                    pauseButtonRunnable,
                    restoreButtonRunnable,
                    cancelable
            );
        } catch (Exception e) {
            System.out.println("创建禁止关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /**
     * 显示一个可以用户关闭的不确定进度框
     */
    public static void progressRingShowAllButton(
            Context context,
            Handler handler,
            String showTitle,
            String showMessage,
            String showRemark,
            String showIntro,
            Runnable runnable,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener,
            Runnable pauseButtonRunnable,
            Runnable restoreButtonRunnable
    ) {
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            // Pause mode: the pause button and the cancel/continue row alternate in the same slot,
            // and the dialog ignores back key and outside touches because cancelable is passed as
            // false.
            showPauseButton = true;
            showCancelButton = true;
            showRestoreButton = true;
            indeterminateInternal(
                    context,
                    ixvodorPrinterAsyncProgress.handler,
                    showTitle,
                    showMessage,
                    showRemark,
                    showIntro,
                    runnable,
                    dismissListener,
                    cancelListener,
                    pauseButtonRunnable,
                    restoreButtonRunnable,
                    false
            );
        } catch (Exception e) {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /**
     * 显示一个可以用户关闭的不确定进度框
     */
    public static void progressRingShowCancelButton(
            Context context,
            Handler handler,
            String showTitle,
            String showMessage,
            String showRemark,
            String showIntro,
            Runnable runnable,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener
    ) {
        try {
            ixvodorPrinterAsyncProgress.handler = handler;
            // Only the cancel button is enabled; the pause and continue runnables are passed as
            // null, and their buttons are kept GONE by the false flags, so those nulls are not
            // reached through them.
            showPauseButton = false;
            showCancelButton = true;
            showRestoreButton = false;
            indeterminateInternal(
                    context,
                    ixvodorPrinterAsyncProgress.handler,
                    showTitle,
                    showMessage,
                    showRemark,
                    showIntro,
                    runnable,
                    dismissListener,
                    cancelListener,
                    null,
                    null,
                    false
            );
        } catch (Exception e) {
            System.out.println("创建可以关闭进度框异常，原因：" + e.getMessage());
        }
    }

    /**
     * 刷新进度框按钮
     */
    public static void refreshProgressButton(boolean isPaused) {
        // Runs directly on the main thread; from any other thread the refresh is posted through
        // the stored handler, and if none was stored the call does nothing.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            refreshProgressRingDialog(isPaused);
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshProgressRingDialog(isPaused);
                    }
                });
            }
        }
    }

    /**
     * 隐藏进度框按钮
     */
    public static void hiddenProgressButton() {
        // Collapses the button area: hides the cancel/continue row, the pause button and the
        // divider above them, and fixes the area to buttonLayoutHeight so a blank strip remains.
        // It reads the static views without null checks, so it must run only after
        // createProgressRingDialog.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            hiddenLayout.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            lineTitleEndView.setVisibility(View.GONE);
            // The height is written into the existing layout params; it takes effect at the next
            // layout pass of the button area.
            buttonLayout.getLayoutParams().height = buttonLayoutHeight;
        } else {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hiddenLayout.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        lineTitleEndView.setVisibility(View.GONE);
                        buttonLayout.getLayoutParams().height = buttonLayoutHeight;
                    }
                });
            }
        }
    }

    /**
     * 创建确定或者不确定的进度框，自动显示在界面中
     *
     * @param context        上下文
     * @param handler        主线程句柄
     * @param showTitle      显示标题
     * @param showMessage    显示内容
     * @param showRemark     显示备注
     * @param showIntro      显示介绍
     * @param runnable       子线程执行
     * @param dismissListener  进度框关闭监听器
     * @param cancelListener 进度框取消监听器
     */
    @SuppressLint("RtlHardcoded")
    private static void indeterminateInternal(
            Context context,
            Handler handler,
            String showTitle,
            String showMessage,
            String showRemark,
            String showIntro,
            Runnable runnable,
            DialogInterface.OnDismissListener dismissListener,
            DialogInterface.OnCancelListener cancelListener,
            Runnable pauseButtonRunnable,
            Runnable restoreButtonRunnable,
            boolean cancelable
    ) {
        // Seeds the polled texts with the same values the views are built with, so the first poll
        // sees no difference and rewrites nothing.
        ixvodorPrinterAsyncProgress.showTitle = showTitle;
        ixvodorPrinterAsyncProgress.showMessage = showMessage;
        ixvodorPrinterAsyncProgress.showRemark = showRemark;
        ixvodorPrinterAsyncProgress.showIntro = showIntro;
        Dialog dialog = ixvodorPrinterAsyncProgress.createProgressRingDialog(
                context,
                showTitle,
                showMessage,
                showRemark,
                showIntro,
                pauseButtonRunnable,
                restoreButtonRunnable
        );
        // One flag governs both the back key and touches outside the window.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // Listeners are installed only when given, so a null argument leaves the dialog's existing
        // listener in place.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        // show must come before the threads start: the polling thread loops only while isShowing
        // is true and would exit at once otherwise. Right after showing, hiddenProgressButton
        // hides every button until refreshProgressButton is called.
        dialog.show();
        hiddenProgressButton();
        // Both threads share this dialog; the task thread's dismiss makes isShowing false, which
        // ends the polling loop.
        new ixvodorPrinterAsyncProgress.DynamicShowContentThread(dialog, handler).start();
        new ixvodorPrinterAsyncProgress.DynamicShowFinishThread(runnable, handler, dialog).start();
    }

    /**
     * Returns the default display width in pixels, or 0 when no window manager is available;
     * callers treat 0 as unknown and fall back to WRAP_CONTENT or zero-sized margins.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 创建进度框
     *
     * @param context           上下文
     * @param title             标题
     * @param message           内容话题
     * @param remark            备注话题
     * @param intro             介绍
     * @param restoreButtonListener 继续按钮事件
     * @return 进度框
     */
    @SuppressLint("RtlHardcoded")
    private static Dialog createProgressRingDialog(
            Context context,
            String title,
            String message,
            String remark,
            String intro,
            Runnable pauseButtonRunnable,
            Runnable restoreButtonListener
    ) {

        /* 引入系统样式 */
        final Dialog dialog = new Dialog(context, 3);
        Window dw = dialog.getWindow();
        WindowManager.LayoutParams params = dw.getAttributes();
        int screenWidth = getScreenWidth(context);
        // Dialog width is 65% of the screen width, e.g. 1080 px gives Math.round(702.0) = 702 px;
        // with an unknown width it wraps its content.
        params.width = (int) ((screenWidth > 0) ? Math.round(screenWidth * 0.65F) : WindowManager.LayoutParams.WRAP_CONTENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Assigning flags replaces any flags the theme set, leaving only the dim, which is set to
        // 60% darkness.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.6f;
        dw.setAttributes(params);
        // An empty drawable replaces the window background so that only the layout's own
        // background image shows.
        dw.setBackgroundDrawable(new BitmapDrawable());
        // The title feature must be requested before setContentView, which runs at the end of
        // createProgressRingDialog; Android throws if content is added first.
        dw.requestFeature(Window.FEATURE_NO_TITLE);

        final LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //背景
        InputStream inputStream = ixvodorPrinterAsyncProgress.class.getResourceAsStream("/com/ixvodor/wewinprinter_resource/dialog_alert_background.png");
        // The background image is read from a classpath resource; when it is absent the layout
        // simply has no background. The stream is closed once the drawable has been decoded.
        if (inputStream != null) {
            Drawable drawable = Drawable.createFromStream(inputStream, null);
            layout.setBackgroundDrawable(drawable);
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);
        layout.setLayoutParams(layoutParams);


        /* 新建布局容器 */
        final LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(0, 15, 5, 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(linearLayout);

        //标题
        titleView = new TextView(context);
        // The title keeps a 35 px bottom margin above the divider regardless of whether any title
        // text is set.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayoutParams.setMargins(0, 10, 0, 35);
        titleView.setLayoutParams(linearLayoutParams);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        linearLayout.addView(titleView);
        // An empty or null title leaves the text as an empty string, which is what the poller
        // compares against when showTitle is empty.
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }

        //与标题的分割线
        View lineTitleView = new View(context);
        linearLayout.addView(lineTitleView);
        // A one-pixel-high full-width view serves as the divider line under the title.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineTitleView.setLayoutParams(linearLayoutParams);
        lineTitleView.setBackgroundColor(Color.parseColor("#dddddc"));

        //内容容器
        contentLayout = new RelativeLayout(context);
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Vertical margins are 10% of screen width, e.g. 108 px above and below on a 1080 px
        // screen; both are 0 when the width is unknown.
        linearLayoutParams.setMargins(15, Math.round(screenWidth * 0.1F), 15, Math.round(screenWidth * 0.1F));
        contentLayout.setLayoutParams(linearLayoutParams);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.addView(contentLayout);

        //内容
        float showX = params.width - linearLayoutParams.leftMargin - linearLayoutParams.rightMargin;
        // showX is the width available for message and remark side by side: dialog width minus the
        // 15 px side margins, e.g. 702 − 30 = 672 px. With an unknown screen width params.width is
        // WRAP_CONTENT (−2), so showX is −32 and the remark always goes below.
        contentView = new TextView(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.setLayoutParams(contentParams);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setTextSize(16);
        // Ids are needed because the remark and intro placement rules refer to this view by id.
        contentView.setId(generateViewId());
        contentView.setGravity(Gravity.CENTER);
        contentLayout.addView(contentView);

        //内容长度
        float showMessageLength = 0;
        // The message is measured with the 16 sp paint set above. An empty message is still set
        // but hidden, and a null message leaves the view empty and hidden with a measured length
        // of 0.
        if (message != null) {
            contentView.setText(message);
            showMessageLength = contentView.getPaint().measureText(message);
            if (message.isEmpty()) {
                contentView.setVisibility(View.GONE);
            }
        } else {
            contentView.setVisibility(View.GONE);
        }

        //备注
        remarkView = new TextView(context);
        remarkView.setTextColor(Color.parseColor("#999999"));
        remarkView.setTextSize(14);
        remarkView.setGravity(Gravity.CENTER);
        remarkView.setId(generateViewId());
        contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The remark is measured at 14 sp before its text is set. Example: a 300 px message and a
        // 200 px remark give 500 ≤ 672, so the remark sits in the same row.
        float showRemarkLength = (remark != null) ? remarkView.getPaint().measureText(remark) : 0;
        float remarkAndMessage = showMessageLength + showRemarkLength;
        // When both fit, the remark goes right of the message with 35 px left padding; otherwise
        // it goes below with 20 px top padding. The padding is not counted in the sum.
        if (remarkAndMessage <= showX) {
            contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentParams.addRule(RelativeLayout.RIGHT_OF, contentView.getId());
            remarkView.setPadding(35, 0, 0, 0);
        } else {
            contentParams.addRule(RelativeLayout.BELOW, contentView.getId());
            remarkView.setPadding(0, 20, 0, 0);
        }
        remarkView.setLayoutParams(contentParams);
        contentLayout.addView(remarkView);
        if (remark != null) {
            remarkView.setText(remark);
            // Re-measures the same text with the same paint, so the intro decision below repeats
            // the remark decision and the intro ends up under whichever view is lowest.
            showRemarkLength = remarkView.getPaint().measureText(remark);
            if (remark.isEmpty()) {
                remarkView.setVisibility(View.GONE);
            }
        } else {
            remarkView.setVisibility(View.GONE);
        }

        //介绍
        introView = new TextView(context);
        contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkAndMessage = showMessageLength + showRemarkLength;
        // If the remark shares the message's row the intro goes below the message; otherwise it
        // goes below the remark.
        if (remarkAndMessage <= showX) {
            contentParams.addRule(RelativeLayout.BELOW, contentView.getId());
        } else {
            contentParams.addRule(RelativeLayout.BELOW, remarkView.getId());
        }
        contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        introView.setLayoutParams(contentParams);
        introView.setPadding(0, 20, 0, 0);
        introView.setTextColor(Color.parseColor("#333333"));
        introView.setTextSize(14);
        introView.setGravity(Gravity.CENTER);
        contentLayout.addView(introView);
        if (intro != null) {
            introView.setText(intro);
            if (intro.isEmpty()) {
                introView.setVisibility(View.GONE);
            }
        } else {
            introView.setVisibility(View.GONE);
        }

        //与标题结束部分的分割线
        lineTitleEndView = new View(context);
        // This divider above the buttons is hidden by hiddenProgressButton and shown again by
        // refreshProgressRingDialog.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lineTitleEndView.setLayoutParams(linearLayoutParams);
        lineTitleEndView.setBackgroundColor(Color.parseColor("#dddddc"));
        linearLayout.addView(lineTitleEndView);

        //按钮布局
        buttonLayout = new RelativeLayout(context);
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        buttonLayout.setLayoutParams(linearLayoutParams);
        buttonLayout.setGravity(Gravity.CENTER);
        layout.addView(buttonLayout);
        // Fixed height used when no button is visible, 13% of screen width, e.g. 1080 × 0.13 =
        // 140.4, rounded to 140 px.
        buttonLayoutHeight = Math.round(screenWidth * 0.13F);

        /**
         * 隐藏按钮
         */
        hiddenLayout = new LinearLayout(context);
        final Button cancelButton = new Button(context);
        final Button restoreButton = new Button(context);
        pauseButton = new Button(context);

        //默认显示取消和继续按钮，或者暂停按钮
        if (showPauseButton) {
            // Initial visibility follows the flags: in pause mode only the pause button shows;
            // otherwise the row shows if cancel or continue is enabled. hiddenProgressButton
            // overrides all of this right after the dialog is shown.
            hiddenLayout.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            if (!showCancelButton && !showRestoreButton) {
                hiddenLayout.setVisibility(View.GONE);
            } else {
                hiddenLayout.setVisibility(View.VISIBLE);
            }
        }
        // Individual buttons are hidden here once; later refreshes toggle only the row and the
        // pause button, so a disabled button stays hidden.
        if (!showCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }
        if (!showRestoreButton) {
            restoreButton.setVisibility(View.GONE);
        }


        // The row and the pause button are both centred in the same container and overlap; the
        // visibility logic keeps at most one of them shown.
        RelativeLayout.LayoutParams hiddenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hiddenLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        hiddenLayout.setLayoutParams(hiddenLayoutParams);
        hiddenLayout.setGravity(Gravity.CENTER);
        hiddenLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.addView(hiddenLayout);

        // Weight 1 on both buttons makes them share the row around the one-pixel separator; this
        // same params object is reused for the continue button.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.weight = 1;
        linearLayoutParams.setMargins(0, 5, 0, 5);
        cancelButton.setLayoutParams(linearLayoutParams);
        cancelButton.setBackgroundColor(Color.TRANSPARENT);
        cancelButton.setMaxLines(2);
        // The label is Chinese or English depending on the language helper; the same choice is
        // made for the continue and pause labels.
        cancelButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "取消" : "Cancel");
        cancelButton.setTextColor(Color.parseColor("#999999"));
        cancelButton.setTextSize(18f);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling calls the dialog's cancel listener and dismisses it, which stops the
                // poller. The task thread is not interrupted: its runnable runs on, and the later
                // dismiss finds the dialog no longer showing.
                cancelButton.setClickable(false);
                cancelButton.setVisibility(View.GONE);
                cancelButton.setClickable(true);
                dialog.cancel();
            }
        });
        hiddenLayout.addView(cancelButton);

        View vlineView = new View(context);
        vlineView.setLayoutParams(new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        vlineView.setBackgroundColor(Color.parseColor("#dddddc"));
        hiddenLayout.addView(vlineView);

        restoreButton.setLayoutParams(linearLayoutParams);
        restoreButton.setBackgroundColor(Color.TRANSPARENT);
        restoreButton.setMaxLines(2);
        restoreButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "继续" : "Continue");
        restoreButton.setTextColor(Color.parseColor("#007aff"));
        restoreButton.setTextSize(18f);
        restoreButton.setGravity(Gravity.CENTER);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue runnable runs synchronously on the UI thread and must be non-null
                // whenever this button can be shown. Afterwards the row hides and, in pause mode,
                // the pause button returns.
                restoreButton.setClickable(false);
                restoreButtonListener.run();
                hiddenLayout.setVisibility(View.GONE);
                restoreButton.setClickable(true);
                if (showPauseButton) {
                    pauseButton.setVisibility(View.VISIBLE);
                }
            }
        });
        hiddenLayout.addView(restoreButton);


        // Full-width and centred, so the pause button occupies the same slot as the
        // cancel/continue row.
        RelativeLayout.LayoutParams pauseButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pauseButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pauseButtonParams.setMargins(0, 5, 0, 5);
        pauseButton.setLayoutParams(pauseButtonParams);
        pauseButton.setBackgroundColor(Color.TRANSPARENT);
        pauseButton.setMaxLines(2);
        pauseButton.setText(ixvodorPrinterLanguageHelper.getInstance().isChineseLanguage() ? "暂停" : "Pause");
        pauseButton.setTextColor(Color.parseColor("#007aff"));
        pauseButton.setTextSize(18f);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause runnable runs on the UI thread, then the row replaces the pause
                // button. Pause and continue therefore alternate locally without any call to
                // refreshProgressButton.
                pauseButton.setClickable(false);
                pauseButtonRunnable.run();
                pauseButton.setVisibility(View.GONE);
                pauseButton.setClickable(true);
                if (showCancelButton || showRestoreButton) {
                    hiddenLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        buttonLayout.addView(pauseButton);

        // Content is set last, after the window feature request made earlier.
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * 刷新进度框显示
     */
    private static void refreshProgressRingDialog(boolean isPaused) {
        // A visible button lets the area wrap its content; when none will show, the area gets the
        // fixed buttonLayoutHeight. The early return covers calls made before any dialog was
        // built.
        int buttonHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (pauseButton == null || hiddenLayout == null || lineTitleEndView == null) {
            return;
        }
        lineTitleEndView.setVisibility(View.VISIBLE);
        // Paused: hide pause and show the row if cancel or continue is enabled. Running: show
        // pause if enabled. Example: cancel-only mode with isPaused false gives a blank 140 px
        // strip; with true, the row appears with only cancel.
        if (isPaused) {
            pauseButton.setVisibility(View.GONE);
            if (showCancelButton || showRestoreButton) {
                hiddenLayout.setVisibility(View.VISIBLE);
            } else {
                buttonHeight = buttonLayoutHeight;
            }
        } else {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
                hiddenLayout.setVisibility(View.GONE);
            } else {
                buttonHeight = buttonLayoutHeight;
            }
        }
        // Applied on every refresh, so a previous fixed height is replaced by WRAP_CONTENT when a
        // button becomes visible.
        buttonLayout.getLayoutParams().height = buttonHeight;
    }

    /**
     * 生成不重复id值
     */
    private static int generateViewId() {
        // Compare-and-set loop: it reads the counter, computes the next value and retries if
        // another thread changed the counter in between. At 0xFFFFFF it returns 0xFFFFFF and
        // stores 1, so ids repeat after wrapping.
        int result;
        int newValue;
        do {
            result = sNextGeneratedId.get();
            newValue = result + 1;
            if (newValue > 0xFFFFFF) {
                newValue = 1;
            }
        } while (!sNextGeneratedId.compareAndSet(result, newValue));
        return result;
    }

    /**
     * These references belong to the most recently built dialog; each build overwrites them, and
     * the refresh, hide and polling code all read them.
     */
    private static Button pauseButton;
    private static LinearLayout hiddenLayout;
    private static RelativeLayout buttonLayout;
    private static View lineTitleEndView;
    private static int buttonLayoutHeight;
    /*
     进度框标题或内容
     */
    static TextView titleView;
    /**
     * Package-visible views that the polling thread updates from the static text fields.
     */
    static TextView contentView;
    static RelativeLayout contentLayout;
    static TextView remarkView;
    static TextView introView;

    /**
     * 不确定进度框动态显示内容
     */
    private static class DynamicShowContentThread extends Thread {
        /**
         * The dialog is used only for the loop condition; the posted updates go to the static
         * views, so a thread of an older dialog updates whichever dialog was built last.
         */
        private final Dialog dialog;
        private final Handler handler;

        DynamicShowContentThread(Dialog ringDialog, Handler handler) {
            this.dialog = ringDialog;
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Looper.prepare is called once per thread. After the polling loop ends, the
                // looper is quit, so Looper.loop returns at once and the thread ends.
                Looper.prepare();
                // Each pass posts four updates and sleeps 100 ms, so at most about forty posts per
                // second. Every update writes only when the static text differs from the view, so
                // an unchanged text costs no redraw.
                while (dialog != null && dialog.isShowing()) {
                    // Without a handler nothing is posted; the thread just sleeps until the dialog
                    // closes.
                    if (handler != null) {


                        //显示标题内容
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (titleView != null) {
                                        // Only the text changes; the title view is never hidden,
                                        // so an empty title leaves a blank line with its margins.
                                        if (!ixvodorPrinterAsyncProgress.showTitle.equals(titleView.getText().toString())) {
                                            titleView.setText(ixvodorPrinterAsyncProgress.showTitle);
                                        }
                                    }
                                } catch (Exception e) {
                                    System.out.println("显示进度框标题异常，原因：" + e.getMessage());
                                }
                            }
                        });

                        //显示进度框内容
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (contentView != null) {
                                        if (!ixvodorPrinterAsyncProgress.showMessage.equals(contentView.getText().toString())) {
                                            contentView.setText(ixvodorPrinterAsyncProgress.showMessage);
                                            // An empty message hides the view. A non-empty one is
                                            // centred when its width fits the content area less
                                            // the side margins, e.g. 642 px, and left-aligned
                                            // otherwise; before the first layout the measured
                                            // width is 0, so non-empty text goes left.
                                            if (ixvodorPrinterAsyncProgress.showMessage.isEmpty()) {
                                                contentView.setVisibility(View.GONE);
                                            } else {
                                                contentView.setVisibility(View.VISIBLE);
                                                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                                                if (contentView.getPaint().measureText(ixvodorPrinterAsyncProgress.showMessage) <= contentLayout.getMeasuredWidth() - linearLayoutParams.leftMargin - linearLayoutParams.rightMargin) {
                                                    contentView.setGravity(Gravity.CENTER);
                                                } else {
                                                    contentView.setGravity(Gravity.LEFT);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    System.out.println("显示进度框内容异常，原因：" + e.getMessage());
                                }
                            }
                        });

                        //显示进度框备注
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (remarkView != null) {
                                        if (!ixvodorPrinterAsyncProgress.showRemark.equals(remarkView.getText().toString())) {
                                            remarkView.setText(ixvodorPrinterAsyncProgress.showRemark);
                                            if (ixvodorPrinterAsyncProgress.showRemark.isEmpty()) {
                                                remarkView.setVisibility(View.GONE);
                                            } else {
                                                remarkView.setVisibility(View.VISIBLE);
                                            }
                                            RelativeLayout.LayoutParams remarkLayoutParams = (RelativeLayout.LayoutParams) remarkView.getLayoutParams();
                                            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                                            // Uses the widths measured in the last layout pass,
                                            // which still reflect the previous texts, to decide
                                            // whether the remark stays in the message's row or
                                            // moves below it.
                                            if (contentView.getMeasuredWidth() + remarkView.getMeasuredWidth() <= contentLayout.getMeasuredWidth() - contentLayoutParams.leftMargin - contentLayoutParams.rightMargin) {
                                                remarkLayoutParams.addRule(RelativeLayout.RIGHT_OF, contentView.getId());
                                                remarkView.setPadding(35, 0, 0, 0);
                                            } else {
                                                remarkLayoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
                                                remarkView.setPadding(0, 20, 0, 0);
                                            }
                                            remarkView.setLayoutParams(remarkLayoutParams);
                                        }
                                    }
                                } catch (Exception e) {
                                    System.out.println("显示进度框备注异常，原因：" + e.getMessage());
                                }
                            }
                        });

                        //显示进度框介绍
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (introView != null) {
                                        if (!ixvodorPrinterAsyncProgress.showIntro.equals(introView.getText().toString())) {
                                            introView.setText(ixvodorPrinterAsyncProgress.showIntro);
                                            // The intro follows the message's rules: hidden when
                                            // empty, centred or left-aligned by width, then placed
                                            // below the message or remark using the same row test
                                            // as the remark.
                                            if (ixvodorPrinterAsyncProgress.showIntro.isEmpty()) {
                                                introView.setVisibility(View.GONE);
                                            } else {
                                                introView.setVisibility(View.VISIBLE);
                                                RelativeLayout.LayoutParams introLayoutParams = (RelativeLayout.LayoutParams) introView.getLayoutParams();
                                                LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                                                if (introView.getPaint().measureText(ixvodorPrinterAsyncProgress.showIntro) <= contentLayout.getMeasuredWidth() - contentLayoutParams.leftMargin - contentLayoutParams.rightMargin) {
                                                    introView.setGravity(Gravity.CENTER);
                                                } else {
                                                    introView.setGravity(Gravity.LEFT);
                                                }
                                                if (contentView.getMeasuredWidth() + remarkView.getMeasuredWidth() <= contentLayout.getMeasuredWidth() - contentLayoutParams.leftMargin - contentLayoutParams.rightMargin) {
                                                    introLayoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
                                                } else {
                                                    introLayoutParams.addRule(RelativeLayout.BELOW, remarkView.getId());
                                                }
                                                introView.setLayoutParams(introLayoutParams);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    System.out.println("显示进度框介绍异常，原因：" + e.getMessage());
                                }
                            }
                        });

                        //线程睡眠
                        try {
                            // An interrupted sleep is printed and the loop continues; only the
                            // dialog closing ends it.
                            Thread.sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        //线程睡眠
                        try {
                            sleep(100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Looper.myLooper().quit();
                Looper.loop();
            } catch (Exception e) {
                // Any other failure in the loop ends the thread, after which the texts are no
                // longer synced.
                System.out.println("进度框异步更新显示内容异常，原因：" + e.getMessage());
            }
        }
    }


    /**
     * 通用异步任务处理完毕线程
     */
    private static class DynamicShowFinishThread extends Thread {
        private final Handler handler;
        private final Runnable runnable;
        private final Dialog dialog;

        DynamicShowFinishThread(Runnable runnable, Handler handler, Dialog ringDialog) {
            this.runnable = runnable;
            this.handler = handler;
            this.dialog = ringDialog;
        }

        @Override
        public void run() {
            // The thread was created without a target, so Thread.run does nothing here.
            super.run();
            //在子线程中执行一段耗时操作
            try {
                // The task runs on this worker thread, not on the UI thread. The dismiss is posted
                // after it returns; if it throws, the exception is printed and the dialog is
                // dismissed all the same.
                try {
                    // A null task throws a NullPointerException, which this catch prints, and the
                    // dismiss still follows.
                    runnable.run();
                } catch (Exception e) {
                    System.out.println("异步任务执行异常，原因：" + e.getMessage());
                }
                //在此处删除或者关闭进度框
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Skips the dismiss when the dialog was already cancelled or
                                // dismissed, e.g. by the cancel button.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e) {
                                System.out.println("自动关闭进度框异常，原因：" + e.getMessage());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                System.out.println("自动关闭进度框异常，原因：" + e.getMessage());
            }
        }
    }
}
