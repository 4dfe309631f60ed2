/*
 * Lists videos fetched from the server for a chosen language and content category, and opens a
 * player screen for the tapped video. On create it loads a banner ad, sets up the header and
 * starts a background download of the language names. When that download returns, the language
 * spinner is filled and then the content spinner, each with a listener that starts a video
 * download for the current pair of language and content id. Each finished download replaces
 * listaVideosYoutube and builds a new adapter from it, and a tap reads that same list by position.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.adaptadores.AdaptadorVideosYoutube;
import es.welbeza.ghosthunter.objetos.DatoYoutube;
import es.welbeza.ghosthunter.servidor.Servidor;

import java.util.ArrayList;

public class ActividadListaYoutube extends Activity {

    /**
     * The activity itself, kept so the inner download task can own its progress dialog.
     */
    private Context contexto;
    private Servidor servidor;
    /**
     * Stays null until the first video download finishes; each later download replaces it with the
     * new result.
     */
    private ArrayList<DatoYoutube> listaVideosYoutube;
    private ListView listaVideos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actividad_lista_youtube);

        contexto = this;
        servidor = new Servidor(this);

        cargarAnuncios();

        listaVideos = (ListView) findViewById(R.id.listaYoutubeLVprincipal);
        listaVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                abrirVideo(position);
            }
        });

        cargarCabecera();

        // The spinners are filled only once this language download returns, so nothing can be
        // selected before then.
        new DescargarIdiomas().execute();

        super.onCreate(savedInstanceState);
    }

    private void cargarAnuncios() {
        final AdView adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        if ("dev".equals(getString(R.string.modo))) {
            adRequest.isTestDevice(this);
        }
        adView.loadAd(adRequest);
        // The banner is made visible only from onAdLoaded, so if no ad loads it keeps the
        // visibility the layout gives it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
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

    /**
     * The header layout is shared by several screens; here the title is set and only the back
     * button is shown.
     */
    private void cargarCabecera() {
        TextView titulo = (TextView) findViewById(R.id.TVcabecera);
        titulo.setText(getString(R.string.principalSeleccionYoutube));
        findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
        findViewById(R.id.cabeceraBTNatras).setVisibility(View.VISIBLE);
        findViewById(R.id.cabeceraBTNinformacion).setVisibility(View.GONE);
    }

    /**
     * The position comes from the list view, whose adapter was built from listaVideosYoutube, so
     * the same index picks the tapped video. Its id, title, url, author and description go out as
     * string extras under the keys id, titulo, url, autor and descripcion.
     */
    private void abrirVideo(int posicion) {
        Intent reproducir = new Intent(this, ActividadVideoYoutube.class);

        reproducir.putExtra("id", listaVideosYoutube.get(posicion).getId());
        reproducir.putExtra("titulo", listaVideosYoutube.get(posicion).getTitulo());
        reproducir.putExtra("url", listaVideosYoutube.get(posicion).getUrl());
        reproducir.putExtra("autor", listaVideosYoutube.get(posicion).getAutor());
        reproducir.putExtra("descripcion", listaVideosYoutube.get(posicion).getDescripcion());

        startActivity(reproducir);
    }

    private void cargarListas() {
        // A new adapter is built on every download, so the list view shows only the latest result.
        AdaptadorVideosYoutube adaptador = new AdaptadorVideosYoutube(this,
                listaVideosYoutube);
        listaVideos.setAdapter(adaptador);
    }

    private class DescargarIdiomas extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            return servidor.obtenerIdiomasVideos();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // The language spinner is set up before the content spinner, since the content
            // listener reads the selected language from it.
            cargarListaIdiomas(result);
            cargarListaContenidos();
        }
    }

    private void cargarListaIdiomas(final ArrayList<String> idiomas) {
        final Spinner idiomasSP = (Spinner) findViewById(R.id.listaYoutubeSPidioma);
        final Spinner contenidoSP = (Spinner) findViewById(R.id.listaYoutubeSPcontenido);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, idiomas);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        idiomasSP.setAdapter(dataAdapter);

        // Each entry is "name#id"; position 0 is an empty choice
        String[] contenido = getResources().getStringArray(R.array.contenido);
        // Index 0 is left as an empty name and id, and only entries from index 1 on are split. An
        // entry such as "abc#12" gives the name "abc" and the id "12"; an entry after index 0 with
        // no '#' throws ArrayIndexOutOfBoundsException.
        final String[] contenidoNombre = new String[contenido.length];
        final String[] contenidoId = new String[contenido.length];
        contenidoNombre[0] = "";
        contenidoId[0] = "";
        for (int i=1; i<contenido.length; i++) {
            String[] datosContenido = contenido[i].split("#");
            contenidoNombre[i] = datosContenido[0];
            contenidoId[i] = datosContenido[1];
        }

        idiomasSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The language comes from the chosen position and the content id from the content
                // spinner's current position; content position 0 sends an empty id.
                System.out.println(idiomas.get(position)+" y "+contenidoId[contenidoSP.getSelectedItemPosition()]);
                new DescargarDatos().execute(idiomas.get(position), contenidoId[contenidoSP.getSelectedItemPosition()]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Builds the same name and id arrays from the same resource, shows the names in the content
     * spinner and keeps the ids so a position can be turned into an id.
     */
    private void cargarListaContenidos() {
        final Spinner idiomasSP = (Spinner) findViewById(R.id.listaYoutubeSPidioma);
        final Spinner contenidoSP = (Spinner) findViewById(R.id.listaYoutubeSPcontenido);

        String[] contenido = getResources().getStringArray(R.array.contenido);
        final String[] contenidoNombre = new String[contenido.length];
        final String[] contenidoId = new String[contenido.length];
        contenidoNombre[0] = "";
        contenidoId[0] = "";
        for (int i=1; i<contenido.length; i++) {
            String[] datosContenido = contenido[i].split("#");
            contenidoNombre[i] = datosContenido[0];
            contenidoId[i] = datosContenido[1];
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, contenidoNombre);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        contenidoSP.setAdapter(dataAdapter);

        contenidoSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A content change pairs the id at the chosen position with the text of the
                // currently selected language.
                System.out.println(idiomasSP.getSelectedItem().toString()+" y "+contenidoId[position]);
                new DescargarDatos().execute(idiomasSP.getSelectedItem().toString(), contenidoId[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * One instance runs per selection change; each shows a progress dialog while the server is
     * queried with a language and a content id.
     */
    private class DescargarDatos extends AsyncTask<String, String, ArrayList<DatoYoutube>>  {

        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument lets the user cancel the dialog; that only closes it, and the
            // download still runs and updates the list when done.
            dialog = ProgressDialog.show(contexto,
                    getResources().getString(R.string.conexionServidor),
                    getResources().getString(R.string.descargandoDatos), false, true);
        }

        @Override
        protected ArrayList<DatoYoutube> doInBackground(String... params) {
            // Runs off the UI thread. The result is stored in the field on the UI thread, together
            // with the adapter that shows it, so a tap never reads a list that is not shown.
            return servidor.obtenerVideos(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(ArrayList<DatoYoutube> result) {
            listaVideosYoutube = result;
            cargarListas();
            // The user may already have cancelled the dialog, so it is dismissed only if it is
            // still showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
