/*
 * Shows one option's result as a ring with the option text in the middle. Each text setter stores
 * its value and rebuilds the whole label, so the order of calls does not matter. setProgress only
 * triggers a redraw.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 一个选项的结果：圆环按选择比例画出进度，中间显示选项、比例，showNum 为 1 时加上人数。
 */
public class CircleChooseView extends AppCompatTextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String letter = "";
    private String percent = "0";
    private int personNum;
    private int showNum;
    private float progress;

    public CircleChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setPercent(String percent) {
        this.percent = percent;
        updateText();
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
        updateText();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
        updateText();
    }

    public void setLetter(String letter) {
        this.letter = letter;
        updateText();
    }

    private void updateText() {
        // Example: letter "A", percent "40", showNum 1, personNum 3 gives "A\n40%\n3人"; with any
        // other showNum the count line is left out.
        setText(letter + "\n" + percent + "%" + (showNum == 1 ? "\n" + personNum + "人" : ""));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Taking 4 from the radius keeps the 6-pixel stroke, which extends 3 pixels each side of
        // the arc, inside the view. For a 200x160 view, r is 76 and rect is (24, 4, 176, 156).
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        rect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1E88E5"));
        // progress is a percentage: 25 sweeps 90 degrees clockwise from the top. The grey full
        // circle drawn first is the track under it.
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, paint);
        // The text is drawn after the rings so it sits on top of them.
        super.onDraw(canvas);
    }
}
