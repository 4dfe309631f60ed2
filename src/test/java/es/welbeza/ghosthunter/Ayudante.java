/*
 * Base class for the Robolectric tests. Before each test it starts a fresh ServidorFalso and
 * points two system properties at it; after each test it stops that server and any fixed-answer
 * server made by contestar. Its static helpers drive screens the way a user would: open an
 * activity, follow the one it started, tap a labelled view, hand back a result, and pump the main
 * looper until background work shows up.
 */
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

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidorfalso.ServidorFalso;

/** Shared set-up: the stand-in server on a free port, and taps through the app's screens. */
public abstract class Ayudante {
	protected ServidorFalso servidor;
	private HttpServer contestador;

	@Before
	public void arrancarServidor() throws Exception {
		// Port 0 lets the system pick any free port, so repeated runs do not collide.
		servidor = new ServidorFalso(0);
		System.setProperty("ghosthunter.servidor", servidor.base());
		System.setProperty("ghosthunter.anuncios", servidor.base() + "/anuncios/");
	}

	@After
	public void pararServidor() {
		servidor.parar();
		if (contestador != null) {
			contestador.stop(0);
		}
	}

	/** Points the app at a server that answers every request with the given text; returns the paths asked for. */
	protected List<String> contestar(String texto) throws Exception {
		// The list is synchronized because the server's handler threads add to it while the test
		// thread reads it.
		List<String> rutas = Collections.synchronizedList(new ArrayList<String>());
		contestador = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		contestador.createContext("/", peticion -> {
			rutas.add(peticion.getRequestURI().getPath());
			peticion.getRequestBody().readAllBytes();
			peticion.sendResponseHeaders(200, texto.length());
			peticion.getResponseBody().write(texto.getBytes());
			peticion.close();
		});
		contestador.start();
		// The real port is read back from the bound address, because port 0 was requested.
		String base = "http://127.0.0.1:" + contestador.getAddress().getPort();
		System.setProperty("ghosthunter.servidor", base);
		System.setProperty("ghosthunter.anuncios", base + "/");
		return rutas;
	}

	protected static <T extends Activity> T abrir(Class<T> clase, Intent intencion) {
		// setup() takes the activity through create, start and resume, so its views exist before
		// the test touches them.
		return Robolectric.buildActivity(clase, intencion).setup().get();
	}

	/** Opens the screen that the activity started last, checking that it is of the given class. */
	protected static <T extends Activity> T siguiente(Activity actividad, Class<T> clase) {
		// Taking the intent also removes it from the queue, so the next call sees the activity
		// that was started after it.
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
		// Buttons are TextViews too, so a button is matched by its label. Only views that are
		// shown count, and the first match in depth-first child order wins.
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
		// Background work gets up to 15 seconds, and the condition is checked after each looper
		// pass, about every 20 ms.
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
