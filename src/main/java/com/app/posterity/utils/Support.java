/*
 * Static helpers for unique notification ids, pixel-to-dp conversion and reading a video's
 * duration in milliseconds from a Uri or file through MediaMetadataRetriever.
 */
package com.app.posterity.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class Support {
	private final static AtomicInteger notificationCounter = new AtomicInteger(
			0);

	/**
	 * The first call returns 1; the atomic increment gives each concurrent caller a distinct value
	 * until the int wraps.
	 */
	public static int getNotificationID() {
		return notificationCounter.incrementAndGet();
	}

	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// With densityDpi 480 the divisor is 480 / 160 = 3, so 300 px becomes 100 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static long durationOfVideo(Context ctx, Uri u) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long dur;
		try {
		if (u != null)
			retriever.setDataSource(ctx, u);
		// extractMetadata returns null when the key is absent, and Long.parseLong then throws
		// NumberFormatException to the caller.
		dur = Long.parseLong(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
		// Runs in finally so the retriever is freed even when parsing throws.
		try { retriever.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29
		}
		return dur;
	}

	public static long durationOfVideoFromPath(Context ctx, File path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long dur;
		try {
		retriever.setDataSource(ctx, Uri.fromFile(path));
		dur = Long.parseLong(retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} finally {
		try { retriever.release(); } catch (java.io.IOException ignored) { } // release() throws since API 29
		}
		return dur;
	}
}
