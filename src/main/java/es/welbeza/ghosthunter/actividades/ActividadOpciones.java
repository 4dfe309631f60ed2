/*
 * General confirmation screen that any caller can start for a result. It holds no state and only
 * reports which of its two buttons was tapped.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;

/**
 * Confirmación: muestra la pregunta del extra "texto" y devuelve RESULT_OK al aceptar o
 * RESULT_CANCELED al cancelar.
 */
public class ActividadOpciones extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_opciones);
		((TextView) findViewById(R.id.opcionesTVtexto)).setText(getIntent().getStringExtra("texto"));
		super.onCreate(savedInstanceState);
	}

	public void aceptar(View view) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * A caller gets the same code when the user leaves with the back button, because
	 * RESULT_CANCELED is an activity's default result.
	 */
	public void cancelar(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
