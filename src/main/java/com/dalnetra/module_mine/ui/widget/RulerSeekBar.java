/*
 * Extends the seek bar so that, on a 0–100 progress scale, the thumb snaps to the nearest of a
 * list of evenly spaced marks when the user lets go, and each mark's value is drawn as a label
 * below the thumb. setMarks fills the list and installs a listener through the overridden
 * setOnSeekBarChangeListener, whose wrapper forwards each callback and then snaps progress on
 * release. onDraw and getResultMark read the same list and progress to highlight and return the
 * nearest mark.
 */
package com.dalnetra.module_mine.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.dalnetra.module_mine.R;

import java.util.ArrayList;
import java.util.List;

public class RulerSeekBar extends AppCompatSeekBar {

    /**
     * Initial paint color only; onDraw resets the color for every label.
     */
    private int mRulerColor = Color.WHITE;
    private Paint mTextPaint;
    /**
     * Mark values in display order; index i corresponds to progress i * 100 / (size - 1).
     */
    private ArrayList<Integer> marks = new ArrayList<>();

    public RulerSeekBar(Context context) {
        super(context);
        init();
    }

    public RulerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RulerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private boolean isShowTopOfThumb = true;


    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The caller's listener is wrapped rather than installed directly, so snapping still runs
        // after its callbacks; a null listener still installs the wrapper.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (l != null) {
                    l.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (l != null) {
                    l.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (l != null) {
                    l.onStopTrackingTouch(seekBar);
                }
                // Runs after the caller's onStopTrackingTouch, so that callback sees the unsnapped
                // progress. With 4 marks, releasing at 50 gives index 2 and progress 2 * 100 / 3 =
                // 66.
                int currentProgress = getProgress();
                int index = calculateIndexByProgress(currentProgress);
                if (index != -1) {
                    int progress = index * 100 / (marks.size() - 1);
                    setProgress(progress);
                }
            }
        });
    }

    /**
     * 根据进度 计算在第几个切点
     */
    private int calculateIndexByProgress(int progress) {
        if (marks.size() == 0) {
            return -1;
        }
        // Integer division: with 4 marks each step is 33, so progress 40 leaves remainder 7, below
        // 16, and stays at index 1, while progress 50 leaves 17 and rounds up to index 2.
        int dividerProgress = 100 / (marks.size() - 1);
        int index = progress / dividerProgress;
        int remainder = progress - index * dividerProgress;
        if (remainder < dividerProgress / 2) {
            return index;
        } else {
            return index + 1;
        }
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setColor(mRulerColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(getContext().getResources().getDimension(R.dimen.qb_px_32));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setSplitTrack(false);
        }
    }

    /**
     * Fixed number of intervals used to space labels across the padded width, independent of how
     * many marks are set.
     */
    private int mRulerCount = 4;

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (getWidth() <= 0 || marks.size() <= 0) {
            return;
        }
        int dividerW = (getWidth() - getPaddingLeft() - getPaddingRight()) / mRulerCount;

        Rect bounds = null;
        if (getThumb() != null) {
            bounds = getThumb().getBounds();
        }
        for (int index = 0; index < marks.size(); index++) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            String text = String.valueOf(marks.get(index));
            float textWidth = mTextPaint.measureText(text);
            // Labels sit at equal steps of dividerW from the left padding, shifted left by half
            // their width to centre on the step; with 400 px of usable width each step is 100 px.
            float cx = getPaddingLeft() + index * dividerW - textWidth / 2;
            // Baseline goes below the thumb's bottom edge, plus the font descent and a fixed
            // dimension offset.
            float cy = bounds.bottom + fm.descent + getContext().getResources().getDimension(R.dimen.qb_px_24);
            int currentIndex = calculateIndexByProgress(getProgress());
            // Only the label of the mark nearest the progress is drawn white; the others use the
            // muted color.
            if (currentIndex != index) {
                mTextPaint.setColor(Color.parseColor("#FFA8B0CC"));
            } else {
                mTextPaint.setColor(Color.parseColor("#FFFFFFFF"));
            }
            canvas.drawText(text, cx, cy, mTextPaint);
        }
    }


    public void setMarks(List<Integer> marks, int markIndex) {
        this.marks.clear();
        this.marks.addAll(marks);
        // Installing a listener here enables snapping even if no caller sets one, but it replaces
        // any listener set earlier, so a caller's listener must be set after setMarks.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // markIndex -1 leaves progress unchanged; otherwise the thumb moves to that mark, e.g.
        // index 1 of 4 marks gives progress 33.
        if (markIndex != -1) {
            setProgress(markIndex * 100 / (this.marks.size() - 1));
        }
        requestLayout();
    }

    /**
     * Returns 0 when there are no marks. Otherwise the index is progress * (n - 1) / 100, rounded
     * to the nearest mark, the one the thumb snaps to. With 4 marks, progress 33 gives index 1.
     */
    public int getResultMark() {
        if (marks.size() == 0) {
            return 0;
        }
        int index = Math.round(getProgress() * (marks.size() - 1) / 100f);
        return marks.get(index);
    }
}
