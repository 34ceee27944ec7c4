/*
 * Checks Functions' device-id helper and its root flag under Robolectric.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void androidIdIsTheDevicesOrOneMadeOnceAndKept() {
		// With no ANDROID_ID set, the helper makes a 16-character id from a random UUID and stores
		// it, so the second call returns the same value.
		String made = Functions.GetAndroid_Id(app, false);
		assertEquals(16, made.length());
		assertEquals(made, Functions.GetAndroid_Id(app, false));

		// Once the platform has an ANDROID_ID, it wins over the stored one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		assertEquals("0123456789abcdef", Functions.GetAndroid_Id(app, false));
	}

	@Test
	public void checkRootFlagsTestKeys() {
		// The "0" result relies on none of the su paths that CheckRoot probes existing on the test
		// machine, so the tags alone decide it.
		ShadowBuild.setTags("release-keys");
		Functions.CheckRoot();
		assertEquals("0", Functions.is_device_rooted);
		ShadowBuild.setTags("test-keys");
		Functions.CheckRoot();
		assertEquals("1", Functions.is_device_rooted);
	}
}
