/*
 * Plain holder for one scheduled recording, filled through setters that do not check the formats
 * its fields should follow.
 */
package es.welbeza.ghosthunter.objetos;

/**
 * Grabación programada: hora "H:M", fecha "dd-MM-yyyy", duración en minutos y ruta del audio.
 */
public class Psicofonia {
	private int		id;
	private String	hora;
	/**
	 * Uses the same day-month-year shape that ActividadFecha returns, so that screen's result can
	 * be stored here as it is.
	 */
	private String	fecha;
	private int		duracion;
	private String	ruta;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public int getDuracion() {
		return duracion;
	}

	public void setDuracion(int duracion) {
		this.duracion = duracion;
	}

	public String getRuta() {
		return ruta;
	}

	public void setRuta(String ruta) {
		this.ruta = ruta;
	}
}
