/*
 * Plain data holder for one list entry: a title, an integer resource id used as its image, and an
 * enabled flag that starts true.
 */
package com.talrorex.listview;

public class Item {

	protected String titolo;
	protected int res;

	protected boolean enabled = true;

	public Item(String titolo, int res) {
		super();
		this.titolo = titolo;
		this.res = res;
	}

	@Override
	public String toString() {
		// Joins title and id with one space, e.g. title "Castle" and res 7 give "Castle 7".
		return titolo + " " + res;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean mEnabled) {
		this.enabled = mEnabled;
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public int getRes() {
		return res;
	}

	public void setRes(int res) {
		this.res = res;
	}

}
