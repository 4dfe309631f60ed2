/*
 * Works as a flashlight screen: buttons switch the camera flash to torch mode and off again, and a
 * seek bar sets this window's brightness. A banner ad is shown once it loads. The camera lives in
 * a static field that encender opens, apagar releases and sets to null, and onDestroy releases if
 * still held.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.welbeza.ghosthunter.R;

public class ActividadLinterna extends Activity {
	/**
	 * Null whenever the torch is off; apagar and onDestroy reset it so that the next encender
	 * opens the camera again.
	 */
	public static Camera cam = null; 
	private Context contexto;
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_linterna);
		contexto = this;
		cargarAnuncios();
		SeekBar brillo = (SeekBar) findViewById(R.id.linternaSBbrilloPantalla);
		try {
		    float curBrightnessValue = android.provider.Settings.System.getInt(
		        getContentResolver(), 
		        android.provider.Settings.System.SCREEN_BRIGHTNESS);
		    // The system brightness runs from 0 to 255 and is scaled to the bar's 0–100, so 128
		    // gives 50.
		    int screen_brightness = (int) (curBrightnessValue * 100 / 255);
		    brillo.setProgress(screen_brightness);
		}catch (Exception e) {
		    e.printStackTrace();
		}
		brillo.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {							
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {					
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				float brillo;
				// The progress becomes a fraction through its two digits: 45 gives 0.45, 5 gives
				// 0.05, and 100 wraps to 0.00. Values of 0.01 or below, or 0.99 or above, leave
				// the window brightness unchanged.
				int entero = progress%100;
				if(entero>=10)
					brillo= Float.parseFloat("0."+entero);
				else
					brillo= Float.parseFloat("0.0"+entero);
				if(brillo>0.01 && brillo<0.99)
				lp.screenBrightness=brillo;
				getWindow().setAttributes(lp);
			}
		});
		cargarCabecera();
		super.onCreate(savedInstanceState);
	}
	
	private void cargarAnuncios() {
		// The banner becomes visible only once an ad has loaded.
		final AdView adView = (AdView) findViewById(R.id.adView);
		  AdRequest adRequest = new AdRequest.Builder().build();
		  if("dev".equals(getString(R.string.modo))){
			  adRequest.isTestDevice(this);
		  }
		     adView.loadAd(adRequest);	 
		    adView.setAdListener(new AdListener() { 
		        @Override 
		        public void onAdLoaded() { 
		        	findViewById(R.id.adView).setVisibility(View.VISIBLE);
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen turns the torch off and frees the camera for other apps.
		if (cam != null) {
			cam.release();
			cam = null;
		}
	}
	
	private void cargarCabecera(){
		TextView tvCabecera = (TextView) findViewById(R.id.TVcabecera);
		tvCabecera.setText(getString(R.string.principalLinterna));
		findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNatras).setVisibility(View.VISIBLE);
		findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
	}
	
	public void encender(View view){
		try {
			if (cam == null) {
				// Opens the camera only on first use or after apagar, so repeated presses reuse
				// the same instance.
				cam = Camera.open();
			}
			Camera.Parameters p = cam.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			cam.setParameters(p);
			// Torch mode is applied with the preview started; the pressed button is highlighted
			// and the off button reset.
			cam.startPreview();
			view.setBackgroundColor(getResources().getColor(R.color.entorno1));
			findViewById(R.id.linternaBTNoff).setBackgroundColor(getResources().getColor(R.color.entorno2));			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Exception flashLightOn()",
					Toast.LENGTH_SHORT).show();
		}				
	}
	
	/**
	 * Stops the preview and releases the camera, which turns the torch off and lets the next
	 * encender reopen it. The pressed button is highlighted and the on button reset.
	 */
	public void apagar(View view){
		try {
			if (cam == null) {
				cam = Camera.open();
			}
			cam.stopPreview();			
			cam.release();
			cam = null;	
			view.setBackgroundColor(getResources().getColor(R.color.entorno1));
			findViewById(R.id.linternaBTNon).setBackgroundColor(getResources().getColor(R.color.entorno2));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Exception flashLightOff",
					Toast.LENGTH_SHORT).show();}
	}
}
