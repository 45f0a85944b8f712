package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Stand-in for ultra-pull-to-refresh's MaterialHeader (the load-more version is not on Maven Central).
 * Here it is the round progress mark shown above (or below) the pulled content: while pulled its
 * arc grows with the pull; while loading it turns, changing colour through the colour scheme each
 * turn. Its height is the 40dp mark plus its padding.
 */
public class MaterialHeader extends View implements PtrUIHandler {

    private static final int TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int size;
    private int[] colors = {0xFF2196F3};
    private float percent;
    private boolean turning;
    private long turnStart;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = (int) (40 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
    }

    public void setColorSchemeColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
            invalidate();
        }
    }

    /** Ties the mark to the frame: from then on it follows the frame's pulls and loads. */
    public void setPtrFrameLayout(PtrFrameLayout frame) {
        frame.addPtrUIHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                size + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!turning && percent <= 0) {
            return;
        }
        float radius = size / 2f - paint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getPaddingTop() + size / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (turning) {
            long elapsed = SystemClock.uptimeMillis() - turnStart;
            paint.setColor(colors[(int) (elapsed / TURN_MS % colors.length)]);
            canvas.drawArc(oval, elapsed % TURN_MS * 360f / TURN_MS, 270, false, paint);
            postInvalidateOnAnimation();
        } else {
            paint.setColor(colors[0]);
            canvas.drawArc(oval, -90, 300 * Math.min(1f, percent), false, paint);
        }
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        turning = false;
        percent = 0;
        invalidate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        turning = false;
        invalidate();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        turning = true;
        turnStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        turning = false;
        invalidate();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, float percent) {
        this.percent = percent;
        invalidate();
    }
}
