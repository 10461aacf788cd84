package com.solmerel.voice.nw.models;

/**
 * Header custom efekta, sa oznakom da li je ukljucen.
 *
 */
public class HeaderCustomEffectItem extends  CustomEffectItem {

	/**
	 * This defaults to false, so a new header starts unchecked.
	 */
	boolean isChecked;

	public HeaderCustomEffectItem(String text) {
		super(text);

	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
