// A plain stand-in for the ASNE social login library's Facebook network (not served by any
// registry); no Facebook service is reached, see SocialNetwork.setAccount.
package com.github.gorbin.asne.facebook;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

import java.util.List;

public class FacebookSocialNetwork extends SocialNetwork
{
	public static final int ID = 4;

	public FacebookSocialNetwork(Fragment fragment, List<String> permissions)
	{
	}

	@Override
	public int getID()
	{
		return ID;
	}
}
