// Stand-in for the maps SDK's MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Keeps position, title and snippet; each setter returns this.
 */
public class MarkerOptions {
	private LatLng posicion;
	private String titulo;
	private String texto;

	public MarkerOptions position(LatLng posicion) {
		this.posicion = posicion;
		return this;
	}

	public MarkerOptions title(String titulo) {
		this.titulo = titulo;
		return this;
	}

	public MarkerOptions snippet(String texto) {
		this.texto = texto;
		return this;
	}

	public LatLng getPosition() {
		return posicion;
	}

	public String getTitle() {
		return titulo;
	}

	public String getSnippet() {
		return texto;
	}
}
