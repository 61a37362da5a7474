/*
 * Opens or creates the SQLite database CocDB.db at schema version 10 with the tables Municipio,
 * Strategia, Mappa and Calcolatore. Mappa holds foreign keys to the first two. Every constructor
 * passes DB_NAME and DB_VERSION to the superclass and ignores any name or version argument. An
 * upgrade only rebuilds Calcolatore.
 */
package com.talrorex.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{

	private static final String DB_NAME = "CocDB.db";
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DB_VERSION = 10;

	private static final String CREATE_MUNICIPIO = "CREATE TABLE " + DBAdapter.Municipio.TABLE_NAME + "(" + DBAdapter.Municipio.COLUMN_IDM + " integer primary key, "
			+ DBAdapter.Municipio.COLUMN_LIVELLO + " integer not null" + ")";
	private static final String CREATE_STRATEGIA = "CREATE TABLE " + DBAdapter.Strategia.TABLE_NAME + "(" + DBAdapter.Strategia.COLUMN_IDS + " integer primary key, "
			+ DBAdapter.Strategia.COLUMN_NOME + " text not null" + ")";
	/**
	 * Idmap is the primary key that DBAdapter's replace-on-conflict inserts match on. Preferito
	 * defaults to 0, so newly inserted maps start as non-favourites.
	 */
	private static final String CREATE_MAPPA = "CREATE TABLE " + DBAdapter.Mappa.TABLE_NAME + "(" + DBAdapter.Mappa.COLUMN_IDMAP + " integer primary key, "
			+ DBAdapter.Mappa.COLUMN_PATH + " text not null, " + DBAdapter.Mappa.COLUMN_NOME + " text not null, " + DBAdapter.Mappa.COLUMN_IDM + " integer, "
			+ DBAdapter.Mappa.COLUMN_IDS + " integer, " + DBAdapter.Mappa.COLUMN_TIME + " datetime, " + DBAdapter.Mappa.COLUMN_PREFERITO + " integer default 0, "
			+ DBAdapter.Mappa.COLUMN_VOTOM + " numeric, " + DBAdapter.Mappa.COLUMN_USERNAME + " text, " + DBAdapter.Mappa.COLUMN_LOCALPATH + " text, " 
			+ "Visualizzato integer default 0, "
			+ "FOREIGN KEY(" + DBAdapter.Mappa.COLUMN_IDM + ") REFERENCES " + DBAdapter.Municipio.TABLE_NAME + "(" + DBAdapter.Municipio.COLUMN_IDM + "), "
			+ "FOREIGN KEY(" + DBAdapter.Mappa.COLUMN_IDS + ") REFERENCES " + DBAdapter.Strategia.TABLE_NAME + "(" + DBAdapter.Strategia.COLUMN_IDS + ")" + ")";

	private static final String CREATE_CALCOLATORE = "CREATE TABLE Calcolatore(Idc integer primary key, Nome text not null, Livello integer not null, "+
            "Costoe integer, Costode integer, Tempo time)";
	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler)
	{
		super(context, DB_NAME, factory, DB_VERSION, errorHandler);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, DB_NAME, factory, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The referenced tables are created before Mappa, whose foreign keys name them.
		db.execSQL(CREATE_MUNICIPIO);
		db.execSQL(CREATE_STRATEGIA);
		db.execSQL(CREATE_MAPPA);
        db.execSQL(CREATE_CALCOLATORE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
        // Calcolatore is dropped with all its rows and recreated. Mappa, Municipio and Strategia
        // keep their data and schema, so edits to CREATE_MAPPA reach only fresh installs.
        db.execSQL("DROP TABLE Calcolatore");
        db.execSQL(CREATE_CALCOLATORE);
	}

}
