/*
 * Drives the change-user-name dialog on a plain activity. A confirmed name loses its spaces and
 * line breaks, then is saved to Functions.User_Name and the settings and shown in a toast. The
 * field opens with the current name, caps input at ChatMain.maxUserName, and cancelling changes
 * nothing.
 */
package com.oblania.sw.lib;

import static imageLoader.ChatServerCase.clickDialogButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class class_colTest {

	@Test
	public void changeUserNameSavesTheTrimmedName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Functions.mResources = activity.getResources();
		// With User_Name the upper-case form of User_Name_android, the field is expected to open
		// empty.
		Functions.User_Name_android = "user123";
		Functions.User_Name = "USER123";

		EditText input = open(activity);
		assertEquals("", input.getText().toString());
		// "  Sam\nLee  " must be saved as SamLee: the outer spaces and the line break between the
		// two words are all removed.
		input.setText("  Sam\nLee  ");
		clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("SamLee", Functions.User_Name);
		assertEquals("SamLee", Functions.getINIValue_string("user_name", "", activity));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": SamLee"));

		input = open(activity);
		assertEquals("SamLee", input.getText().toString());
		// Five characters over the limit are cut to maxUserName by the field itself, before any
		// button is pressed.
		input.setText("x".repeat(ChatMain.maxUserName + 5));
		assertEquals(ChatMain.maxUserName, input.getText().length());
		clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("SamLee", Functions.User_Name);
	}

	/**
	 * The dialog's custom view is the name field.
	 */
	private static EditText open(Activity activity) {
		class_col.Change_User_Name_dlg(activity);
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}
}
