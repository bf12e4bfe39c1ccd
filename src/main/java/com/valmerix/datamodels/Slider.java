package com.valmerix.datamodels;

/** One page of the subscription screen's slider: an image and its caption. */
public class Slider {

	private final int imageResource;
	private final String mainText;
	private final String subText;

	public Slider(int imageResource, String mainText, String subText) {
		this.imageResource = imageResource;
		this.mainText = mainText;
		this.subText = subText;
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getMainText() {
		return mainText;
	}
}
