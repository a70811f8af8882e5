// A plain stand-in for the ASNE social login library's SocialNetworkManager (not served by any
// registry); no sign-in service is reached. The networks need no set-up, so they count as
// initialized once the manager fragment resumes, and again when a provider's login screen would
// close (see SocialNetwork).
package com.github.gorbin.asne.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SocialNetworkManager extends Fragment
{
	public interface OnInitializationCompleteListener
	{
		void onSocialNetworkManagerInitialized();
	}

	private final List<SocialNetwork> mSocialNetworks = new ArrayList<SocialNetwork>();
	private OnInitializationCompleteListener mInitializationListener;

	public void addSocialNetwork(SocialNetwork socialNetwork)
	{
		for (SocialNetwork added : mSocialNetworks)
		{
			if (added.getID() == socialNetwork.getID())
				throw new SocialNetworkException("Social network with id = " + socialNetwork.getID() + " already exists");
		}
		mSocialNetworks.add(socialNetwork);
		socialNetwork.mManager = this;
	}

	public SocialNetwork getSocialNetwork(int id)
	{
		for (SocialNetwork socialNetwork : mSocialNetworks)
		{
			if (socialNetwork.getID() == id)
				return socialNetwork;
		}
		throw new SocialNetworkException("Social network with id = " + id + " not found");
	}

	public List<SocialNetwork> getInitializedSocialNetworks()
	{
		return new ArrayList<SocialNetwork>(mSocialNetworks);
	}

	public void setOnInitializationCompleteListener(OnInitializationCompleteListener listener)
	{
		mInitializationListener = listener;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mInitializationListener != null)
			mInitializationListener.onSocialNetworkManagerInitialized();
	}

	// The app comes back from the provider's login screen: a manager still on screen reports as on
	// onResume.
	void providerScreenClosed()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isResumed() && mInitializationListener != null)
					mInitializationListener.onSocialNetworkManagerInitialized();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (SocialNetwork socialNetwork : mSocialNetworks)
			socialNetwork.onActivityResult(requestCode, resultCode, data);
	}
}
