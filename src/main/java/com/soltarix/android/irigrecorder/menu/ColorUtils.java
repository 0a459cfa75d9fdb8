package com.soltarix.android.irigrecorder.menu;

import android.graphics.Color;

public final class ColorUtils
{
  /**
   * Scales the HSV value by the factor, so 0.8 gives 80% brightness. The result is fully opaque.
   */
  public static int darkenColor(int paramInt, float paramFloat)
  {
    float[] arrayOfFloat = new float[3];
    Color.colorToHSV(paramInt, arrayOfFloat);
    arrayOfFloat[2] *= paramFloat;
    return Color.HSVToColor(arrayOfFloat);
  }
}
