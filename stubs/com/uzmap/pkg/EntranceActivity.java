package com.uzmap.pkg;

import android.app.Activity;

/**
 * Stand-in for the app engine's launcher activity, which hosts the web views and their modules.
 * The engine itself is not part of this project.
 */
public class EntranceActivity extends Activity {
}
