/*
 * Wraps a java.util.Timer so that the listener's onSchedule runs repeatedly on the timer's
 * background thread, after a first delay and then at a fixed period, until exit cancels it.
 */
package com.dalnetra.module_bind_ap.util;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatTimer {

    private Timer timer = new Timer();
    private TimerTask task;
    private OnScheduleListener mListener;

    /**
     * @param start  首次执行时间
     * @param period 间隔时间
     */
    public void startTimer(long start, long period) {

        task = new TimerTask() {
            public void run() {
                if (mListener != null) {
                    mListener.onSchedule();
                }
            }
        };

        timer.schedule(task, start, period);
    }

    /**
     * Cancelling the Timer is permanent, and the field is never recreated, so calling startTimer
     * after exit throws IllegalStateException.
     */
    public void exit() {
        if (timer!=null) {
            timer.cancel();
        }
        if (task!=null) {
            task.cancel();
        }
    }

    public void setOnScheduleListener(OnScheduleListener listener) {
        mListener = listener;
    }

    public interface OnScheduleListener{
        void onSchedule();
    }
}
