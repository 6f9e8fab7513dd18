package com.google.android.projection.sink.ui;

import android.view.View;

/**
 * Keeps the status and navigation bars hidden while the given view is shown, so the projection
 * fills the screen; they are hidden again whenever the system brings them back.
 */
public class SystemUiHider implements View.OnSystemUiVisibilityChangeListener {
    private static final int HIDE_FLAGS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private final View mView;

    public SystemUiHider(View view) {
        mView = view;
    }

    public void setup() {
        mView.setOnSystemUiVisibilityChangeListener(this);
        mView.setSystemUiVisibility(HIDE_FLAGS);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            mView.setSystemUiVisibility(HIDE_FLAGS);
        }
    }
}
