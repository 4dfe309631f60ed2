/*
 * Lets the user pick a time of day, pre-filled from an "H:M" string in the "hora" extra. The
 * picked time is returned to the caller in the same format.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;

public class ActividadHora extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.actividad_hora);
		TimePicker tp =(TimePicker) findViewById(R.id.horaTP);
		// An absent or empty "hora" extra leaves the picker at its default; "21:30" sets hour 21
		// and minute 30.
		if(getIntent().getStringExtra("hora")!=null){
			if(!getIntent().getStringExtra("hora").equals("")){
				String [] datos = getIntent().getStringExtra("hora").split(":");
				tp.setCurrentHour(Integer.parseInt(datos[0]));
				tp.setCurrentMinute(Integer.parseInt(datos[1]));
			}
		}
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}	
	
	public void aceptar(View view){
		TimePicker tp =(TimePicker) findViewById(R.id.horaTP);
		Intent i = new Intent();
		// Numbers are not zero-padded, so 9:05 comes back as "9:5", which the parsing above reads
		// back correctly.
		i.putExtra("hora", tp.getCurrentHour()+":"+tp.getCurrentMinute());
		setResult(RESULT_OK, i);
		finish();
	}

}
