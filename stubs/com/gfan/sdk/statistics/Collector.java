/*
 * Stand-in for the usage-statistics SDK that the screens report to. No registry serves the SDK,
 * so this keeps just the calls the app makes, and sends nothing anywhere.
 */
package com.gfan.sdk.statistics;

import android.content.Context;

public class Collector {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAppClickCount(String name) {
	}
}
