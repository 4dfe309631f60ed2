/*
 * Pager adapter that shows one page per entry of urls, decoding each entry as an image file.
 * Tapping a page opens ExplorarImagen with that entry. Pages are inflated per position, returned
 * as their own keys, added to the container on creation and removed on destroy.
 */
package es.welbeza.ghosthunter.utiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.actividades.ExplorarImagen;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	private ArrayList<String> urls;
	private Activity actividad;

	private boolean rotar;

	public ImagePagerAdapter(Activity _actividad, ArrayList<String> _urls, boolean _rotar) {
		actividad = _actividad;
		urls = _urls;
		rotar = _rotar;
	}

	@Override
	public int getCount() {
		return urls.size();
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {     
		LayoutInflater layoutInflater = (LayoutInflater)actividad.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imagen = layoutInflater.inflate(R.layout.imagen_carga, null);
		// Padding is in pixels, leaving a 5 px gap on each side of every page.
		imagen.setPadding(5, 0, 5, 0);
		final ImageView imageView = (ImageView) imagen.findViewById(R.id.imagenCargaIV);
		final ProgressBar progreso = (ProgressBar) imagen.findViewById(R.id.imagenCargaPB);
		// Cargamos la imagen del archivo si está disponible
		Bitmap bitmap = BitmapFactory.decodeFile(urls.get(position));
		imageView.setImageBitmap(bitmap);
		progreso.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(actividad, ExplorarImagen.class);
				i.putExtra("ruta", urls.get(position));
				actividad.startActivity(i);
			}
		});
		container.addView(imagen);
		return imagen;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) { 
		container.removeView((View) object);
	}
}
