/*
 * Robolectric tests for the camera features: the torch screen, the night-vision camera's photo and
 * flash controls, and the gallery the camera opens. Photos are kept in a GhostHunter folder in the
 * emulated external storage, so the tests create, block and inspect that folder directly.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import es.welbeza.ghosthunter.actividades.ActividadAyuda;
import es.welbeza.ghosthunter.actividades.ActividadCamara;
import es.welbeza.ghosthunter.actividades.ActividadGaleria;
import es.welbeza.ghosthunter.actividades.ActividadLinterna;
import es.welbeza.ghosthunter.actividades.ActividadOpciones;
import es.welbeza.ghosthunter.actividades.ExplorarImagen;

@RunWith(RobolectricTestRunner.class)
public class CamaraTest extends Ayudante {
	private final File carpeta = new File(Environment.getExternalStorageDirectory(), "GhostHunter");

	private static int color(View vista) {
		// The cast fails unless the background is a ColorDrawable, so this helper only fits views
		// given a plain colour.
		return ((ColorDrawable) vista.getBackground()).getColor();
	}

	@Test
	public void linternaEnciendeApagaYCambiaElBrillo() {
		ActivityController<ActividadLinterna> control = Robolectric.buildActivity(ActividadLinterna.class).setup();
		ActividadLinterna linterna = control.get();
		pulsar(linterna, R.string.encender);
		// The flash mode is read through the activity's static cam field, which holds the camera
		// while the torch is on.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, ActividadLinterna.cam.getParameters().getFlashMode());
		// The button in use takes the entorno1 colour and the other takes entorno2, and apagar
		// swaps them.
		assertEquals(linterna.getColor(R.color.entorno1), color(linterna.findViewById(R.id.linternaBTNon)));
		assertEquals(linterna.getColor(R.color.entorno2), color(linterna.findViewById(R.id.linternaBTNoff)));
		pulsar(linterna, R.string.apagar);
		assertNull(ActividadLinterna.cam);
		assertEquals(linterna.getColor(R.color.entorno1), color(linterna.findViewById(R.id.linternaBTNoff)));

		SeekBar brillo = (SeekBar) linterna.findViewById(R.id.linternaSBbrilloPantalla);
		shadowOf(brillo).getOnSeekBarChangeListener().onProgressChanged(brillo, 42, true);
		// Progress 42 on the bar becomes a window brightness of 0.42.
		assertEquals(0.42f, linterna.getWindow().getAttributes().screenBrightness, 0.001f);

		// Leaving the screen with the torch on frees the camera.
		pulsar(linterna, R.string.encender);
		// The camera is kept before destroy, because destroy clears the static field the test
		// would otherwise read.
		Camera camara = ActividadLinterna.cam;
		control.destroy();
		assertTrue(shadowOf(camara).isReleased());
		assertNull(ActividadLinterna.cam);
	}

	@Test
	public void visionNocturnaGuardaLaFotoYCambiaElFlash() throws Exception {
		ActividadCamara camara = abrir(ActividadCamara.class, null);
		// Opening the camera starts the night-vision help screen at once, and this check also
		// removes that screen from the queue.
		assertEquals(camara.getString(R.string.ayudaVisionNocturna), texto(siguiente(camara, ActividadAyuda.class), R.id.ayudaTVtexto));
		pulsar(camara, R.string.galeria);
		assertEquals(camara.getString(R.string.camara_galeriaVacia), ShadowToast.getTextOfLatestToast());

		// The private camera is read by reflection so the test can drive its preview callback.
		Camera camera = ReflectionHelpers.getField(camara, "mCamera");
		// Before the first frame there is nothing to save.
		pulsar(camara, R.string.foto);
		assertEquals(View.VISIBLE, camara.findViewById(R.id.camaraBTNfoto).getVisibility());
		Camera.Size tamano = camera.getParameters().getPreviewSize();
		// The frame holds one and a half bytes per pixel, as a 4:2:0 preview frame does, so a 640
		// × 480 preview needs 460800 bytes.
		shadowOf(camera).invokePreviewCallback(new byte[tamano.width * tamano.height * 3 / 2]);
		// A photo that can't be written, here with a file where the folder goes, is not reported as saved.
		assertTrue(carpeta.createNewFile());
		pulsar(camara, R.string.foto);
		// The save runs in the background and the button returns when it ends, so the test waits
		// for the button before reading the toast.
		esperar(() -> camara.findViewById(R.id.camaraBTNfoto).getVisibility() == View.VISIBLE);
		assertEquals(camara.getString(R.string.camara_fotoNoGuardada), ShadowToast.getTextOfLatestToast());
		assertTrue(carpeta.delete());
		pulsar(camara, R.string.foto);
		esperar(() -> camara.findViewById(R.id.camaraBTNfoto).getVisibility() == View.VISIBLE);
		assertEquals(camara.getString(R.string.camara_fotoGuardada), ShadowToast.getTextOfLatestToast());
		// Only the second, successful save left a file.
		assertEquals(1, carpeta.listFiles().length);
		assertTrue(carpeta.listFiles()[0].getName().endsWith(".jpg"));

		// Each tap toggles the flash between torch and off and swaps the button's drawable.
		camara.findViewById(R.id.camaraBTNflash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.flash_on, shadowOf(camara.findViewById(R.id.camaraBTNflash).getBackground()).getCreatedFromResId());
		camara.findViewById(R.id.camaraBTNflash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		pulsar(camara, R.string.galeria);
		Intent galeria = shadowOf(camara).getNextStartedActivity();
		assertEquals(ActividadGaleria.class.getName(), galeria.getComponent().getClassName());
		assertEquals(1, galeria.getStringArrayListExtra("urls").size());
	}

	@Test
	public void galeriaPasaAbreCompartirYBorra() throws Exception {
		carpeta.mkdirs();
		for (String nombre : new String[] { "1.jpg", "2.jpg" }) {
			FileOutputStream salida = new FileOutputStream(new File(carpeta, nombre));
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
			salida.close();
		}
		ActividadCamara camara = abrir(ActividadCamara.class, null);
		// Removes the help screen started at launch, so that siguiente then finds the gallery.
		shadowOf(camara).getNextStartedActivity();
		pulsar(camara, R.string.galeria);
		ActividadGaleria galeria = siguiente(camara, ActividadGaleria.class);
		ViewPager pager = (ViewPager) galeria.findViewById(R.id.verimagenVP);
		// Moving to the second page and idling lets the pager create that page's view.
		pager.setCurrentItem(1);
		idle();
		String ruta = galeria.getIntent().getStringArrayListExtra("urls").get(1);

		// Pages are added in order: the first, then the one to its right.
		View pagina = pager.getChildAt(1);
		pagina.findViewById(R.id.imagenCargaIV).performClick();
		ExplorarImagen explorar = siguiente(galeria, ExplorarImagen.class);
		assertEquals(ruta, explorar.getIntent().getStringExtra("ruta"));
		assertNotNull(((ImageView) explorar.findViewById(R.id.explorarImagenIV)).getDrawable());

		pulsar(galeria, R.string.compartir);
		// Sharing goes through a chooser, so the actual share intent is stored in the chooser's
		// EXTRA_INTENT.
		Intent compartir = shadowOf(galeria).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("file://" + ruta, compartir.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		pulsar(galeria, R.string.eliminar);
		ActividadOpciones opciones = siguiente(galeria, ActividadOpciones.class);
		// aceptar only sets the result. devolver then delivers it, and the gallery deletes the
		// photo on screen and closes.
		pulsar(opciones, R.string.aceptar);
		devolver(galeria, opciones);
		assertFalse(new File(ruta).exists());
		assertTrue(galeria.isFinishing());
	}
}
