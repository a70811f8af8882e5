// A plain stand-in for the ASNE social login library's Twitter network (not served by any
// registry); no Twitter service is reached, see SocialNetwork.setAccount.
package com.github.gorbin.asne.twitter;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class TwitterSocialNetwork extends SocialNetwork
{
	public static final int ID = 1;

	public TwitterSocialNetwork(Fragment fragment, String consumerKey, String consumerSecret, String redirectURL)
	{
	}

	@Override
	public int getID()
	{
		return ID;
	}
}
