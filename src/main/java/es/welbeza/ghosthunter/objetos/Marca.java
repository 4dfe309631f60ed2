/*
 * Plain holder for one map place with its id, name, address and two coordinates, all filled
 * through setters.
 */
package es.welbeza.ghosthunter.objetos;

/**
 * Lugar encantado que se muestra en el mapa; las coordenadas llegan como texto.
 */
public class Marca {
	private int		id;
	private String	nombre;
	private String	direccion;
	/**
	 * The coordinates stay as the text that was received. Whoever plots the place must parse them,
	 * and nothing here checks that they are numbers.
	 */
	private String	latitud;
	private String	longitud;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getLatitud() {
		return latitud;
	}

	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}

	public String getLongitud() {
		return longitud;
	}

	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
}
