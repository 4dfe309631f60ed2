// Stand-in for the analytics SDK's EasyTracker, which no registry here serves: it records nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker INSTANCIA = new EasyTracker();

	/**
	 * The context is ignored, unlike the SDK, which reads its settings through it.
	 */
	public static EasyTracker getInstance(Context contexto) {
		return INSTANCIA;
	}

	public void activityStart(Activity actividad) {
	}

	public void activityStop(Activity actividad) {
	}
}
