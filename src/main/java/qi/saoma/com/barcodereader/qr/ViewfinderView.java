/*
 * Draws the scan overlay from the view's current size on every onDraw. It paints a mask around a
 * centred frame, the frame outline, corner marks and a moving line, then schedules another redraw
 * of the frame area. The redraw keeps the line moving for as long as the view is drawn. lineTop is
 * the only state carried between draws.
 */
package qi.saoma.com.barcodereader.qr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dimmed surround, the scan frame with corner marks and a
 * scan line moving down through it.
 */
public final class ViewfinderView extends View {
    /**
     * A 20 ms delay means at most about 50 redraws a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * Black at alpha 0x60, so the preview stays visible around the frame.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.WHITE;
    private static final int CORNER_COLOR = 0xFF1E88E5;
    private static final int LINE_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect frame = new Rect();
    private final float density;
    /**
     * Starting at -1 puts lineTop outside any frame, so the first draw resets it to the frame top.
     */
    private int lineTop = -1;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Redraws the viewfinder (called when decoding starts again).
     */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0, and nothing is drawn or scheduled.
        if (width == 0 || height == 0) {
            return;
        }
        // Example: width 1080 and height 1920 give frameWidth 810, frameHeight 540, left 135 and
        // top 690.
        int frameWidth = width * 3 / 4;
        int frameHeight = frameWidth * 2 / 3;
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        frame.set(left, top, left + frameWidth, top + frameHeight);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four rectangles cover above, left of, right of and below the frame without overlapping
        // it.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        // The stroke is one density pixel, never thinner than 1 px.
        paint.setStrokeWidth(Math.max(1f, density));
        paint.setColor(FRAME_COLOR);
        canvas.drawRect(frame, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CORNER_COLOR);
        // At density 3, each corner bar is 60 px long and 12 px thick.
        int len = (int) (20 * density);
        int thick = (int) (4 * density);
        // Each corner is drawn as two bars, one along each edge, meeting at the corner.
        canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
        canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

        // The line goes back to the top when it is outside the frame (first draw or a resize) or
        // reaches the bottom corner band; otherwise it moves down 3 dp, at least 1 px. At density
        // 3 with a 540 px frame, it moves 9 px per draw over 528 px, about 59 draws or at least
        // 1.2 s per sweep.
        if (lineTop < frame.top || lineTop >= frame.bottom - thick) {
            lineTop = frame.top;
        } else {
            lineTop += Math.max(1, (int) (3 * density));
        }
        paint.setColor(LINE_COLOR);
        // The line is inset by the corner thickness and is 2 dp tall, at least 2 px.
        canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + Math.max(2, (int) (2 * density)), paint);

        // Only the frame rectangle is invalidated for the next animation step.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
