package com.fenvarix.garubosalon.modules;

import android.os.Bundle;
import android.widget.ImageView;

import com.fenvarix.garubosalon.R;
import com.squareup.picasso.Picasso;

/**
 * A special from a notification with its image, from the "image" address.
 */
public class SpecialsImage extends SpecialsDesc {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Picasso.with(getApplicationContext())
				.load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.image));
	}
}
