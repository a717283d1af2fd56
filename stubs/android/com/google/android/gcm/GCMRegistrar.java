/*
 * Stand-in for the GCM client library's GCMRegistrar: keeps only the "registered on server" flag,
 * in its own SharedPreferences, false until set.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(PROPERTY_ON_SERVER, false);
	}
}
