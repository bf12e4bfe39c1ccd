package com.valmerix.datamodels;

/** A row with an icon and a text, e.g. one step of how referring works. */
public class Reason {

	private final int icon;
	private final String text;

	public Reason(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public String getText() {
		return text;
	}
}
