/*
 * Plain holder for one video comment, with an id, the text and the author's name, filled through
 * setters without checks.
 */
package es.welbeza.ghosthunter.objetos;

/**
 * Comentario de un vídeo.
 */
public class Comentario {
	private int		id;
	private String	texto;
	private String	autor;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}
}
