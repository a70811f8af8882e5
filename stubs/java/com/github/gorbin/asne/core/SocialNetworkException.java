// A plain stand-in for the ASNE social login library's SocialNetworkException (not served by any
// registry); no sign-in service is reached.
package com.github.gorbin.asne.core;

public class SocialNetworkException extends RuntimeException
{
	public SocialNetworkException(String message)
	{
		super(message);
	}
}
