/*
 * One-shot image loader: the address and the target views are fixed at construction, the download
 * and decoding run in doInBackground, and the bitmap reaches the ImageView in onPostExecute on the
 * main thread. As with any AsyncTask, each instance can be executed only once.
 */
package es.welbeza.ghosthunter.miPublicidad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.URL;

/**
 * Descarga en segundo plano la imagen de la url y la pone en el ImageView; la barra de progreso,
 * si la hay, se oculta al terminar.
 */
public class DescargadorImagen extends AsyncTask<String, String, Bitmap> {

	private ImageView	imagen;
	private ProgressBar	progreso;
	private String		url;

	public DescargadorImagen(Activity _actividad, ImageView _imagen, ProgressBar _progreso, String _url) {
		imagen = _imagen;
		progreso = _progreso;
		url = _url;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		try {
			InputStream entrada = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(entrada);
			entrada.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		imagen.setImageBitmap(bitmap);
		if (progreso != null) {
			progreso.setVisibility(View.GONE);
		}
	}
}
