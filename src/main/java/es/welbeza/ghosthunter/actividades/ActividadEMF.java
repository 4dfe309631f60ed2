/*
 * Works as a magnetic-field meter: each magnetometer reading is converted from microtesla to
 * milligauss, shown per axis and as a total, and its excess over a moving baseline lights up to
 * ten coloured circles. Between onResume and onPause, two loops on the main thread repeat. One
 * plots the latest total on a scrolling graph. The other beeps, faster as more circles light. The
 * sensor callback writes valorMedido and relacion, and those loops only read them. Seek bars set
 * the sensitivity and the beep volume, and two buttons mute or unmute the beep.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import es.welbeza.ghosthunter.R;

import java.util.List;

public class ActividadEMF extends Activity implements SensorEventListener {

	private TextView X;
	private TextView Y;
	private TextView Z;
	private TextView medida;
	private SensorManager sensorManager;
	/**
	 * baseLine is in mG and starts at 500; the excess of each reading over it drives the circles.
	 * valorMedido holds the latest total in mG for the graph loop.
	 */
	private float baseLine = 500, valorMedido;
	/**
	 * Set when an excess larger than baseLine is seen, then consumed by the next small-excess
	 * reading.
	 */
	private boolean baseLineSuperada = false;
	private Handler m_Handler = new Handler();
	private ImageView[] circulos= new ImageView[10];
	/**
	 * Colour i is applied to circle i, so lit circles run from green at index 0 to red at index 9.
	 */
	private String [] coloresCirculos={"#2AFF00","#5BFF00","#90FF00", "#C6FF00", "#FFFF00","#FFC600","#FF9000","#FF5B00","#FF2A00","#FF0000"};
	private Runnable hiloGrafico;
	private final Handler handlerGrafico = new Handler();
	/**
	 * X coordinate of the next graph point; the first point plotted lands at 6.
	 */
	private double graph2LastXValue = 5d;
	private LineGraphSeries<DataPoint> mSeries1;
	/**
	 * Count of lit circles, 0 to 10, which also sets the beep interval in hiloSonido.
	 */
	private int relacion=0;
	private boolean silencio = false; 
	/**
	 * Beep volume in the range 0.0 to 1.0, used for both channels.
	 */
	private float volumenSonido;

	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.actividad_emf);
		cargarCabecera();
		cargarAnuncios();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		medida = (TextView) findViewById(R.id.emfTVmedida);
		X = (TextView) findViewById(R.id.emfTVx);
		Y = (TextView) findViewById(R.id.emfTVy);
		Z = (TextView) findViewById(R.id.emfTVz);
		circulos[0] = (ImageView) findViewById(R.id.emfIVcirculo1);
		circulos[1] = (ImageView) findViewById(R.id.emfIVcirculo2);
		circulos[2] = (ImageView) findViewById(R.id.emfIVcirculo3);
		circulos[3] = (ImageView) findViewById(R.id.emfIVcirculo4);
		circulos[4] = (ImageView) findViewById(R.id.emfIVcirculo5);
		circulos[5] = (ImageView) findViewById(R.id.emfIVcirculo6);
		circulos[6] = (ImageView) findViewById(R.id.emfIVcirculo7);
		circulos[7] = (ImageView) findViewById(R.id.emfIVcirculo8);
		circulos[8] = (ImageView) findViewById(R.id.emfIVcirculo9);
		circulos[9] = (ImageView) findViewById(R.id.emfIVcirculo10);

		// we get graph view instance
		GraphView graph = (GraphView) findViewById(R.id.graph);
		
		// data
		mSeries1 = new LineGraphSeries<DataPoint>();
		mSeries1.setColor(getResources().getColor(R.color.entorno3));
		graph.addSeries(mSeries1);
		graph.getGridLabelRenderer().setVerticalLabelsVisible(false);		
		graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
		graph.getViewport().setBackgroundColor(getResources().getColor(R.color.entorno1));

		SeekBar sensibilidadSK = (SeekBar) findViewById(R.id.emfSBsensibilidad);
		sensibilidadSK.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {							
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {					
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Sensitivity is the excess in mG needed per lit circle, inverted so that moving
				// the bar right lowers it; at full progress it becomes 0, and the float division
				// in setMeterValue then gives infinity, capped to 10 lit circles.
				m_Sensitivity = seekBar.getMax() - progress;
			}
		});
		SeekBar volumen = (SeekBar) findViewById(R.id.emfSBvolumen);
		volumen.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {							
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {					
			}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// For example, progress 50 gives 0.5.
				volumenSonido=(float)progress/100;
			}
		});

		// When this changes the bar's position it goes through the listener above, so the volume
		// starts at 0.5.
		volumen.setProgress(50);
		// The returned id is what hiloSonido plays; the pool is created at field initialisation,
		// before onCreate runs.
		m_BeepId = m_SoundPool.load(this, R.raw.beep, 1);
		super.onCreate(savedInstanceState);
	}
	
	private void cargarAnuncios() {
		// Builds an interstitial ad, requests it, and shows it as soon as it finishes loading,
		// with no user action.
		final InterstitialAd mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.idAdIntersitialEMF));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
			// Prepare an Interstitial Ad Listener
		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdLoaded() {
				mInterstitialAd.show();		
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

	private void cargarCabecera(){
		TextView tvCabecera = (TextView) findViewById(R.id.TVcabecera);
		tvCabecera.setText(getString(R.string.principalCamposElectromagneticos));
		findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNatras).setVisibility(View.VISIBLE);
		findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
	}

	/**
	 * Only sets the flag, which hiloSonido checks on each tick; the loop keeps rescheduling and
	 * just skips play. The pressed button takes entorno1 and the on button goes back to entorno2.
	 */
	public void apagarSonido(View view){		
		try{
			silencio=true;
			view.setBackgroundColor(getResources().getColor(R.color.entorno1));
			findViewById(R.id.emfBTNon).setBackgroundColor(getResources().getColor(R.color.entorno2));
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Mirror of apagarSonido: clears the flag and swaps the two button colours.
	 */
	public void encenderSonido(View view){		
		try{
			silencio=false;
			view.setBackgroundColor(getResources().getColor(R.color.entorno1));
			findViewById(R.id.emfBTNoff).setBackgroundColor(getResources().getColor(R.color.entorno2));
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing to do here
	}

	// ---------------------------------------------
	// Sensor functions
	//
	private void disableEMF() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * Returns false when the device lists no magnetic sensor; otherwise registers for the default
	 * one at UI rate and returns what registerListener reports.
	 */
	private boolean enableEMF() {
		boolean success = false;
		Sensor sensor;
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if (sensors.size() == 0)
			success = false;
		else {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			success = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		return success;
	}

	// ---------------------------------------------
	// UI functions
	//
	private void setMeterValue(float dValue) {
		// The count is the excess divided by the sensitivity, truncated and capped at 10; for
		// example, an excess of 350 at sensitivity 100 gives 3.5, which becomes 3.
		relacion=(int)(Math.min(dValue/m_Sensitivity, 10));		
		for(int conta=0;conta<10;conta++){
			// Circles with an index below relacion are shown with their own colour multiplied in,
			// and the rest are hidden; with relacion 3, indices 0, 1 and 2 are lit.
			if(relacion>conta){				
				circulos[conta].setVisibility(View.VISIBLE);
				PorterDuffColorFilter filtroColor = new PorterDuffColorFilter(Color.parseColor(coloresCirculos[conta]) , PorterDuff.Mode.MULTIPLY);
				circulos[conta].getBackground().setColorFilter(filtroColor);			
			}else{
				circulos[conta].setVisibility(View.INVISIBLE);	
			}
		}	
	}

	@Override
	protected void onPause() {
		// Stops the sensor and both loops while the screen is hidden. The graph loop is removed
		// only because hiloGrafico still holds the instance that onResume posted.
		super.onPause();
		disableEMF();
		m_Handler.removeCallbacks(hiloSonido);
		handlerGrafico.removeCallbacks(hiloGrafico);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The beep loop was already removed in onPause, so nothing plays from the released pool.
		m_SoundPool.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no magnetometer nothing is registered, so valorMedido stays 0, the graph plots
		// zeros, and the beep repeats at its slowest interval.
		if (!enableEMF()) {
		}
		m_Handler.post(hiloSonido);
		// A new runnable is made on each resume and kept in the field, so that onPause removes
		// this exact instance.
		hiloGrafico = new Runnable() {
			@Override
			public void run() {
					graph2LastXValue += 1d;
					// With scrollToEnd true and a limit of 40 points, the graph keeps only the
					// last 40 samples, about two seconds at one point every 50 ms.
					mSeries1.appendData(new DataPoint(graph2LastXValue,valorMedido), true, 40);

					handlerGrafico.postDelayed(this, 50);
				}

			};
			// The first graph point comes 100 ms after resume; after that, one comes every 50 ms.
			handlerGrafico.postDelayed(hiloGrafico, 100);

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float mgX=0,mgY=0,mgZ=0;
			// Only three-axis magnetic events are handled; any other event leaves every value and
			// view untouched.
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				// Movement
				//calculo de raiz cuadrada
				if(event.values.length==3){
				float x = Math.abs(event.values[0]);
				float y = Math.abs(event.values[1]);
				float z = Math.abs(event.values[2]);
			
				// Euclidean length of the field vector; taking abs first does not change the
				// squares. For example, x=30, y=40, z=0 µT gives 50 µT, which is 500 mG.
				float magnitude = (float)Math.sqrt(Math.pow(x, 2)+Math.pow(y, 2)+Math.pow(z, 2));
				 // The per-axis values in mG are used only for the X, Y and Z labels.
				 mgX = x*10;
				mgY = y*10;
				mgZ = z*10;				
				// Android reports µT, and 1 µT equals 10 mG.
				float miliGauss = magnitude * 10;
				 valorMedido = miliGauss;
				// The excess is clamped at 0, so a total of 500 mG against the starting baseline
				// of 500 lights no circles.
				float mediaCalculada = Math.max(miliGauss - baseLine, 0);
				// Once set, baseLineSuperada lets the next event with an excess of 100 or less lower
				// baseLine by 100, and is cleared.
				if(mediaCalculada<=100 && baseLineSuperada){
					baseLine=baseLine-100;
					baseLineSuperada=false;
				}	
				// For example, with baseline 500 a reading of 1200 mG gives an excess of 700 and
				// sets the flag; a later reading of 550 gives an excess of 50, which lowers the
				// baseline to 400.
				if(mediaCalculada>baseLine){
					baseLineSuperada=true;
				}
				// Keeps only the digits before the decimal point, so 123.7 is shown as "123".
				String str = String.valueOf(mgX);
				if(str.contains(".")){
					str=str.split("\\.")[0];
				}
				X.setText("X: "+str+" mG");
				str = String.valueOf(mgY);
				if(str.contains(".")){
					str=str.split("\\.")[0];
				}
				Y.setText("Y: "+str+" mG");
				str = String.valueOf(mgZ);
				if(str.contains(".")){
					str=str.split("\\.")[0];
				}
				Z.setText("Z: "+str+" mG");
				str = String.valueOf(miliGauss);
				if(str.contains(".")){
					str=str.split("\\.")[0];
				}

				medida.setText(str);
				// The circles show the excess over the baseline, not the total that is displayed
				// in medida.
				setMeterValue(mediaCalculada);	
				}
			}
		}
		/**
		 * Default of 100 mG of excess per circle until the sensitivity bar is moved.
		 */
		private float m_Sensitivity =100.0f;
		private int m_BeepId;
		/**
		 * One stream at a time, played on the music stream, so a new beep replaces one still
		 * sounding.
		 */
		private SoundPool m_SoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		/**
		 * Plays one beep unless muted and then schedules itself again after (11 − relacion) × 100
		 * ms: 1100 ms with no circles lit, 100 ms with all ten.
		 */
		private Runnable hiloSonido = new Runnable() {
			public void run() {                      	
				if(!silencio){
					m_SoundPool.play(m_BeepId, volumenSonido, volumenSonido, 0, 0, 1);
				}				
				//fijamos los milisegundos de delay
				m_Handler.postDelayed(this, (11-relacion)*100);  
			}
		};
	}
