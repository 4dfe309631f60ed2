/*
 * Fetches a list of places from the server and shows each one as a marker on the map, then shows a
 * full-screen interstitial ad. onCreate takes the map from its fragment, sets the header and
 * starts the download task. When the task finishes, the markers are added, the progress dialog is
 * closed and only then is the ad requested.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.Marca;
import es.welbeza.ghosthunter.servidor.Servidor;

import java.util.ArrayList;

public class ActividadLugaresEncantados extends FragmentActivity {

    private Activity contexto;
    private GoogleMap mapa;
    private Servidor servidor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actividad_lugares_encantados);

        contexto = this;
        servidor = new Servidor(this);

        // The map is taken once here and used later by cargarMarcas on the UI thread.
        mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.lugaresEncantadosMapa)).getMap();

        cargarCabecera();
        new DescargarDatos().execute();


    }

    /**
     * The ad is shown from onAdLoaded as soon as it arrives, with no user action; if it fails to
     * load nothing is shown.
     */
    private void cargarAnuncios() {
        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.idAdIntersitialLugaresEncantados));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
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

    private void cargarCabecera() {
        TextView titulo = (TextView) findViewById(R.id.TVcabecera);
        titulo.setText(getString(R.string.principalLugaresEncantados));
        findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
        findViewById(R.id.cabeceraBTNatras).setVisibility(View.VISIBLE);
        findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
    }

    /**
     * Latitude and longitude arrive as strings and are parsed here, so "40.5" becomes 40.5; a
     * value that is not a number throws NumberFormatException and stops the remaining markers. The
     * name becomes the marker title and the address its snippet.
     */
    private void cargarMarcas(ArrayList<Marca> listaMarcas) {
        for (Marca marca: listaMarcas) {
            mapa.addMarker(new MarkerOptions()
                    .position(new LatLng(Double.parseDouble(marca.getLatitud()),
                            Double.parseDouble(marca.getLongitud())))
                    .title(marca.getNombre())
                    .snippet(marca.getDireccion()));
        }
    }

    private class DescargarDatos extends AsyncTask<String, String, ArrayList<Marca>>  {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog can be cancelled by the user; that closes it while the download
            // continues.
            dialog = ProgressDialog.show(contexto,
                    getResources().getString(R.string.conexionServidor),
                    getResources().getString(R.string.descargandoDatos), false, true);
        }

        @Override
        protected ArrayList<Marca> doInBackground(String... params) {
            return servidor.obtenerLugares();

        }

        @Override
        protected void onPostExecute(ArrayList<Marca> result) {
            cargarMarcas(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The ad is requested only after the markers are drawn and the dialog is closed.
            cargarAnuncios();
        }
    }
}
