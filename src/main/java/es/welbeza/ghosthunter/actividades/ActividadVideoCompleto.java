/*
 * Full-screen YouTube player that removes the title bar and status bar, initializes a
 * YouTubePlayerView and, once the player is ready, cues and starts the requested video. It extends
 * YouTubeBaseActivity because a YouTubePlayerView must be hosted by one.
 */
package es.welbeza.ghosthunter.actividades;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import es.welbeza.ghosthunter.R;

/**
 * Reproduce a pantalla completa el vídeo del extra "videoUrl".
 */
public class ActividadVideoCompleto extends YouTubeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window changes are made before setContentView, while the window can still accept
		// them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_video_completo);
		final String videoUrl = getIntent().getStringExtra("videoUrl");
		((YouTubePlayerView) findViewById(R.id.videoCompletoYTPV)).initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {
			// A failed initialization is ignored, which leaves the screen blank.
			public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult resultado) {
			}

			public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
				// A restored player already holds its video state, so the video is not cued again.
				if (!wasRestored) {
					player.cueVideo(videoUrl);
					player.play();
				}
			}
		});
	}
}
