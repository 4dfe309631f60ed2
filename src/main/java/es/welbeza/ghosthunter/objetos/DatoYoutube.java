/*
 * Holds one video's data as loaded from the server: scalar fields set one by one, plus a content
 * list that callers fill in place instead of replacing.
 */
package es.welbeza.ghosthunter.objetos;

import java.util.ArrayList;

/**
 * Vídeo descargado del servidor. contenido guarda los ids de contenido, que son también los
 * nombres de sus iconos.
 */
public class DatoYoutube {
	private int					id;
	private String				titulo;
	private String				autor;
	private String				descripcion;
	private String				idioma;
	private String				subtitulos;
	private String				url;
	/**
	 * Created together with the object and never replaced, so it is never null and starts empty.
	 */
	private ArrayList<String>	contenido	= new ArrayList<String>();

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

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getIdioma() {
		return idioma;
	}

	public void setIdioma(String idioma) {
		this.idioma = idioma;
	}

	public String getSubtitulos() {
		return subtitulos;
	}

	public void setSubtitulos(String subtitulos) {
		this.subtitulos = subtitulos;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns the live list rather than a copy, and adding to it is how callers fill in the
	 * content ids.
	 */
	public ArrayList<String> getContenido() {
		return contenido;
	}
}
