/*
 * Client for the app's REST server. Each public method builds a fresh HTTP client on the shared
 * parameters and sends to an endpoint under ruta, either a POST with a JSON body or a bare GET. It
 * then turns the JSON reply into app objects. All of the methods share one retry pattern: up to
 * ten attempts 100 ms apart, where any exception, from the network or from parsing, counts as a
 * failed attempt. When every attempt fails they show one toast through conexionFallida and still
 * return a non-null value. The calls block for the network and the retry sleeps, and the toast is
 * posted with runOnUiThread so it can be raised from a worker thread.
 */
package es.welbeza.ghosthunter.servidor;

import android.app.Activity;
import android.widget.Toast;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.objetos.Comentario;
import es.welbeza.ghosthunter.objetos.DatoYoutube;
import es.welbeza.ghosthunter.objetos.Marca;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Servidor {

	/**
	 * Base for every endpoint: the ghosthunter.servidor system property, or the built-in default
	 * when it is unset, always followed by rutaParcial.
	 */
	private String ruta;
	private String rutaParcial;
	/**
	 * Pause in milliseconds between failed attempts; a call that fails all ten times spends about
	 * one second in these sleeps alone.
	 */
	private int tiempoReintento;

	/**
	 * Nothing is set on it; it is shared by every DefaultHttpClient the methods create.
	 */
	private HttpParams httpParameters;

	/**
	 * Used only to reach the UI thread and the string resource for the failure toast.
	 */
	private Activity actividad;

	/**
	 * Constructor.
	 */
	public Servidor(Activity _actividad) {
		actividad = _actividad;

		httpParameters = new BasicHttpParams();

		tiempoReintento = 100;

		rutaParcial = "/ghosthunter";
		// Because rutaParcial is always appended, a base B gives B/ghosthunter, and obtenerVideos
		// then posts to B/ghosthunter/obtenerVideos.
		ruta = System.getProperty("ghosthunter.servidor", "http://203.0.113.10/diarios/REST/1") + rutaParcial;
	}

	/**
	 * Muesta un toast indicando que no se ha podido establecer conexion.
	 */
	private void conexionFallida(){
		// Mosrtamos el toast en el caso de que no se pueda establecer conexion
		// con el servidor
		actividad.runOnUiThread(new Runnable() {
			public void run() {
				// Toasts must be created and shown on a thread with a Looper, which is why this
				// runs inside runOnUiThread rather than in the calling thread.
				Toast toast = Toast.makeText(
						actividad.getApplicationContext(),
						actividad.getResources().getString(
								R.string.falloConexion),
								Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	/**
	 * Se encarga de recibir los videos.
	 * @param idioma Idioma de los videos
	 * @param contenido Contenido de los videos
	 * @return ArrayList con los videos
	 */
	public ArrayList<DatoYoutube> obtenerVideos(String idioma, String contenido) {

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(ruta+"/obtenerVideos");
		post.setHeader("content-type", "application/json;charset=ISO-8859-1");

		// Parametros que se pasan al servidor
		JSONObject dato = new JSONObject();
		try {
			dato.put("idioma", idioma);
			dato.put("contenido", contenido);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(dato.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		String resultado = null;
		ArrayList<DatoYoutube> videos = new ArrayList<DatoYoutube>();
		// The loop ends when ejecutada becomes true or after ten failures. ejecutada is set only
		// after the reply has been read and fully parsed, so a malformed reply or a missing key
		// throws and is retried just like a network failure.
		boolean ejecutada = false;
		int intentos = 0;
		// Tratamos de cargar los videos
		while (intentos < 10 && ejecutada != true) {
			try {
				HttpResponse resp = httpClient.execute(post);
				// An empty body skips parsing but still counts as success, so the caller gets an
				// empty list and no toast.
				resultado = EntityUtils.toString(resp.getEntity());

				// Si se obtiene respuesta, la procesamos
				if (resultado != null && !resultado.equals("")) {
					JSONObject json = new JSONObject(resultado);
					// The reply must be an object with a videos array, and every element must
					// carry each key read below, because getInt and getString throw when one is
					// missing.
					JSONArray jArray = json.getJSONArray("videos");
					// A retry after a failed parse starts the list again.
					videos.clear();

					// Para cada uno de los resultados lo rellenamos en
					// objetos
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject hijo = jArray.getJSONObject(i);
						DatoYoutube video = new DatoYoutube();
						video.setId(hijo.getInt("id"));
						video.setTitulo(hijo.getString("titulo"));
						video.setAutor(hijo.getString("autor"));
						video.setDescripcion(hijo
								.getString("descripcion"));
						video.setIdioma(hijo.getString("idioma"));
						video.setSubtitulos(hijo.getString("subtitulos"));
						video.setUrl(hijo.getString("url"));

						// Recibimos el contenido y lo procesamos para
						// obtener la lista de strings
						String aux = hijo.getString("contenido");
						if (aux != null && !aux.equals("")) {
							// Example: "a,b,c" gives three entries, while "a, b" gives "a" and "
							// b" since nothing is trimmed; an empty contenido adds none.
							String[] datos = aux.split(",");
							for (String cont : datos) {
								video.getContenido().add(cont);
							}
						}

						videos.add(video);
					}
				}
				ejecutada = true;
			} catch (Exception e) {
				try {
					// The counter goes up before sleeping, so an interrupted sleep still counts as
					// an attempt; the restored interrupt flag makes later sleeps throw at once, so
					// the remaining attempts run with no pause.
					intentos++;
					Thread.sleep(tiempoReintento);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}

				e.printStackTrace();
			}
		}
		// One message once every attempt has failed, not one per attempt.
		if (!ejecutada) {
			conexionFallida();
		}
		return videos;
	}
	
	/**
	 * Devuelve los comentarios de un video dado su id.
	 * @param id Id del video
	 * @return ArrayList con los comentarios
	 */
	public ArrayList<Comentario> obtenerComentarios(int id){

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// Posts {"id": id} and expects an object with a comentarios array whose elements each have
		// id, texto and autor.
		HttpPost post = new HttpPost(ruta+"/obtenerComentariosVideos");
		post.setHeader("content-type", "application/json;charset=ISO-8859-1");

		// Parametros que se pasan al servidor
		JSONObject dato = new JSONObject();
		try {
			dato.put("id", id);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(dato.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		String resultado = null;	
		ArrayList<Comentario> comentarios = new ArrayList<Comentario>();
		boolean ejecutada = false;
		int intentos = 0;
		// Tratamos de cargar los comentarios
		while (intentos < 10 && ejecutada != true) {
			try {
				HttpResponse resp = httpClient.execute(post);
				resultado = EntityUtils.toString(resp.getEntity());
				if(resultado != null && !resultado.equals("")){
					// Transformamos la salida a un objeto JSON
					JSONObject json = new JSONObject(resultado);

					// Obtenemos el ArrayList de resultados
					JSONArray jArray = json.getJSONArray("comentarios");
					// Emptied only after the outer object has parsed, so a retry does not append
					// to comments left by an earlier attempt that failed partway.
					comentarios.clear();

					// Para cada uno de los resultados lo rellenamos en objetos
					for (int i=0; i < jArray.length(); i++) 
					{
						JSONObject hijo = jArray.getJSONObject(i);

						Comentario comentario = new Comentario();

						comentario.setId(hijo.getInt("id"));
						comentario.setTexto(hijo.getString("texto"));
						comentario.setAutor(hijo.getString("autor"));
						comentarios.add(comentario);
					}
				}
				ejecutada = true;
			} catch (Exception e) {
				try {
					intentos++;
					Thread.sleep(tiempoReintento);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
			}
		}
		if (!ejecutada) {
			conexionFallida();
		}

		return comentarios;
	}

	/**
	 * Se encarga de enviar un comentario al servidor
	 * @param comentario Comentario que se desea enviar
	 * @param idVideo IdVideo vinculado al comentario
	 * @return Valor numérico devuelto por el servidor, 0 si no hay respuesta
	 */
	public int enviarComentario(Comentario comentario, int idVideo){
		
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost post = new HttpPost(ruta+"/enviarComentario");
		post.setHeader("content-type", "application/json;charset=ISO-8859-1");
		
		// Parametros que se pasan al servidor
		JSONObject dato = new JSONObject();
		try {
			dato.put("autor", comentario.getAutor());
			dato.put("texto", comentario.getTexto());
			// Only autor, texto and idVideo are sent; the comment's own id is not part of the
			// body.
			dato.put("idVideo", idVideo);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(dato.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		post.setEntity(entity);

		String resultado = null;	
		boolean ejecutada = false;
		int intentos = 0;
		int exito = 0;
		
		// Tratamos de enviar el comentario
		while (intentos < 10 && ejecutada != true) {
			try {
				HttpResponse resp = httpClient.execute(post);
				// Set as soon as execute returns, before the body is read, so a reply that fails
				// to parse still counts as delivered: no retry, no toast, and 0 is returned.
				ejecutada = true;
				resultado = EntityUtils.toString(resp.getEntity());
				if(resultado != null && !resultado.equals("")){
					// The whole body must be a plain integer such as "1"; anything else throws
					// NumberFormatException and exito stays 0.
					exito = Integer.parseInt(resultado);
				}
			} catch (Exception e) {
				// Only a connection that never opened is tried again: once the comment may have
				// reached the server, sending it again could post it twice.
				if (!(e instanceof ConnectException) && !(e instanceof UnknownHostException)) {
					// Example: a read timeout sets intentos to 10, the increment below makes it
					// 11, and the loop ends, so the comment is sent at most once. A
					// ConnectException on every try gives ten attempts and then the toast.
					intentos = 10;
				}
				try {
					intentos++;
					Thread.sleep(tiempoReintento);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
			}
		}
		if (!ejecutada) {
			conexionFallida();
		}

		// 0 covers no reply, an empty body and an unparsable body, as well as a 0 sent by the
		// server itself.
		return exito;
	}
	
	/**
	 * Obtiene los diferntes idiomas en los que se ha subido contenido.
	 * @return ArrayList de Strings con los idiomas.
	 */
	public ArrayList<String> obtenerIdiomasVideos(){

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// GET with no body; the reply must be an object with an idiomas array of objects that each
		// hold an idioma string.
		HttpGet get = new HttpGet(ruta+"/obtenerIdiomasVideos");

		String resultado = null;	
		ArrayList<String> idiomas = new ArrayList<String>();
		// This empty first entry is present in every result. Example: a reply listing es and en
		// yields ["", "es", "en"], and a call that fails every attempt yields [""].
		idiomas.add("");
		boolean ejecutada = false;
		int intentos = 0;
		// Tratamos de cargar los idiomas
		while (intentos < 10 && ejecutada != true) {
			try {
				HttpResponse resp = httpClient.execute(get);
				resultado = EntityUtils.toString(resp.getEntity());
				if(resultado != null && !resultado.equals("")){
					// Transformamos la salida a un objeto JSON
					JSONObject json = new JSONObject(resultado);

					// Obtenemos el ArrayList de resultados
					JSONArray jArray = json.getJSONArray("idiomas");
					// Keeps the empty first choice.
					idiomas.subList(1, idiomas.size()).clear();

					// Para cada uno de los resultados lo rellenamos en objetos
					for (int i=0; i < jArray.length(); i++) 
					{
						JSONObject hijo = jArray.getJSONObject(i);
						idiomas.add(hijo.getString("idioma"));
					}
				}
				ejecutada = true;
			} catch (Exception e) {
				try {
					intentos++;
					Thread.sleep(tiempoReintento);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
			}
		}
		if (!ejecutada) {
			conexionFallida();
		}

		return idiomas;
	}
	
	/**
	 * Devuelve los lugares que se han registrado previamente.
	 * @return ArrayList de marcas con los lugares
	 */
	public ArrayList<Marca> obtenerLugares(){

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// GET with no body; each element of the lugares array must have id, nombre, direccion,
		// latitud and longitud, and the coordinates are kept as strings in Marca.
		HttpGet get = new HttpGet(ruta+"/obtenerLugares");

		String resultado = null;	
		ArrayList<Marca> lugares = new ArrayList<Marca>();
		boolean ejecutada = false;
		int intentos = 0;
		// Tratamos de cargar los lugares
		while (intentos < 10 && ejecutada != true) {
			try {
				HttpResponse resp = httpClient.execute(get);
				resultado = EntityUtils.toString(resp.getEntity());
				if(resultado != null && !resultado.equals("")){
					// Transformamos la salida a un objeto JSON
					JSONObject json = new JSONObject(resultado);

					// Obtenemos el ArrayList de resultados
					JSONArray jArray = json.getJSONArray("lugares");
					lugares.clear();

					// Para cada uno de los resultados lo rellenamos en objetos
					for (int i=0; i < jArray.length(); i++) 
					{
						JSONObject hijo = jArray.getJSONObject(i);
						
						Marca marca = new Marca();
						marca.setId(hijo.getInt("id"));
						marca.setNombre(hijo.getString("nombre"));
						marca.setDireccion(hijo.getString("direccion"));
						marca.setLatitud(hijo.getString("latitud"));
						marca.setLongitud(hijo.getString("longitud"));
						lugares.add(marca);
					}
				}
				ejecutada = true;
			} catch (Exception e) {
				try {
					intentos++;
					Thread.sleep(tiempoReintento);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
				e.printStackTrace();
			}
		}
		if (!ejecutada) {
			conexionFallida();
		}

		return lugares;
	}
}
