/*
 * Schedules and cancels one-shot wake-up alarms that start a timed audio recording for a stored
 * psicofonia, and restores them after a reboot. crearAlarma turns the psicofonia's hora and fecha
 * into a wall-clock time and registers a broadcast to InicioPsicofonia keyed by the psicofonia id.
 * cancelarAlarma rebuilds the same key to remove that alarm. InicioPsicofonia records from the
 * microphone for the stored duration, then writes the file path back to the database.
 * ReactivarAlarmas, enabled by crearAlarma, runs at boot and schedules again every psicofonia
 * whose time is still ahead.
 */
package es.welbeza.ghosthunter.utiles;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import es.welbeza.ghosthunter.bd.ConsultasBD;
import es.welbeza.ghosthunter.objetos.Psicofonia;

import java.util.ArrayList;
import java.util.Calendar;

public class GestorAlarmas {
	private AlarmManager alarmMgr;
	private Context contexto;
	
	public GestorAlarmas(Context _contexto){
		contexto = _contexto;
		alarmMgr = (AlarmManager) contexto.getSystemService(Context.ALARM_SERVICE);
	}
	
	public void crearAlarma(Psicofonia psicofonia) {
		// Obtenemos los campos del string con formato hh:mm
		int hora = Integer.parseInt(psicofonia.getHora().split(":")[0]);
		// Expects hh:mm; for example "21:30" gives hora 21 and minutos 30, and a value with no
		// colon throws.
		int minutos = Integer.parseInt(psicofonia.getHora().split(":")[1]);
		
		// Obtenemos los campos del string con formato DD-MM-YYYY
		int dia = Integer.parseInt(psicofonia.getFecha().split("-")[0]);
		int mes = Integer.parseInt(psicofonia.getFecha().split("-")[1]);
		int anio = Integer.parseInt(psicofonia.getFecha().split("-")[2]);

		// Iniciamos el calendario
		Calendar calendar = Calendar.getInstance();
		// Because the calendar starts from now, seconds and milliseconds keep their current
		// values, so the alarm fires up to a minute after hh:mm:00.
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hora);
		calendar.set(Calendar.MINUTE, minutos);
		
		calendar.set(Calendar.DAY_OF_MONTH, dia);
		// Tenemos que restar uno ya que por defecto el primer mes es el 0
		calendar.set(Calendar.MONTH, mes-1);
		calendar.set(Calendar.YEAR, anio);
		// Creamos el intent y le pasamos el indice
		Intent intent = new Intent(contexto, InicioPsicofonia.class);
		intent.putExtra("id", psicofonia.getId());
		intent.putExtra("tiempo", psicofonia.getDuracion());
		// The psicofonia id is the request code, so each psicofonia gets its own PendingIntent,
		// and scheduling the same id again replaces its earlier alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(contexto, psicofonia.getId(), intent, 0);
		
		// Establecemos la alarma
		alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
		// Habilitamos ReactivarAlarmas para restablecer las alarmas cuando el
		// dispositivo se reinicie.
		ComponentName receiver = new ComponentName(contexto, ReactivarAlarmas.class);
		// The boot receiver is enabled here and never disabled in this class, so boot handling
		// stays on once any alarm has been created.
		PackageManager pm = contexto.getPackageManager();

		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * Cancela una alarma.
	 *
	 * @param id Indice de la psicofonia asociada a la alarma
	 */
	public void cancelarAlarma(int id) {
		// Se usan los mismos flags que al crear el PendingIntent.
		Intent intent = new Intent(contexto, InicioPsicofonia.class);
		// Extras take no part in intent matching, so this bare intent still finds the alarm
		// created with the same class and request code.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(contexto, id, intent, 0);
		alarmMgr.cancel(alarmIntent);
	}

	/**
	 * Clase que se encarga de iniciar la psicofonia.
	 */
	public static class InicioPsicofonia extends BroadcastReceiver {
		/**
		 * Kept in fields because the stopping thread reads them after onReceive has returned.
		 */
		private MediaRecorder mRecorder = null;
		private Psicofonia psicofonia;
		private ConsultasBD bd;
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(context, "Toast por defecto", Toast.LENGTH_SHORT).show();
			bd = new ConsultasBD(context);
			// -1 is the fallback when the intent carries no id; recording only starts when a
			// psicofonia is found.
			psicofonia = bd.obtenerPsicofonia(intent.getIntExtra("id", -1));
			if(psicofonia != null){
				// Obtenemos la ruta del archivo de la psicofonia
				String mFileName = getRuta(psicofonia.getId());
				mRecorder = new MediaRecorder();
				// Ajustes para la grabación del audio
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setOutputFile(mFileName);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

				try {				
					mRecorder.prepare();
					mRecorder.start();
					// Creamos el nuevo hilo para pararlo una vez haya transcurrido la duracion indicada por el usuario (exprsesada en minutos)
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Duration is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms before
								// the recording is stopped.
								Thread.sleep(psicofonia.getDuracion() * 60 * 1000);
								if (mRecorder != null) {	
									// Una vez hemos terminado de grabar hay que guardar en el BD la dirección del audio;
									// si stop falla, la grabación se libera y se guarda igualmente
									try {
										mRecorder.stop();
									} catch (RuntimeException e) {
										e.printStackTrace();
									}
									mRecorder.release();
									mRecorder = null;
									// Seteamos la ruta de la psicofonia
									psicofonia.setRuta(getRuta(psicofonia.getId()));
									bd.modificarPsicofonia(psicofonia);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
					// Si no ha podido empezar a grabar se libera el micrófono
					mRecorder.release();
					mRecorder = null;
				}
			}
		}
	}

	private static String getRuta(int id) {
		// Example: id 7 gives ghosthunter7.3gp inside the public Downloads directory; recording
		// and saving both call this, so they agree on the name.
		String mFileName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		mFileName += "/ghosthunter"+id+".3gp";
		return mFileName;
	}

	/**
	 * Se encarga de reactivar las alarmas en el caso de que el dispositivo se reinicie.
	 */
	public static class ReactivarAlarmas extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the boot-completed broadcast triggers rescheduling; any other action is
			// ignored.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				ConsultasBD bd = new ConsultasBD(context);

				ArrayList<Psicofonia> psicofonias = bd.obtenerPsicofonias();
				for(Psicofonia psicofonia : psicofonias){
					if(fechaProxima(psicofonia)){
						GestorAlarmas gA = new GestorAlarmas(context);
						gA.crearAlarma(psicofonia);
					}
				}
			}
		}

		/**
		 * Se encarga de verificar si una psicofonia tiene su fecha pasada o no
		 * @param psicofonia Objeto psicofonia
		 * @return true si la fecha es poteriror a la actual.
		 */
		private boolean fechaProxima(Psicofonia psicofonia){
			boolean valida = false;
			String[] datosFecha = psicofonia.getFecha().split("-");
			String[] datosHora = psicofonia.getHora().split(":");

			// Example: at 10:15, a psicofonia for 10:00 today returns false and is not
			// rescheduled, while one for 10:20 returns true.
			long fechaActual = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datosFecha[0]));
			calendar.set(Calendar.YEAR, Integer.parseInt(datosFecha[2]));
			calendar.set(Calendar.MONTH, Integer.parseInt(datosFecha[1])-1);

			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(datosHora[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(datosHora[1]));

			if(fechaActual < calendar.getTimeInMillis()){
				valida = true;
			}

			return valida;
		}
	}
}
