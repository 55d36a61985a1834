/*
 * Plain holder pairing a phrase with weed and cash amounts, all public and mutable.
 */
package com.zenvavex;

public class Deal {
	
	public Deal(String phrase, int weed, int cash) {
		super();
		this.phrase = phrase;
		this.weed = weed;
		this.cash = cash;
	}
	
	public String phrase;
	public int weed;
	public int cash;		
}
