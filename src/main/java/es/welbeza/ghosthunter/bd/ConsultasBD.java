/*
 * Stores, updates, deletes and reads psicofonias rows. Every database method builds a fresh BDsql
 * named "BDsql" at version 1, runs its statements, and closes it before returning. Audio files on
 * disk are removed separately, by path.
 */
package es.welbeza.ghosthunter.bd;

import android.content.Context;
import android.database.Cursor;

import es.welbeza.ghosthunter.objetos.Psicofonia;

import java.io.File;
import java.util.ArrayList;

public class ConsultasBD {

	private BDsql					bd;
	private Context					contexto;

	public ConsultasBD(Context _contexto) {
		this.contexto = _contexto;
	}

	private void abrirConexion() {
		bd = new BDsql(contexto, "BDsql", null, 1);
	}

	private void cerrarConexion() {
		bd.close();
	}

	/**
	 * The new row's ruta starts as an empty string. The id returned is the highest id in the
	 * table, read by a second query after the insert, with the null first value letting
	 * AUTOINCREMENT pick it.
	 */
	public int aniadirPsicofonia(Psicofonia _psicofonia) {
		int id = 0;
		abrirConexion();
		// Hora and fecha are bound as parameters; duracion is an int, so it is written straight
		// into the statement text.
		String sentencia = "INSERT INTO psicofonias VALUES (null, ?, ?, " + _psicofonia.getDuracion() + ", '')";
		bd.getWritableDatabase().execSQL(sentencia, new Object[] { _psicofonia.getHora(), _psicofonia.getFecha() });

		sentencia = "SELECT MAX(id) FROM psicofonias";
		Cursor c = bd.getReadableDatabase().rawQuery(sentencia, null);
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		cerrarConexion();
		return id;
	}

	/**
	 * Rewrites hora, fecha, duracion and ruta of the row whose id matches. A row with no matching
	 * id is left as it is and no error is raised.
	 */
	public void modificarPsicofonia(Psicofonia _psicofonia) {
		abrirConexion();
		String sentencia = "UPDATE psicofonias SET hora = ?, fecha = ?, duracion = " + _psicofonia.getDuracion() + ", ruta = ?"
				+ " WHERE id = " + _psicofonia.getId();
		bd.getWritableDatabase().execSQL(sentencia, new Object[] { _psicofonia.getHora(), _psicofonia.getFecha(), _psicofonia.getRuta() });
		cerrarConexion();
	}

	/**
	 * Removes only the file at getRuta, not the row; borrarPsicofonia removes the row. If no file
	 * exists at that path, nothing happens.
	 */
	public void borrarAudio(Psicofonia psicofonia) {
		File aux = new File(psicofonia.getRuta());
		if (aux.exists()) {
			aux.delete();
		}
	}

	public void borrarPsicofonia(int id) {
		abrirConexion();
		String sentencia = "DELETE FROM psicofonias WHERE id = " + id;
		bd.getWritableDatabase().execSQL(sentencia);
		cerrarConexion();
	}

	/**
	 * An empty table gives an empty list, never null.
	 */
	public ArrayList<Psicofonia> obtenerPsicofonias() {
		ArrayList<Psicofonia> psicofonias = new ArrayList<Psicofonia>();
		abrirConexion();
		String sentencia = "SELECT * FROM psicofonias";
		Cursor c = bd.getReadableDatabase().rawQuery(sentencia, null);
		while (c.moveToNext()) {
			Psicofonia psicofonia = new Psicofonia();
			// Indexes 0 to 4 follow the column order of the CREATE TABLE in BDsql: id, hora,
			// fecha, duracion, ruta.
			psicofonia.setId(c.getInt(0));
			psicofonia.setHora(c.getString(1));
			psicofonia.setFecha(c.getString(2));
			psicofonia.setDuracion(c.getInt(3));
			psicofonia.setRuta(c.getString(4));

			psicofonias.add(psicofonia);
		}
		c.close();
		cerrarConexion();

		return psicofonias;

	}

	/**
	 * Returns null when no row has that id.
	 */
	public Psicofonia obtenerPsicofonia(int id) {
		abrirConexion();
		Psicofonia psicofonia = null;
		String sentencia = "SELECT * FROM psicofonias WHERE id = " + id;
		Cursor c = bd.getReadableDatabase().rawQuery(sentencia, null);
		if (c.moveToFirst()) {
			psicofonia = new Psicofonia();
			psicofonia.setId(c.getInt(0));
			psicofonia.setHora(c.getString(1));
			psicofonia.setFecha(c.getString(2));
			psicofonia.setDuracion(c.getInt(3));
			psicofonia.setRuta(c.getString(4));
		}
		c.close();

		cerrarConexion();
		return psicofonia;
	}

	@SuppressWarnings("unused")
	private String reemplazar(String _texto) {
		// Doubles every single quote, so "it's" becomes "it''s", the form SQL needs inside a
		// quoted literal.
		return _texto.replaceAll("'", "''");
	}
}
