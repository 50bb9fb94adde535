/*
 * Declares the setters for a pull-to-refresh loading header: its last-updated, pull, release and
 * refreshing labels, its loading drawable and its text typeface.
 */
package com.telsario.chatreader.widget.pullgridview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setTextTypeface(Typeface tf);
}
