/*
 * Shows a bottom sheet for picking a device's room from four fixed entries and passes the tapped
 * one to a listener. The constructor fills the list, onCreate reuses the device list layout under
 * a new heading, and setLocation marks one entry as selected so that its row shows a tick. The
 * list never changes size after construction, so the height computed in initView stays correct.
 * Tapping a row dismisses the dialog and then calls the listener.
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
import com.dalnetra.module_base.model.DeviceLocationBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceLocationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private DeviceAdapter adapter;
    /**
     * The initial capacity of 4 matches the four rooms that initData adds.
     */
    private List<DeviceLocationBean> locationBean = new ArrayList<>(4);
    private OnItemClickListener<DeviceLocationBean> onItemClickListener;
    RecyclerView recyclerView;

    public DeviceLocationDialog(@NonNull Context context, OnItemClickListener<DeviceLocationBean> onItemClickListener) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        initData();
    }

    /**
     * The names are Chinese for living room, bedroom, dining room and study, and setLocation
     * matches against them by exact string.
     */
    private void initData() {
        locationBean.add(new DeviceLocationBean("客厅", false));
        locationBean.add(new DeviceLocationBean("卧室", false));
        locationBean.add(new DeviceLocationBean("餐厅", false));
        locationBean.add(new DeviceLocationBean("书房", false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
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
        TextView tvName = findViewById(R.id.tv_name);
        // Relabels the heading of the shared layout so it reads "device location".
        tvName.setText("设备位置");
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
        resetRecyHeigth(recyclerView);
    }

    /**
     * Caps the list at seven rows of qb_px_115 each; the four fixed rooms give a height of four
     * rows, so no scrolling is needed.
     */
    private void resetRecyHeigth(RecyclerView recycleView) {
        ViewGroup.LayoutParams layoutParams = recycleView.getLayoutParams();
        int size = locationBean.size();
        if (size > 7) {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.qb_px_115) * 7;
        } else {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.qb_px_115) * locationBean.size();
        }
        recycleView.setLayoutParams(layoutParams);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        }
    }

    /**
     * Selection is single and goes by exact name: "卧室" selects only the second entry and clears
     * the rest, while a name not in the list clears all four. Null or empty input returns before
     * any selection changes. The adapter comes from onCreate, so call this only after the dialog
     * has been created.
     */
    public void setLocation(String location) {
        if (location == null || location.isEmpty()) return;
        for (int i = 0; i < locationBean.size(); i++) {
            if (location.equals(locationBean.get(i).getName())) {
                locationBean.get(i).setSelect(true);
            } else {
                locationBean.get(i).setSelect(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
        @NonNull
        @Override
        public DeviceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceHolder(LayoutInflater.from(context).inflate(R.layout.device_location_item, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            DeviceLocationBean deviceBean = locationBean.get(position);
            // Tags the whole row view, which is also the view with the click listener, so the
            // handler receives the bean bound to this row.
            holder.itemView.setTag(deviceBean);
            holder.tvName.setText(deviceBean.getName());
            // The tick's selected state mirrors the bean's flag as set by setLocation.
            holder.ivTick.setSelected(deviceBean.isSelect());
        }

        @Override
        public int getItemCount() {
            return locationBean.size();
        }

        class DeviceHolder extends RecyclerView.ViewHolder {
            ConstraintLayout conContent;
            TextView tvName;
            ImageView ivTick;

            public DeviceHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                ivTick = itemView.findViewById(R.id.iv_tick);
                // Dismisses first, then reports the adapter position, the row view and its bean;
                // the bean's own select flag is not changed here.
                itemView.setOnClickListener(view -> {
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getAdapterPosition(), view, (DeviceLocationBean) view.getTag());
                    }
                });
            }
        }
    }

}
