/*
 * Plain holder for one of the app's own ads: a numeric id plus title, text, image and link
 * strings, each set through a setter with no checks.
 */
package es.welbeza.ghosthunter.miPublicidad;

/**
 * Anuncio propio descargado por GestorAnuncios.
 */
public class Anuncio {
	private int		id;
	private String	titulo;
	private String	texto;
	/**
	 * imagen and url stay plain strings, and the code that reads them turns them into a picture or
	 * a link.
	 */
	private String	imagen;
	private String	url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
