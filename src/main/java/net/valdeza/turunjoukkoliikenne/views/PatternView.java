/*
 * Collects the grid points a finger passes over into a string of digits, and draws them. Touch
 * events feed addPointAt, which maps a position to a cell and appends that cell's digit when the
 * touch is close to its centre. onDraw then draws all nine points and a line between each
 * consecutive pair of digits. One StringBuilder holds the pattern for touch handling, drawing and
 * getPatternString, and a new touch or clearPattern resets it. The listener receives no data, so
 * it must read getPatternString itself.
 */
package net.valdeza.turunjoukkoliikenne.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import net.payiq.kilpilahti.R;

/**
 * A 3x3 grid of points, numbered 1 to 9 row by row, that the user joins with one stroke. The
 * points crossed make the pattern string ("159" for the diagonal from top left); lifting the
 * finger reports the pattern to the listener.
 */
public class PatternView extends View {
    /** Told when the user lifts the finger after drawing a pattern. */
    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private final StringBuilder pattern = new StringBuilder();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;

    public PatternView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setColor(ContextCompat.getColor(context, R.color.helpers_pattern_point));
        linePaint.setColor(ContextCompat.getColor(context, R.color.helpers_dot_active));
        linePaint.setStrokeWidth(12f);
    }

    public String getPatternString() {
        return pattern.toString();
    }

    public void clearPattern() {
        pattern.setLength(0);
        invalidate();
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every down event starts a new stroke, so the previous pattern is discarded here.
                pattern.setLength(0);
                // fall through: the first touch may already be on a point
            case MotionEvent.ACTION_MOVE:
                // Moves batched since the last event are replayed in order first, so a fast swipe
                // still picks up points it crossed only between two events.
                for (int h = 0; h < event.getHistorySize(); h++) {
                    addPointAt(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                addPointAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addPointAt(event.getX(), event.getY());
                // A stroke that touched no point reports nothing.
                if (listener != null && pattern.length() > 0) {
                    listener.onPatternDetected();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the point under (x, y), if the touch is near one not yet in the pattern. */
    private void addPointAt(float x, float y) {
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        // Before layout the size is zero, so nothing can be hit yet.
        if (cellW <= 0 || cellH <= 0) {
            return;
        }
        int col = (int) (x / cellW);
        int row = (int) (y / cellH);
        // Positions beyond the grid give a column or row outside 0..2 and are ignored.
        if (col < 0 || col > 2 || row < 0 || row > 2) {
            return;
        }
        float dx = x - (col + 0.5f) * cellW;
        float dy = y - (row + 0.5f) * cellH;
        // The hit radius is a third of the smaller cell side. In a 300x300 view the cells are 100
        // wide, so a touch counts within 33.3 px of a centre, and (150, 50) hits point 2.
        float radius = Math.min(cellW, cellH) / 3f;
        char point = (char) ('1' + row * 3 + col);
        // A point already in the pattern is not added again, so each digit appears at most once
        // and a pattern has at most nine digits.
        if (dx * dx + dy * dy <= radius * radius && pattern.indexOf(String.valueOf(point)) < 0) {
            pattern.append(point);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 3f;
        float cellH = getHeight() / 3f;
        // The drawn dots (an eighth of the cell side) are smaller than the hit radius.
        float r = Math.min(cellW, cellH) / 8f;
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle((i % 3 + 0.5f) * cellW, (i / 3 + 0.5f) * cellH, r, pointPaint);
        }
        for (int i = 1; i < pattern.length(); i++) {
            // Digits map back to 0-based indexes: '5' gives 4, which is row 4 / 3 = 1 and column 4
            // % 3 = 1, the centre cell.
            int a = pattern.charAt(i - 1) - '1';
            int b = pattern.charAt(i) - '1';
            canvas.drawLine((a % 3 + 0.5f) * cellW, (a / 3 + 0.5f) * cellH,
                    (b % 3 + 0.5f) * cellW, (b / 3 + 0.5f) * cellH, linePaint);
        }
    }
}
