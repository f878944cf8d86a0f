// Stand-in for ShareSDK's one-key share UI (OnekeyShare): shows no platform list and sends nothing;
// show(Context) keeps the content set here as the last shown and hands it to the callback's
// onComplete, as a share that went through.
package com.brilevan.component.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
	private static HashMap<String, Object> lastShown;
	private final HashMap<String, Object> content = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		content.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		content.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		content.put("text", text);
	}

	public void setImagePath(String imagePath) {
		content.put("imagePath", imagePath);
	}

	public void setImageUrl(String imageUrl) {
		content.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		content.put("url", url);
	}

	public void setComment(String comment) {
		content.put("comment", comment);
	}

	public void setSite(String site) {
		content.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		content.put("siteUrl", siteUrl);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		lastShown = content;
		if (callback != null) {
			// Calls back inside show() with the shared content as the result; the SDK calls back
			// later, once the chosen platform answers.
			callback.onComplete(new Platform(), 0, content);
		}
	}

	/** The content of the last share shown (not part of the SDK: lets a test see what the app shared). */
	public static HashMap<String, Object> lastShown() {
		return lastShown;
	}
}
