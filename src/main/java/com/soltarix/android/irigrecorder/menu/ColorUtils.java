/*
 * Scales a color's HSV value by factor; the returned color is fully opaque.
 */
package com.soltarix.android.irigrecorder.menu;

import android.graphics.Color;

public final class ColorUtils
{
  public static int darkenColor(int color, float factor)
  {
    float[] hsv = new float[3];
    Color.colorToHSV(color, hsv);
    hsv[2] *= factor;
    return Color.HSVToColor(hsv);
  }
}
