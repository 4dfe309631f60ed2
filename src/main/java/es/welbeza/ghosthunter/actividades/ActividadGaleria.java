/*
 * Shows a list of image file paths as a swipeable full-screen portrait gallery, opened at a given
 * index. The current image can be shared, or deleted after the user confirms in ActividadOpciones.
 * The index shown by the pager is used to pick the path in urls.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.utiles.ImagePagerAdapter;

import java.io.File;
import java.util.ArrayList;

public class ActividadGaleria extends Activity {

	private ViewPager viewPager;
	/**
	 * Paths passed in the "urls" extra; the pager's index maps directly into this list.
	 */
	private ArrayList<String> urls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actividad_galeria);
		viewPager = (ViewPager) findViewById(R.id.verimagenVP);
		urls = getIntent().getStringArrayListExtra("urls");
		// The start page comes from the "posicion" extra and defaults to the first image.
		int posicion = getIntent().getIntExtra("posicion", 0);		
		ImagePagerAdapter adapter = new ImagePagerAdapter(this,urls,true);		
		viewPager.setAdapter(adapter);			
		viewPager.setCurrentItem(posicion);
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
	
	public void compartir(View view){
		
		String ruta=urls.get(viewPager.getCurrentItem());
        final Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ruta));
        startActivity(Intent.createChooser(i, "Share"));		
	}
	
	public void eliminar(View view){
		Intent i = new Intent(this, ActividadOpciones.class);
		i.putExtra("texto", getString(R.string.opcionBorrarFoto));
		// Request code 0 ties the confirmation result back to onActivityResult.
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0){
			if(resultCode == RESULT_OK){
				// Only on confirmation does this delete the file shown now and close the gallery;
				// a file already gone is skipped.
				String ruta=urls.get(viewPager.getCurrentItem());
				File aux = new File(ruta);				
				if(aux.exists()){
					aux.delete();
				}	
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
