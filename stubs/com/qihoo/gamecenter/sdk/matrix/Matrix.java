// Stand-in for the game-center SDK (a sign-in and social service that is not served): only what this game calls.
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps each request as the SDK's screens would receive it: the Intent, with its function_code and
 * extras, and its callback. It shows nothing and answers nothing by itself: answerNext hands the
 * oldest request's callback the data that the SDK would send back.
 */
public class Matrix {
	private static final Deque<Object[]> pending = new ArrayDeque<Object[]>();

	public static void init(Activity activity) {
		pending.clear();
	}

	public static void destroy(Context context) {
		pending.clear();
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		pending.add(new Object[] { new Intent(intent), callback });
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		pending.add(new Object[] { new Intent(intent), callback });
	}

	/**
	 * Takes the oldest pending request, hands data to its callback if it has one, and returns its
	 * Intent; null when nothing is pending.
	 */
	public static Intent answerNext(String data) {
		Object[] request = pending.poll();
		if (request == null) {
			return null;
		}
		if (request[1] != null) {
			((IDispatcherCallback) request[1]).onFinished(data);
		}
		return (Intent) request[0];
	}
}
