/*
 * A bottom sheet listing fixed advance-reminder times in minutes, with the row equal to the
 * current setting marked. initData rebuilds the shared advanceRemindTimes list from the fixed
 * options and mAdvanceTime. The adapter keeps its own copy of that list, which update refreshes.
 * Tapping a row hands its minutes to the listener given to the constructor; what happens next is
 * up to that listener, while the close icon only dismisses.
 */
package com.dalnetra.module_mine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.model.LiveClockAdvanceRemindTime;
import com.dalnetra.module_mine.R;

import java.util.ArrayList;
import java.util.List;

public class LiveClockAdvanceRemindTimeDialog extends Dialog {

    /**
     * Rebuilt in place by initData. The adapter copies this list, so changing it alone does not
     * change the rows on screen.
     */
    private List<LiveClockAdvanceRemindTime> advanceRemindTimes = new ArrayList<>();
    private AdvanceRemindTimeAdapter adapter;
    private RecyclerView rvAdvanceTime;
    private View ivClose;
    /**
     * Minutes of the current choice. Only an exact match with one of the fixed options gets
     * marked.
     */
    private int mAdvanceTime;
    private OnAdvanceRemindTimeSelectListener listener;

    public LiveClockAdvanceRemindTimeDialog(@NonNull Context context, int advanceTime, OnAdvanceRemindTimeSelectListener listener) {
        super(context);
        mAdvanceTime = advanceTime;
        this.listener = listener;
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

        setContentView(R.layout.mine_live_clock_advance_remind_time_dialog);

        rvAdvanceTime = findViewById(R.id.recycleview);
        ivClose = findViewById(R.id.iv_select_advance_time_cancel);
        // Runs after setContentView and the lookups, so initView finds rvAdvanceTime and ivClose
        // set.
        initView();

    }

    private void initView() {
        initData();
        adapter = new AdvanceRemindTimeAdapter(getContext(), advanceRemindTimes, listener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvAdvanceTime.setLayoutManager(layoutManager);
        rvAdvanceTime.setAdapter(adapter);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * The first show() runs onCreate, which creates adapter, so update must follow show(). On that
     * first call initData also runs again inside initView, with the same result. For example,
     * show(20) marks the fourth row.
     */
    public void show(int advanceTime) {
        mAdvanceTime = advanceTime;
        initData();
        show();
        adapter.update(advanceRemindTimes);
    }


    private void initData() {
        advanceRemindTimes.clear();
        // Example: mAdvanceTime 15 marks only the third entry. A value such as 45 matches nothing
        // and leaves every row unmarked.
        int times[] = new int[]{5, 10, 15, 20, 25, 30, 60};
        for (int i = 0; i < times.length; i++) {
            if (times[i] == mAdvanceTime) {
                advanceRemindTimes.add(new LiveClockAdvanceRemindTime(times[i], true));
            } else {
                advanceRemindTimes.add(new LiveClockAdvanceRemindTime(times[i], false));
            }
        }

    }

    public static class AdvanceRemindTimeAdapter extends RecyclerView.Adapter<AdvanceRemindTimeAdapter.AdvanceRemindTimeVH> {

        private Context mContext;
        private List<LiveClockAdvanceRemindTime> datas = new ArrayList<>();
        private OnAdvanceRemindTimeSelectListener listener;

        /**
         * Copies the given list instead of keeping it, so the dialog can clear and refill its own
         * list.
         */
        public AdvanceRemindTimeAdapter(Context context, List<LiveClockAdvanceRemindTime> remindTimes, OnAdvanceRemindTimeSelectListener listener) {
            mContext = context;
            datas.clear();
            datas.addAll(remindTimes);
            this.listener = listener;
        }


        public void update(List<LiveClockAdvanceRemindTime> remindTimes) {
            datas.clear();
            datas.addAll(remindTimes);
            // Redraws every row, because the mark may have moved to any of them.
            notifyDataSetChanged();
        }


        public class AdvanceRemindTimeVH extends RecyclerView.ViewHolder {
            public TextView tvAdvanceTime;
            public ImageView ivSelect;

            public AdvanceRemindTimeVH(@NonNull View itemView) {
                super(itemView);
                tvAdvanceTime = itemView.findViewById(R.id.tv_advance_remind_time);
                ivSelect = itemView.findViewById(R.id.iv_advance_time_select);
            }
        }

        @NonNull
        @Override
        public AdvanceRemindTimeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.mine_live_clock_advance_remind_time_item,
                    parent, false);
            return new AdvanceRemindTimeVH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AdvanceRemindTimeVH holder, int clickPos) {
            // The label is the minutes followed by the Chinese word for minutes; for example, 30
            // gives 30分钟.
            holder.tvAdvanceTime.setText(datas.get(clickPos).getAdvanceTime() + "分钟");
            // Selected rows get white text and the selected icon, other rows grey text and the
            // unselected icon. Both branches set both views because holders are reused.
            if (datas.get(clickPos).getSelectStatus()) {
                holder.tvAdvanceTime.setTextColor(Color.parseColor("#FFFFFFFF"));
                holder.ivSelect.setImageResource(R.drawable.icon_live_clock_time_selected);
            } else {
                holder.tvAdvanceTime.setTextColor(Color.parseColor("#FF939AB2"));
                holder.ivSelect.setImageResource(R.drawable.icon_live_clock_time_not_select);
            }

            // The tap only reports the row's minutes. It neither moves the mark nor dismisses the
            // dialog.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdvanceRemindTimeSelect(datas.get(clickPos).getAdvanceTime());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }


    public interface OnAdvanceRemindTimeSelectListener {
        void onAdvanceRemindTimeSelect(int advanceTime);
    }


}
