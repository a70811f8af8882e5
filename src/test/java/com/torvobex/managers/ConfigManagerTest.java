/*
 * Checks that getFullPath returns an item path that is already a full address unchanged, ignoring
 * the base.
 */
package com.torvobex.managers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigManagerTest {

	@Test
	public void anItemPathThatIsAlreadyAFullAddressIsKept() {
		assertEquals("https://cdn.example/rest/1.png", ConfigManager.getFullPath("http://images.example/", "https://cdn.example/rest/1.png"));
	}
}
