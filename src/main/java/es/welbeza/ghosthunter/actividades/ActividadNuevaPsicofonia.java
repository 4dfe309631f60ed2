/*
 * Form for scheduling a new recording: the user picks a date and a time on separate screens and
 * types a duration. Accepting checks that all three fields are filled and that the date and time
 * lie in the future. It then saves the record in the database, schedules an alarm for it and
 * closes with RESULT_OK; a past moment instead opens a help screen.
 */
package es.welbeza.ghosthunter.actividades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.bd.ConsultasBD;
import es.welbeza.ghosthunter.objetos.Psicofonia;
import es.welbeza.ghosthunter.utiles.GestorAlarmas;

import java.util.Calendar;

public class ActividadNuevaPsicofonia extends Activity {

    private ViewHolder vh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actividad_nueva_psycofonias);
        // ViewHolder looks up its views in its field initializers, so it must be created after
        // setContentView.
        vh = new ViewHolder();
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

    /**
     * Request code 0 marks a date result and 1 a time result in onActivityResult; the current text
     * is passed along as the starting value.
     */
    public void buscarFecha(View vista) {
        Intent intencion = new Intent(this, ActividadFecha.class);
        intencion.putExtra("fecha", vh.TVfecha.getText().toString());
        startActivityForResult(intencion, 0);
    }

    public void buscarHora(View vista) {
        Intent intencion = new Intent(this, ActividadHora.class);
        intencion.putExtra("hora", vh.TVhora.getText().toString());
        startActivityForResult(intencion, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes leave both fields unchanged.
        if ((requestCode == 0) && (resultCode == RESULT_OK)) {
            vh.TVfecha.setText(data.getStringExtra("fecha"));
        }

        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            vh.TVhora.setText(data.getStringExtra("hora"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void aceptar(View vista) {

        // If any field is empty the tap does nothing and shows no message.
        if (!vh.TVfecha.getText().toString().equals("") && !vh.TVhora.getText().toString().equals("")
                && !vh.ETduracion.getText().toString().equals("")) {
            if (fechaValida()) {
                Psicofonia psicofonia = new Psicofonia();
                ConsultasBD bd = new ConsultasBD(this);

                psicofonia.setFecha(vh.TVfecha.getText().toString());
                psicofonia.setHora(vh.TVhora.getText().toString());
                // A duration too large for an int is ignored, like an empty field.
                try {
                    psicofonia.setDuracion(Integer.parseInt(vh.ETduracion.getText().toString()));
                } catch (NumberFormatException e) {
                    return;
                }

                // The database id is stored in the object before the alarm is created, so the
                // alarm is built from a record that already has its id.
                psicofonia.setId(bd.aniadirPsicofonia(psicofonia));
                new GestorAlarmas(this).crearAlarma(psicofonia);

                Toast.makeText(getApplicationContext(), getString(R.string.nuevaPsicofoniaCreada), Toast.LENGTH_SHORT).show();

                // RESULT_OK tells the calling screen that a recording was added.
                setResult(RESULT_OK);
                finish();
            } else {
                Intent ayuda = new Intent(this, ActividadAyuda.class);
                ayuda.putExtra("texto", getString(R.string.nuevaPsicofoniaFechaMenor));
                startActivity(ayuda);
            }
        }
    }

    // Date is "dd-MM-yyyy" and time "hh:mm"; valid only if later than now
    private boolean fechaValida() {
        boolean valido = false;

        String[] datosFecha = vh.TVfecha.getText().toString().split("-");
        String[] datosHora = vh.TVhora.getText().toString().split(":");
        long fechaActual = System.currentTimeMillis();
        // getInstance starts from now, so the seconds and milliseconds stay those of this moment
        // and only the fields set below change. A month field of "03" sets the Calendar month to
        // 2, since Calendar months start at 0. Text not in the expected form makes parseInt or the
        // array index throw.
        Calendar calendario = Calendar.getInstance();

        calendario.set(Calendar.DAY_OF_MONTH, Integer.parseInt(datosFecha[0]));
        calendario.set(Calendar.YEAR, Integer.parseInt(datosFecha[2]));
        calendario.set(Calendar.MONTH, Integer.parseInt(datosFecha[1])-1);

        calendario.set(Calendar.HOUR_OF_DAY, Integer.parseInt(datosHora[0]));
        calendario.set(Calendar.MINUTE, Integer.parseInt(datosHora[1]));

        if (fechaActual < calendario.getTimeInMillis()) {
            valido = true;
        }

        return valido;
    }

    private class ViewHolder {
        public TextView TVfecha = (TextView) findViewById(R.id.psicofoniasNuevasTVfecha);
        public TextView TVhora = (TextView) findViewById(R.id.psicofoniasNuevasTVhora);
        public EditText ETduracion = (EditText) findViewById(R.id.psicofoniasNuevasETduracion);
    }
}
