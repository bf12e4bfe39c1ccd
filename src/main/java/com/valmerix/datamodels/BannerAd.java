package com.valmerix.datamodels;

/** The cached offer banner (preference "banner_data", Gson JSON). */
public class BannerAd {
	private String type;

	public String getType() {
		return type;
	}
}
