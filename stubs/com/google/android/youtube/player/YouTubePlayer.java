// Stand-in for the YouTube player SDK's player interface.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void setPlayerStyle(PlayerStyle estilo);

	void cueVideo(String idVideo);

	void play();

	enum PlayerStyle {
		/**
		 * Only MINIMAL exists; the SDK also has DEFAULT and CHROMELESS.
		 */
		MINIMAL
	}

	interface Provider {
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult resultado);
	}
}
