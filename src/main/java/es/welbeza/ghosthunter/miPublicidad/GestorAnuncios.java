/*
 * Downloads a list of ads in the background and, if asked, opens MyIntersitial for the first ad
 * not shown before, at most once every diasEntreAnuncios days. The ids of shown ads and the time
 * of the last showing are kept in the "Preferencias" SharedPreferences. Static methods report
 * views and clicks with HTTP PUT on their own threads. They read the static contexto, which only
 * the constructor sets, so an instance must exist before they run.
 */
package es.welbeza.ghosthunter.miPublicidad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import es.welbeza.ghosthunter.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GestorAnuncios {

	/**
	 * Shared by every instance and by the static reporters; each new GestorAnuncios replaces it.
	 */
	private static Context	contexto;
	/**
	 * Pause in milliseconds after each failed request attempt.
	 */
	private static long		tiempoReintento		= 250L;

	/**
	 * Must be set true through setLanzarIntersitial before ejecutarLlamada for the download to end
	 * in an interstitial.
	 */
	private boolean			lanzarIntersitial	= false;
	private int				diasEntreAnuncios	= 2;

	public GestorAnuncios(Context _contexto) {
		contexto = _contexto;
	}

	public void ejecutarLlamada() {
		new LlamadaAnuncios().execute();
	}

	private ArrayList<Anuncio> getAnuncios() {
		// The base address is the "ghosthunter.anuncios" system property when set, and
		// R.string.anuncioUrlBase otherwise. It is followed by "obtenerAnuncios/", the package
		// name, "/" and the anunciosPais string.
		String ruta = System.getProperty("ghosthunter.anuncios", contexto.getString(R.string.anuncioUrlBase)) + "obtenerAnuncios/" + getPaquete() + "/" + contexto.getString(R.string.anunciosPais);

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(ruta);

		HttpResponse resp;
		String respStr = "";

		ArrayList<Anuncio> anuncios = new ArrayList<Anuncio>();
		JSONObject respJSON;
		JSONArray arrayAnuncios;

		boolean ejecutada = false;
		int intentos = 0;

		// Up to 10 attempts, with a pause of 250 ms after each failure. If every attempt fails,
		// respStr stays empty and an empty list is returned.
		while (intentos < 10 && !ejecutada) {
			try {
				resp = httpClient.execute(get);
				respStr = EntityUtils.toString(resp.getEntity());
				ejecutada = true;
			} catch (Exception e) {
				try {
					Thread.sleep(tiempoReintento);
					intentos += 1;
				} catch (InterruptedException e1) {

				}
				e.printStackTrace();
			}
		}

		// The expected body is an object with an "anuncios" array whose items have id, titulo,
		// texto, imagen and url. On a parse error the ads parsed before it are kept.
		if (!respStr.equals("")) {
			try {
				respJSON = new JSONObject(respStr);
				arrayAnuncios = respJSON.getJSONArray("anuncios");

				for (int i = 0; i < arrayAnuncios.length(); i++) {
					JSONObject aux = arrayAnuncios.getJSONObject(i);
					Anuncio anuncio = new Anuncio();
					anuncio.setId(aux.getInt("id"));
					anuncio.setTitulo(aux.getString("titulo"));
					anuncio.setTexto(aux.getString("texto"));
					anuncio.setImagen(aux.getString("imagen"));
					anuncio.setUrl(aux.getString("url"));
					anuncios.add(anuncio);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return anuncios;
	}

	private String getPaquete() {
		return contexto.getPackageName();
	}

	public void anunciosCargados(ArrayList<Anuncio> anuncios) {

	}

	/**
	 * Opens at most one activity per call: the first ad whose id is not in the seen list, and only
	 * once the interval has passed. It then records that id and the time, so masDias stays false
	 * for the next days.
	 */
	public void lanzarIntersitial(ArrayList<Anuncio> anuncios) {
		boolean intersitialLanzado = false;
		for (Anuncio anuncio : anuncios) {
			if (!anuncioMostrado(anuncio) && !intersitialLanzado && masDias()) {
				Intent i = new Intent(contexto, MyIntersitial.class);
				i.putExtra("id", anuncio.getId());
				i.putExtra("titulo", anuncio.getTitulo());
				i.putExtra("texto", anuncio.getTexto());
				i.putExtra("imagen", anuncio.getImagen());
				i.putExtra("url", anuncio.getUrl());
				contexto.startActivity(i);
				intersitialLanzado = true;
				guardarId(anuncio.getId());
				guardarTiempo();
			}
		}
	}

	private void guardarId(int id) {
		SharedPreferences pref = contexto.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		// Ids are kept as one comma-separated string: stored "" and id 5 give "5", then id 8 gives
		// "5,8".
		String ids = pref.getString("idsAnunciosVistos", "");

		if (ids.equals("")) {
			ids = String.valueOf(id);
		} else {
			ids += "," + id;
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("idsAnunciosVistos", ids);
		editor.commit();
	}

	private void guardarTiempo() {
		SharedPreferences pref = contexto.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong("tiempoAnuncio", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * True only when a time is stored and more than diasEntreAnuncios days have passed since it.
	 * On the first call nothing is stored, so it stores the current time and returns false, which
	 * delays the first interstitial by the full interval.
	 */
	private boolean masDias() {
		boolean intervaloCumplido = false;
		long tiempoAnterior = contexto.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getLong("tiempoAnuncio", 0);

		if (tiempoAnterior > 0) {
			// With 2 days the limit is 172,800,000 ms.
			if (System.currentTimeMillis() - tiempoAnterior > (DateUtils.DAY_IN_MILLIS * diasEntreAnuncios)) {
				intervaloCumplido = true;
			}
		} else {
			if (tiempoAnterior == 0) {
				guardarTiempo();
			}
		}

		return intervaloCumplido;
	}

	private boolean anuncioMostrado(Anuncio anuncio) {
		boolean visto = false;
		SharedPreferences pref = contexto.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

		// Splitting "" gives one empty element, skipped below; "5,8" gives "5" and "8".
		String[] ids = pref.getString("idsAnunciosVistos", "").split(",");
		for (String aux : ids) {
			if (!aux.equals("")) {
				if (Integer.parseInt(aux) == anuncio.getId()) {
					visto = true;
				}
			}
		}

		return visto;
	}

	/**
	 * Fire-and-forget. It sends a PUT to the base address plus "anuncioVisualizado/" and the id,
	 * and retries until the body equals "OK" ignoring case, or 10 attempts have been counted.
	 */
	public static void anuncioEnPantalla(final int id) {
		new Thread() {
			public void run() {
				String ruta = System.getProperty("ghosthunter.anuncios", contexto.getString(R.string.anuncioUrlBase)) + "anuncioVisualizado/" + id;

				HttpClient httpClient = new DefaultHttpClient();
				HttpPut put = new HttpPut(ruta);

				HttpResponse resp;

				boolean ejecutada = false;
				int intentos = 0;

				while (intentos < 10 && !ejecutada) {
					try {
						resp = httpClient.execute(put);
						if (EntityUtils.toString(resp.getEntity()).equalsIgnoreCase("OK")) {
							ejecutada = true;
						} else {
							// Any other answer is a failed attempt too, retried after the same pause.
							Thread.sleep(tiempoReintento);
							intentos += 1;
						}
					} catch (Exception e) {
						try {
							Thread.sleep(tiempoReintento);
							intentos += 1;
						} catch (InterruptedException e1) {

						}
						e.printStackTrace();
					}
				}
			};
		}.start();

	}

	/**
	 * Same retry rules as anuncioEnPantalla, but the path is "anuncioClickado/" plus the id.
	 */
	public static void anuncioClickado(final int id) {
		new Thread() {
			public void run() {
				String ruta = System.getProperty("ghosthunter.anuncios", contexto.getString(R.string.anuncioUrlBase)) + "anuncioClickado/" + id;

				HttpClient httpClient = new DefaultHttpClient();
				HttpPut put = new HttpPut(ruta);

				HttpResponse resp;

				boolean ejecutada = false;
				int intentos = 0;

				while (intentos < 10 && !ejecutada) {
					try {
						resp = httpClient.execute(put);
						if (EntityUtils.toString(resp.getEntity()).equalsIgnoreCase("OK")) {
							ejecutada = true;
						} else {
							// Any other answer is a failed attempt too, retried after the same pause.
							Thread.sleep(tiempoReintento);
							intentos += 1;
						}
					} catch (Exception e) {
						try {
							Thread.sleep(tiempoReintento);
							intentos += 1;
						} catch (InterruptedException e1) {

						}
						e.printStackTrace();
					}
				}
			};
		}.start();

	}

	/**
	 * The request runs in doInBackground, off the main thread. onPostExecute runs on the main
	 * thread, where lanzarIntersitial can start an activity.
	 */
	private class LlamadaAnuncios extends AsyncTask<String, String, ArrayList<Anuncio>> {

		@Override
		protected ArrayList<Anuncio> doInBackground(String... params) {

			return getAnuncios();
		}

		@Override
		protected void onPostExecute(ArrayList<Anuncio> result) {

			anunciosCargados(result);
			if (lanzarIntersitial) {
				lanzarIntersitial(result);
			}

			super.onPostExecute(result);
		}
	}

	public boolean isLanzarIntersitial() {
		return lanzarIntersitial;
	}

	public void setLanzarIntersitial(boolean lanzarIntersitial) {
		this.lanzarIntersitial = lanzarIntersitial;
	}

}
