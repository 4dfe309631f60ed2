/*
 * Robolectric tests of the main menu activity: its header at launch, the screen each menu button
 * starts, the help screen shown instead when the electromagnetic sensor or the network is missing,
 * and closing the collaborate screen. Every test opens ActividadPrincipal through Ayudante's abrir
 * with no intent, presses controls by a string resource id, and takes the started activity with
 * siguiente, so a control's label resource is what ties a test to it.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import es.welbeza.ghosthunter.actividades.ActividadAyuda;
import es.welbeza.ghosthunter.actividades.ActividadCamara;
import es.welbeza.ghosthunter.actividades.ActividadColaborar;
import es.welbeza.ghosthunter.actividades.ActividadLinterna;
import es.welbeza.ghosthunter.actividades.ActividadListaYoutube;
import es.welbeza.ghosthunter.actividades.ActividadLugaresEncantados;
import es.welbeza.ghosthunter.actividades.ActividadPrincipal;
import es.welbeza.ghosthunter.actividades.ActividadPsicofonias;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest extends Ayudante {

	@Test
	public void arrancaConCabeceraYCadaBotonAbreSuPantalla() {
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		assertEquals(principal.getString(R.string.app_name), texto(principal, R.id.TVcabecera));
		// On the main screen the shared header keeps its back, information and menu buttons GONE;
		// INVISIBLE would fail these checks.
		assertEquals(View.GONE, principal.findViewById(R.id.cabeceraBTNatras).getVisibility());
		assertEquals(View.GONE, principal.findViewById(R.id.cabeceraBTNinformacion).getVisibility());
		assertEquals(View.GONE, principal.findViewById(R.id.cabeceraBTNmenu).getVisibility());

		// Labels and expected activities are paired by index, so both arrays must keep the same
		// order and length; the loop runs over botones, so a shorter pantallas throws
		// ArrayIndexOutOfBoundsException.
		int[] botones = { R.string.principalPsicofonias, R.string.principalLinterna, R.string.principalVisionNocturna,
				R.string.principalSeleccionYoutube, R.string.principalLugaresEncantados, R.string.principalColaborar };
		Class<?>[] pantallas = { ActividadPsicofonias.class, ActividadLinterna.class, ActividadCamara.class,
				ActividadListaYoutube.class, ActividadLugaresEncantados.class, ActividadColaborar.class };
		for (int i = 0; i < botones.length; i++) {
			pulsar(principal, botones[i]);
			// asSubclass turns each Class<?> into a Class of Activity for siguiente and throws
			// ClassCastException if an entry is not an Activity; each press is checked before the
			// next one is made.
			siguiente(principal, pantallas[i].asSubclass(android.app.Activity.class));
		}
	}

	@Test
	public void sinSensorNiRedAbreLaAyuda() {
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		// Nothing in this test registers a sensor, and the assertion expects the no-EMF help text
		// rather than a measuring screen.
		pulsar(principal, R.string.principalCamposElectromagneticos);
		assertEquals(principal.getString(R.string.ayudaSinEMF), texto(siguiente(principal, ActividadAyuda.class), R.id.ayudaTVtexto));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, getActiveNetworkInfo returns null, and both the video list
		// and the haunted-places button are expected to open help instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		pulsar(principal, R.string.principalSeleccionYoutube);
		assertEquals(principal.getString(R.string.ayudaSinInternet), texto(siguiente(principal, ActividadAyuda.class), R.id.ayudaTVtexto));
		pulsar(principal, R.string.principalLugaresEncantados);
		ActividadAyuda ayuda = siguiente(principal, ActividadAyuda.class);
		// The help screen's accept button must finish it.
		pulsar(ayuda, R.string.aceptar);
		assertTrue(ayuda.isFinishing());
	}

	@Test
	public void colaborarMuestraSuTextoYAtrasCierra() {
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		pulsar(principal, R.string.principalColaborar);
		ActividadColaborar colaborar = siguiente(principal, ActividadColaborar.class);
		assertEquals(colaborar.getString(R.string.principalColaborar), texto(colaborar, R.id.TVcabecera));
		pulsar(colaborar, R.string.atras);
		assertTrue(colaborar.isFinishing());
	}
}
