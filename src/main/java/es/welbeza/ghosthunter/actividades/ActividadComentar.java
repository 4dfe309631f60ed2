/*
 * Collects an author and a text, wraps them in a Comentario and sends it from a background task,
 * and the server's integer reply decides whether the screen closes. Nothing is shown while the
 * comment is sent, and a failed send leaves the form as the user typed it.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.Comentario;
import es.welbeza.ghosthunter.servidor.Servidor;

/**
 * Envía un comentario al vídeo del extra "idVideo". Con respuesta positiva del servidor devuelve
 * RESULT_OK para que el vídeo recargue sus comentarios.
 */
public class ActividadComentar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_comentar);
		super.onCreate(savedInstanceState);
	}

	public void enviar(View view) {
		String autor = ((EditText) findViewById(R.id.comentarETautor)).getText().toString();
		String texto = ((EditText) findViewById(R.id.comentarETtexto)).getText().toString();
		// If any field is empty, the tap is ignored without a message.
		if (!autor.equals("") && !texto.equals("")) {
			Comentario comentario = new Comentario();
			comentario.setAutor(autor);
			comentario.setTexto(texto);
			// The network call runs in the task's background thread, off the main thread.
			new EnviarComentario().execute(comentario);
		}
	}

	private class EnviarComentario extends AsyncTask<Comentario, String, Integer> {

		/**
		 * Created together with the task object, on the main thread, with the activity as its
		 * context.
		 */
		private Servidor servidor = new Servidor(ActividadComentar.this);

		@Override
		protected Integer doInBackground(Comentario... comentarios) {
			// A missing "idVideo" extra is sent as -1.
			return servidor.enviarComentario(comentarios[0], getIntent().getIntExtra("idVideo", -1));
		}

		@Override
		protected void onPostExecute(Integer resultado) {
			// Only a positive reply counts as success. Zero or a negative reply keeps the screen
			// open with no message, so the user can tap again.
			if (resultado > 0) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
