/*
 * Plays one stored recording, chosen by the "id" extra of the launching intent, with play, pause
 * and stop buttons, a seek bar, a waveform view, delete and share. cargar reads the record through
 * ConsultasBD, prepares a MediaPlayer on its path and binds a Visualizer to the player's audio
 * session, whose waveform captures are drawn into the VisualizerView. play starts the player and a
 * single Actualizador task that every 500 ms sends the position to the seek bar and time label.
 * stop rewinds by resetting and re-preparing the player on the same path, and playback completion
 * goes through stop. Deleting asks for confirmation in ActividadOpciones and, on OK, removes the
 * record and its audio, returns RESULT_OK and finishes.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.bd.ConsultasBD;
import es.welbeza.ghosthunter.objetos.Psicofonia;
import es.welbeza.ghosthunter.utiles.VisualizerView;

public class ActividadAudioPsicofonia extends Activity {
	private Psicofonia psicofonia;
	private Context contexto;
	private ConsultasBD bd;
	private SeekBar progreso;
	private MediaPlayer mediaPlayer;
	private Actualizador actualizador;
	private VisualizerView visualizerView;
	private Visualizer visualizer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_audio_psicofonia);
		
		contexto = this;
		
		progreso = (SeekBar) findViewById(R.id.audioPsicofoniaSBprogreso);
		visualizerView = (VisualizerView) findViewById(R.id.audioPsicofoniaVVondas);
		
		progreso.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progreso, boolean fromUser) {
				// Calls to setProgress from stop and the polling task also reach this listener;
				// the fromUser check keeps them from seeking the player. Progress is in
				// milliseconds because the bar's max is the duration.
				if (fromUser && mediaPlayer != null) {
					mediaPlayer.seekTo(progreso);
				}
			}
		});
		
		// cargar needs both views found first: it sets the bar's max, and the capture listener
		// draws into the visualizer view.
		cargar();
		super.onCreate(savedInstanceState);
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
	
	public void play(View boton) {
		if (mediaPlayer != null) {
			mediaPlayer.start();
			visualizer.setEnabled(true);
			visualizerView.setEnabled(true);
			// pause leaves the task running, so after pause and play the existing task keeps
			// polling and no second one starts.
			if (actualizador == null) {
				actualizador = new Actualizador();
				actualizador.execute();
			}
			findViewById(R.id.audioPsicofoniaBTNplay).setVisibility(View.GONE);
			findViewById(R.id.audioPsicofoniaBTNpause).setVisibility(View.VISIBLE);
		}
	}
	
	public void stop(View boton) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// reset returns the player to its idle state, which needs setDataSource and prepare
			// again before start can work. If preparing fails, the exception is only printed.
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(psicofonia.getRuta());
				mediaPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Not from the user, so the listener does not seek.
			progreso.setProgress(0);
			pararActualizador();
			visualizer.setEnabled(false);
			visualizerView.setEnabled(false);
			findViewById(R.id.audioPsicofoniaBTNplay).setVisibility(View.VISIBLE);
			findViewById(R.id.audioPsicofoniaBTNpause).setVisibility(View.GONE);
		}
	}
	
	public void pause(View boton) {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			visualizer.setEnabled(false);
			visualizerView.setEnabled(false);
			findViewById(R.id.audioPsicofoniaBTNplay).setVisibility(View.VISIBLE);
			findViewById(R.id.audioPsicofoniaBTNpause).setVisibility(View.GONE);
		}
	}
	
	public void eliminar(View boton) {
		Intent popup = new Intent(contexto,ActividadOpciones.class);
		popup.putExtra("texto", getString(R.string.opcionBorrarPsicofonia));
		// Request code 0 is the case handled in onActivityResult.
		startActivityForResult(popup, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK) {
					// The row is removed by id, then the audio through the whole record.
					bd.borrarPsicofonia(psicofonia.getId());
					bd.borrarAudio(psicofonia);
					setResult(RESULT_OK);
					finish();
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void compartir(View boton) {
		Uri uri = Uri.parse(psicofonia.getRuta());
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		
		startActivity(Intent.createChooser(share, "Share Sound File"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling task and frees the player and its visualizer when the activity goes away.
		pararActualizador();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			visualizer.release();
		}
	}
	
	private void pararActualizador() {
		if (actualizador != null) {
			// Clearing the reference lets play() start a fresh task. The old task still runs
			// onPostExecute, which calls stop() again once it exits unless a fresh task has started.
			actualizador.cancelar = true;
			actualizador = null;
			((TextView) findViewById(R.id.audioPsicofoniasTVtiempoActual)).setText("0");
		}
	}
	
	private void cargar() {
		bd = new ConsultasBD(this);
		psicofonia = bd.obtenerPsicofonia(getIntent().getIntExtra("id", -1));
		((TextView) findViewById(R.id.audioPsicofoniaTVruta)).setText(psicofonia.getRuta());
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// stop ignores its View argument, so any View will do; after completion the
					// player is rewound and ready to play from the start.
					stop(new View(contexto));
				}
			});
			mediaPlayer.setDataSource(psicofonia.getRuta());
			mediaPlayer.prepare();
			setupVisualizerFxAndUI();
			// Same unit as getCurrentPosition and seekTo, so bar values map straight to player
			// positions.
			progreso.setMax(mediaPlayer.getDuration());
			((TextView) findViewById(R.id.audioPsicofoniasTVtiempoTotal)).setText(psicofonia.getDuracion() + ":00");
		} catch (Exception e) {
			Log.e("Visual Ex", e.getMessage());
			// Without a prepared player and its visualizer, play, pause and stop do nothing.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	private void setupVisualizerFxAndUI() {
		// Bound to this player's session, so only its output is captured.
		visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
		// Index 1 of the range is the largest allowed capture size.
		visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer,byte[] bytes,int samplingRate) {
				visualizerView.updateVisualizer(bytes);
			}
			
			@Override
			public void onFftDataCapture(Visualizer visualizer,byte[] bytes,int samplingRate) {
			}
		},Visualizer.getMaxCaptureRate() / 2,true,false);
	}
	
	// Polls the playback position every half second to update the progress bar and time label
	private class Actualizador extends AsyncTask<String,Integer,Void> {
		/**
		 * Set by pararActualizador or when the player is gone; the loop checks it after each
		 * sleep, so the task ends within about half a second.
		 */
		private boolean cancelar;
		
		@Override
		protected void onPreExecute() {
			progreso.setProgress(mediaPlayer.getCurrentPosition());
			cancelar = false;
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			while (!cancelar) {
				try {
					Thread.sleep(500);
					if (mediaPlayer != null) {
						// publishProgress passes the value to onProgressUpdate on the UI thread,
						// where the views can be changed.
						publishProgress(mediaPlayer.getCurrentPosition());
					} else {
						cancelar = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... valores) {
			int progresoActual = valores[0];
			progreso.setProgress(progresoActual);
			
			// Example: 75300 ms gives 75 s, shown as "1:15"; seconds are not zero-padded, so 65000
			// ms shows "1:5".
			int segundos = progreso.getProgress() / 1000;
			int segundosMostrar = segundos % 60;
			int minutosMostrar = segundos / 60;
			
			((TextView) findViewById(R.id.audioPsicofoniasTVtiempoActual)).setText(minutosMostrar+":"+segundosMostrar);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Skipped when the player is gone, or when play() has started a fresh task that this
			// stop() would halt.
			if (mediaPlayer != null && actualizador == null) {
				stop(new View(contexto));
			}
			super.onPostExecute(result);
		}
	}
}
