package com.app.posterity.activity;

/**
 * Plays the already uploaded video narration of a story being edited; "path" is its url. The
 * player is the same as for a local file.
 */
public class PlayRecordedWatchWeglinkActivity extends PlayRecordedWatchActivity {
}
