// Stand-in for the maps SDK's SupportMapFragment: a fragment whose view lists the markers as text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap mapa;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contenedor, Bundle estado) {
		LinearLayout vista = new LinearLayout(inflater.getContext());
		vista.setOrientation(LinearLayout.VERTICAL);
		mapa = new GoogleMap(vista);
		return vista;
	}

	public GoogleMap getMap() {
		return mapa;
	}
}
