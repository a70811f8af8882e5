// A plain stand-in for the Google InstanceID library (not served by any registry); no Google
// service is reached. Tokens are made here and kept in SharedPreferences, so each stays the same
// for the app install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID
{
	private final SharedPreferences mPrefs;

	private InstanceID(Context context)
	{
		mPrefs = context.getApplicationContext().getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context)
	{
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException
	{
		String key = authorizedEntity + "|" + scope;
		// Callers run on their own threads; one lock keeps a first token from being made twice.
		synchronized (InstanceID.class)
		{
			String token = mPrefs.getString(key, null);
			if (token == null)
			{
				token = UUID.randomUUID().toString();
				if (!mPrefs.edit().putString(key, token).commit())
					throw new IOException("token could not be stored");
			}
			return token;
		}
	}
}
