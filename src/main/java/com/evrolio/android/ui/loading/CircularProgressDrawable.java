/*
 * Animated circular spinner that draws one stroked arc, with an optional arrow head and background
 * circle, through the inner Ring class, and animates it with a view Animation run on the View
 * passed to the constructor. Each frame of that animation updates the ring's trims, its rotation
 * and colour blend, plus the rotation of the whole drawable. Each repeat snapshots the ring's
 * values as the base for the next cycle and increments groupRotation, so angles keep accumulating
 * across cycles. Ring redraws through a Callback that forwards to this drawable's invalidateSelf.
 * Sizes are given in dp and scaled by display density in setSizeParameters.
 */
package com.evrolio.android.ui.loading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.evrolio.android.util.Logger;

import java.util.ArrayList;

public class CircularProgressDrawable extends Drawable implements Animatable {
    /**
     * Applied to the animation so interpolatedTime equals the elapsed fraction of each 1332 ms
     * cycle.
     */
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    static final Interpolator MATERIAL_INTERPOLATOR = new FastOutSlowInInterpolator();
    /**
     * With this single entry nextColorIndex returns 0, so advanceColor and the blend in
     * updateRingColor keep the same colour.
     */
    private static final int[] COLORS = new int[]{
            Color.BLACK
    };
    /**
     * Scanned by isRunning; createAnimation adds the one animation used here.
     */
    private final ArrayList<Animation> animations = new ArrayList<>();
    private final Ring ring;
    /**
     * Degrees the whole canvas is turned about the bounds centre in draw.
     */
    private float rotation;
    /**
     * Number of completed cycles since start or stop; frame angles are computed from groupRotation
     * + interpolatedTime, so each new cycle continues where the last one ended.
     */
    float groupRotation = 0.0f;
    private double intrinsicWidth;
    private double intrinsicHeight;
    /**
     * When true, the next repeat clears it, resets the duration and hides the arrow instead of
     * advancing groupRotation.
     */
    boolean restarting = false;
    private Animation animation;
    /**
     * Cycles through 0..4 on each normal repeat and is zeroed when the animation starts.
     */
    float rotationCount;
    private Resources resources;
    private View view;
    /**
     * Run after each repeat by runRotationCallback when it is non-null.
     */
    private Runnable rotationListener = null;

