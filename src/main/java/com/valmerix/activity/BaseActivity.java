package com.valmerix.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Base of every screen of the app: an AppCompat activity (the screens observe LiveData with it). */
public class BaseActivity extends AppCompatActivity {
}
