/*
 * Fills each row of a list with one stored Psicofonia, showing its date and time together in one
 * text view and its duration in another. A row comes from item_lista_psicofonias, or is the row
 * view the list passes back.
 */
package es.welbeza.ghosthunter.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.Psicofonia;

import java.util.ArrayList;

public class AdaptadorPsicofonias extends ArrayAdapter<Psicofonia> {

	private Context							contexto;
	private ArrayList<Psicofonia>			psicofonias;
	private LayoutInflater					inflater;
	private Contenedor						contenedor;

	/**
	 * _contexto must be an Activity, because the inflater is taken by casting it. The same list is
	 * handed to ArrayAdapter, so the adapter's count and getView read the same items.
	 */
	public AdaptadorPsicofonias(Context _contexto, ArrayList<Psicofonia> _psicofonias) {
		super(_contexto, R.layout.item_lista_psicofonias, _psicofonias);
		this.contexto = _contexto;
		this.psicofonias = _psicofonias;
		this.inflater = ((Activity) contexto).getLayoutInflater();
		this.contenedor = new Contenedor();
	}

	/**
	 * A row is inflated only when convertView is null. Its text views are looked up again on every
	 * call and written into the one shared Contenedor, so that holder only points at the views of
	 * the row built last.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vista = convertView;

		if (vista == null) {
			vista = inflater.inflate(R.layout.item_lista_psicofonias, null);
		}

		contenedor.TVfecha = (TextView) vista.findViewById(R.id.itemListaPsicofoniasTVfecha);
		contenedor.TVduracion = (TextView) vista.findViewById(R.id.itemListaPsicofoniasTVduracion);

		// Date comes first, then one space, then the time, read from the item at the same position
		// as the row.
		contenedor.TVfecha.setText(psicofonias.get(position).getFecha() + " " + psicofonias.get(position).getHora());
		// Duration is shown as a plain integer with no unit added.
		contenedor.TVduracion.setText(String.valueOf(psicofonias.get(position).getDuracion()));
		
		return vista;
	}

	private class Contenedor {
		TextView	TVtipo;
		TextView	TVfecha;
		TextView	TVduracion;
		TextView	TVminDB;
	}

}
