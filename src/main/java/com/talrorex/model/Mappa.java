/*
 * Holds one map row as plain values set once by the constructor. Only the favourite flag can
 * change afterwards, through setPreferito, and the getters return the stored fields as they are.
 */
package com.talrorex.model;

/**
 * One map as stored in the Mappa table. A null localpath means it is not saved offline.
 */
public class Mappa {

	private int idmap;
	private String nome;
	private String path;
	private String time;
	private int idm;
	private int ids;
	private int preferito;
	private float votom;
	private String username;
	private String localpath;

	public Mappa(int idmap, String nome, String path, String time, int idm, int ids, int preferito,
			float votom, String username, String localpath) {
		this.idmap = idmap;
		this.nome = nome;
		this.path = path;
		this.time = time;
		this.idm = idm;
		this.ids = ids;
		this.preferito = preferito;
		this.votom = votom;
		this.username = username;
		this.localpath = localpath;
	}

	public int getIdmap() {
		return idmap;
	}

	public String getNome() {
		return nome;
	}

	public String getPath() {
		return path;
	}

	public int getPreferito() {
		return preferito;
	}

	/**
	 * The only mutator, so a Mappa already passed to a view changes in place.
	 */
	public void setPreferito(int preferito) {
		this.preferito = preferito;
	}

	public float getVotom() {
		return votom;
	}

	public String getUsername() {
		return username;
	}

	public String getLocalpath() {
		return localpath;
	}
}
