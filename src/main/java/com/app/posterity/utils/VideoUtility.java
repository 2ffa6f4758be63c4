package com.app.posterity.utils;

/**
 * Name under which the upload screens call Support's video duration and notification id helpers
 * (durationOfVideo, getNotificationID).
 */
public class VideoUtility extends Support {
}
