/*
 * Static screen that reuses the shared header layout: it puts the contribute title in the header,
 * hides the header's two buttons and offers no actions of its own.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;

/**
 * Explica cómo colaborar con la aplicación.
 */
public class ActividadColaborar extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_colaborar);
		((TextView) findViewById(R.id.TVcabecera)).setText(getString(R.string.principalColaborar));
		// GONE rather than INVISIBLE, so the hidden buttons also give up their space in the
		// header.
		findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
		super.onCreate(savedInstanceState);
	}
}
