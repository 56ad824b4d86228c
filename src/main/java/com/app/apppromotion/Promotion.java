package com.app.apppromotion;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public class Promotion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);

		// set "google" for google play store type and "samsung" for samsung
		// apps
		// for amazon "amazon"
		new AppPromotion(this, "google").initialize();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_promotion, menu);
		return true;
	}

}
