/*
 * Eases animation progress out as 1 + (f - 1)^5: f = 0 gives 0, f = 0.5 gives 0.96875, and f = 1
 * gives 1.
 */
package com.neusoft.qixuetong.ui;

import android.view.animation.Interpolator;

final class EaseOutQuartInterpolator
    implements Interpolator
{

    public final float getInterpolation(float f)
    {
        float f1 = -1F + f;
        return f1 * (f1 * (f1 * (f1 * f1))) + 1.0F;
    }


}
