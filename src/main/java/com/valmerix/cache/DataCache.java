package com.valmerix.cache;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.valmerix.datamodels.SubscriptionPaymentData;

/**
 * Reads back the subscription data a screen saved with AppUtils.saveString under a key, as
 * LiveData. The value is read once, when the LiveData is made, so later saves under the same key
 * do not make it emit again (the screen fetches fresh data itself). null when nothing is saved.
 */
public class DataCache {

	private final Context context;
	private String key;

	public DataCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LiveData<SubscriptionPaymentData> getLiveData() {
		String json = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
		SubscriptionPaymentData data = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				data = new Gson().fromJson(json, SubscriptionPaymentData.class);
			} catch (RuntimeException e) {
				data = null;
			}
		}
		return new MutableLiveData<>(data);
	}
}
