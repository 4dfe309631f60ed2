// Stand-in for the app's REST server (Servidor) and its house-ad server (GestorAnuncios), which
// can't be had here. It serves datos.json beside it: videos filtered by language and content,
// their comments (kept in memory with those posted since start), haunted places, house ads and
// their images, and answers OK to ad reports.
package servidorfalso;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads datos.json once at construction and sends every request to atender, which picks a handler
 * by path prefix, substring or suffix, answers 404 for an unmatched path and 500 when a handler
 * throws. Ad image names are rewritten into absolute URLs built from base(), so the ad list points
 * back at this same server. A posted comment gets the current comment count plus one as its id.
 * Reads and appends of the comment list hold the same lock. parar stops the listener.
 */
public class ServidorFalso {
	private static final Path CARPETA = Paths.get("stubs", "servidorfalso");

	private final HttpServer servidor;
	private final JSONObject datos;
	private final JSONArray comentarios;
	/** Ad reports received, e.g. "anuncioVisualizado/1". */
	public final List<String> informes = Collections.synchronizedList(new ArrayList<String>());

	/** Starts the server on 127.0.0.1 and the given port; 0 takes a free one. */
	public ServidorFalso(int puerto) throws Exception {
		datos = new JSONObject(new String(Files.readAllBytes(CARPETA.resolve("datos.json")), StandardCharsets.UTF_8));
		comentarios = datos.getJSONArray("comentarios");
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext("/", this::atender);
		servidor.start();
	}

	public String base() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	public void parar() {
		servidor.stop(0);
	}

	private void atender(HttpExchange peticion) throws IOException {
		String[] partes = peticion.getRequestURI().getPath().split("/");
		String ruta = peticion.getRequestURI().getPath();
		try {
			if (ruta.startsWith("/imagenes/")) {
				responder(peticion, "image/png", Files.readAllBytes(CARPETA.resolve(partes[partes.length - 1])));
			} else if (ruta.contains("/anuncioVisualizado/") || ruta.contains("/anuncioClickado/")) {
				informes.add(partes[partes.length - 2] + "/" + partes[partes.length - 1]);
				responder(peticion, "text/plain", "OK");
			} else if (ruta.contains("/obtenerAnuncios/")) {
				JSONArray anuncios = new JSONArray(datos.getJSONArray("anuncios").toString());
				for (int i = 0; i < anuncios.length(); i++) {
					JSONObject anuncio = anuncios.getJSONObject(i);
					anuncio.put("imagen", base() + "/imagenes/" + anuncio.getString("imagen"));
				}
				responder(peticion, "application/json", new JSONObject().put("anuncios", anuncios).toString());
			} else if (ruta.endsWith("/obtenerIdiomasVideos")) {
				Set<String> idiomas = new LinkedHashSet<String>();
				JSONArray videos = datos.getJSONArray("videos");
				for (int i = 0; i < videos.length(); i++) {
					idiomas.add(videos.getJSONObject(i).getString("idioma"));
				}
				JSONArray lista = new JSONArray();
				for (String idioma : idiomas) {
					lista.put(new JSONObject().put("idioma", idioma));
				}
				responder(peticion, "application/json", new JSONObject().put("idiomas", lista).toString());
			} else if (ruta.endsWith("/obtenerVideos")) {
				JSONObject filtro = cuerpo(peticion);
				String idioma = filtro.optString("idioma"), contenido = filtro.optString("contenido");
				JSONArray videos = datos.getJSONArray("videos"), lista = new JSONArray();
				for (int i = 0; i < videos.length(); i++) {
					JSONObject video = videos.getJSONObject(i);
					// An empty value does not filter.
					if ((idioma.isEmpty() || idioma.equals(video.getString("idioma")))
							&& (contenido.isEmpty() || List.of(video.getString("contenido").split(",")).contains(contenido))) {
						lista.put(video);
					}
				}
				responder(peticion, "application/json", new JSONObject().put("videos", lista).toString());
			} else if (ruta.endsWith("/obtenerComentariosVideos")) {
				int id = cuerpo(peticion).getInt("id");
				JSONArray lista = new JSONArray();
				synchronized (comentarios) {
					for (int i = 0; i < comentarios.length(); i++) {
						if (comentarios.getJSONObject(i).getInt("idVideo") == id) {
							lista.put(comentarios.getJSONObject(i));
						}
					}
				}
				responder(peticion, "application/json", new JSONObject().put("comentarios", lista).toString());
			} else if (ruta.endsWith("/enviarComentario")) {
				JSONObject nuevo = cuerpo(peticion);
				int id;
				synchronized (comentarios) {
					id = comentarios.length() + 1;
					comentarios.put(new JSONObject().put("id", id).put("idVideo", nuevo.getInt("idVideo"))
							.put("autor", nuevo.getString("autor")).put("texto", nuevo.getString("texto")));
				}
				responder(peticion, "text/plain", String.valueOf(id));
			} else if (ruta.endsWith("/obtenerLugares")) {
				responder(peticion, "application/json", new JSONObject().put("lugares", datos.getJSONArray("lugares")).toString());
			} else {
				peticion.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			peticion.sendResponseHeaders(500, -1);
		}
		peticion.close();
	}

	/** Servidor sends its JSON in ISO-8859-1, as its content-type says. */
	private static JSONObject cuerpo(HttpExchange peticion) throws Exception {
		return new JSONObject(new String(peticion.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
	}

	private static void responder(HttpExchange peticion, String tipo, String texto) throws IOException {
		responder(peticion, tipo + "; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange peticion, String tipo, byte[] bytes) throws IOException {
		peticion.getResponseHeaders().add("Content-Type", tipo);
		peticion.sendResponseHeaders(200, bytes.length);
		peticion.getResponseBody().write(bytes);
	}
}
