// A plain stand-in for the ASNE social login library's SocialNetwork (not served by any registry).
// It signs no one in and reaches no sign-in service: a test or a run hands it the provider account
// with setAccount, and requestLogin then reports that account; with none set, it reports an error.
// With the real library, requestLogin opens the provider's login screen, and when that screen closes
// the app gets the login result and then resumes, and the manager reports its networks initialized.
// No screen opens here, so a login with an account reports onLoginSuccess and then has the manager
// report as on that resume, from the main looper.
package com.github.gorbin.asne.core;

import android.content.Intent;
import android.util.SparseArray;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

public abstract class SocialNetwork
{
	private static final String REQUEST_LOGIN = "SocialNetwork.REQUEST_LOGIN";
	private static final String REQUEST_GET_CURRENT_PERSON = "SocialNetwork.REQUEST_GET_CURRENT_PERSON";

	// The provider account each network id reports, as [email, token, secret].
	private static final SparseArray<String[]> sAccounts = new SparseArray<String[]>();

	private OnLoginCompleteListener mLoginListener;
	private String[] mAccount;
	SocialNetworkManager mManager;

	/**
	 * Sets the account the provider with this id signs in as; a null email removes it, so the
	 * provider's login fails.
	 */
	public static void setAccount(int networkId, String email, String token, String secret)
	{
		synchronized (sAccounts)
		{
			if (email == null)
				sAccounts.remove(networkId);
			else
				sAccounts.put(networkId, new String[] {email, token, secret});
		}
	}

	public abstract int getID();

	public boolean isConnected()
	{
		return mAccount != null;
	}

	public void setOnLoginCompleteListener(OnLoginCompleteListener listener)
	{
		mLoginListener = listener;
	}

	public void requestLogin()
	{
		synchronized (sAccounts)
		{
			mAccount = sAccounts.get(getID());
		}
		if (mLoginListener == null)
			return;
		if (mAccount != null)
		{
			mLoginListener.onLoginSuccess(getID());
			if (mManager != null)
				mManager.providerScreenClosed();
		}
		else
			mLoginListener.onError(getID(), REQUEST_LOGIN, "no account to sign in with", null);
	}

	public void requestCurrentPerson(OnRequestSocialPersonCompleteListener listener)
	{
		if (mAccount == null)
		{
			listener.onError(getID(), REQUEST_GET_CURRENT_PERSON, "not signed in", null);
			return;
		}
		SocialPerson person = new SocialPerson();
		person.email = mAccount[0];
		listener.onRequestSocialPersonSuccess(getID(), person);
	}

	public AccessToken getAccessToken()
	{
		return mAccount == null ? null : new AccessToken(mAccount[1], mAccount[2]);
	}

	// No provider screen is started, so there is no result to read.
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
