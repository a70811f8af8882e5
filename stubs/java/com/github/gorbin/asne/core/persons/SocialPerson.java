// A plain stand-in for the ASNE social login library's SocialPerson (not served by any registry);
// no sign-in service is reached.
package com.github.gorbin.asne.core.persons;

public class SocialPerson
{
	public String email;
}
