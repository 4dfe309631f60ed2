package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.adaptadores.AdaptadorPsicofonias;
import es.welbeza.ghosthunter.bd.ConsultasBD;
import es.welbeza.ghosthunter.objetos.Psicofonia;
import es.welbeza.ghosthunter.utiles.Cabecera;
import es.welbeza.ghosthunter.utiles.GestorAlarmas;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Esta clase es la clase principal de las psicofonias. Contiene dos listas
 * en la que se muestran las psicofonias calculadas si son futuras o pasadas,
 * en cuyo caso entenderemos que son archivadas.
 * 
 * Al hacer click sobre una lista de psicofonias futuras se nos pide la opción
 * de borrar la psicofonia. En cuyo caso se borra de la base de datos junto con
 * los audios.
 * 
 * Al hacer click en una psicofonia archivada se nos lleva a la actividad
 * que muestra un listado de audios para poder ser reproducidos.
 * 
 * En el oncreate inicializamos la vista
 * tabs --> Inicializamos dos tabs parecidos
 * cabecera --> Cargamos la cabecera
 * psicofonias --> Tiramos de la bbdd y obtenemos todas las pics
 */
public class ActividadPsicofonias extends Activity {

	/**
	 * Views bound here are looked up by id, so this must run after setContentView.
	 */
	private ViewHolder vh;
	private ArrayList<Psicofonia> psicofonias;
	private ArrayList<Psicofonia> psicofoniasProximas;
	private ArrayList<Psicofonia> psicofoniasArchivadas;
	/**
	 * Index into psicofoniasProximas of the row last tapped in the upcoming list. It is read when
	 * the delete options screen returns with request code 1.
	 */
	private int posicionActual;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actividad_psicofonias);
		vh = new ViewHolder(this);
		// Both lists are created once here and only cleared and refilled afterwards, so the
		// adapters always read these same instances.
		psicofoniasProximas = new ArrayList<Psicofonia>();
		psicofoniasArchivadas = new ArrayList<Psicofonia>();
		cargarAnuncios();
		cargarTabs();
		cargarCabecera();
		cargarPsicofonias();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Método auxiliar para cargar los anuncios
	 */
	private void cargarAnuncios() {
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		if ("dev".equals(getString(R.string.modo))) {
			adRequest.isTestDevice(this);
		}
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
	}

	/**
	 * Analytics
	 */
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * Analytics
	 */
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Método auxiliar para cargar los datos de la cabecera
	 */
	private void cargarCabecera() {
		((TextView)findViewById(R.id.TVcabecera)).setText(getString(R.string.principalPsicofonias));
		((Cabecera)findViewById(R.id.LYcabecera)).setIdStringInformacion(R.string.ayudaNuevaPsicofonia);
		findViewById(R.id.cabeceraBTNmenu).setVisibility(View.GONE);
		findViewById(R.id.cabeceraBTNatras).setVisibility(View.VISIBLE);
	}

	private LinearLayout vista1;
	private LinearLayout vista2;
	
	/**
	 * Método auxiliar para cargar los tabs
	 */
	private void cargarTabs() {
		LayoutInflater inflater = getLayoutInflater();
		TabHost tabs = (TabHost) findViewById(android.R.id.tabhost);
		tabs.setup();
		// Tab tags must stay numeric strings: onTabChanged parses them with Integer.parseInt, and
		// any other tag throws NumberFormatException.
		TabHost.TabSpec spec = tabs.newTabSpec("1");
		spec.setContent(R.id.tab1);
		vista1 = (LinearLayout) inflater.inflate(R.layout.tab, null);
		// The first tab starts with its marker visible to match setCurrentTab(0). The listener
		// only updates markers on later changes.
		vista1.findViewById(R.id.tabV).setVisibility(View.VISIBLE);
		((TextView) vista1.findViewById(R.id.tabTV)).setText(getString(R.string.psicofonias_proximas));
		spec.setIndicator(vista1);
		tabs.addTab(spec);
		spec = tabs.newTabSpec("2");
		spec.setContent(R.id.tab2);
		vista2 = (LinearLayout) inflater.inflate(R.layout.tab, null);
		((TextView) vista2.findViewById(R.id.tabTV)).setText(getString(R.string.psicofonias_archivadas));
		spec.setIndicator(vista2);
		tabs.addTab(spec);
		tabs.setCurrentTab(0);
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				switch (Integer.parseInt(tabId)) {
					case 1:
						vista1.findViewById(R.id.tabV).setVisibility(View.VISIBLE);
						vista2.findViewById(R.id.tabV).setVisibility(View.GONE);
						break;
					case 2:
						vista1.findViewById(R.id.tabV).setVisibility(View.GONE);
						vista2.findViewById(R.id.tabV).setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * Llamamos a la actividad para crear una nueva psicofonia
	 */
	public void crearNueva(View view) {
		Intent i = new Intent(this, ActividadNuevaPsicofonia.class);
		// Request code 2 reloads the lists when the new recording screen returns RESULT_OK.
		startActivityForResult(i, 2);
	}
	
	/**
	 * Llamamos a la actividad ayuda con el texto para nuevas pics
	 */
	public void ayudaNueva(View view) {
		Intent i = new Intent(this, ActividadAyuda.class);
		i.putExtra("texto", getString(R.string.ayudaNuevaPsicofonia));
		startActivity(i);
	}

	/**
	 * Método auxiliar de carga de psifonías tomando desde la bbdd
	 */
	private void cargarPsicofonias() {
		// Clearing first keeps a reload from adding every recording a second time.
		psicofoniasProximas.clear();
		psicofoniasArchivadas.clear();
		ConsultasBD bd = new ConsultasBD(this);
		psicofonias = bd.obtenerPsicofonias();
		for (Psicofonia psicofonia : psicofonias) {
			if (fechaProxima(psicofonia)) {
				psicofoniasProximas.add(psicofonia);
			} else {
				//Comprobamos que no haya sido borrada
				if (!psicofonia.getRuta().equals("")) {
					psicofoniasArchivadas.add(psicofonia);
				}
			}
		}
		cargarListas();
	}

	/**
	 * Método auxiliar para cargar las listas tab por tab
	 */
	private void cargarListas() {
		// New adapters are set on every reload, so the lists show the freshly split data.
		AdaptadorPsicofonias app = new AdaptadorPsicofonias(this, psicofoniasProximas);
		vh.LVproximas.setAdapter(app);
		AdaptadorPsicofonias apa = new AdaptadorPsicofonias(this, psicofoniasArchivadas);
		vh.LVarchivadas.setAdapter(apa);
	}
	
	/**
	 * Método Principal de la actividad que se encarga de todo el trabajo de acciones desde otras actividades
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Controlamos cuando venimos de reproducir un audio
		if (requestCode == 0 && resultCode == RESULT_OK) {
			cargarPsicofonias();
		}
		//Controlamos cuando venimos desde el menu de borrar la pic y actuamos
		if (requestCode == 1 && resultCode == RESULT_OK) {
			ConsultasBD bd = new ConsultasBD(this);
			// These three steps use posicionActual against the list as it stood when the row was
			// tapped. They must run before cargarPsicofonias, which rebuilds the list so that the
			// index may point at another item.
			bd.borrarPsicofonia(psicofoniasProximas.get(posicionActual).getId());
			bd.borrarAudio(psicofoniasProximas.get(posicionActual));
			GestorAlarmas gestorAlarmas = new GestorAlarmas(this);
			gestorAlarmas.cancelarAlarma(psicofoniasProximas.get(posicionActual).getId());
			// Reload after deleting so the removed recording leaves the list.
			cargarPsicofonias();
		}
		//Controlamos cuando venimos desde crear una nueva psicofonia
		if (requestCode == 2 && resultCode == RESULT_OK) {
			cargarPsicofonias();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * En esta clase vincularemos los widgets o contenedores con sus ids
	 */
	private class ViewHolder {
		public ListView LVproximas;
		public ListView LVarchivadas;

		public ViewHolder(final Context contexto) {
			LVproximas = (ListView) findViewById(R.id.tab1);
			LVarchivadas = (ListView) findViewById(R.id.tab2);
			LVproximas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(contexto, ActividadOpciones.class);
					i.putExtra("texto", getString(R.string.opcionBorrar));
					// The result arrives asynchronously after this handler ends, so posicionActual
					// is already set when onActivityResult reads it.
					startActivityForResult(i, 1);
					posicionActual = position;													
				}
			});
			LVarchivadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(contexto, ActividadAudioPsicofonia.class);
					// Only the id is passed. The audio screen loads its own data, and request code
					// 0 reloads the lists when it returns RESULT_OK.
					i.putExtra("id", psicofoniasArchivadas.get(position).getId());
					startActivityForResult(i, 0);
				}
			});
		}

	}
	
	/**
	 * Método en el que calculamos si la psicofonia es futura o pasada.
	 * Entenderemos que futura = proxima y pasada = archivada
	 */
	private boolean fechaProxima(Psicofonia psicofonia) {
		boolean valida = false;
		// The date is read as day-month-year split on "-", and the time as hour:minute split on
		// ":". Fewer parts throw ArrayIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		String[] datosFecha = psicofonia.getFecha().split("-");
		String[] datosHora = psicofonia.getHora().split(":");
		long fechaActual = System.currentTimeMillis();
		// Seconds and milliseconds keep the current time's values, since only the fields below are
		// set.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datosFecha[0]));
		calendar.set(Calendar.YEAR, Integer.parseInt(datosFecha[2]));
		// Calendar months are 0-based, so a stored month of 3 becomes 2.
		calendar.set(Calendar.MONTH, Integer.parseInt(datosFecha[1]) - 1);
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(datosHora[0]));
		calendar.set(Calendar.MINUTE, Integer.parseInt(datosHora[1]));
		// The comparison is strict: a recording set for the exact current millisecond counts as
		// archived, not upcoming.
		if (fechaActual < calendar.getTimeInMillis()) {
			valida = true;
		}
		return valida;
	}
}
