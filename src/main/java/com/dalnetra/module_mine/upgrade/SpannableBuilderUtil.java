/*
 * Builds one styled string by appending text segments in order, giving each its own foreground
 * color and absolute text size.
 */
package com.dalnetra.module_mine.upgrade;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.dalnetra.lib_util.util.CommonUtil;

import java.util.List;

public class SpannableBuilderUtil {

    public static SpannableStringBuilder getSSBText(Context context, List<Style> styles) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Offset where the current segment starts; segments "Ab" and "cd" get ranges 0–2 and 2–4.
        int starts = 0;
        for (Style s : styles) {
            stringBuilder.append(s.txt);
            int end = starts + s.txt.length();
            ForegroundColorSpan primaryColourSpan = new ForegroundColorSpan(Color.parseColor(s.color));
            // The end is inclusive, so appending the next segment stretches this color span over
            // it too; the size span below is exclusive and does not stretch.
            stringBuilder.setSpan(primaryColourSpan, starts, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan descSizeSpan = new AbsoluteSizeSpan(CommonUtil.sp2px(context, s.pxTxt));
            stringBuilder.setSpan(descSizeSpan, starts, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            starts = starts + s.txt.length();
        }
        return stringBuilder;
    }

    public static class Style {
        public String txt;
        /**
         * Size value passed through CommonUtil.sp2px, 31 unless set.
         */
        public int pxTxt = 31;
        public String color;
        public int drawble;
        public int typeface;
    }
}
