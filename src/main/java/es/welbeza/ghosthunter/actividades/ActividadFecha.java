/*
 * Date picker screen that opens on a date given as "dd-MM-yyyy" text and returns the chosen date
 * in the same shape, so a caller can pass its own result back in. It also reports its start and
 * stop to Google Analytics through EasyTracker.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;

public class ActividadFecha extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.actividad_fecha);
		DatePicker dp = (DatePicker) findViewById(R.id.fechaDP);
		// Expects "dd-MM-yyyy". When the extra is absent or empty, the picker keeps today's date.
		if(getIntent().getStringExtra("fecha")!=null){
			if(!getIntent().getStringExtra("fecha").equals("")){
				// "05-03-2027" splits into day, month and year and gives updateDate(2027, 2, 5).
				// Text in another shape makes parseInt or the index throw.
				String [] datos = getIntent().getStringExtra("fecha").split("-");
				// DatePicker months are 0-based.
				dp.updateDate(Integer.parseInt(datos[2]), Integer.parseInt(datos[1])-1, Integer.parseInt(datos[0]));
			}
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The start and stop calls are paired, so the tracker sees both the start and the end of
		// each visit.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void aceptar(View view){
		DatePicker dp = (DatePicker) findViewById(R.id.fechaDP);
		Intent i = new Intent();
		// "dd-MM-yyyy": 5 March 2027 is returned as "05-03-2027".
		i.putExtra("fecha", String.format("%02d-%02d-%d", dp.getDayOfMonth(), dp.getMonth()+1, dp.getYear()));
		setResult(RESULT_OK, i);
		finish();
	}

}
