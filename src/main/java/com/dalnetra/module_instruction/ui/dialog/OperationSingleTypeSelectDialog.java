/*
 * Shows a bottom sheet that lets the user pick one type from a list of options. The constructor
 * copies the options and marks as selected the one whose value equals the given type. onCreate
 * builds the window and the list, and show(String) re-marks the selection for a new type before
 * refreshing the adapter. Tapping a row only reports that item through OnNewsTypeSelectListener.
 */
package com.dalnetra.module_instruction.ui.dialog;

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

import com.example.module_instruction.R;
import com.dalnetra.module_instruction.bean.InstructionOptTypeSelectValue;

import java.util.ArrayList;
import java.util.List;

public class OperationSingleTypeSelectDialog extends Dialog {
    private RecyclerView rvSingleType;
    private SingleTypeAdapter adapter;
    /**
     * The dialog keeps its own list, but the elements are the caller's item objects, so select
     * status set here also shows on the caller's items.
     */
    private List<InstructionOptTypeSelectValue> singleTypeList = new ArrayList<>();
    private String mSelectType;
    private View ivClose;
    private OnNewsTypeSelectListener listener;
    private boolean isNewsType = false;//是否是新闻类型的弹窗，如果是要改列表的高度

    //初始化单类型选择器
    public OperationSingleTypeSelectDialog(@NonNull Context context,String selectType, List<InstructionOptTypeSelectValue> singleTypeList, OnNewsTypeSelectListener listener,boolean isNewsType) {
        super(context);
        this.mSelectType = selectType;
        // The selection is marked before any view exists; initView later hands this already-marked
        // list to the adapter.
        this.singleTypeList.clear();
        this.singleTypeList.addAll(singleTypeList);
        handleSelectData();
        this.listener = listener;
        this.isNewsType = isNewsType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // The window is anchored to the bottom and given full width, a transparent background
            // and zero decor padding, so the layout's own panel forms the visible sheet from edge
            // to edge.
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_Dialog);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(wl);

        }
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.module_instruction_dialog_news_type_select);
        // These lookups only work after setContentView, and initView needs both views to be
        // present in this layout.
        rvSingleType = findViewById(R.id.recycleview);
        ivClose = findViewById(R.id.iv_select_advance_time_cancel);
        initView();
    }

    private void initView(){
        adapter = new SingleTypeAdapter(getContext(),singleTypeList,listener);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        rvSingleType.setLayoutManager(manager);
        rvSingleType.setAdapter(adapter);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (isNewsType){//如果是新闻类型的弹窗，要修改高度
            ViewGroup.LayoutParams params = rvSingleType.getLayoutParams();
            // Only the news-type variant gets a fixed list height from a dimension resource;
            // otherwise the list keeps the height set in the layout.
            params.height = (int) getContext().getResources().getDimension(R.dimen.qb_px_845);
            rvSingleType.setLayoutParams(params);
        }

    }

    /**
     * Marks every item whose value equals the current type and clears all others. For example,
     * with values A, B and C and type B, only B becomes selected. A type that matches no value
     * leaves nothing selected.
     */
    private void handleSelectData(){
        if (singleTypeList!=null && singleTypeList.size()>0) {
            for (int i = 0; i < singleTypeList.size(); i++) {
                InstructionOptTypeSelectValue typeBean = singleTypeList.get(i);
                if (typeBean.getValue().equals(mSelectType)) {
                    typeBean.setSelectStatus(true);
                } else {
                    typeBean.setSelectStatus(false);
                }
            }
        }
    }

    /**
     * Re-marks the list for the new type, then shows the dialog. The adapter is created in
     * onCreate, which runs on the first show(), so update must come after show() or the adapter
     * would still be null on first use.
     */
    public void show(String selectTitle){
        this.mSelectType = selectTitle;
        handleSelectData();
        show();
        adapter.update(singleTypeList);
    }

    public static class SingleTypeAdapter extends RecyclerView.Adapter<SingleTypeAdapter.NewsTypeVH>{
        private Context mContext;
        private OnNewsTypeSelectListener listener;
        /**
         * The adapter holds its own copy of the list, so changes to the dialog's list only appear
         * after update.
         */
        private List<InstructionOptTypeSelectValue> datas = new ArrayList<>();

        public SingleTypeAdapter(Context context, List<InstructionOptTypeSelectValue> typeList, OnNewsTypeSelectListener listener) {
            this.mContext = context;
            this.datas.clear();
            this.datas.addAll(typeList);
            this.listener = listener;
        }

        public class NewsTypeVH extends RecyclerView.ViewHolder{
            public TextView tvTypeName;
            public ImageView ivSelect;
            public NewsTypeVH(@NonNull View itemView) {
                super(itemView);
                tvTypeName = itemView.findViewById(R.id.tv_type_name);
                ivSelect = itemView.findViewById(R.id.iv_status_select);
            }
        }

        public void update(List<InstructionOptTypeSelectValue> typeList) {
            datas.clear();
            datas.addAll(typeList);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public NewsTypeVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.module_instruction_item_operation_select_type,parent,false);
            NewsTypeVH vh = new NewsTypeVH(view);
            return vh;

        }

        @Override
        public void onBindViewHolder(@NonNull NewsTypeVH holder, final int position) {
            holder.tvTypeName.setText(datas.get(position).getName());
            // Selected rows get white text and the selected icon, and other rows get grey text and
            // the unselected icon. Both branches set both views, so a recycled holder never keeps
            // the styling of its previous row.
            if (datas.get(position).getSelectStatus()) {
                holder.tvTypeName.setTextColor(Color.parseColor("#FFFFFFFF"));
                holder.ivSelect.setImageResource(R.drawable.module_instruction_icon_status_selected);
            } else {
                holder.tvTypeName.setTextColor(Color.parseColor("#FF939AB2"));
                holder.ivSelect.setImageResource(R.drawable.module_instruction_icon_status_not_select);
            }
            // A click only reports the item at the position captured when the row was bound. It
            // does not change any select status or close the dialog; the listener has to do both.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onNewsTypeSelect(datas.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    /**
     * Receives the item the user tapped in the list.
     */
    public interface OnNewsTypeSelectListener{
        void onNewsTypeSelect(InstructionOptTypeSelectValue typeBean);
    }
}
