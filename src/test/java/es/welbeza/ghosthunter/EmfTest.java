/*
 * Robolectric test of the magnetic-field meter opened from the main menu. It feeds fake
 * magnetometer readings and checks the axis labels, the total, the lit circles, the live graph and
 * the warning beep, including its on/off switch.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import es.welbeza.ghosthunter.actividades.ActividadEMF;
import es.welbeza.ghosthunter.actividades.ActividadPrincipal;

@RunWith(RobolectricTestRunner.class)
public class EmfTest extends Ayudante {

	/**
	 * Counts how many of the ten circle images are VISIBLE, which is the meter's level display.
	 */
	private static int circulosVisibles(ActividadEMF emf) {
		int visibles = 0;
		for (int id : new int[] { R.id.emfIVcirculo1, R.id.emfIVcirculo2, R.id.emfIVcirculo3, R.id.emfIVcirculo4, R.id.emfIVcirculo5,
				R.id.emfIVcirculo6, R.id.emfIVcirculo7, R.id.emfIVcirculo8, R.id.emfIVcirculo9, R.id.emfIVcirculo10 }) {
			visibles += emf.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return visibles;
	}

	@Test
	public void mideElCampoEnciendeCirculosPitaYDibuja() {
		// The magnetic sensor is added before any screen opens, so it already exists when the EMF
		// screen starts.
		SensorManager sensores = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor magnetico = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		ShadowSensorManager sombra = shadowOf(sensores);
		sombra.addSensor(magnetico);
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		pulsar(principal, R.string.principalCamposElectromagneticos);
		ActividadEMF emf = siguiente(principal, ActividadEMF.class);

		// 30, 40 and 0 µT give 50 µT: 500 mG, the baseline, so no circle lights.
		sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetico, new float[] { 30, -40, 0 }).build());
		// Each axis is shown in milligauss, at ten per microtesla, and as a positive figure even
		// for the -40 reading.
		assertEquals("X: 300 mG", texto(emf, R.id.emfTVx));
		assertEquals("Y: 400 mG", texto(emf, R.id.emfTVy));
		assertEquals("Z: 0 mG", texto(emf, R.id.emfTVz));
		// The total is the vector length, √(30² + 40²) = 50 µT, shown as 500.
		assertEquals("500", texto(emf, R.id.emfTVmedida));
		assertEquals(0, circulosVisibles(emf));
		// 80 µT: 300 mG over the baseline, one circle per 100 at the bar's middle, two per 100 at 150 of 200.
		sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetico, new float[] { 80, 0, 0 }).build());
		assertEquals(3, circulosVisibles(emf));
		SeekBar sensibilidad = (SeekBar) emf.findViewById(R.id.emfSBsensibilidad);
		// The listener is called directly with progress 150, as if the user had dragged the bar.
		shadowOf(sensibilidad).getOnSeekBarChangeListener().onProgressChanged(sensibilidad, 150, true);
		sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetico, new float[] { 80, 0, 0 }).build());
		assertEquals(6, circulosVisibles(emf));

		GraphView grafico = (GraphView) emf.findViewById(R.id.graph);
		double x = grafico.getSeries().get(0).getHighestValueX();
		// Advancing the clock by 200 ms lets the graph's timer add points further to the right.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(grafico.getSeries().get(0).getHighestValueX() > x);
		// The graph's highest point is the 800 mG reading.
		assertEquals(800, grafico.getSeries().get(0).getHighestValueY(), 0.01);

		ShadowSoundPool sonido = shadowOf((SoundPool) ReflectionHelpers.getField(emf, "m_SoundPool"));
		assertTrue(sonido.wasResourcePlayed(R.raw.beep));
		assertEquals(0.5f, sonido.getResourcePlaybacks(R.raw.beep).get(0).leftVolume, 0.001f);
		pulsar(emf, R.string.apagar);
		sonido.clearPlayed();
		// While the meter is off, two seconds pass without a beep, and after encender two more
		// seconds bring the beep back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(sonido.wasResourcePlayed(R.raw.beep));
		pulsar(emf, R.string.encender);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sonido.wasResourcePlayed(R.raw.beep));

		// One strong reading lowers the baseline once, by 100: back at 500 mG the excess stays 100.
		sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetico, new float[] { 200, 0, 0 }).build());
		for (int i = 0; i < 3; i++) {
			sombra.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetico, new float[] { 30, -40, 0 }).build());
		}
		// The sensitivity is still 150, so the remaining 100 over the baseline lights two circles.
		assertEquals(2, circulosVisibles(emf));
	}
}
