/*
 * Checks that each ad callback of ToastAdListener shows a toast naming the callback, and that
 * onAdFailedToLoad names its error code.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastAdListenerTest {

	@Test
	public void eachEventShowsItsToast() {
		ToastAdListener listener = new ToastAdListener(RuntimeEnvironment.getApplication());
		listener.onAdLoaded();
		assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());
		listener.onAdOpened();
		assertEquals("onAdOpened()", ShadowToast.getTextOfLatestToast());
		listener.onAdClosed();
		assertEquals("onAdClosed()", ShadowToast.getTextOfLatestToast());
		listener.onAdLeftApplication();
		assertEquals("onAdLeftApplication()", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failureNamesTheKnownReasons() {
		ToastAdListener listener = new ToastAdListener(RuntimeEnvironment.getApplication());
		// Codes 0 to 3 have names; code 4 is past them and gives an empty reason, as in
		// "onAdFailedToLoad()".
		String[] reasons = { "Internal error", "Invalid request", "Network Error", "No fill", "" };
		// The code doubles as the index into reasons, so the array must follow the code order.
		for (int code = 0; code < reasons.length; code++) {
			listener.onAdFailedToLoad(code);
			assertEquals("onAdFailedToLoad(" + reasons[code] + ")", ShadowToast.getTextOfLatestToast());
		}
	}
}
