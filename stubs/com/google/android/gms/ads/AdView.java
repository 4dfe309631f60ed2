// Stand-in for the ads SDK's banner view: an empty view that never loads an ad, so it stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context contexto, AttributeSet atributos) {
		super(contexto, atributos);
	}

	public void loadAd(AdRequest peticion) {
	}

	/**
	 * The listener is dropped, unlike the SDK's AdView, which calls it when an ad loads.
	 */
	public void setAdListener(AdListener oyente) {
	}
}
