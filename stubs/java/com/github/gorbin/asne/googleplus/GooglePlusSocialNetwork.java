// A plain stand-in for the ASNE social login library's Google+ network (not served by any
// registry); no Google service is reached, see SocialNetwork.setAccount.
package com.github.gorbin.asne.googleplus;

import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.SocialNetwork;

public class GooglePlusSocialNetwork extends SocialNetwork
{
	public static final int ID = 3;

	public GooglePlusSocialNetwork(Fragment fragment)
	{
	}

	@Override
	public int getID()
	{
		return ID;
	}
}
