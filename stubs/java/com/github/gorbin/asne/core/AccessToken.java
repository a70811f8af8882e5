// A plain stand-in for the ASNE social login library's AccessToken (not served by any registry);
// no sign-in service is reached.
package com.github.gorbin.asne.core;

public class AccessToken
{
	public String token;
	public String secret;

	public AccessToken(String token, String secret)
	{
		this.token = token;
		this.secret = secret;
	}
}
