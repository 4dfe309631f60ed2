// Stand-in for the YouTube player SDK's YouTubeInitializationResult; initialisation never fails here.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	/**
	 * Only SUCCESS exists; the SDK's enum also lists failures such as SERVICE_MISSING.
	 */
	SUCCESS
}
