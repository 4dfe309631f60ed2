/*
 * Builds list rows for DatoYoutube entries, showing title, author, language and subtitles as text.
 * Each row also gets one icon per name in getContenido. Each name is looked up as a drawable
 * resource of the app's own package and inflated from imagen_contenido into the row's
 * LinearLayout.
 */
package es.welbeza.ghosthunter.adaptadores;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.DatoYoutube;

import java.util.ArrayList;

public class AdaptadorVideosYoutube extends ArrayAdapter<DatoYoutube> {

	private Context					contexto;
	private ArrayList<DatoYoutube>	datos;
	private LayoutInflater			inflater;
	private Contenedor				contenedor;

	/**
	 * _contexto must be an Activity, since the inflater is obtained by casting it; it is also kept
	 * to resolve drawables by name.
	 */
	public AdaptadorVideosYoutube(Context _contexto, ArrayList<DatoYoutube> _datos) {
		super(_contexto, R.layout.item_lista_youtube, _datos);
		this.contexto = _contexto;
		this.datos = _datos;
		this.inflater = ((Activity) contexto).getLayoutInflater();
		this.contenedor = new Contenedor();
	}

	/**
	 * Rows are reused when convertView is not null, so every field, including the icon strip, is
	 * rewritten for the current position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vista = convertView;

		if (vista == null) {
			vista = inflater.inflate(R.layout.item_lista_youtube, null);
		}

		contenedor.TVtitulo = (TextView) vista.findViewById(R.id.itemListaYoutubeTVtitulo);
		contenedor.TVautor = (TextView) vista.findViewById(R.id.itemListaYoutubeTVautor);
		contenedor.TVidioma = (TextView) vista.findViewById(R.id.itemListaYoutubeTVidioma);
		contenedor.TVsubtitulos = (TextView) vista.findViewById(R.id.itemListaYoutubeTVsubtitulos);
		contenedor.LYcontenido = (LinearLayout) vista.findViewById(R.id.itemListaYoutubeLYcontenido);

		contenedor.TVtitulo.setText(datos.get(position).getTitulo());
		contenedor.TVautor.setText(datos.get(position).getAutor());
		contenedor.TVidioma.setText(datos.get(position).getIdioma());
		contenedor.TVsubtitulos.setText(datos.get(position).getSubtitulos());
		
		// A reused row still holds the icons of the item it showed before. Clearing them first
		// keeps icons from piling up, so that an item with two names shows exactly two.
		contenedor.LYcontenido.removeAllViews();
		for (String contenido : datos.get(position).getContenido()) {
			// getIdentifier looks the name up at run time and returns 0 when no drawable has that
			// name.
			int resID = contexto.getResources().getIdentifier(contenido, "drawable", contexto.getPackageName());
			// Passing the layout as parent with attach false gives the ImageView LinearLayout
			// parameters without attaching it. addView below then attaches it exactly once.
			ImageView imagen = (ImageView) inflater.inflate(R.layout.imagen_contenido, contenedor.LYcontenido, false);
			imagen.setImageResource(resID);
			contenedor.LYcontenido.addView(imagen);
		}

		return vista;
	}

	private class Contenedor {
		TextView		TVtitulo;
		TextView		TVautor;
		TextView		TVidioma;
		TextView		TVsubtitulos;
		LinearLayout	LYcontenido;
	}

}
