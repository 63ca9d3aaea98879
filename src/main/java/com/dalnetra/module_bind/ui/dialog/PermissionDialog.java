/*
 * Centered dialog that lists permission entries in a RecyclerView, each row showing an icon, a
 * message and an open button whose look depends on whether the entry is enabled. Callers pass
 * PermissionModel lists through updateData, and the inner adapter copies them and redraws. Tapping
 * a row's button hands the click to that entry's own listener, found through the view's tag. The
 * close icon only dismisses the dialog, and touches outside it are ignored.
 */
package com.dalnetra.module_bind.ui.dialog;

import android.app.AlertDialog;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.module_bind.R;
import com.dalnetra.lib_util.util.ScreenUtil;
import com.dalnetra.module_bind.bean.PermissionModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialog extends AlertDialog implements View.OnClickListener {
    private PermissionAdapter adapter;
    private ImageView ivClose;
    private RecyclerView recyclerView;
    private Context context;
    private OnDialogFocus onDialogFocus;

    public void setOnDialogFocus(OnDialogFocus onDialogFocus) {
        this.onDialogFocus = onDialogFocus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_bind_permision_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(attributes);
        }
        initView();
        setCanceledOnTouchOutside(false);
    }

    public PermissionDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    private void initView() {

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PermissionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Works only after onCreate has built the adapter. The entries are copied into the adapter's
     * own list, so later changes to the caller's list only show once this is called again. A null
     * list throws from addAll.
     */
    public void updateData(List<PermissionModel> data) {
        adapter.updateData(data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    class PermissionAdapter extends RecyclerView.Adapter<PermissionHolder> {
        private List<PermissionModel> array = new ArrayList<>();

        /**
         * Clears and refills the backing list, then redraws every row with notifyDataSetChanged,
         * since no per-item difference is computed.
         */
        private void updateData(List<PermissionModel> data) {
            array.clear();
            array.addAll(data);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public PermissionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view to the parent
            // itself.
            return new PermissionHolder(LayoutInflater.from(context).inflate(R.layout.module_bind_item_permission, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PermissionHolder holder, int position) {
            PermissionModel permissionModel = array.get(position);
            // The model is stored as the button's tag so that the one click listener set up in the
            // holder can find which entry a recycled row currently shows.
            holder.tvOpen.setTag(permissionModel);
            holder.ivTitle.setImageResource(permissionModel.getIconResId());
            holder.tvTitle.setText(permissionModel.getMessage());
            // Both branches set the text, color and background, so a recycled row never keeps the
            // style of the entry it showed before. Enabled rows get a flat grey label and disabled
            // ones a filled button.
            if (permissionModel.isEnabled()) {
                holder.tvOpen.setText("已打开");
                holder.tvOpen.setTextColor(holder.tvOpen.getResources().getColor(R.color._a8b0cc));
                holder.tvOpen.setBackgroundColor(0);
            } else {
                holder.tvOpen.setText("打开");
                holder.tvOpen.setTextColor(holder.tvOpen.getResources().getColor(R.color._ffffffff));
                holder.tvOpen.setBackgroundResource(R.drawable.login_btn_shape);
            }
        }

        @Override
        public int getItemCount() {
            return array.size();
        }
    }

    class PermissionHolder extends RecyclerView.ViewHolder {
        ImageView ivTitle;
        TextView tvTitle;
        TextView tvOpen;

        public PermissionHolder(@NonNull View itemView) {
            super(itemView);
            ivTitle = itemView.findViewById(R.id.iv_title);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvOpen = itemView.findViewById(R.id.tv_open);
            tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionModel permissionModel = (PermissionModel) v.getTag();
                    // Each entry supplies its own action, so the holder does not need to know
                    // which permission it shows.
                    permissionModel.getOnClickListener().onClick(v);
                }
            });
        }
    }

    public interface OnDialogFocus {
        void onDialogFocus();
    }
}
