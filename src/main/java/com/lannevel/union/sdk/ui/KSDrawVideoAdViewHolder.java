package com.lannevel.union.sdk.ui;

import android.widget.TextView;

/** The ks draw ad's countdown view; the ks SDK renders the rest. */
public class KSDrawVideoAdViewHolder {
    public TextView ad_video_time;
}
