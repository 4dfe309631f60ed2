// Stand-in for the YouTube player SDK's view, not a video player: initialize always succeeds and
// the view shows the id of the cued video as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}

	/**
	 * The key is never checked and success is reported before initialize returns, whereas the
	 * SDK's view first connects to the YouTube service.
	 */
	public void initialize(String clave, YouTubePlayer.OnInitializedListener oyente) {
		oyente.onInitializationSuccess(this, new YouTubePlayer() {
			public void setPlayerStyle(PlayerStyle estilo) {
			}

			public void cueVideo(String idVideo) {
				setText(idVideo);
			}

			public void play() {
			}
		}, false);
	}
}
