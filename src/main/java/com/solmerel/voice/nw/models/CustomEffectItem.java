package com.solmerel.voice.nw.models;

/**
 * Stavka custom efekta: header ili komponenta, sa tekstom koji se prikazuje.
 *
 */
public class CustomEffectItem {

	String text;

	public CustomEffectItem(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
