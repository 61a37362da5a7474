/*
 * Keeps one shared list of troops and totals what they cost and how much space they take. Callers
 * get the single instance from newInstance, add or replace troops by title with insertTroop, then
 * read the totals from calcola. reset empties the list for the next count. getStringTimeBySecond
 * is a separate static helper that formats a count of seconds.
 */
package com.talrorex.util;

import com.talrorex.listview.calcolatore.Troop;

import java.util.ArrayList;

public class Calcolatore {

	/**
	 * One entry per title while troops arrive through insertTroop. The list lives as long as the
	 * shared instance does.
	 */
	private ArrayList<Troop> troops = new ArrayList<Troop>();
	
	private static Calcolatore instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * caller works on one troop list.
	 */
	public static Calcolatore newInstance() {
		if (instance != null)
			return instance;
		else
			instance = new Calcolatore();

		return instance;
	}
	

	
	public void insertTroop(Troop item)
	{
		boolean trovato = false;
		// The loop stops at the first troop with the same title. It replaces that entry in place,
		// so the order of the list is kept; only a new title is appended.
		for (int i = 0;i<troops.size() && !trovato;i++) 
		{
			if((item.getTitolo()).equals(troops.get(i).getTitolo()))
			{
				troops.set(i, item);
				trovato = true;
			}
		}
		if(!trovato)
			troops.add(item);
	}
	
	
	
	public void visualizza()
	{
		System.out.println("<--------------------------->");
		for (int i = 0;i<troops.size();i++) 
		{
			System.out.println(troops.get(i).getTitolo()+" "+troops.get(i).getCurrentLevel()+" "+troops.get(i).getCurrentTroopNumber());
		}
		System.out.println("<---------fine--------------->");
	}

	/**
	 * Returns {costoe total, costode total, type 1 space, type 2 space}. Each cost is the array
	 * entry at the current level times the troop count. For example, costoe {10,20,30} at level 1
	 * with 3 troops adds 60.
	 */
	public Integer[] calcola(){
 		int costoe = 0;
		int costode = 0;
		int nTruppe = 0;
		int nIncantesimi = 0;		
		for (int i = 0;i<troops.size();i++) {
			if(troops.get(i).getCostoe() != null)
			{
				int cost = troops.get(i).getCostoe()[troops.get(i).getCurrentLevel()];
				costoe = costoe + (troops.get(i).getCurrentTroopNumber() * cost);
			}
			else 
			{
				// A troop adds to costode only when it has no costoe array, so it is never counted
				// in both totals.
				if(troops.get(i).getCostode() != null)
				{
					int cost = troops.get(i).getCostode()[troops.get(i).getCurrentLevel()];
					costode = costode + (troops.get(i).getCurrentTroopNumber() * cost);
				}
			}
			// Space is weighted by count: space 2 times 5 troops adds 10. Types other than 1 and 2
			// add no space.
			if(troops.get(i).getType() == 1){
				int currentTroopNumber = troops.get(i).getCurrentTroopNumber();
				nTruppe = nTruppe + (troops.get(i).getSpace() * currentTroopNumber);
			}else {
				if(troops.get(i).getType() == 2){
					int currentTroopNumber = troops.get(i).getCurrentTroopNumber();
					nIncantesimi = nIncantesimi + (troops.get(i).getSpace() * currentTroopNumber);
				}
			}
		}
		return new Integer[] {costoe,costode,nTruppe,nIncantesimi};
	}

	public void reset() {
		if(troops != null)
			troops.clear();
	}

	/**
	 * For example, 3725 seconds gives hours 1, minutes 125/60 = 2, seconds 5, which formats as
	 * "01h 02m 05s".
	 */
	public static String getStringTimeBySecond(int second) {
		long hours = second / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        String timeString_[]=timeString.split(":");
        timeString = timeString_[0] + "h " + timeString_[1] + "m " + timeString_[2] + "s";
		return timeString;
	}
}
