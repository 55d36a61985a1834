/*
 * A plain data holder for one shop entry: the sku, which also serves as the drawable name and
 * preference key, string ids, the required level and the price.
 */
package com.zenvavex;

public class ShopItem {

	public String sku;
	public int nameId;
	public int descrId;
	public int level;
	public int price;
	
	public boolean unlocked;
	
	public ShopItem(String sku, int nameId, int descrId, int level, int price) {
		this.sku = sku;
		this.nameId = nameId;
		this.descrId = descrId;
		this.level = level;
		this.price = price;
		unlocked = false;
	}
}
