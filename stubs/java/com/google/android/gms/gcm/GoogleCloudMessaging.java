// A plain stand-in for the Google Cloud Messaging library (not served by any registry): only the
// token scope constant; no Google service is reached.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging
{
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
