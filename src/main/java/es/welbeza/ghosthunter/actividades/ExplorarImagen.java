/*
 * Loads one photo file by its path and shows it without a title bar. The screen has no controls
 * and is left with the back button.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import es.welbeza.ghosthunter.R;

/**
 * Muestra a pantalla completa la foto cuya ruta llega en el extra "ruta".
 */
public class ExplorarImagen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.explorar_imagen);
		((ImageView) findViewById(R.id.explorarImagenIV)).setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ruta")));
		super.onCreate(savedInstanceState);
	}
}
