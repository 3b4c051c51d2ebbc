/*
 * Draws a gauge: an arc bitmap, a point at the arc's centre, a pointer bitmap turned about that
 * centre, and a light bitmap placed on the arc's edge. The first draw starts a 1500 ms
 * ValueAnimator whose updates raise animatedScore from 0 to maxScore and invalidate, so draw runs
 * on each frame; when it ends, animating turns false and later draws use the final layout. Angles
 * are score * 240 / 950 degrees, turned into an int. The pointer sits at maxScore's angle in both
 * layouts, and only the light moves during the animation.
 */
package com.evrolio.android.ui.loading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateInterpolator;

import com.evrolio.android.R;
import com.evrolio.android.ui.listener.SimpleAnimatorListener;
import com.evrolio.android.util.StringUtils2;

public class ZhimaScoreDrawable extends Drawable {

    private Bitmap arcBitmap;
    private Bitmap pointerBitmap;
    private Bitmap lightBitmap;

    private Paint paint;
    private int maxScore = 750;
    private ValueAnimator animator;
    private boolean needsStart = true;
    private int animatedScore;
    private boolean animating;
    /**
     * Converted once, when the drawable is built; every vertical position below is measured from
     * it.
     */
    private int topOffset = StringUtils2.dpToPx(19.0f);

    public ZhimaScoreDrawable(Context context, int maxScore) {
        this.maxScore = maxScore;

        arcBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhima_arc);
        pointerBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhima_pointer);
        lightBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.zhima_score_light);

        paint = new Paint();
        paint.setColor(Color.WHITE);

        animator = ValueAnimator.ofInt(0, this.maxScore);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The score follows the eased fraction from the AccelerateInterpolator, not time:
                // a fraction of 0.5 with maxScore 750 gives 375.
                animatedScore = (int) (ZhimaScoreDrawable.this.maxScore * animation.getAnimatedFraction());
                invalidateSelf();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(1500);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        // needsStart is never set true again, so the animation plays only on the first draw of
        // this instance.
        if (needsStart) {
            needsStart = false;
            animating = true;
            animatedScore = 0;
            animator.start();
        }
        int score = maxScore;
        Rect bounds = getBounds();
        // The rotations below are undone by the restore at the end, so the views drawn over this
        // background are not turned with it.
        canvas.save();
        if (animating) {
            score = animatedScore;
            // The arc is 200dp wide and centred across the width; the pivot used below, topOffset
            // + 100dp, is its centre.
            canvas.drawBitmap(arcBitmap, (bounds.right - bounds.left - StringUtils2.dpToPx(200.0f)) / 2, (topOffset), paint);
            canvas.drawPoint(bounds.left + (bounds.right - bounds.left) / 2, (float) (topOffset + bounds.top + StringUtils2.dpToPx(100.0f)), paint);
            // The pointer's angle uses maxScore, not the animated score: for 750 it is
            // (int)(189.47) = 189, so the pointer turns 249 degrees.
            int angle = (int) (maxScore * 1.0f * 240 / 950);
            canvas.rotate(60 + angle, (bounds.right - bounds.left) / 2, topOffset + StringUtils2.dpToPx(100.0f));
            // The pointer is drawn 80dp below the pivot (180dp below topOffset) and then turned
            // with the canvas.
            canvas.drawBitmap(pointerBitmap, (bounds.right - bounds.left) / 2 - pointerBitmap.getWidth() / 2, (float) (topOffset + StringUtils2.dpToPx(180.0f) - pointerBitmap.getHeight() / 2), paint);
            canvas.rotate(-60 - angle, (bounds.right - bounds.left) / 2, topOffset + StringUtils2.dpToPx(100.0f));
            // The light starts at -120 degrees for score 0 and, for maxScore 750, ends at 189 -
            // 120 = 69 degrees.
            canvas.rotate((int) (score * 1.0f * 240 / 950) - 120, (bounds.right - bounds.left) / 2, topOffset + StringUtils2.dpToPx(100.0f));
            // Drawn centred on topOffset, 100dp above the pivot, so turning it moves it along the
            // arc's top edge.
            canvas.drawBitmap(lightBitmap, (bounds.right - bounds.left) / 2 - lightBitmap.getWidth() / 2, (float) (topOffset - lightBitmap.getHeight() / 2), paint);
        } else {
            canvas.drawBitmap(arcBitmap, (bounds.right - bounds.left - StringUtils2.dpToPx(200.0f)) / 2, (topOffset), paint);
            canvas.drawPoint(bounds.left + (bounds.right - bounds.left) / 2, (float) (topOffset + bounds.top + StringUtils2.dpToPx(100.0f)), paint);
            // For 750 this is 189 + 60 = 249, the same pointer angle as in the animation.
            canvas.rotate((int) (score * 1.0f * 240 / 950) + 60, (bounds.right - bounds.left) / 2, topOffset + StringUtils2.dpToPx(100.0f));
            canvas.drawBitmap(pointerBitmap, (bounds.right - bounds.left) / 2 - pointerBitmap.getWidth() / 2, (float) (topOffset + StringUtils2.dpToPx(180.0f) - pointerBitmap.getHeight() / 2), paint);
            // Turning back 180 leaves 249 - 180 = 69 degrees, the angle where the animated light
            // ends.
            canvas.rotate(-180, (bounds.right - bounds.left) / 2, topOffset + StringUtils2.dpToPx(100.0f));
            canvas.drawBitmap(lightBitmap, (bounds.right - bounds.left) / 2 - lightBitmap.getWidth() / 2, (float) (topOffset - lightBitmap.getHeight() / 2), paint);
        }
        canvas.restore();
    }
}
