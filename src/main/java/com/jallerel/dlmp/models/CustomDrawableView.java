/*
 * Draws one stroked rectangle outline in a view whose size comes from PlayActivity constants, not
 * from its layout. The six-argument constructor stores the position and size and builds the
 * ShapeDrawable from them once, and onDraw paints that drawable. The getters and setters only read
 * and write the int fields, so later changes move neither the outline nor the measured size.
 */
package com.jallerel.dlmp.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jallerel.dlmp.ui.activities.PlayActivity;

/**
 * Stroked, semi-transparent green rectangle whose outline is fixed when the view is built; only
 * the six-argument constructor creates mDrawable, and a view built otherwise draws nothing.
 */
public class CustomDrawableView extends View
{
    public static final String LOG_TAG = "jallerel";

    private ShapeDrawable mDrawable;
    private int x;
    private int y;
    private int drawableWidth;
    private int drawableHeight;
    private boolean isOnBar;


    public CustomDrawableView (Context context)
    {
        super(context);
    }


    public CustomDrawableView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * x and y are the outline's top-left corner, and the sizes extend right and down: x=10, y=20,
     * width 100 and height 50 give bounds left 10, top 20, right 110, bottom 70.
     */
    public CustomDrawableView (Context context, int x, int y, int drawableWidth, int drawableHeight, boolean isOnBar)
    {
        super(context);
        this.isOnBar = isOnBar;
        this.x = x;
        this.y = y;
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
        mDrawable = new ShapeDrawable();
        mDrawable.getPaint().setColor(0xff10ff00);
        mDrawable.setAlpha(200);
        mDrawable.setBounds(this.x, this.y, this.x + this.drawableWidth, this.y + this.drawableHeight);
        mDrawable.getPaint().setStrokeWidth(5);
        mDrawable.getPaint().setStyle(Paint.Style.STROKE);
        mDrawable.getPaint().setAntiAlias(true);
    }


    /**
     * mDrawable is null when either of the first two constructors was used; nothing is drawn then.
     */
    protected void onDraw (Canvas canvas)
    {
        if (mDrawable != null)
            mDrawable.draw(canvas);
    }


    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both measure specs are ignored, so the parent's constraints never change this view's
        // size.
        setMeasuredDimension(PlayActivity.ON_MEASURE_WIDTH, PlayActivity.ON_MEASURE_HEIGHT);
    }


    /**
     * Returns the stored int corner, not the layout position plus translation that View.getX would
     * give.
     */
    public float getX ()
    {
        return x;
    }


    /**
     * Takes an int, so it overloads View.setX(float) rather than overriding it; an int argument
     * picks this version, which changes neither layout nor the drawn bounds.
     */
    public void setX (int x)
    {
        this.x = x;
    }


    public float getY ()
    {
        return y;
    }


    public void setY (int y)
    {
        this.y = y;
    }


    public void setDrawableWidth (int drawableWidth)
    {
        this.drawableWidth = drawableWidth;
    }


    public int getDrawableWidth ()
    {
        return drawableWidth;
    }


    public void setDrawableHeight (int drawableHeight)
    {
        this.drawableHeight = drawableHeight;
    }


    public int getDrawableHeight ()
    {
        return drawableHeight;
    }
}
