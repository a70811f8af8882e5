// A plain stand-in for the ASNE social login library's OnRequestSocialPersonCompleteListener (not
// served by any registry); no sign-in service is reached.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.persons.SocialPerson;

public interface OnRequestSocialPersonCompleteListener
{
	void onRequestSocialPersonSuccess(int socialNetworkID, SocialPerson socialPerson);

	void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
