// Stand-in for the supernova emoji library. Not the real library.
package hani.momanii.supernova_emoji_library.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/** Emoji panel: a row of emoji added hidden as the last child of the root view. */
public class a {
	static final String[] EMOJI = {
		"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE0A",
		"\uD83D\uDE09", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE2E",
		"\uD83D\uDE21", "\uD83D\uDE18", "\u2764\uFE0F", "\uD83D\uDC4D",
		"\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83C\uDF89", "\uD83D\uDD25"
	};

	final Context context;
	final View rootView;
	final EmojiconEditText editText;
	final g listener;
	View panel;

	public a(Context context, View rootView, EmojiconEditText editText, g listener) {
		this.context = context;
		this.rootView = rootView;
		this.editText = editText;
		this.listener = listener;
	}

	public void a() {
		if (panel != null) {
			return;
		}
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (final String emoji : EMOJI) {
			TextView view = new TextView(context);
			view.setText(emoji);
			view.setTextSize(24);
			view.setPadding(12, 12, 12, 12);
			view.setClickable(true);
			view.setOnClickListener(v -> insert(emoji));
			row.addView(view);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(row);
		scroll.setVisibility(View.GONE);
		((ViewGroup) rootView).addView(scroll);
		panel = scroll;
	}

	public void b() {
		if (panel != null) {
			panel.setVisibility(View.VISIBLE);
		}
	}

	public void c() {
		if (panel != null) {
			panel.setVisibility(View.GONE);
		}
		if (listener != null) {
			listener.a();
		}
	}

	void insert(String emoji) {
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
	}
}
