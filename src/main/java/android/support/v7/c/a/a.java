package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

/**
 * An extension of {@link Drawable} that manages another drawable.
 *
 */
public class a extends Drawable implements Drawable.Callback {
    /**
     * The wrapped drawable. ʻ(Drawable) accepts null, but every delegating method dereferences it,
     * so they require a drawable to be set.
     */
    private Drawable ʻ;

    public a(Drawable drawable) {
        // Going through the setter makes this wrapper the inner drawable's callback from the
        // start, so the inner drawable's invalidations and schedules come back here.
        ʻ(drawable);
    }

    @Override
    public void draw(Canvas canvas) {
        ʻ.draw(canvas);
    }

    @Override
    public int getChangingConfigurations() {
        return ʻ.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return ʻ.getCurrent();
    }

    @Override
    public int getIntrinsicHeight() {
        return ʻ.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return ʻ.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return ʻ.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return ʻ.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        return ʻ.getOpacity();
    }

    @Override
    public boolean getPadding(Rect padding) {
        return ʻ.getPadding(padding);
    }

    @Override
    public int[] getState() {
        return ʻ.getState();
    }

    @Override
    public Region getTransparentRegion() {
        return ʻ.getTransparentRegion();
    }

    /**
     * The who argument is ignored. The request is forwarded to this wrapper's own callback, so the
     * host redraws the wrapper rather than the inner drawable.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isAutoMirrored() {
        return android.support.v4.c.a.a.ʼ(ʻ);
    }

    @Override
    public boolean isStateful() {
        return ʻ.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        android.support.v4.c.a.a.ʻ(ʻ);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds pass straight through, so the wrapped drawable always draws in exactly this
        // wrapper's rect.
        ʻ.setBounds(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        // Returning the inner result means a level change triggers a redraw only when the wrapped
        // drawable reports that its appearance changed.
        return ʻ.setLevel(level);
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Scheduling requests from the inner drawable are re-issued as this wrapper's own, so the
        // host sees only the wrapper.
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        ʻ.setAlpha(alpha);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        android.support.v4.c.a.a.ʻ(ʻ, mirrored);
    }

    @Override
    public void setChangingConfigurations(int configs) {
        ʻ.setChangingConfigurations(configs);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        ʻ.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean enabled) {
        ʻ.setDither(enabled);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        ʻ.setFilterBitmap(filter);
    }

    @Override
    public void setHotspot(float x, float y) {
        android.support.v4.c.a.a.ʻ(ʻ, x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        android.support.v4.c.a.a.ʻ(ʻ, left, top, right, bottom);
    }

    @Override
    public boolean setState(int[] stateSet) {
        return ʻ.setState(stateSet);
    }

    @Override
    public void setTint(int tint) {
        android.support.v4.c.a.a.ʻ(ʻ, tint);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        android.support.v4.c.a.a.ʻ(ʻ, tint);
    }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) {
        android.support.v4.c.a.a.ʻ(ʻ, tintMode);
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        return super.setVisible(visible, restart) || ʻ.setVisible(visible, restart);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /** Returns the wrapped drawable. */
    public Drawable ʻ() {
        return ʻ;
    }

    /** Replaces the wrapped drawable and moves the callback to the new one. */
    public void ʻ(Drawable drawable) {
        // Detach the old drawable first so it can no longer invalidate or schedule through this
        // wrapper.
        if (ʻ != null) {
            ʻ.setCallback(null);
        }

        ʻ = drawable;

        // Null is allowed and leaves the wrapper with no drawable and no callback registered.
        if (drawable != null) {
            drawable.setCallback(this);
        }
    }
}
