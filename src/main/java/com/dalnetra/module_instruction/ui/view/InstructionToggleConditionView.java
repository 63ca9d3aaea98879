/*
 * Shows the trigger condition of an instruction in one of three states, chosen by the exec type
 * passed to setData. An empty type shows an add button, "voice" shows a numbered list of wake-up
 * words, and any other type shows a readable time description built by getTimeDesc. The add button
 * and both condition labels share one callback, which passes the last type and data set here to
 * OnEditToggleConditionListener.
 */
package com.dalnetra.module_instruction.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.module_instruction.R;
import com.dalnetra.lib_util.util.ClickFilterUtil;
import com.dalnetra.module_instruction.bean.InstructionExecData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InstructionToggleConditionView extends LinearLayout {
    private View rootView;
    private View addConditionView;

    private View viewTimeConditionWrap;
    private View viewTimeConditionLabel;
    private TextView tvTimeCondition;
    private View viewVoiceConditionWrap;
    private View viewVoiceConditionLabel;
    private TextView tvVoiceCondition;

    /**
     * Type and data from the last setData call. Every clickable area passes these values to the
     * listener, so the editor opens on the current condition.
     */
    private String mExecType = "";
    private InstructionExecData mExecData = null;
    private OnEditToggleConditionListener mListener;

    public InstructionToggleConditionView(Context context) {
        this(context,null);
    }

    public InstructionToggleConditionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public InstructionToggleConditionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        // Because attachToRoot is true, the inflated children go straight into this LinearLayout.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.module_instruction_view_instruction_toggle_condition, this, true);
        addConditionView = rootView.findViewById(R.id.layout_add_toggle_condition);
        viewTimeConditionWrap=rootView.findViewById(R.id.layout_toggle_condition_time);
        viewTimeConditionLabel = rootView.findViewById(R.id.layout_toggle_condition_time_label);
        tvTimeCondition=rootView.findViewById(R.id.tv_toggle_condition_time);
        viewVoiceConditionWrap = rootView.findViewById(R.id.layout_toggle_condition_voice);
        viewVoiceConditionLabel = rootView.findViewById(R.id.layout_toggle_condition_voice_label);
        tvVoiceCondition = rootView.findViewById(R.id.tv_toggle_condition_voice);
        // The add button and both labels trigger the same callback. Whenever
        // ClickFilterUtil.filter() returns true, the tap is dropped before the listener is called.
        addConditionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilterUtil.filter()){
                    return;
                }
                if (mListener!=null){
                    mListener.onEditToggleCondition(mExecType,mExecData);
                }

            }
        });

        viewTimeConditionLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilterUtil.filter()){
                    return;
                }
                if (mListener!=null){
                    mListener.onEditToggleCondition(mExecType,mExecData);
                }

            }
        });

        viewVoiceConditionLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickFilterUtil.filter()){
                    return;
                }
                if (mListener!=null){
                    mListener.onEditToggleCondition(mExecType,mExecData);
                }

            }
        });
    }

    /**
     * Exactly one of the three areas is made visible, and the other two are hidden, so switching
     * between types never leaves an old area showing.
     */
    public void setData(String execType,InstructionExecData execData){
        mExecData = execData;
        mExecType = execType;
        if (TextUtils.isEmpty(execType)){
            addConditionView.setVisibility(VISIBLE);
            viewVoiceConditionWrap.setVisibility(GONE);
            viewTimeConditionWrap.setVisibility(GONE);

        }else if (execType.equals("voice")){
            addConditionView.setVisibility(GONE);
            viewVoiceConditionWrap.setVisibility(VISIBLE);
            viewTimeConditionWrap.setVisibility(GONE);
            StringBuilder wakeUpWordTxt = new StringBuilder();
            // A null wake-word list fails this instanceof check, so the voice text is set to an
            // empty string.
            if (execData.getWakeUpWord() instanceof List){
                for (int i=0;i<execData.getWakeUpWord().size();i++){
                    // Each wake-up word is numbered from 1 and cut with an ellipsis at the end to
                    // the text view's maximum width. Every line except the last is followed by a
                    // newline, so the words "hi" and "hello" become "1. hi" and "2. hello" on two
                    // lines.
                    wakeUpWordTxt.append(TextUtils.ellipsize((i+1) + ". " + execData.getWakeUpWord().get(i), tvVoiceCondition.getPaint(), tvVoiceCondition.getMaxWidth(), TextUtils.TruncateAt.END).toString());
                    if (i!=execData.getWakeUpWord().size()-1){
                        wakeUpWordTxt.append("\n");
                    }
                }
            }

            tvVoiceCondition.setText(wakeUpWordTxt.toString());
        }else {
            addConditionView.setVisibility(GONE);
            viewVoiceConditionWrap.setVisibility(GONE);
            viewTimeConditionWrap.setVisibility(VISIBLE);
            // Any non-empty type other than "voice" is treated as a time condition, so execData
            // must carry the repeat fields that getTimeDesc reads.
            tvTimeCondition.setText(getTimeDesc(execData));

        }

    }

    public void setOnEditToggleConditionListener(OnEditToggleConditionListener listener) {
        mListener = listener;
    }

    /**
     * Builds the display text from the repeat type. For example, DAILY with the time "08:30" gives
     * "每天 08:30", and MONTHLY with date number 5 gives "每月5日 08:30".
     */
    private String getTimeDesc(InstructionExecData conditionTime){
        switch (conditionTime.getRepeat_type()){
            case "NONE": {
                // 不重复日期格式yyyy年MM月dd日 HH:mm
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
                // NONE formats the timestamp as epoch milliseconds in the full year, month, day,
                // hour and minute pattern.
                return sdf.format(new Date(conditionTime.getTimestamp()));
            }
            case "DAILY":
                // 每天 HH:mm
                return "每天 " + conditionTime.getTime();
            case "MONTHLY":
                // 每月日期 HH:mm
                return "每月" + conditionTime.getRepeat_date_number() + "日 " + conditionTime.getTime();
            case "YEARLY":
                // 每年日期 HH:mm
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.CHINA);
                try {
                    Date date = sdf.parse(conditionTime.getRepeat_date());
                    return String.format("每年%d月%d日 %s",date.getMonth()+1,date.getDate(), conditionTime.getTime());
                }catch (Exception e){
                    // If the repeat date cannot be parsed, the description is left empty instead
                    // of failing the whole view.
                    return "";
                }
            case "WORKDAY":
                // 法定工作日 HH:mm
                return "法定工作日 " + conditionTime.getTime();
            case "RESTDAY":
                // 法定节假日 HH:mm
                return "法定节假日 " + conditionTime.getTime();
            case "WEEKDAY":
                // 周一至周五 HH:mm
                return "周一至周五 " + conditionTime.getTime();
            case "WEEKEND":
                // 周末 HH:mm
                return "周末 " + conditionTime.getTime();
        }
        // A repeat type that matches no case also gives an empty description.
        return "";
    }

    /**
     * Receives the current exec type and data whenever the user asks to add or edit the condition.
     */
    public interface OnEditToggleConditionListener {
        void onEditToggleCondition(String execType, InstructionExecData execData);
    }
}
