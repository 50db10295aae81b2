/*
 * Describes the look of a floating button: drawables for the background, the icon and the selected
 * state, background and text colours, and the window's width, height and content padding.
 * ConfigHolder.getConfig hands out one instance of it.
 */
package com.jd.push;

import android.graphics.drawable.Drawable;

public interface ButtonStyle {

    /**
     * 选中状态的图片
     *
     * @return Drawable
     */
    Drawable getBackgroundDrawable();

    /**
     * 背景颜色
     *
     * @return int
     */
    int getBackgroundColor();

    /**
     * 文本颜色
     *
     * @return int
     */
    int getTextColor();

    /**
     * 图标
     *
     * @return Drawable
     */
    Drawable getIconDrawable();

    /**
     * 选中的图标
     *
     * @return Drawable
     */
    Drawable getSelectedDrawable();

    /**
     * 浮窗的宽
     *
     * @return int
     */
    int getWidth();

    /**
     * 浮窗的高
     *
     * @return int
     */
    int getHeight();

    /**
     * 内容的 padding
     *
     * @return int
     */
    int getPadding();
}
