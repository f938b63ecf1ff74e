// Stand-in for the game-center SDK's billing Goods (no registry serves it).
package com.doodlemobile.gamecenter.billing;

public abstract class Goods {
	final String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess();
}
