package com.uzmap.pkg.uzcore;

import android.app.Activity;

/**
 * Stand-in for the app engine's web view: it only holds the activity that the modules built on it
 * work in. The engine itself is not part of this project.
 */
public class UZWebView {

    private final Activity activity;

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
