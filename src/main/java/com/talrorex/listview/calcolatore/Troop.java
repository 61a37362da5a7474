package com.talrorex.listview.calcolatore;

import com.talrorex.listview.Item;

/**
 * A troop or spell of the calculator: its cost per level in elixir (costoe) or dark elixir
 * (costode, the other one is null), and the level and number the user chose.
 */
public class Troop extends Item {

	private int[] costoe, costode;
	/** Training time in seconds. */
	private int tempo;
	private int maxLevel;
	/** Housing space of one unit. */
	private int space;
	/** 1 for a troop, 2 for a spell. */
	private int type;
	/** 0-based index into the cost arrays. */
	private int currentLevel = 0;
	private int currentTroopNumber = 0;

	public Troop(String titolo, int res, int[] costoe, int[] costode, int tempo, int maxLevel,
			int space, int type) {
		super(titolo, res);
		this.costoe = costoe;
		this.costode = costode;
		this.tempo = tempo;
		this.maxLevel = maxLevel;
		this.space = space;
		this.type = type;
	}

	public void reset() {
		currentLevel = 0;
		currentTroopNumber = 0;
	}

	public int[] getCostoe() {
		return costoe;
	}

	public int[] getCostode() {
		return costode;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public int getSpace() {
		return space;
	}

	public int getType() {
		return type;
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public int getCurrentTroopNumber() {
		return currentTroopNumber;
	}

	public void setCurrentTroopNumber(int currentTroopNumber) {
		this.currentTroopNumber = currentTroopNumber;
	}
}
