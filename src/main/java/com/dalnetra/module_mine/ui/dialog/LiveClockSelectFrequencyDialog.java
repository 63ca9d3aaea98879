/*
 * A bottom sheet with two ruler seek bars, one for the reminder duration and one for the repeat
 * count, preset from the values passed to the constructor. Commit sends the current marks of both
 * bars to the listener set through setListener and then dismisses. The cancel icon dismisses
 * without reporting, and with no listener set commit only closes the sheet.
 */
package com.dalnetra.module_mine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dalnetra.module_mine.R;
import com.dalnetra.module_mine.ui.widget.RulerSeekBar;

import java.util.Arrays;
import java.util.List;

public class LiveClockSelectFrequencyDialog extends Dialog implements View.OnClickListener {

    private RulerSeekBar remindDurationSeekbar;
    private RulerSeekBar repeatTimesSeekbar;
    private View commitBtn;
    /**
     * Read only when onCreate builds the bars, so these values set the starting marks only.
     */
    private int curRemindFrequency;
    private int curRepeatTimes;
    private OnRemindFrequencyAndDurationSelectListener listener;

    public void setListener(OnRemindFrequencyAndDurationSelectListener listener) {
        this.listener = listener;
    }

    public LiveClockSelectFrequencyDialog(@NonNull Context context, int remindFrequency, int repeatTimes) {
        super(context, R.style.dialog_fullscreen);
        curRemindFrequency = remindFrequency;
        curRepeatTimes = repeatTimes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            //设置窗口内容在水平和竖直方向上的重心 底部
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_Dialog);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //避免出现外边距
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);
        }

        //点击外部，dismiss
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.mine_live_clock_frequency_select_dialog);
        // Both bars are looked up before initView sets their marks.
        remindDurationSeekbar = findViewById(R.id.seekbar_remind_duration);
        repeatTimesSeekbar = findViewById(R.id.seekbar_repeat_times);
        initView();

        findViewById(R.id.iv_select_frequency_cancel).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);
    }

    private void initView() {
        initRemindDurationSeekbar();
        initRepeatTimeSeekbar();
    }


    /**
     * 设置提醒时长刻度，并选中当前值
     */
    private void initRemindDurationSeekbar() {
        // For example, curRemindFrequency 15 is at index 2, so the third mark starts selected.
        List<Integer> marks = Arrays.asList(5, 10, 15, 20, 30);
        // A value that is no mark (index -1) leaves the bar on its first mark.
        remindDurationSeekbar.setMarks(marks, marks.indexOf(curRemindFrequency));
    }

    /**
     * 设置重复次数刻度，并选中当前值
     */
    private void initRepeatTimeSeekbar() {
        List<Integer> marks = Arrays.asList(1, 2, 3, 4, 5);
        // For example, curRepeatTimes 3 is at index 2; a value outside 1 to 5 gives -1.
        repeatTimesSeekbar.setMarks(marks, marks.indexOf(curRepeatTimes));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_select_frequency_cancel) {
            dismiss();
        } else if (v.getId() == R.id.commit_btn) {
            if (listener != null) {
                // The duration bar comes first and the repeat bar second, matching the listener's
                // remindFrequency and repeatTimes parameters.
                listener.onRemindFrequencyAndDurationSelect(remindDurationSeekbar.getResultMark(), repeatTimesSeekbar.getResultMark());
            }
            dismiss();
        }
    }


    public interface OnRemindFrequencyAndDurationSelectListener {
        void onRemindFrequencyAndDurationSelect(int remindFrequency, int repeatTimes);
    }

}
