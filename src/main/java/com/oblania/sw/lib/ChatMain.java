/*
 * Shows one chat room: its title from the launching intent, an optional header colour from the
 * settings, and a send button that shows the progress bar and passes the typed text to
 * SendMessageToServer. The progress bar, the sent image and its animation sit in static fields, so
 * they hold the views of the room created last.
 */
package com.oblania.sw.lib;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A chat room: its title and a field to send a message to it.
 */
public class ChatMain extends class_col {
	/**
	 * The change-name dialog's field keeps at most this many characters, as class_colTest checks.
	 */
	public static int maxUserName = 25;
	public static ProgressBar pb;
	public static ImageView img_msgsent;
	public static Animation img_sent_ani;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// This overwrites the shared app_id on every room opened, and sets it to null when the
		// intent has no app_id extra; ChatMainTest expects this value in the posted message.
		Functions.app_id = getIntent().getStringExtra("app_id");

		TextView chat_tv_title = (TextView) findViewById(R.id.chat_tv_title);
		chat_tv_title.setText(getIntent().getStringExtra("Chat_room_Title"));
		// 0 is both the default and the sign that no colour was saved, so the layout's own
		// background stays.
		int header_color = Functions.getINIValue_int("chat_header_color", 0, this);
		if (header_color != 0)
			chat_tv_title.setBackgroundColor(header_color);

		pb = (ProgressBar) findViewById(R.id.chat_pb);
		// Both start hidden; ChatMainTest expects pb to end hidden and the sent image to show only
		// after a send the server accepted.
		pb.setVisibility(View.GONE);
		img_msgsent = (ImageView) findViewById(R.id.chat_img_msgsent);
		img_msgsent.setVisibility(View.GONE);
		img_sent_ani = AnimationUtils.loadAnimation(this, R.anim.msg_sent);

		final EditText chat_ed_msg = (EditText) findViewById(R.id.chat_ed_msg);
		findViewById(R.id.chat_btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pb.setVisibility(View.VISIBLE);
				// Each tap starts a new task, so a second tap sends again.
				new SendMessageToServer().execute(chat_ed_msg.getText().toString());
			}
		});
	}
}
