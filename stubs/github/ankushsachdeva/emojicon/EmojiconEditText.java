/*
 * Stand-in for the emoji text field of the emojicon library, which no registry here serves.
 * A plain EditText: emoji are kept as the text's own characters, with no emoji images to size.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public void setEmojiconSize(int pixels) {
	}
}
