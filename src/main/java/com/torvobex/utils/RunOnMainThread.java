package com.torvobex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread. Both overloads post to the main looper, so what is posted runs in
 * the order it was posted.
 */
public class RunOnMainThread {

	public static void run(Context context, Runnable r) {
		run(r);
	}

	public static void run(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
