package com.talrorex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Wraps the app's SQLite tables. open() must run before any other method, because the database
 * handles are only set there. close() releases them through the helper.
 */
public class DBAdapter
{

	public static final int TYPE_DELETE = 1;
	public static final int TYPE_UPDATE = 2;
	private DBHelper dbHelper;
	private SQLiteDatabase dbWrite, dbRead;
	private Context context;

	public DBAdapter(Context ctx)
	{
		this.context = ctx;
	}

	public DBAdapter open() throws SQLException
	{
		dbHelper = new DBHelper(context);
		dbWrite = dbHelper.getWritableDatabase();
		dbRead = dbHelper.getReadableDatabase();
		return this;
	}

	public void close()
	{
		dbHelper.close();
	}

	/**
	 * 
	 * @param idm
	 * @param livello
	 * @return l'id della riga inserita (o sostituita se già esiste), -1 in caso di errore
	 * @throws SQLException
	 */
	public long insertMunicipio(int idm, int livello) throws SQLException
	{
		ContentValues cv = getContentValuesMunicipio(idm, livello);
		// CONFLICT_REPLACE deletes an existing row with the same key and inserts the new one, so
		// inserting an existing id overwrites the row rather than failing.
		return dbWrite.insertWithOnConflict(Municipio.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 
	 * @param ids
	 * @param nome
	 * @return l'id della riga inserita (o sostituita se già esiste), -1 in caso di errore
	 * @throws SQLException
	 */
	public long insertStrategia(int ids, String nome) throws SQLException
	{
		ContentValues cv = getContentValuesStrategia(ids, nome);
		return dbWrite.insertWithOnConflict(Strategia.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Inserisce (o sostituisce) su db una mappa
	 * 
	 * @param idmap
	 * @param nome
	 * @param path
	 * @param time
	 * @param idm
	 * @param ids
	 * @param votom
	 * @param username
	 * @param localpath
	 * @return l'id della riga inserita, -1 in caso di errore
	 * @throws SQLException
	 */
	public long insertMappa(int idmap, String nome, String path, String time, int idm, int ids, float votom, String username, String localpath) throws SQLException
	{
		ContentValues cv = getContentValuesMappa(idmap, nome, path, time, idm, ids, votom, username, localpath);
		// The replace deletes the old row. A map inserted again therefore loses its Preferito
		// flag, which goes back to the default 0, and its LocalPath, which becomes NULL.
		return dbWrite.insertWithOnConflict(Mappa.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Ritorna tutte le righe della tabella Strategia
	 * 
	 * @return Cursor con tutte le strategie
	 */
	public Cursor getAllStrategia()
	{
		String[] columns = new String[] { Strategia.COLUMN_IDS, Strategia.COLUMN_NOME };
		return dbRead.query(Strategia.TABLE_NAME, columns, null, null, null, null, null);
	}

	/**
	 * Ritorna tutte le righe della tabella Municipio
	 * 
	 * @return Cursor con tutti i municipi
	 */
	public Cursor getAllMunicipio()
	{
		String[] columns = new String[] { Municipio.COLUMN_IDM, Municipio.COLUMN_LIVELLO };
		return dbRead.query(Municipio.TABLE_NAME, columns, null, null, null, null, null);
	}

	/**
	 * Ritorna tutte le righe della tabella Mappa
	 * 
	 * @return Cursor con tutte le mappe
	 */
	public Cursor getAllMappa()
	{
		// Only id, name, path and time are selected. getMapByFilter and getFavouriteMappa return
		// the full column set.
		String[] columns = new String[] { Mappa.COLUMN_IDMAP, Mappa.COLUMN_NOME, Mappa.COLUMN_PATH, Mappa.COLUMN_TIME };
		return dbRead.query(Mappa.TABLE_NAME, columns, null, null, null, null, null);
	}

	/**
	 * Select delle mappe preferite dall'utente, ordinate per votazione
	 * 
	 * @return Cursor con mappa preferite dall'utente
	 */
	public Cursor getFavouriteMappa()
	{
		String[] columns = new String[] { Mappa.COLUMN_IDMAP, Mappa.COLUMN_NOME, Mappa.COLUMN_PATH, Mappa.COLUMN_TIME, 
				Mappa.COLUMN_IDM, Mappa.COLUMN_IDS, Mappa.COLUMN_PREFERITO, Mappa.COLUMN_VOTOM, Mappa.COLUMN_USERNAME, Mappa.COLUMN_LOCALPATH };
		String selection = Mappa.COLUMN_PREFERITO + "= ? ";
		// The flag is bound as the string "1". The column's integer affinity makes it compare
		// equal to a stored 1.
		String selectionArgs[] = { Integer.toString(1) };
		String orderBy = Mappa.COLUMN_VOTOM + " DESC";
		return dbRead.query(Mappa.TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	/**
	 * Returns the number of rows changed: 1 when the map exists, and 0 when no row has that Idmap,
	 * since Idmap is the primary key.
	 */
	public int addToPreferiti(int id) {
		ContentValues c = new ContentValues();
		c.put(Mappa.COLUMN_PREFERITO, 1);
		// specifico quale mappa andare a modificare attraverso l'id
		return dbWrite.update(Mappa.TABLE_NAME, c, DBAdapter.Mappa.COLUMN_IDMAP+"= ?",
				new String[]{Integer.toString(id)});
	}

	/**
	 * TYPE_UPDATE stores path and TYPE_DELETE sets LocalPath to NULL. Any other operation changes
	 * nothing and returns -1. Otherwise the result is the number of rows changed, which is 0 for
	 * an unknown id.
	 */
	public int modifyLocalpath(int id, int operation, String path) {
		int vRet = -1;
		if(operation == DBAdapter.TYPE_UPDATE) {
			ContentValues c = new ContentValues();
			c.put(Mappa.COLUMN_LOCALPATH, path);
	
			// specifico quale mappa andare a modificare attraverso l'id
			vRet = dbWrite.update(Mappa.TABLE_NAME, c, DBAdapter.Mappa.COLUMN_IDMAP+"= ?",
					new String[]{Integer.toString(id)});
		}
		else {
			if(operation == DBAdapter.TYPE_DELETE) {
				ContentValues c = new ContentValues();
				// A NULL LocalPath is what ScrollerImage reads as a map that is not stored
				// offline.
				c.putNull(Mappa.COLUMN_LOCALPATH);
		
				// specifico quale mappa andare a modificare attraverso l'id
				vRet = dbWrite.update(Mappa.TABLE_NAME, c, DBAdapter.Mappa.COLUMN_IDMAP+"= ?",
						new String[]{Integer.toString(id)});
			}
		}
		return vRet;
	}

	/**
	 * Sets Preferito back to 0. It returns the same counts as addToPreferiti.
	 */
	public int removeToPreferiti(int id) {
		ContentValues c = new ContentValues();
		c.put(Mappa.COLUMN_PREFERITO, 0);

		// specifico quale mappa andare a modificare attraverso l'id
		return dbWrite.update(Mappa.TABLE_NAME, c, DBAdapter.Mappa.COLUMN_IDMAP+"= ?",
				new String[]{Integer.toString(id)});
	}

	public Cursor getMapByFilter(int idm, int ids)
	{
		String[] columns = new String[] { Mappa.COLUMN_IDMAP, 
				Mappa.COLUMN_NOME, Mappa.COLUMN_PATH, Mappa.COLUMN_TIME, 
				Mappa.COLUMN_IDM, Mappa.COLUMN_IDS, Mappa.COLUMN_PREFERITO, 
				Mappa.COLUMN_VOTOM, Mappa.COLUMN_USERNAME, Mappa.COLUMN_LOCALPATH };
		
		// Both filters are always applied; no value of idm or ids matches every row.
		String selection = Mappa.COLUMN_IDM + "= ? AND " + Mappa.COLUMN_IDS + "= ? ";
		String selectionArgs[] = {Integer.toString(idm),Integer.toString(ids)};
		// Maps are ordered by highest average vote first, the same order as getFavouriteMappa.
		String orderBy = Mappa.COLUMN_VOTOM + " DESC";
		return dbRead.query(Mappa.TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Aggiorna la votazione media della mappa con l'id specificato
	 * 
	 * @param id
	 *            (id della mappa)
	 * @param votom
	 * @return numero di righe modificate
	 */
	public int updateVoteM(int id, float votom)
	{
		ContentValues c = new ContentValues();
		c.put(Mappa.COLUMN_VOTOM, votom);
		return dbWrite.update(Mappa.TABLE_NAME, c, DBAdapter.Mappa.COLUMN_IDMAP+"= ?",
				new String[]{Integer.toString(id)});
	}

	/**
	 * Crea i valori da inserire nella tabella Municipio
	 * 
	 * @param idm
	 * @param livello
	 */
	private ContentValues getContentValuesMunicipio(int idm, int livello)
	{
		ContentValues c = new ContentValues();
		c.put(Municipio.COLUMN_IDM, idm);
		c.put(Municipio.COLUMN_LIVELLO, livello);
		return c;
	}

	/**
	 * Crea i valori da inserire nella tabella Strategia
	 * 
	 * @param ids
	 * @param nome
	 */
	private ContentValues getContentValuesStrategia(int ids, String nome)
	{
		ContentValues c = new ContentValues();
		c.put(Strategia.COLUMN_IDS, ids);
		c.put(Strategia.COLUMN_NOME, nome);
		return c;
	}

	/**
	 * Crea i valori da inserire nella tabella Mappa; il localpath non viene salvato
	 * 
	 * @param idmap
	 * @param nome
	 * @param path
	 * @param time
	 * @param idm
	 * @param ids
	 * @param votom
	 * @param username
	 */
	private ContentValues getContentValuesMappa(int idmap, String nome, String path, String time, int idm, int ids, float votom, String username, String localpath)
	{
		// Preferito is never put here, so a newly inserted map takes the column default 0.
		ContentValues c = new ContentValues();
		c.put(Mappa.COLUMN_IDMAP, idmap);
		c.put(Mappa.COLUMN_NOME, nome);
		c.put(Mappa.COLUMN_PATH, path);
		c.put(Mappa.COLUMN_TIME, time);
		c.put(Mappa.COLUMN_IDM, idm);
		c.put(Mappa.COLUMN_IDS, ids);
		c.put(Mappa.COLUMN_VOTOM, votom);
		c.put(Mappa.COLUMN_USERNAME, username);
		return c;
	}

	/**
	 * Riferimento per le colonne della tabella Strategia
	 */
	public static abstract class Strategia implements BaseColumns
	{
		public static final String TABLE_NAME = "Strategia";
		public static final String COLUMN_IDS = "Ids";
		public static final String COLUMN_NOME = "Nome";
	}

	/**
	 * Riferimento per le colonne della tabella Municipio
	 */
	public static abstract class Municipio implements BaseColumns
	{
		public static final String TABLE_NAME = "Municipio";
		public static final String COLUMN_IDM = "Idm";
		public static final String COLUMN_LIVELLO = "Livello";
	}

	/**
	 * Riferimento per le colonne della tabella Mappa
	 */
	public static abstract class Mappa implements BaseColumns
	{
		public static final String TABLE_NAME = "Mappa";
		public static final String COLUMN_IDMAP = "Idmap";
		public static final String COLUMN_NOME = "Nome";
		public static final String COLUMN_PATH = "Path";
		public static final String COLUMN_PREFERITO = "Preferito";
		public static final String COLUMN_TIME = "Time";
		/**
		 * Idm and Ids share their names with the Municipio and Strategia columns. They hold the
		 * foreign keys to those tables.
		 */
		public static final String COLUMN_IDM = "Idm";
		public static final String COLUMN_IDS = "Ids";
		public static final String COLUMN_VOTOM = "VotoM";
		public static final String COLUMN_USERNAME = "Username";
		public static final String COLUMN_LOCALPATH = "LocalPath";
	}
}
