/*
 * Pairs a mutable boolean result with the mana instance it belongs to.
 */
package com.linecorp.LGOPSEA;

class manaResult {
	public boolean ret;
	final mana outer;

	manaResult(mana outer){
		this.outer = outer;
	}
}
