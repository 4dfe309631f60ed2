/*
 * Home screen: each public method taking a View is a button handler that opens one feature screen.
 * The magnetic field screen opens only if the device reports such a sensor, and the video list and
 * places map only if isOnline finds a network; otherwise a help screen opens with the matching
 * message. On create an ad manager is set to launch an interstitial and run, then the header is
 * set.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.miPublicidad.GestorAnuncios;

import java.util.List;

public class ActividadPrincipal extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_principal);

		// The interstitial flag is set before ejecutarLlamada so that call already sees it.
		GestorAnuncios ga = new GestorAnuncios(this);
		ga.setLanzarIntersitial(true);
		ga.ejecutarLlamada();

		cargarCabecera();
		super.onCreate(savedInstanceState);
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

    private void cargarCabecera() {
		TextView titulo = (TextView) findViewById(R.id.TVcabecera);
		titulo.setText(getString(R.string.app_name));
		findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNatras).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
	}

	/**
	 * Public with one View parameter, the signature Android needs for a handler named in a layout
	 * onClick attribute.
	 */
	public void psicofonias(View vista) {
		Intent intencion = new Intent(this, ActividadPsicofonias.class);
		startActivity(intencion);
	}
	
	public void linterna(View vista) {
		Intent intencion = new Intent(this, ActividadLinterna.class);
		startActivity(intencion);
	}

	public void visionNocturna(View vista) {
		Intent intencion = new Intent(this, ActividadCamara.class);
		startActivity(intencion);
	}
	
	public void emf(View vista) {
		// An empty sensor list means no magnetic field sensor, so the help screen explains that
		// instead of opening ActividadEMF.
		SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensores = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if(sensores.size() > 0){
			Intent intencion = new Intent(this, ActividadEMF.class);
			startActivity(intencion);
		} else {
			Intent intencion = new Intent(this, ActividadAyuda.class);
			intencion.putExtra("texto", getString(R.string.ayudaSinEMF));
			startActivity(intencion);
		}
	}

    public void seleccionYoutube(View vista) {
        // Both this and lugaresEncantados check the network first because their screens load data
        // from the server.
        if (this.isOnline()) {
            Intent intencion = new Intent(this, ActividadListaYoutube.class);
            startActivity(intencion);
        } else {
            Intent intencion = new Intent(this, ActividadAyuda.class);
            intencion.putExtra("texto", getString(R.string.ayudaSinInternet));
            startActivity(intencion);
        }
    }

    public void lugaresEncantados(View vista) {
        if (this.isOnline()) {
            Intent intencion = new Intent(this, ActividadLugaresEncantados.class);
            startActivity(intencion);
        } else {
            Intent intencion = new Intent(this, ActividadAyuda.class);
            intencion.putExtra("texto", getString(R.string.ayudaSinInternet));
            startActivity(intencion);
        }
    }

    public void colaborar(View vista) {
        Intent intencion = new Intent(this, ActividadColaborar.class);
        startActivity(intencion);
    }

    /**
     * True when there is an active network that is connected or still connecting; with no active
     * network getActiveNetworkInfo returns null and this returns false. A connecting network
     * counts, so a later request can still fail.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
}
