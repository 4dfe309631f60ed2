/*
 * Robolectric tests of scheduled recordings: creating one through the form, the alarm that records
 * it and moves it from the upcoming list (tab1) to the archived one (tab2), re-arming after a
 * reboot, deleting, and playing, sharing and deleting an archived recording. programada and
 * archivada write rows straight through ConsultasBD and arm them with GestorAlarmas, so a test can
 * start from a stored state without driving the form, while the alarmas shadow lets tests inspect,
 * cancel and fire what was armed. Several private fields of ActividadAudioPsicofonia are read by
 * name through ReflectionHelpers, so renaming them breaks these tests.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import es.welbeza.ghosthunter.actividades.ActividadAudioPsicofonia;
import es.welbeza.ghosthunter.actividades.ActividadAyuda;
import es.welbeza.ghosthunter.actividades.ActividadFecha;
import es.welbeza.ghosthunter.actividades.ActividadHora;
import es.welbeza.ghosthunter.actividades.ActividadNuevaPsicofonia;
import es.welbeza.ghosthunter.actividades.ActividadOpciones;
import es.welbeza.ghosthunter.actividades.ActividadPsicofonias;
import es.welbeza.ghosthunter.bd.ConsultasBD;
import es.welbeza.ghosthunter.objetos.Psicofonia;
import es.welbeza.ghosthunter.utiles.GestorAlarmas;

@RunWith(RobolectricTestRunner.class)
public class PsicofoniasTest extends Ayudante {
	/**
	 * JUnit builds a new instance for each test and Robolectric a new application, so both fields
	 * start with no alarms in every test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** A row stored and armed as ActividadNuevaPsicofonia does, minutes away from now. */
	private Psicofonia programada(int minutos, String ruta) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutos);
		Psicofonia p = new Psicofonia();
		// Calendar.MONTH counts from 0, hence the +1; no field is zero-padded, so single-digit
		// days and months stay one digit.
		p.setFecha(c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR));
		// Hour and minute are not padded either: 09:05 is stored as "9:5".
		p.setHora(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		ConsultasBD bd = new ConsultasBD(app);
		// The id must be set before crearAlarma, since the armed intent carries it as the "id"
		// extra that alReiniciarSoloSeReprogramanLasFuturas reads back.
		p.setId(bd.aniadirPsicofonia(p));
		new GestorAlarmas(app).crearAlarma(p);
		// The path goes in with a second write after arming; an empty path is the not-yet-recorded
		// state whose change laAlarmaGrabaYLaGrabacionPasaAArchivadas waits for.
		p.setRuta(ruta);
		bd.modificarPsicofonia(p);
		return p;
	}

	/** An archived recording with a playable 5 s audio file. */
	private Psicofonia archivada() throws Exception {
		// A real temporary file, so the deletion test can check that it disappears.
		File audio = File.createTempFile("psicofonia", ".3gp");
		// ShadowMediaPlayer rejects a data source with neither media info nor an exception
		// registered; MediaInfo(5000, 0) gives a 5000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// An hour in the past with a path set, like a recording already made.
		return programada(-60, audio.getAbsolutePath());
	}

	private static ListView lista(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Drives both pickers as a user would: each is opened from its text view on the form, set,
	 * accepted, and its result handed back with devolver before the next one is opened.
	 */
	private static void elegir(ActividadNuevaPsicofonia nueva, Calendar c) {
		nueva.findViewById(R.id.psicofoniasNuevasTVfecha).performClick();
		ActividadFecha fecha = siguiente(nueva, ActividadFecha.class);
		((DatePicker) fecha.findViewById(R.id.fechaDP)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		pulsar(fecha, R.string.aceptar);
		devolver(nueva, fecha);
		nueva.findViewById(R.id.psicofoniasNuevasTVhora).performClick();
		ActividadHora hora = siguiente(nueva, ActividadHora.class);
		((TimePicker) hora.findViewById(R.id.horaTP)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) hora.findViewById(R.id.horaTP)).setMinute(c.get(Calendar.MINUTE));
		pulsar(hora, R.string.aceptar);
		devolver(nueva, hora);
	}

	@Test
	public void programarGuardaLaFilaYSuAlarma() {
		ActividadPsicofonias psicofonias = abrir(ActividadPsicofonias.class, null);
		pulsar(psicofonias, R.string.informacion);
		assertEquals(app.getString(R.string.ayudaNuevaPsicofonia), texto(siguiente(psicofonias, ActividadAyuda.class), R.id.ayudaTVtexto));
		pulsar(psicofonias, R.string.nueva);
		ActividadNuevaPsicofonia nueva = siguiente(psicofonias, ActividadNuevaPsicofonia.class);

		// A time already past this morning, checked in the afternoon, is refused.
		TimeZone zona = TimeZone.getDefault();
		try {
			// Picks the UTC offset that makes the local hour 15: with the UTC hour at 3 it is +12,
			// at 20 it is -5, and at 0 it would be 15, which is above 14 and so becomes 15 - 24 =
			// -9, the same local hour on the previous day.
			int desfase = 15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			// Concatenating a negative int already prints its minus sign, so only non-negative
			// offsets need the explicit "+".
			TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (desfase > 14 ? desfase - 24 : desfase >= 0 ? "+" + desfase : desfase)));
			Calendar manana = Calendar.getInstance();
			// Twelve hours before a 15:xx clock falls at 03:xx on the same local day, so this
			// checks a past time on today's date, not a past date.
			manana.add(Calendar.HOUR_OF_DAY, -12);
			manana.add(Calendar.MINUTE, 1);
			elegir(nueva, manana);
			((EditText) nueva.findViewById(R.id.psicofoniasNuevasETduracion)).setText("2");
			pulsar(nueva, R.string.aceptar);
			assertEquals(app.getString(R.string.nuevaPsicofoniaFechaMenor), texto(siguiente(nueva, ActividadAyuda.class), R.id.ayudaTVtexto));
		} finally {
			// TimeZone.setDefault is JVM-wide, so the zone is restored even when an assertion
			// fails, before the later steps build their Calendars.
			TimeZone.setDefault(zona);
		}

		// Tomorrow at the present time is valid, so from here on only the duration decides.
		Calendar manana = Calendar.getInstance();
		manana.add(Calendar.DAY_OF_MONTH, 1);
		elegir(nueva, manana);
		((EditText) nueva.findViewById(R.id.psicofoniasNuevasETduracion)).setText("");
		pulsar(nueva, R.string.aceptar);
		assertFalse(nueva.isFinishing());
		((EditText) nueva.findViewById(R.id.psicofoniasNuevasETduracion)).setText("2");
		pulsar(nueva, R.string.aceptar);
		assertEquals(Activity.RESULT_OK, shadowOf(nueva).getResultCode());
		assertEquals(app.getString(R.string.nuevaPsicofoniaCreada), ShadowToast.getTextOfLatestToast());

		// Both sides are cut to whole minutes, since the pickers carry no seconds: a Calendar at
		// 10:30:45 and an alarm at 10:30:00 give the same quotient.
		assertEquals(manana.getTimeInMillis() / 60000, alarmas.getNextScheduledAlarm().triggerAtTime / 60000);
		// Creating an alarm must also enable the boot receiver that re-arms alarms.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, GestorAlarmas.ReactivarAlarmas.class)));

		devolver(psicofonias, nueva);
		// getView with no parent builds the first row of the upcoming tab as the adapter would
		// draw it.
		View fila = lista(psicofonias, R.id.tab1).getAdapter().getView(0, null, null);
		// The row pads day and month to two digits but not hour and minute, so a 09:05 alarm shows
		// as "9:5".
		String fecha = String.format("%02d-%02d-%d", manana.get(Calendar.DAY_OF_MONTH), manana.get(Calendar.MONTH) + 1, manana.get(Calendar.YEAR));
		assertEquals(fecha + " " + manana.get(Calendar.HOUR_OF_DAY) + ":" + manana.get(Calendar.MINUTE),
				((TextView) fila.findViewById(R.id.itemListaPsicofoniasTVfecha)).getText().toString());
		assertEquals("2", ((TextView) fila.findViewById(R.id.itemListaPsicofoniasTVduracion)).getText().toString());
	}

	@Test
	public void laAlarmaGrabaYLaGrabacionPasaAArchivadas() {
		// Two minutes in the past, so its alarm is already due and the row still has an empty
		// path.
		Psicofonia p = programada(-2, "");
		// Firing delivers the alarm's PendingIntent as the system would at its trigger time.
		alarmas.fireAlarm(alarmas.peekNextScheduledAlarm());
		esperar(() -> !new ConsultasBD(app).obtenerPsicofonia(p.getId()).getRuta().equals(""));
		// The file name carries the row id, so recordings of different rows get different files.
		assertTrue(new ConsultasBD(app).obtenerPsicofonia(p.getId()).getRuta().endsWith("ghosthunter" + p.getId() + ".3gp"));

		ActividadPsicofonias psicofonias = abrir(ActividadPsicofonias.class, null);
		// Once recorded, the row leaves tab1 and appears in tab2.
		assertEquals(0, lista(psicofonias, R.id.tab1).getCount());
		assertEquals(1, lista(psicofonias, R.id.tab2).getCount());
	}

	@Test
	public void alReiniciarSoloSeReprogramanLasFuturas() {
		Psicofonia futura = programada(60, "");
		// One row an hour ahead and one an hour behind; only the first should come back after the
		// reboot.
		programada(-60, "");
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Cancelling every armed alarm means that only what the receiver arms afterwards gets
		// counted.
		for (ShadowAlarmManager.ScheduledAlarm alarma : alarmas.getScheduledAlarms()) {
			am.cancel(alarma.operation);
		}
		// onReceive is called directly with a boot intent instead of sending a broadcast.
		new GestorAlarmas.ReactivarAlarmas().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(1, alarmas.getScheduledAlarms().size());
		// The "id" extra identifies the re-armed row; -1 is the default when the extra is missing,
		// which fails the match.
		assertEquals(futura.getId(), shadowOf(alarmas.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("id", -1));
	}

	@Test
	public void borrarUnaProximaTrasConfirmar() {
		Psicofonia p = programada(60, "");
		ActividadPsicofonias psicofonias = abrir(ActividadPsicofonias.class, null);
		// A click on the first upcoming row must ask for confirmation with the delete prompt.
		lista(psicofonias, R.id.tab1).performItemClick(null, 0, 0);
		ActividadOpciones opciones = siguiente(psicofonias, ActividadOpciones.class);
		assertEquals(app.getString(R.string.opcionBorrar), texto(opciones, R.id.opcionesTVtexto));
		// Cancel leaves the row in the database.
		pulsar(opciones, R.string.cancelar);
		devolver(psicofonias, opciones);
		assertNotNull(new ConsultasBD(app).obtenerPsicofonia(p.getId()));

		lista(psicofonias, R.id.tab1).performItemClick(null, 0, 0);
		opciones = siguiente(psicofonias, ActividadOpciones.class);
		pulsar(opciones, R.string.aceptar);
		devolver(psicofonias, opciones);
		// Accepting removes the row, cancels its alarm and empties the upcoming list.
		assertNull(new ConsultasBD(app).obtenerPsicofonia(p.getId()));
		assertEquals(0, alarmas.getScheduledAlarms().size());
		assertEquals(0, lista(psicofonias, R.id.tab1).getCount());
	}

	/** The device's capture sizes, which Robolectric's Visualizer lacks. */
	@Implements(Visualizer.class)
	public static class VisualizerConRango extends ShadowVisualizer {
		@Implementation
		protected static int[] getCaptureSizeRange() {
			return new int[] { 128, 1024 };
		}
	}

	@Test
	@Config(shadows = VisualizerConRango.class)
	public void reproducirUnaArchivadaYBorrarla() throws Exception {
		Psicofonia p = archivada();
		File audio = new File(p.getRuta());
		ActividadPsicofonias psicofonias = abrir(ActividadPsicofonias.class, null);
		lista(psicofonias, R.id.tab2).performItemClick(null, 0, 0);
		ActividadAudioPsicofonia reproductor = siguiente(psicofonias, ActividadAudioPsicofonia.class);
		// The activity's private player, fetched by field name so that its real state can be
		// checked.
		MediaPlayer player = ReflectionHelpers.getField(reproductor, "mediaPlayer");

		pulsar(reproductor, R.string.play);
		assertTrue(player.isPlaying());
		assertEquals(View.VISIBLE, reproductor.findViewById(R.id.audioPsicofoniaBTNpause).getVisibility());
		SeekBar barra = (SeekBar) reproductor.findViewById(R.id.audioPsicofoniaSBprogreso);
		// Calls the bar's listener as a user drag to 2000 ms of the 5000 ms audio; with fromUser
		// true the player is expected to seek there.
		shadowOf(barra).getOnSeekBarChangeListener().onProgressChanged(barra, 2000, true);
		idle();
		assertEquals(2000, player.getCurrentPosition());
		Visualizer visualizer = ReflectionHelpers.getField(reproductor, "visualizer");
		// A fake source writes 100 at index 1 of the waveform; triggerDataCapture hands that
		// buffer to the activity's capture listener, which must pass it on to the wave view's
		// mBytes.
		shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			public int getWaveForm(byte[] onda) {
				onda[1] = 100;
				return 0;
			}
		});
		shadowOf(visualizer).triggerDataCapture();
		byte[] onda = ReflectionHelpers.getField(reproductor.findViewById(R.id.audioPsicofoniaVVondas), "mBytes");
		assertEquals(100, onda[1]);
		pulsar(reproductor, R.string.pause);
		assertFalse(player.isPlaying());
		// Kept before stop so that the test can later wait on this same updater task.
		AsyncTask<?, ?, ?> actualizador = ReflectionHelpers.getField(reproductor, "actualizador");
		pulsar(reproductor, R.string.stop);
		// Stop rewinds the progress bar to 0.
		assertEquals(0, barra.getProgress());
		// Played again at once: the stopped updater, ending later, leaves the new playback alone.
		pulsar(reproductor, R.string.play);
		// Waits for the earlier updater to end; playback must still be running afterwards.
		esperar(() -> actualizador.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(player.isPlaying());
		pulsar(reproductor, R.string.stop);

		pulsar(reproductor, R.string.compartir);
		// Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
		Intent compartir = shadowOf(reproductor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(audio.getAbsolutePath(), compartir.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		pulsar(reproductor, R.string.eliminar);
		ActividadOpciones opciones = siguiente(reproductor, ActividadOpciones.class);
		pulsar(opciones, R.string.aceptar);
		devolver(reproductor, opciones);
		// Deleting after confirmation removes both the audio file and the database row.
		assertFalse(audio.exists());
		assertNull(new ConsultasBD(app).obtenerPsicofonia(p.getId()));
		devolver(psicofonias, reproductor);
		// Back in the list, the archived tab is empty.
		assertEquals(0, lista(psicofonias, R.id.tab2).getCount());
	}

	@Test
	@Config(shadows = VisualizerConRango.class)
	public void alSalirSeLiberaElReproductorYSinAudioNoFalla() throws Exception {
		// The player activity finds its recording by the "id" extra.
		Intent intencion = new Intent().putExtra("id", archivada().getId());
		// setup takes the activity through create, start and resume, so the player is built.
		ActivityController<ActividadAudioPsicofonia> control = Robolectric.buildActivity(ActividadAudioPsicofonia.class, intencion).setup();
		MediaPlayer player = ReflectionHelpers.getField(control.get(), "mediaPlayer");
		control.destroy();
		// ShadowMediaPlayer reaches END only after release, so destroy must release the player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A recording whose file is gone leaves play inert.
		intencion = new Intent().putExtra("id", programada(-60, "/sin/audio.3gp").getId());
		ActividadAudioPsicofonia sinAudio = abrir(ActividadAudioPsicofonia.class, intencion);
		pulsar(sinAudio, R.string.play);
		// Play stays visible instead of giving way to pause.
		assertEquals(View.VISIBLE, sinAudio.findViewById(R.id.audioPsicofoniaBTNplay).getVisibility());
	}
}
