/*
 * Shows a help text chosen by the caller and closes when the user accepts, returning no result.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;

/**
 * Pantalla de ayuda: muestra el texto que llega en el extra "texto".
 */
public class ActividadAyuda extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_ayuda);
		((TextView) findViewById(R.id.ayudaTVtexto)).setText(getIntent().getStringExtra("texto"));
		super.onCreate(savedInstanceState);
	}

	/**
	 * Has the public (View) signature that a layout's onClick attribute needs.
	 */
	public void aceptar(View view) {
		finish();
	}
}
