package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

/**
 * Stand-in for the app engine's base of every script module: the engine builds a module on a web
 * view and calls its jsmethod_ methods. The engine itself is not part of this project.
 */
public class UZModule {

    private final UZWebView webView;
    private RelativeLayout window;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Activity context() {
        return webView.getActivity();
    }

    /**
     * Maps fs://, widget:// and cache:// into the app's own storage; any other path is left as
     * it is.
     */
    public String makeRealPath(String path) {
        if (path == null || path.isEmpty()) {
            return path;
        }
        String[][] schemes = {
                {"fs://", new File(context().getFilesDir(), "fs").getPath()},
                {"widget://", new File(context().getFilesDir(), "widget").getPath()},
                {"cache://", context().getCacheDir().getPath()}};
        for (String[] scheme : schemes) {
            if (path.startsWith(scheme[0])) {
                return new File(scheme[1], path.substring(scheme[0].length())).getPath();
            }
        }
        return path;
    }

    /**
     * Adds the view to a layer over the activity's content; a single window stands in for the
     * engine's frames, so fixedOn and fixed change nothing here.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        if (window == null) {
            window = new RelativeLayout(context());
            ViewGroup content = context().findViewById(android.R.id.content);
            content.addView(window, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        window.addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (window != null) {
            window.removeView(view);
        }
    }

    /**
     * Called by the engine when the module's web view goes away.
     */
    protected void onClean() {
    }
}
