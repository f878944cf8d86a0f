/*
 * Builds a no-title dialog from the layout dialog_my. Builder gathers a message, two optional
 * extra lines, button texts and listeners. create passes a fresh dialog to fill, which inflates
 * the layout, binds every view and sets it as content. Subclasses such as FriendsPayDialog reuse
 * fill with their own instance.
 */
package com.brilevan.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welveto.R;

/**
 * Dialog with a message and two buttons: positive on the left, negative on the right.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
		// The title feature must be requested before content is set, so it happens here, ahead of
		// the setContentView in fill.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		protected Context context;
		private String message;
		/**
		 * Protected so subclass builders can set these two lines, which have no setter here.
		 */
		protected CharSequence account;
		protected String another;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Dialog create() {
			return fill(new MyDialog(context));
		}

		/**
		 * Works on any Dialog it is given, so a subclass create only chooses the instance. Each
		 * call inflates a new layout and replaces the content.
		 */
		protected Dialog fill(final Dialog dialog) {
			View layout = View.inflate(context, R.layout.dialog_my, null);
			setText((TextView) layout.findViewById(R.id.dialog_message), message);
			setText((TextView) layout.findViewById(R.id.dialog_account), account);
			setText((TextView) layout.findViewById(R.id.dialog_another), another);
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private static void setText(TextView view, CharSequence text) {
			// A null text sets GONE, so the view takes no space. An empty string still shows.
			if (text == null) {
				view.setVisibility(View.GONE);
			} else {
				view.setText(text);
			}
		}

		private static void setButton(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// The text is set even when null, so unlike the text lines a button is always visible.
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click never dismisses the dialog by itself; the listener must do so.
					// Without a listener the button does nothing. which tells the listener which
					// button it was, such as BUTTON_POSITIVE.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
