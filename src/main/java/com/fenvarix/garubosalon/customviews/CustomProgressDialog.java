/*
 * A ProgressDialog subclass that adds nothing; its one constructor passes the context up.
 */
package com.fenvarix.garubosalon.customviews;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}
}
