/*
 * Full-screen activity for one ad. It reads id, titulo, texto, imagen and url from the extras
 * GestorAnuncios.lanzarIntersitial puts in the Intent, loads the image in the background and
 * reports the view as it opens. Visiting reports a click and opens url with ACTION_VIEW; both
 * actions close the activity.
 */
package es.welbeza.ghosthunter.miPublicidad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;

public class MyIntersitial extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myintersitial);

		cargarDatos();
		// The id falls back to -1 when the extra is missing.
		GestorAnuncios.anuncioEnPantalla(getIntent().getIntExtra("id", -1));
		super.onCreate(savedInstanceState);
	}

	private void cargarDatos() {
		DescargadorImagen di = new DescargadorImagen(this, (ImageView) findViewById(R.id.myIntersitialIV), null, getIntent().getStringExtra("imagen"));
		di.execute();
		((TextView) findViewById(R.id.myIntersitialTVtitulo)).setText(getIntent().getStringExtra("titulo"));
		((TextView) findViewById(R.id.myIntersitialTVtexto)).setText(getIntent().getStringExtra("texto"));
	}

	public void visitarApp(View view) {
		// The click is reported before the browser opens; the report runs on its own thread, so
		// finish does not wait for it.
		GestorAnuncios.anuncioClickado(getIntent().getIntExtra("id", -1));
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(getIntent().getStringExtra("url")));
		startActivity(i);
		finish();
	}

	public void cancelar(View view) {
		finish();
	}
}
