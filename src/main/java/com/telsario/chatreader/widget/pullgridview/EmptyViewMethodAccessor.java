package com.telsario.chatreader.widget.pullgridview;

import android.view.View;

/**
 * Simple interface to allow setting the empty View of the Base View.
 */
public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);
    void setEmptyViewInternal(View emptyView);
}
