// Stand-in for the maps SDK's map, not a renderer: each marker becomes one line of text
// (title and snippet) on the fragment's view.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	private final LinearLayout vista;

	GoogleMap(LinearLayout vista) {
		this.vista = vista;
	}

	/**
	 * Returns nothing and ignores the position, unlike the SDK, whose addMarker returns the Marker
	 * it places there.
	 */
	public void addMarker(MarkerOptions marca) {
		TextView linea = new TextView(vista.getContext());
		linea.setText(marca.getTitle() + " - " + marca.getSnippet());
		vista.addView(linea);
	}
}
