/*
 * TextView that paints a filled, anti-aliased circle in the avatar color and then draws its text,
 * either initials or a direct label, on top. Radii come from dimension resources in pixels, and
 * setColor repaints at once.
 */
package com.calvitia.bluetoothmessenger.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvitia.bluetoothmessenger.R;
import com.calvitia.bluetoothmessenger.util.InitialsFormatter;

public class AvatarTextWidget extends TextView {
    private Paint circlePaint;

    private int avatarRadius;

    private int transparentRadius;

    private int backgroundColor;

    private String name;

    private boolean insideGrid;

    public AvatarTextWidget(Context context) {
        super(context);
        initView();
    }

    public AvatarTextWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AvatarTextWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        Resources resources = getResources();
        backgroundColor = resources.getColor(R.color.default_avatar_text_background);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(backgroundColor);

        avatarRadius = resources.getDimensionPixelSize(R.dimen.avatar_radius);
        transparentRadius = resources.getDimensionPixelSize(R.dimen.transparent_circle_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In grid mode the circle shifts by transparentRadius on both axes; with avatarRadius 20
        // px and transparentRadius 4 px the center is (24, 24) and the radius 20, leaving a margin
        // on the top and left.
        if(insideGrid) {
            canvas.drawCircle(avatarRadius + transparentRadius, avatarRadius + transparentRadius,
                    avatarRadius, circlePaint);
        } else {
            canvas.drawCircle(avatarRadius, avatarRadius, avatarRadius, circlePaint);
        }

        // The circle is drawn before super.onDraw so the text lands over it, not under it.
        super.onDraw(canvas);
    }

    public void setColor(int color) {
        backgroundColor = color;
        circlePaint.setColor(color);
        invalidate();
    }

    public void setDirectName(String name) {
        this.name = name;
        setText(name);
    }

    public void setIsInsideGrid(boolean insideGrid) {
        // No invalidate here, so the new offset shows on the next draw.
        this.insideGrid = insideGrid;
    }

    public void setName(String name) {
        // Shows initials, e.g. "ada byron" as "AB", whereas setDirectName shows its text
        // unchanged.
        this.name =  InitialsFormatter.getInstance().getInitials(name);
        setText(this.name);
    }
}
