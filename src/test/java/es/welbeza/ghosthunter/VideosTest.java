/*
 * Robolectric tests of the video section: the list filtered by language and content, a video's
 * data, comments and share link, posting a comment, how Servidor handles a non-numeric answer, and
 * full screen. Data comes over HTTP from the servidor inherited from Ayudante, so the expected
 * titles and counts follow its data, and the YouTube player stubs show the cued video id as text,
 * which is how the player is checked. lista and video wait for each download before returning, and
 * every test builds on them.
 */
package es.welbeza.ghosthunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import es.welbeza.ghosthunter.actividades.ActividadComentar;
import es.welbeza.ghosthunter.actividades.ActividadListaYoutube;
import es.welbeza.ghosthunter.actividades.ActividadPrincipal;
import es.welbeza.ghosthunter.actividades.ActividadVideoCompleto;
import es.welbeza.ghosthunter.actividades.ActividadVideoYoutube;
import es.welbeza.ghosthunter.objetos.Comentario;
import es.welbeza.ghosthunter.servidor.Servidor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest extends Ayudante {

	/** Opens the list from the menu and picks a language and a content, waiting for the download. */
	private ActividadListaYoutube lista(int idioma, int contenido, int videos) {
		ActividadPrincipal principal = abrir(ActividadPrincipal.class, null);
		pulsar(principal, R.string.principalSeleccionYoutube);
		ActividadListaYoutube lista = siguiente(principal, ActividadListaYoutube.class);
		Spinner idiomas = (Spinner) lista.findViewById(R.id.listaYoutubeSPidioma);
		// The languages are downloaded after the activity opens, so selecting waits until all
		// three entries are in the adapter.
		esperar(() -> idiomas.getAdapter() != null && idiomas.getAdapter().getCount() == 3);
		idiomas.setSelection(idioma);
		((Spinner) lista.findViewById(R.id.listaYoutubeSPcontenido)).setSelection(contenido);
		// videos must be the count the served data gives for the chosen pair; the wait ends only
		// when the list shows exactly that many rows.
		esperar(() -> filas(lista).getAdapter() != null && filas(lista).getCount() == videos);
		return lista;
	}

	private static ListView filas(Activity lista) {
		return (ListView) lista.findViewById(R.id.listaYoutubeLVprincipal);
	}

	private static int comentarios(Activity video) {
		// One child per comment in the video's comment layout.
		return ((LinearLayout) video.findViewById(R.id.videoYoutubeLYcomentarios)).getChildCount();
	}

	private ActividadVideoYoutube video(ActividadListaYoutube lista) {
		filas(lista).performItemClick(null, 0, 0);
		ActividadVideoYoutube video = siguiente(lista, ActividadVideoYoutube.class);
		// The comments progress bar being GONE is taken as the sign that the video screen has
		// loaded its comments.
		esperar(() -> video.findViewById(R.id.videoYoutubePBcomentarios).getVisibility() == View.GONE);
		return video;
	}

	@Test
	public void filtraPorIdiomaYContenido() {
		// Language 1 and content 2, expecting a single video.
		ActividadListaYoutube lista = lista(1, 2, 1);
		Spinner idiomas = (Spinner) lista.findViewById(R.id.listaYoutubeSPidioma);
		// Index 1 of the language spinner must be the Spanish entry.
		assertEquals("Español", idiomas.getSelectedItem());
		View fila = filas(lista).getAdapter().getView(0, null, filas(lista));
		assertEquals("Aparición en el hospital", ((TextView) fila.findViewById(R.id.itemListaYoutubeTVtitulo)).getText().toString());
		assertEquals("Marcos", ((TextView) fila.findViewById(R.id.itemListaYoutubeTVautor)).getText().toString());
		assertEquals("Sí", ((TextView) fila.findViewById(R.id.itemListaYoutubeTVsubtitulos)).getText().toString());
		LinearLayout iconos = (LinearLayout) fila.findViewById(R.id.itemListaYoutubeLYcontenido);
		// Two content icons are expected, the first made from R.drawable.aparicion.
		assertEquals(2, iconos.getChildCount());
		assertEquals(R.drawable.aparicion, shadowOf(((ImageView) iconos.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// Index 0 on both spinners must widen the list to three videos.
		idiomas.setSelection(0);
		((Spinner) lista.findViewById(R.id.listaYoutubeSPcontenido)).setSelection(0);
		esperar(() -> filas(lista).getCount() == 3);

		// With the server stopped, the next selection must empty the list and show the
		// connection-failure toast.
		servidor.parar();
		idiomas.setSelection(2);
		esperar(() -> filas(lista).getCount() == 0);
		assertEquals(lista.getString(R.string.falloConexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void elVideoMuestraSusDatosComentariosYEnlace() {
		// Language 2 and content 0, expecting a single video.
		ActividadVideoYoutube video = video(lista(2, 0, 1));
		assertEquals("Ouija session", texto(video, R.id.videoYoutubeTVtitulo));
		assertEquals("John", texto(video, R.id.videoYoutubeTVautor));
		assertEquals("A session in an old house.", texto(video, R.id.videoYoutubeTVdescripcion));
		// The stub YouTubePlayerView shows the cued id as its text, so this checks which video was
		// cued.
		assertEquals("l1M2n3O4p5Q", texto(video, R.id.youtubeplayer));
		assertEquals(1, comentarios(video));
		assertEquals("Creepy.", ((TextView) video.findViewById(R.id.itemComentariosTVtexto)).getText().toString());

		pulsar(video, R.string.compartir);
		Intent compartir = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text is wrapped in a chooser and must end with the watch link for that id.
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://www.youtube.com/watch?v=l1M2n3O4p5Q"));
	}

	@Test
	public void comentarEnviaYRecargaLosComentarios() {
		ActividadVideoYoutube video = video(lista(2, 0, 1));
		pulsar(video, R.string.comentar);
		ActividadComentar comentar = siguiente(video, ActividadComentar.class);
		((EditText) comentar.findViewById(R.id.comentarETautor)).setText("Eva");
		// With only the author filled in, sending must keep the form open.
		pulsar(comentar, R.string.enviar);
		assertFalse(comentar.isFinishing());
		((EditText) comentar.findViewById(R.id.comentarETtexto)).setText("Se mueve la copa");
		pulsar(comentar, R.string.enviar);
		// Sending ends asynchronously, so the test waits for the activity to finish before reading
		// its result.
		esperar(comentar::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(comentar).getResultCode());

		devolver(video, comentar);
		// Handing the result back must reload the comments, with the new one appended second.
		esperar(() -> comentarios(video) == 2);
		View nuevo = ((LinearLayout) video.findViewById(R.id.videoYoutubeLYcomentarios)).getChildAt(1);
		assertEquals("Eva", ((TextView) nuevo.findViewById(R.id.itemComentariosTVautor)).getText().toString());
		assertEquals("Se mueve la copa", ((TextView) nuevo.findViewById(R.id.itemComentariosTVtexto)).getText().toString());
	}

	@Test
	public void unComentarioConRespuestaNoNumericaNoSeReenvia() throws Exception {
		// With "recibido" passed to contestar, enviarComentario must return 0 and the rutas list
		// it returns must hold a single entry.
		List<String> rutas = contestar("recibido");
		Comentario comentario = new Comentario();
		comentario.setAutor("Eva");
		comentario.setTexto("Se mueve la copa");
		// Servidor is built on a live ActividadComentar as its context.
		assertEquals(0, new Servidor(abrir(ActividadComentar.class, null)).enviarComentario(comentario, 1));
		assertEquals(1, rutas.size());
	}

	@Test
	public void pantallaCompletaReproduceElMismoVideo() {
		ActividadVideoYoutube video = video(lista(2, 0, 1));
		pulsar(video, R.string.pantallaCompleta);
		ActividadVideoCompleto completo = siguiente(video, ActividadVideoCompleto.class);
		assertNotNull(completo);
		// The full-screen player view must show the same cued id.
		assertEquals("l1M2n3O4p5Q", texto(completo, R.id.videoCompletoYTPV));
	}
}
