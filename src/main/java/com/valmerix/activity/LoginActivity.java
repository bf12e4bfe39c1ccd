package com.valmerix.activity;

import android.os.Bundle;
import android.widget.TextView;

/** A screen of the larger program that this code only hands on to: it opens and shows its title. */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText("Login");
		setContentView(title);
	}
}
