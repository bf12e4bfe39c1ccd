package com.valmerix.datamodels;

/** A piece of course content (document, video, test ...). */
public class Content {

	private long conId;
	private String type;
	private String title;

	public long getConId() {
		return conId;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
