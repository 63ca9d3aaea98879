/*
 * Shows a bottom sheet listing devices with their name, zone and online state, and hands the
 * tapped device to a caller-supplied listener. The constructor stores the list and listener,
 * onCreate styles the window and inflates the layout, and initView builds the RecyclerView and
 * fixes its height from the list size at that moment. The adapter reads the dialog's deviceBeans
 * field directly, so setdata changes what is shown without recomputing the height. Tapping a row
 * dismisses the dialog before calling the listener.
 */
package com.dalnetra.module_base.dialog;

import android.app.Dialog;
import android.content.Context;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.R;
import com.dalnetra.module_base.listener.OnItemClickListener;
import com.dalnetra.module_base.model.DeviceModel;

import java.util.List;

public class DeviceDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private DeviceAdapter adapter;
    /**
     * Must be non-null, because its size sets both the list height and the row count.
     */
    private List<DeviceModel.DeviceBean> deviceBeans;
    private OnItemClickListener<DeviceModel.DeviceBean> onItemClickListener;

    public DeviceDialog(@NonNull Context context, List<DeviceModel.DeviceBean> deviceBeans, OnItemClickListener<DeviceModel.DeviceBean> onItemClickListener) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        this.deviceBeans= deviceBeans;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Anchors the sheet to the bottom edge at full width, with a transparent, padding-free
            // decor view around the content.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_Dialog);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置窗口宽度为充满全屏
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
            //将设置好的属性set回去
            window.setAttributes(lp);
        }
        setContentView(R.layout.device_dialog);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        RecyclerView recycleView = findViewById(R.id.recycleview);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DeviceAdapter();
        recycleView.setAdapter(adapter);
        resetRecyHeigth(recycleView);
    }

    /**
     * Shows at most three rows without scrolling: each row is qb_px_213 tall, so 2 devices give a
     * height of 2 rows, while 5 devices are capped at 3 rows and the rest are reached by
     * scrolling. An empty list gives a height of 0.
     */
    private void resetRecyHeigth(RecyclerView recycleView) {
        ViewGroup.LayoutParams layoutParams = recycleView.getLayoutParams();
        int size = deviceBeans.size();
        if (size > 3) {
            // The dimension is truncated to whole pixels before multiplying, so rows of 70.5 px
            // give 210 rather than 211.
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.qb_px_213) * 3;
        }else{
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.qb_px_213) * deviceBeans.size();
        }
        recycleView.setLayoutParams(layoutParams);
    }

    /**
     * Relies on the adapter built in onCreate; the new list is shown, but the height set in
     * initView stays as it was.
     */
    public void setdata(List<DeviceModel.DeviceBean> deviceBeans){
        this.deviceBeans = deviceBeans;
        adapter.notifyDataSetChanged();
    }

    /**
     * Use this for in-place edits to the same list, such as changing a bean's selection flag.
     */
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close){
            dismiss();
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
        @NonNull
        @Override
        public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.device_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            // The bean is stored as the row's tag so the click handler can read back the item that
            // this holder currently shows.
            DeviceModel.DeviceBean deviceBean = deviceBeans.get(position);
            holder.conContent.setTag(deviceBean);
            // Any status other than the exact string "offline", including null, counts as online.
            boolean isOnline = !"offline".equals(deviceBean.getStatus());
            holder.conContent.setSelected(deviceBean.isSelect());
            holder.ivOnline.setSelected(isOnline);
            holder.tvOnline.setSelected(isOnline);
            // The shown labels are the Chinese words for online and offline.
            holder.tvOnline.setText(isOnline ? "在线" : "离线");
            holder.tvLocation.setText("|   " + deviceBean.getZone());
            holder.tvName.setText(deviceBean.getAlias());
        }

        @Override
        public int getItemCount() {
            return deviceBeans.size();
        }

        class DeviceHolder extends RecyclerView.ViewHolder {
            ConstraintLayout conContent;
            TextView tvName;
            ImageView ivOnline;
            TextView tvOnline;
            TextView tvLocation;

            public DeviceHolder(@NonNull View itemView) {
                super(itemView);
                conContent = itemView.findViewById(R.id.con_content);
                tvName = itemView.findViewById(R.id.tv_name);
                ivOnline = itemView.findViewById(R.id.iv_online);
                tvOnline = itemView.findViewById(R.id.tv_online);
                tvLocation = itemView.findViewById(R.id.tv_location);
                // Dismisses first, then passes the adapter position, the clicked row and its
                // tagged bean; the position can be RecyclerView.NO_POSITION while the row is being
                // updated.
                conContent.setOnClickListener(view -> {
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition(), view, (DeviceModel.DeviceBean) view.getTag());
                    }
                });
            }
        }
    }

}
