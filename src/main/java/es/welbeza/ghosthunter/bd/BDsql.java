/*
 * Defines the SQLite schema: a single psicofonias table whose columns are, in order, id, hora,
 * fecha, duracion and ruta. ConsultasBD reads them by that position.
 */
package es.welbeza.ghosthunter.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BDsql extends SQLiteOpenHelper {

	private String		psicofonias	= "CREATE TABLE psicofonias (id INTEGER PRIMARY KEY AUTOINCREMENT, hora NVARCHAR(5) ,fecha NVARCHAR(50), duracion INTEGER, ruta NVARCHAR(150))";

	public BDsql(Context _contexto, String _nombre, SQLiteDatabase.CursorFactory _factory, int _version) {
		super(_contexto, _nombre, _factory, _version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet, so changes to the statement above
		// do not reach an existing database.
		db.execSQL(psicofonias);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
