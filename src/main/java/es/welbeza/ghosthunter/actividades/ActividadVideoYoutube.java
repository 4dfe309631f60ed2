/*
 * Plays a video in an embedded YouTube player and lists its comments, taking the video id, title,
 * author and description from the launching Intent. onCreate reads those extras into the id and
 * videoUrl fields, creates the Servidor, then starts DescargarDatos, which fetches comments off
 * the main thread and then, on the UI thread, rebuilds the comment list and loads an interstitial
 * ad. Returning from ActividadComentar with RESULT_OK repeats that download, so the list refreshes
 * and another ad is requested. The View-taking handlers open full-screen playback, the comment
 * screen and a share chooser.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.Comentario;
import es.welbeza.ghosthunter.servidor.Servidor;

import java.util.ArrayList;

public class ActividadVideoYoutube extends YouTubeBaseActivity {
	
	private int id;
	private String videoUrl;
	private Servidor servidor;
	private Activity contexto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_video_youtube);
		contexto = this;
		// cargarDatos must run before the download and the player setup, since both read the id
		// and videoUrl fields it sets.
		cargarDatos();
		servidor = new Servidor(this);
		new DescargarDatos().execute();
		YouTubePlayerView ytpv = (YouTubePlayerView) findViewById(R.id.youtubeplayer);
		// The player stays hidden unless the Intent supplied a non-empty url.
		if (videoUrl != null && !videoUrl.equals("")) {
			ytpv.setVisibility(View.VISIBLE);
			ytpv.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {				
				public void onInitializationFailure(YouTubePlayer.Provider arg0, YouTubeInitializationResult arg1) {
				}
				
				public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
					// A restored player keeps its own state, so the video is cued and played only
					// on a fresh initialisation.
					if (!wasRestored) {
						player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
						player.cueVideo(videoUrl);
						player.play();
					}
				}
			});
		}
	}
	
	private void cargarAnuncios() {
		final InterstitialAd mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.idAdIntersitialVideoYoutube));
		AdRequest adRequest = new AdRequest.Builder().build();		
		mInterstitialAd.loadAd(adRequest);
		// The ad is shown as soon as it finishes loading; because this runs after every comment
		// download, each refresh requests a new interstitial.
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				mInterstitialAd.show();
				super.onAdLoaded();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public void pantallaCompleta(View view) {
		Intent i = new Intent(this, ActividadVideoCompleto.class);
		i.putExtra("videoUrl", videoUrl);
		startActivity(i);
	}
	
	public void comentar(View view) {
		Intent i = new Intent(this, ActividadComentar.class);
		i.putExtra("idVideo", id);
		startActivityForResult(i, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			new DescargarDatos().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void compartir(View view) {
		String textoCompartir = "Mira el video que he encontrado en " + getString(R.string.app_name) + " " + "https://www.youtube.com/watch?v=" + videoUrl;
		Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("text/plain");
	    share.putExtra(Intent.EXTRA_TEXT, textoCompartir);
	    startActivity(Intent.createChooser(share, getString(R.string.compartir)));
	}
	
	private void cargarDatos() {
		// id falls back to -1 when the Intent carries no "id" extra, and that value is still sent
		// to the server and to ActividadComentar.
		id = getIntent().getIntExtra("id", -1);
		videoUrl = getIntent().getStringExtra("url");
		((TextView)findViewById(R.id.videoYoutubeTVtitulo)).setText(getIntent().getStringExtra("titulo"));
		((TextView)findViewById(R.id.videoYoutubeTVautor)).setText(getIntent().getStringExtra("autor"));
		((TextView)findViewById(R.id.videoYoutubeTVdescripcion)).setText(getIntent().getStringExtra("descripcion"));
	}
	
	private class DescargarDatos extends AsyncTask<String, String, ArrayList<Comentario>>{

		ArrayList<Comentario> comentarios;
		
		@Override
		protected ArrayList<Comentario> doInBackground(String... params) {
			// Runs on a background thread and reads the outer servidor and id fields, which
			// onCreate sets before execute is called.
			comentarios = servidor.obtenerComentarios(id);
			return comentarios;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Comentario> comentarios) {
			cargarComentarios(comentarios);
			cargarAnuncios();
		}
		
	}
	
	private void cargarComentarios(ArrayList<Comentario> comentarios) {
		LayoutInflater inflater = getLayoutInflater();
		View vista;
		LinearLayout padre = (LinearLayout) findViewById(R.id.videoYoutubeLYcomentarios);
		// Clearing first keeps a reload after commenting from duplicating entries; the progress
		// bar is hidden only once the list is filled.
		padre.removeAllViews();
		for (Comentario comentario : comentarios) {
			vista = inflater.inflate(R.layout.item_comentarios, null);
			((TextView)vista.findViewById(R.id.itemComentariosTVautor)).setText(comentario.getAutor());
			((TextView)vista.findViewById(R.id.itemComentariosTVtexto)).setText(comentario.getTexto());
			padre.addView(vista);
		}
		findViewById(R.id.videoYoutubePBcomentarios).setVisibility(View.GONE);
	}
}
