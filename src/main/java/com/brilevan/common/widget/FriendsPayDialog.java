/*
 * Dialog built the MyDialog way that also fills the account and another lines. Unset, those lines
 * stay hidden like any null text in fill.
 */
package com.brilevan.common.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * Pay-for-a-friend confirmation: the MyDialog message plus the merchant account and the order
 * lines.
 */
public class FriendsPayDialog extends MyDialog {

	public FriendsPayDialog(Context context) {
		super(context);
	}

	public static class Builder extends MyDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		/**
		 * Writes the protected builder field that fill shows in dialog_account.
		 */
		public Builder setAccount(CharSequence account) {
			this.account = account;
			return this;
		}

		public Builder setAnother(String another) {
			this.another = another;
			return this;
		}

		@Override
		public Dialog create() {
			// Only the instance differs; fill binds the same layout and buttons as MyDialog.
			return fill(new FriendsPayDialog(context));
		}
	}
}
