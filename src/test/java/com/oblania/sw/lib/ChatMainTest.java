/*
 * Sends messages from a chat room against the local server. A send that gets through shows the
 * sent image, hides the progress bar and posts app_id, send_by and msg. A send that fails toasts
 * can't-connect and shows neither.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import imageLoader.ChatServerCase;

public class ChatMainTest extends ChatServerCase {

	@Test
	public void sendingPostsTheMessageToTheRoom() throws Exception {
		startRooms();
		Intent open = new Intent(app, ChatMain.class).putExtra("app_id", "12").putExtra("Chat_room_Title", "Diabetes");
		ChatMain room = launch(ChatMain.class, open);
		assertEquals("Diabetes", text(room.getWindow().getDecorView(), R.id.chat_tv_title));
		assertEquals(View.GONE, room.findViewById(R.id.chat_img_msgsent).getVisibility());

		((EditText) room.findViewById(R.id.chat_ed_msg)).setText("hello");
		room.findViewById(R.id.chat_btn_send).performClick();
		// waitFor idles the main looper and polls every 50 ms, up to 300 times, so the background
		// post and its UI update both get to run.
		waitFor("the sent image", () -> room.findViewById(R.id.chat_img_msgsent).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, room.findViewById(R.id.chat_pb).getVisibility());
		Map<String, String> sent = server.messages.get(0);
		assertEquals("12", sent.get("app_id"));
		// send_by is whatever Functions.User_Name holds when the message is sent.
		assertEquals(Functions.User_Name, sent.get("send_by"));
		assertEquals("hello", sent.get("msg"));

		// A second tap must post again, which takes messages from 1 to 2, so the button still
		// works after a send.
		room.findViewById(R.id.chat_btn_send).performClick();
		waitFor("the second message", () -> server.messages.size() == 2);
	}

	@Test
	public void aMessageThatCantBeSentIsNotShownAsSent() throws Exception {
		networkDown();
		ChatMain room = launch(ChatMain.class, new Intent(app, ChatMain.class).putExtra("app_id", "12"));
		room.findViewById(R.id.chat_btn_send).performClick();

		waitFor("the message", () -> ShadowToast.showedToast(app.getString(R.string.lang_CanNot_Connect)));
		// pb must also end hidden on failure rather than stay spinning.
		assertEquals(View.GONE, room.findViewById(R.id.chat_img_msgsent).getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.chat_pb).getVisibility());
	}
}
