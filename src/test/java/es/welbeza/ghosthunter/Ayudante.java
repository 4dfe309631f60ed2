package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import servidorfalso.ServidorFalso;

/** Shared set-up: the stand-in server on a free port, and taps through the app's screens. */
public abstract class Ayudante {
	protected ServidorFalso servidor;

	@Before
	public void arrancarServidor() throws Exception {
		servidor = new ServidorFalso(0);
		System.setProperty("ghosthunter.servidor", servidor.base());
		System.setProperty("ghosthunter.anuncios", servidor.base() + "/anuncios/");
	}

	@After
	public void pararServidor() {
		servidor.parar();
	}

	protected static <T extends Activity> T abrir(Class<T> clase, Intent intencion) {
		return Robolectric.buildActivity(clase, intencion).setup().get();
	}

	/** Opens the screen that the activity started last, checking that it is of the given class. */
	protected static <T extends Activity> T siguiente(Activity actividad, Class<T> clase) {
		Intent intencion = shadowOf(actividad).getNextStartedActivity();
		assertEquals(clase.getName(), intencion.getComponent().getClassName());
		return abrir(clase, intencion);
	}

	/** Hands the result of a finished screen back to the one that started it for a result. */
	protected static void devolver(Activity padre, Activity hija) {
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
	}

	/** Taps the view showing the given string. */
	protected static void pulsar(Activity actividad, int idTexto) {
		View vista = buscar(actividad.getWindow().getDecorView(), actividad.getString(idTexto));
		if (vista == null) {
			fail("no view shows " + actividad.getString(idTexto));
		}
		vista.performClick();
		idle();
	}

	private static View buscar(View vista, String texto) {
		if (vista instanceof TextView && texto.contentEquals(((TextView) vista).getText()) && vista.isShown()) {
			return vista;
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				View encontrada = buscar(((ViewGroup) vista).getChildAt(i), texto);
				if (encontrada != null) {
					return encontrada;
				}
			}
		}
		return null;
	}

	protected static String texto(Activity actividad, int id) {
		return ((TextView) actividad.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until background work has brought the condition about. */
	protected static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < fin) {
			idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		fail("timed out waiting");
	}
}