    /**
     * Ring holds only this callback, so its invalidate calls reach this drawable's invalidateSelf
     * and from there whatever Callback the drawable itself is attached to.
     */
    private final Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable d) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable d, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable d, Runnable what) {
            unscheduleSelf(what);
        }
    };

    /**
     * Order matters: ring must exist and have its colours set before setSize, because
     * setSizeParameters calls setColorIndex(0), which reads the colours array, and it needs
     * resources for the density.
     */
    public CircularProgressDrawable(Context context, View parent) {
        this.view = parent;
        resources = context.getResources();
        ring = new Ring(callback);
        ring.setColors(COLORS);
        setSize(DEFAULT);
        createAnimation();
    }

    /**
     * 颜色渐变方案
     */
    private int interpolateColor(float fraction, int startValue, int endValue) {
        // Splits both ARGB ints into 8-bit channels and blends each linearly, e.g. fraction 0.5
        // between channel values 0 and 200 gives 100; fraction 0 returns the start colour.
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;
        // Shifts the blended channels back into place; each stays within 0..255 while fraction is
        // between 0 and 1.
        return (startA + (int) (fraction * (endA - startA))) << 24
                | (startR + (int) (fraction * (endR - startR))) << 16
                | (startG + (int) (fraction * (endG - startG))) << 8
                | (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * Converts dp inputs to pixels, e.g. the default 40 dp box at density 2 gives an intrinsic
     * size of 80 px and a radius of 8.75 * 2 = 17.5 px.
     */
    private void setSizeParameters(double progressCircleWidth, double progressCircleHeight, double centerRadius,
                                   double strokeWidth, float arrowWidth, float arrowHeight) {
        final Ring ring = this.ring;
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final float screenDensity = metrics.density;
        this.intrinsicWidth = progressCircleWidth * screenDensity;
        this.intrinsicHeight = progressCircleHeight * screenDensity;
        ring.setStrokeWidth(((float) strokeWidth) * screenDensity);
        ring.setRadius(centerRadius * screenDensity);
        ring.setColorIndex(0);
        ring.setArrowSize(arrowWidth * screenDensity, arrowHeight * screenDensity);
        // Inset comes from the intrinsic size, e.g. 80 / 2 - 17.5 = 22.5 px, so the arc has the
        // configured radius when the bounds equal the intrinsic size.
        ring.updateStrokeInset((int) this.intrinsicWidth, (int) this.intrinsicHeight);
    }

    private void createAnimation() {
        final Ring ring = this.ring;
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Stroke width divided by the ring's circumference, passed through toRadians; it
                // is subtracted from the 0.8 turn limit below.
                float startValue = getStartRadians(ring);
                float startingEndTrim = ring.getStartingEndTrim();
                float startTrimStart = ring.getStartingStartTrim();

                updateRingColor(interpolatedTime, ring);
                Logger.debug("loading", "interpolatedTime" + interpolatedTime);
                // First half: start trim grows from the stored starting value by (0.8 -
                // startValue) scaled by interpolatedTime / 0.5, e.g. base 0 and startValue near 0
                // give about 0.4 at time 0.25; setStartTrim drops values below the current one.
                if (interpolatedTime <= 0.5f) {
                    final float minStartTrim = startTrimStart;
                    final float maxStartTrim = .8f;
                    final float startTrim = minStartTrim + (maxStartTrim - startValue) * (interpolatedTime / 0.5f);
                    Logger.debug("loading", "startTrim" + startTrim);
                    ring.setStartTrim(startTrim);

                }
                // Second half: end trim grows the same way from its stored starting value, e.g.
                // about 0.4 at time 0.75 from base 0, so the tail catches up with the head.
                if (interpolatedTime > 0.5f) {
                    final float maxEndTrim = .8f;
                    final float endTrim = startingEndTrim + (maxEndTrim - startValue) * ((interpolatedTime - 0.5f) / 0.5f);
                    ring.setEndTrim(endTrim);

                }

                // A quarter turn per cycle, e.g. groupRotation 2 at time 0.5 gives 0.625, which
                // drawRing turns into 225 degrees.
                float rotation = (0.25f * (groupRotation + interpolatedTime));
                Logger.debug("loading", groupRotation + "");
                ring.setRotation(rotation);

                // The local name hides the field, hence the qualified reference; the drawable
                // turns 216 degrees per cycle, e.g. groupRotation 1 at time 0.5 gives 324 degrees.
                float groupRotation = 216f * (CircularProgressDrawable.this.groupRotation + interpolatedTime);
                setRotation(groupRotation);
            }
        };
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(LINEAR_INTERPOLATOR);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Zeroed on each start so the 0..4 count begins afresh.
                rotationCount = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger.debug("loading", "ring.getStartTrim" + ring.getStartTrim());
                // Snapshot must come before the next cycle's frames, because applyTransformation
                // adds its growth to these starting trims.
                ring.storeStartingValues();
                ring.advanceColor();
                Logger.debug("loading", "ring.setStartTrim(ring.getEndTrim()),endTrim=" + ring.getEndTrim());
                Logger.debug("loading", "ring.getStartingStartTrim" + ring.getStartingStartTrim());
                if (restarting) {
                    restarting = false;
                    animation.setDuration(1332);
                    ring.setShowArrow(false);
                } else {
                    // Normal repeat: advancing groupRotation by one makes the next cycle's angles
                    // start from this cycle's final values.
                    rotationCount = (rotationCount + 1) % 5;
                    groupRotation += 1;
                }
                runRotationCallback();
            }
        });
        animations.add(animation);
        this.animation = animation;
    }

    float getStartRadians(Ring ring) {
        // E.g. a 5 px stroke on a 17.5 px radius gives 5 / 109.96 = 0.0455, which toRadians turns
        // into about 0.00079.
        return (float) Math.toRadians(ring.getStrokeWidth() / (2 * Math.PI * ring.getRadius()));
    }

    public void runRotationCallback() {
        if (rotationListener != null) {
            rotationListener.run();
        }
    }

    void setRotation(float rotation) {
        // Stored in degrees for draw; invalidating triggers a redraw with the new turn.
        this.rotation = rotation;
        invalidateSelf();
    }

    public void setTrim(float startRadius, float endRadius) {
        // The start value goes through Ring.setStartTrim's filter, while the end value is set
        // unconditionally.
        ring.setStartTrim(startRadius);
        ring.setEndTrim(endRadius);
    }

    void updateRingColor(float interpolatedTime, Ring ring) {
        // Blends only in the last quarter, e.g. time 0.875 gives fraction (0.875 - 0.75) / 0.25 =
        // 0.5 between the current and next colours.
        if (interpolatedTime > 0.75f) {
            int color = interpolateColor((interpolatedTime - 0.75f) / 0.25f, ring.getCurrentColor(), ring.getNextColor());
            ring.setColor(color);
        }
    }

    /**
     * Size selectors for setSize; any value other than LARGE takes the default dimensions.
     */
    private static final int LARGE = 0;
    private static final int DEFAULT = 1;

    public void setSize(int size) {
        if (size == LARGE) {
            setSizeParameters(56, 56, CircularProgressDrawable.CENTER_RADIUS,
                    CircularProgressDrawable.STROKE_WIDTH, CircularProgressDrawable.ARROW_WIDTH, CircularProgressDrawable.ARROW_HEIGHT);
        } else {
            setSizeParameters(CircularProgressDrawable.PROGRESS_CIRCLE_DIAMETER, CircularProgressDrawable.PROGRESS_CIRCLE_DIAMETER,
                    CircularProgressDrawable.DEFAULT_CENTER_RADIUS, CircularProgressDrawable.DEFAULT_STROKE_WIDTH,
                    CircularProgressDrawable.DEFAULT_ARROW_WIDTH, CircularProgressDrawable.DEFAULT_ARROW_HEIGHT);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        // Painted only while the ring's circle alpha is below 255.
        ring.setBackgroundColor(backgroundColor);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Saving and restoring keeps this rotation, and the one drawArrow applies, from leaking
        // into later drawing on the same canvas.
        final int saveCount = canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        ring.drawRing(canvas, bounds);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored on the ring, where the background circle is painted with alpha 255 - circleAlpha.
        ring.setCircleAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return ring.getCircleAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the arc's stroke paint takes the filter; the arrow and background circle paints do
        // not.
        ring.setColorFilter2(colorFilter);
    }

    @Override
    public int getIntrinsicHeight() {
        // Truncates the density-scaled size, e.g. 80.5 becomes 80.
        return (int) intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        final ArrayList<Animation> animations = this.animations;
        final int N = animations.size();
        for (int i = 0; i < N; i++) {
            final Animation animation = animations.get(i);
            // Counts as running between start and end, so a cancelled or never-started animation
            // reports false.
            if (animation.hasStarted() && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void start() {
        // Resets the animation, zeroes the ring's trims and rotation, then starts it on the host
        // view, which must be non-null.
        animation.reset();
        ring.resetValues();
        animation.setDuration(1332);
        view.startAnimation(animation);
    }

    @Override
    public void stop() {
        // Clears the view's animation and returns rotation, arrow, colour, trims and groupRotation
        // to their initial state, so the next start begins from zero angles.
        view.clearAnimation();
        setRotation(0);
        ring.setShowArrow(false);
        ring.setColorIndex(0);
        ring.resetValues();
        animation.cancel();
        groupRotation = 0;
    }

    /**
     * Holds the arc as fractions of a full turn (start trim, end trim, rotation) plus its paints,
     * and turns them into degrees when drawing.
     */
    private static class Ring {
        private final RectF ringBounds = new RectF();
        private final Paint strokePaint = new Paint();
        private final Paint arrowPaint = new Paint();
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float startTrim = 0.0f;
        private float endTrim = 0.0f;
        private float rotation = 0.0f;
        private float strokeWidth = 5.0f;
        private float strokeInset = 2.5f;
        private int[] colors;
        private int colorIndex;
        private int color;
        private boolean showArrow;
        private Path arrowPath;
        private float arrowScale;
        private double radius;
        private int arrowWidth;
        private int arrowHeight;
        private int circleAlpha;
        private int backgroundColor;
        private final Callback callback;
        /**
         * Values captured at each repeat by storeStartingValues and zeroed by resetValues; the
         * animation grows the trims from these.
         */
        private float startingStartTrim;
        private float startingEndTrim;
        private float startingRotation;

        Ring(Callback callback) {
            this.callback = callback;
            strokePaint.setStrokeCap(Paint.Cap.SQUARE);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }

        /**
         * Builds a triangle arrowWidth by arrowHeight, scaled by arrowScale, at radius to the
         * right of the centre, then turns the canvas so it sits at the arc's end less
         * ARROW_OFFSET_ANGLE; the canvas turn is undone only when draw restores the canvas.
         */
        private void drawArrow(Canvas canvas, float startAngle, float sweepAngle, Rect bounds) {
            if (showArrow) {
                if (arrowPath == null) {
                    arrowPath = new Path();
                    arrowPath.setFillType(Path.FillType.EVEN_ODD);
                } else {
                    arrowPath.reset();
                }
                // Integer division on the truncated inset, e.g. strokeInset 22.5 gives 22 / 2 = 11
                // before scaling.
                float inset = (int) strokeInset / 2 * arrowScale;
                float x = (float) (radius * Math.cos(0) + bounds.exactCenterX());
                float y = (float) (radius * Math.sin(0) + bounds.exactCenterY());
                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(arrowWidth * arrowScale, 0);
                arrowPath.lineTo((arrowWidth * arrowScale / 2), arrowHeight * arrowScale);
                arrowPath.offset(x - inset, y);
                arrowPath.close();
                arrowPaint.setColor(color);
                canvas.rotate(startAngle + sweepAngle - ARROW_OFFSET_ANGLE, bounds.exactCenterX(), bounds.exactCenterY());
                canvas.drawPath(arrowPath, arrowPaint);
            }
        }

        private int nextColorIndex() {
            // Wraps to 0 after the last colour.
            return (colorIndex + 1) % (colors.length);
        }

        private void invalidate() {
            // The callback ignores its Drawable argument, so passing null is enough.
            callback.invalidateDrawable(null);
        }

        public int getNextColor() {
            return colors[nextColorIndex()];
        }

        public void setRadius(double radius) {
            this.radius = radius;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            strokePaint.setStrokeWidth(strokeWidth);
            invalidate();
        }

        public void setArrowSize(float width, float height) {
            arrowWidth = (int) width;
            arrowHeight = (int) height;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void updateStrokeInset(int width, int height) {
            // Centres a ring of the given radius in the box, e.g. 80 px and radius 17.5 give 22.5;
            // without a positive radius it falls back to half the stroke rounded up, e.g. 5 px
            // gives 3.
            float minSize = Math.min(width, height);
            float inset;
            if (radius <= 0 || minSize < 0) {
                inset = (float) Math.ceil(strokeWidth / 2.0f);
            } else {
                inset = (float) (minSize / 2.0f - radius);
            }
            strokeInset = inset;
        }

        public void drawRing(Canvas canvas, Rect bounds) {
            final RectF ringBounds = this.ringBounds;
            ringBounds.set(bounds);
            ringBounds.inset(strokeInset, strokeInset);
            // Fractions of a turn become degrees, e.g. start trim 0.4 plus rotation 0.25 gives 234
            // degrees.
            float startAngle = (startTrim + rotation) * 360;
            float endAngle = (endTrim + rotation) * 360;
            // Modulo keeps the sweep under a full turn, e.g. start 90 and end 540 give 90.
            float sweepAngle = (endAngle - startAngle) % 360;
            Logger.debug("loading", "mStartAngle=" + startAngle);
            Logger.debug("loading", "mEndAngle=" + endAngle);
            Logger.debug("loading", "mRotation=" + rotation);
            Logger.debug("loading", "***********************************************************");
            strokePaint.setColor(color);
            canvas.drawArc(ringBounds, startAngle, sweepAngle, false, strokePaint);

            drawArrow(canvas, startAngle, sweepAngle, bounds);

            // The filled background circle is drawn over the arc unless alpha is 255; its radius
            // is half the bounds width.
            if (circleAlpha < 255) {
                final Paint circlePaint = this.circlePaint;
                circlePaint.setColor(backgroundColor);
                circlePaint.setAlpha(255 - circleAlpha);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2, circlePaint);
            }
        }

        public void setColorFilter2(ColorFilter filter) {
            strokePaint.setColorFilter(filter);
            invalidate();
        }

        public void setShowArrow(boolean show) {
            // Invalidates only on an actual change.
            if (showArrow != show) {
                showArrow = show;
                invalidate();
            }
        }

        public void setColors(int[] colors) {
            // Index resets to 0 and reads colours[0], so the array must be non-empty.
            this.colors = colors;
            setColorIndex(0);
        }

        public void advanceColor() {
            setColorIndex(nextColorIndex());
        }

        public void setStartTrim(float startTrim) {
            // 只接受非 0 且不小于当前值的起始位置
            if (startTrim != 0 && !(startTrim < this.startTrim)) {
                this.startTrim = startTrim;
                invalidate();
            }
        }

        public void setColor(int color) {
            // Does not invalidate; during a frame the following trim and rotation setters do.
            this.color = color;
        }

        public int getCircleAlpha() {
            return circleAlpha;
        }

        public void setEndTrim(float endTrim) {
            this.endTrim = endTrim;
            invalidate();
        }

        public void setColorIndex(int index) {
            colorIndex = index;
            // Index must be within the colours array; the current colour updates at once.
            color = colors[colorIndex];
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void setRotation(float rotation) {
            if (Math.abs(this.rotation - 0.75d) < 0.00001) {
                Logger.debug("Aa", "aa");
            }
            this.rotation = rotation;
            invalidate();
        }

        public void setCircleAlpha(int alpha) {
            circleAlpha = alpha;
        }

        public float getStartTrim() {
            return startTrim;
        }

        public float getStartingStartTrim() {
            return startingStartTrim;
        }

        public float getStartingEndTrim() {
            return startingEndTrim;
        }

        public int getCurrentColor() {
            return colors[colorIndex];
        }

        public float getEndTrim() {
            return endTrim;
        }

        public double getRadius() {
            return radius;
        }

        public void storeStartingValues() {
            startingStartTrim = startTrim;
            startingEndTrim = endTrim;
            startingRotation = rotation;
        }

        /**
         * Writes startTrim directly because setStartTrim would reject 0 and any value below the
         * current one.
         */
        public void resetValues() {
            startingStartTrim = 0.0f;
            startingEndTrim = 0.0f;
            startingRotation = 0.0f;
            startTrim = 0.0f;
            setEndTrim(0.0f);
            setRotation(0.0f);
        }
    }

    /**
     * All sizes are in dp; the first of each pair is used by LARGE, the DEFAULT ones otherwise.
     */
    private static final float STROKE_WIDTH = 3.0f;
    private static final float DEFAULT_STROKE_WIDTH = 2.5f;

    private static final int PROGRESS_CIRCLE_DIAMETER = 40;

    private static final float CENTER_RADIUS = 12.5f;
    private static final float DEFAULT_CENTER_RADIUS = 8.75f;

    private static final float ARROW_WIDTH = 12.0f;

    private static final float ARROW_HEIGHT = 6.0f;
    private static final float DEFAULT_ARROW_WIDTH = 10.0f;
    private static final float DEFAULT_ARROW_HEIGHT = 5.0f;

    /**
     * Degrees the arrow is turned back from the arc's end.
     */
    private static final float ARROW_OFFSET_ANGLE = 5.0f;
}
