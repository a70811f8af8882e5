// A plain stand-in for the ASNE social login library's OnLoginCompleteListener (not served by any
// registry); no sign-in service is reached.
package com.github.gorbin.asne.core.listener;

public interface OnLoginCompleteListener
{
	void onLoginSuccess(int socialNetworkID);

	void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
