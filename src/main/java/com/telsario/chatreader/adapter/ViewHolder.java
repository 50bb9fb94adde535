/*
 * Holds one book cell's views for reuse; each adapter above declares its own nested ViewHolder,
 * which shadows this one.
 */
package com.telsario.chatreader.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    ImageView ivCover;
    ImageView ivCoverEdit;
    ImageView ivCoverbg;
    TextView tvName;
    TextView progress;
    ImageView ivCheck;
    RelativeLayout rlBookItem;
    // “最新”角标
    ImageView ivNew;
}
