/*
 * Moves and resizes a circular profile image in a CoordinatorLayout as a Toolbar dependency moves.
 * CoordinatorLayout asks layoutDependsOn which sibling to follow and calls onDependentViewChanged
 * on each change. That handler caches the first observed positions and sizes, then compares the
 * toolbar's current Y with its first Y. Within a computed range the image shrinks toward
 * minAvatarSize and slides toward the left inset; outside that range it stays horizontally
 * centered at its cached size.
 */
package com.norremex.android.mypage;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import com.norremex.android.R;
import com.norremex.android.util.CircularImageView;
import com.norremex.android.util.DisplayUtil;

public class ProfileImageBehavior extends CoordinatorLayout.Behavior {


    private static final float MIN_SCALE_RATIO = 0.3f;

    private static final int DEFAULT_SIZE_DP = 80;

    private static final String BEHAVIOR_NAME = "behavior";


    private float offsetStartAttr;
    private float offsetEndAttr;

    private float sizeStartAttr;
    private float sizeEndAttr;

    /**
     * Smallest image size in pixels, read from the fifth styled attribute. It is the size reached
     * at full scale.
     */
    private float minAvatarSize;
    private float maxSize;

    private float initialOffset;
    private float lastOffset;

    private Context context;

    private int centerX;
    private int insetX;
    private float initialY;
    private float scaleRange;
    private int avatarSize;
    private int startY;
    private int halfHeight;



    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast means this behavior must only be attached to a CircularImageView.
        return dependsOnToolbar(parent, (CircularImageView) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return updateAvatarPosition(parent, (CircularImageView) child, dependency);
    }


    /**
     * Only a behavior constructed with attributes gets dimensions; without them, minAvatarSize
     * stays 0.
     */
    public ProfileImageBehavior(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {

            // Attributes are read by index, so the styleable's first five entries must stay in the
            // order the fields are filled.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProfileImageBehavior);

            this.offsetStartAttr = a.getDimension(0, 0);
            this.offsetEndAttr = a.getDimension(1, 0);
            this.sizeStartAttr = a.getDimension(2, 0);
            this.sizeEndAttr = a.getDimension(3, 0);
            this.minAvatarSize = a.getDimension(4, 0);

            a.recycle();
        }

        init();

        this.lastOffset = 0;
    }


    private void init() {
        computeMaxSize();
    }


    private void computeMaxSize() {
        this.maxSize = (float) DisplayUtil.dpToPx(context, 87.0F);
    }


    public boolean dependsOnToolbar(CoordinatorLayout parent, CircularImageView child, View dependency) {

        if (dependency instanceof Toolbar) {
            return true;
        } else {
            return false;
        }
    }

    public boolean updateAvatarPosition(CoordinatorLayout parent, CircularImageView child, View dependency) {

        captureInitialValues(child, dependency);

        // initialY is the toolbar's first observed Y, so distanceY starts at 1 and falls toward 0
        // as the toolbar's Y decreases.
        int toolbarHeight = (int) initialY;
        float distanceY = dependency.getY() / toolbarHeight;

        // Example: child height 240, minAvatarSize 80, startY 400 and halfHeight 80 give
        // scaleRange 160 / 640 = 0.25, so the image scales once distanceY drops below 0.25.
        if (distanceY < scaleRange) {

            // Runs from 0 at the edge of the range up to 1 when distanceY reaches 0.
            float scaleValue = (scaleRange - distanceY) / scaleRange;

            float xx = (centerX - insetX) * scaleValue + child.getHeight() / 2;
            float yy = (startY - halfHeight) * (1 - distanceY) + child.getHeight() / 2;

            // smoothly transition left
            float left = centerX - xx;
            child.setX(left);

            // and keep centered vertically
            float top = startY - yy;
            child.setY(top);


            // In the example, scaleValue 1 gives size 160 and an image of 240 - 160 = 80, exactly
            // minAvatarSize; scaleValue 0 keeps it at 240.
            float size = scaleValue * (avatarSize - minAvatarSize);
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            lp.width = (int) (avatarSize - size);
            lp.height = (int) (avatarSize - size);
            child.setLayoutParams(lp);

        } else {

            // smoothly transition left
            float top = (startY - halfHeight) * (1 - distanceY) + avatarSize / 2;
            // Outside the range, the image is held centered on the cached centerX at its full
            // cached size.
            child.setX(centerX - child.getWidth() / 2);

            // and keep centered vertically
            float left = startY - top;
            child.setY(left);


            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            lp.width = (int) avatarSize;
            lp.height = (int) avatarSize;
            child.setLayoutParams(lp);

        }

        // Returning true tells CoordinatorLayout that the child's position or size changed.
        return true;
    }

    /**
     * Each value is captured once, and 0 means not yet captured, so a value that really measures 0
     * is read again on the next call.
     */
    private void captureInitialValues(CircularImageView child, View dependency) {
        if (startY == 0) {
            startY = (int) dependency.getY();
        }

        if (halfHeight == 0) {
            halfHeight = (int) dependency.getHeight() / 2;
        }

        if (avatarSize == 0) {
            avatarSize = (int) child.getHeight();
        }

        if (centerX == 0) {
            centerX = (int) (child.getX() + child.getWidth() / 2);
        }

        if (insetX == 0) {
            // The horizontal target is the material toolbar content inset plus half the minimum
            // size.
            insetX = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + (int) minAvatarSize / 2;
        }

        if (initialY == 0) {
            initialY = dependency.getY();
        }

        if (scaleRange == 0) {
            // Must come after startY and halfHeight are captured, since it divides by twice their
            // difference.
            scaleRange = (child.getHeight() - minAvatarSize) / (2 * (startY - halfHeight));
        }
    }

    /**
     * Looks up the system status bar height by resource name and returns 0 when the platform
     * defines none.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
