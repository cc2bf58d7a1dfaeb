/*
 * Wraps one name string that toString returns, so list views show the name; clone gives a shallow
 * field copy.
 */
package com.allania.ongs.droi;

public class arrayList implements Cloneable {

	String song_name = "";
	public arrayList(String itemname) {
		song_name = itemname;
	}
	@Override
	public String toString() {
		return song_name;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
