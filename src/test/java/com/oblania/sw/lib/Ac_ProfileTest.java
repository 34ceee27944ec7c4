/*
 * Drives the profile screen against the local chat server that ChatServerCase starts for each
 * test. Saving posts the name and shows a dialog until either the sent or the can't-connect toast
 * appears. Every field starts empty and shows its hint, and closing asks for confirmation first.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import imageLoader.ChatServerCase;

public class Ac_ProfileTest extends ChatServerCase {

	@Test
	public void savePostsTheNameThenSaysSent() throws Exception {
		// startRooms returns only once the room list has rows; the app_id set after it is the
		// value the post must carry.
		startRooms();
		Functions.app_id = "12";
		Ac_Profile profile = launch(Ac_Profile.class, new Intent(app, Ac_Profile.class));
		((EditText) profile.findViewById(R.id.ed_name)).setText("Sam");
		profile.findViewById(R.id.ivSaveProfile).performClick();
		// The dialog shows while the post is pending and must be gone once the sent toast has
		// appeared.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		waitFor("the sent message", () -> ShadowToast.showedToast(app.getString(R.string.lang_msg_sent)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// server.messages keeps posts in arrival order, and the profile's name travels in the msg
		// field.
		assertEquals("Sam", server.messages.get(0).get("msg"));
		assertEquals("12", server.messages.get(0).get("app_id"));
	}

	@Test
	public void aSaveThatCantBeSentSaysSo() throws Exception {
		// networkDown points the posts at a closed loopback port, so the save can't connect; the
		// dialog must still be dismissed.
		networkDown();
		Ac_Profile profile = launch(Ac_Profile.class, new Intent(app, Ac_Profile.class));
		profile.findViewById(R.id.ivSaveProfile).performClick();

		waitFor("the message", () -> ShadowToast.showedToast(app.getString(R.string.lang_CanNot_Connect)));
		assertFalse(ShadowToast.showedToast(app.getString(R.string.lang_msg_sent)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void everyFieldShowsWhatItHolds() {
		Ac_Profile profile = launch(Ac_Profile.class, new Intent(app, Ac_Profile.class));
		int[] fields = { R.id.ed_name, R.id.ed_age, R.id.ed_ht, R.id.ed_wt, R.id.ed_work, R.id.ed_About,
				R.id.ed_tel, R.id.ed_email };
		int[] hints = { R.string.lang_User_Name, R.string.lang_Age, R.string.lang_Height, R.string.lang_Weight,
				R.string.lang_Work, R.string.lang_About, R.string.lang_Phone, R.string.lang_Email };
		// fields and hints are parallel arrays; each field must be empty, show its hint and be
		// visible.
		for (int i = 0; i < fields.length; i++) {
			EditText field = (EditText) profile.findViewById(fields[i]);
			assertEquals(app.getString(hints[i]), field.getHint().toString());
			assertEquals("", field.getText().toString());
			assertTrue(field.isShown());
		}
	}

	@Test
	public void closeAsksFirst() {
		Ac_Profile profile = launch(Ac_Profile.class, new Intent(app, Ac_Profile.class));
		EditText name = (EditText) profile.findViewById(R.id.ed_name);
		name.setText("Sam");

		profile.findViewById(R.id.ivCloseProfile).performClick();
		// The negative button keeps the screen open with the typed name intact; only the positive
		// one finishes it.
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(profile.isFinishing());
		assertEquals("Sam", name.getText().toString());

		profile.findViewById(R.id.ivCloseProfile).performClick();
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(profile.isFinishing());
	}
}
