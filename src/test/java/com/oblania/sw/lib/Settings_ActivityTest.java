/*
 * Picks colours from the settings screen's grid dialog and checks the name preview's text and
 * background. It then checks that the background colour saved there colours the title of a chat
 * room opened afterwards.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import imageLoader.ChatServerCase;

public class Settings_ActivityTest extends ChatServerCase {

	@Test
	public void buttonsColourTheNameAndSaveTheHeaderColour() {
		Settings_Activity settings = launch(Settings_Activity.class, new Intent(app, Settings_Activity.class));
		TextView name = (TextView) settings.findViewById(R.id.Setting_tv_Name);

		settings.findViewById(R.id.Setting_btn_Name_Color).performClick();
		// Grid position 2 is expected to be red and 4 blue; setting one colour must leave the
		// other untouched.
		pick(2);
		assertEquals(Color.RED, name.getCurrentTextColor());

		settings.findViewById(R.id.Setting_btn_Name_bgColor).performClick();
		pick(4);
		assertEquals(Color.BLUE, ((ColorDrawable) name.getBackground()).getColor());
		assertEquals(Color.RED, name.getCurrentTextColor());

		// ChatMain reads chat_header_color from the settings in onCreate, so the colour saved
		// before this launch shows in its title.
		ChatMain room = launch(ChatMain.class, new Intent(app, ChatMain.class).putExtra("Chat_room_Title", "Welcome"));
		assertEquals(Color.BLUE, ((ColorDrawable) room.findViewById(R.id.chat_tv_title).getBackground()).getColor());
	}

	/**
	 * Builds the clicked row from the grid's adapter rather than taking a laid-out child, and
	 * passes the position as both position and id.
	 */
	private static void pick(int position) {
		GridView colours = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
		colours.performItemClick(colours.getAdapter().getView(position, null, colours), position, position);
	}
}
