/*
 * Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
 * registry here serves and which needs the YouTube app. Written from this app's callers.
 * The activity that hosts YouTubePlayerViews: a plain Activity here, since no player service
 * has to be bound.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
