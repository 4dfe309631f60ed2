/*
 * Robolectric tests for the haunted-places map and the app's own interstitial ads. The tests check
 * that places from the server are listed, that ads appear only after enough time has passed and
 * are reported when shown and clicked, and that a failed report is retried at most ten times.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.welbeza.ghosthunter.actividades.ActividadLugaresEncantados;
import es.welbeza.ghosthunter.actividades.ActividadPrincipal;
import es.welbeza.ghosthunter.miPublicidad.GestorAnuncios;
import es.welbeza.ghosthunter.miPublicidad.MyIntersitial;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LugaresAnunciosTest extends Ayudante {

	@Test
	public void elMapaMuestraLosLugaresDelServidor() {
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		pulsar(principal, R.string.principalLugaresEncantados);
		ActividadLugaresEncantados lugares = siguiente(principal, ActividadLugaresEncantados.class);
		// The support library wraps the fragment's own view in a frame.
		ViewGroup marco = (ViewGroup) lugares.getSupportFragmentManager().findFragmentById(R.id.lugaresEncantadosMapa).getView();
		LinearLayout mapa = (LinearLayout) marco.getChildAt(0);
		// The places load in the background, so the test waits until both entries are present
		// before reading them.
		esperar(() -> mapa.getChildCount() == 2);
		assertEquals("Palacio de Linares - Madrid", ((TextView) mapa.getChildAt(0)).getText().toString());
		assertEquals("Castillo de Bellver - Palma", ((TextView) mapa.getChildAt(1)).getText().toString());
	}

	/** Starts the menu with the last ad shown days ago and opens the interstitial it launches. */
	private MyIntersitial anuncio(int dias) {
		// Three days is 3 × 86400000 = 259200000 ms back. The L suffix keeps the product a long,
		// because as an int it would overflow from 25 days on.
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", 0).edit()
				.putLong("tiempoAnuncio", System.currentTimeMillis() - dias * 86400000L).commit();
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		// Background work starts the ad after the menu opens, so the test waits until an activity
		// has been started.
		esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);
		MyIntersitial anuncio = siguiente(principal, MyIntersitial.class);
		// The ad image downloads in the background, and a drawable in the view means the ad has
		// fully loaded.
		esperar(() -> ((ImageView) anuncio.findViewById(R.id.myIntersitialIV)).getDrawable() != null);
		return anuncio;
	}

	@Test
	public void elAnuncioPropioSeMuestraUnaVezYSeInforma() {
		ActividadPrincipal reciente = abrir(ActividadPrincipal.class, null);
		// With no saved time, opening the menu only records the current time and starts no ad.
		esperar(() -> RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", 0).getLong("tiempoAnuncio", 0) > 0);
		idle();
		assertNull(shadowOf(reciente).peekNextStartedActivity());

		MyIntersitial anuncio = anuncio(3);
		assertEquals("Detector de ovnis", texto(anuncio, R.id.myIntersitialTVtitulo));
		assertEquals("Nuestra otra aplicación.", texto(anuncio, R.id.myIntersitialTVtexto));
		// Showing the ad sends a view report for ad 1, and tapping visitar sends a click report.
		esperar(() -> servidor.informes.contains("anuncioVisualizado/1"));
		pulsar(anuncio, R.string.visitar);
		esperar(() -> servidor.informes.contains("anuncioClickado/1"));
		Intent visita = shadowOf(anuncio).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visita.getAction());
		assertEquals("https://example.com/ovnis", visita.getDataString());
		assertTrue(anuncio.isFinishing());

		// A second stale time brings the next ad, not the one already shown.
		anuncio = anuncio(3);
		assertEquals("Leyendas urbanas", texto(anuncio, R.id.myIntersitialTVtitulo));
		pulsar(anuncio, R.string.cancelar);
		assertTrue(anuncio.isFinishing());
	}

	@Test
	public void unInformeSinOKSeReintentaDiezVecesComoMucho() throws Exception {
		// Every request is answered with "KO", so no report is ever accepted.
		List<String> rutas = contestar("KO");
		new GestorAnuncios(RuntimeEnvironment.getApplication());
		GestorAnuncios.anuncioEnPantalla(1);
		GestorAnuncios.anuncioClickado(1);
		esperar(() -> rutas.size() >= 20);
		// The extra second gives any eleventh attempt time to arrive before the counts are
		// checked.
		Thread.sleep(1000);
		assertEquals(10, Collections.frequency(rutas, "/anuncioVisualizado/1"));
		assertEquals(10, Collections.frequency(rutas, "/anuncioClickado/1"));
	}
}
