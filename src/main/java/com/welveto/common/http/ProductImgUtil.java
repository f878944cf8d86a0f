/*
 * Rewrites the file name in an image URL to carry a 1x, 2x or 3x size prefix. Only non-empty URLs
 * containing "?uplodWay" with a non-null prefix are changed.
 */
package com.welveto.common.http;

import android.text.TextUtils;

public class ProductImgUtil {
	public static String setImgWithPrefix(String imgUrl,FormatImgPrefix prefix){
		if (prefix != null && !TextUtils.isEmpty(imgUrl)
				&& imgUrl.indexOf("?uplodWay")>=0) {
			int lastSub=imgUrl.lastIndexOf("/");
			String imgUrlStart=imgUrl.substring(0,lastSub+1);
			String imgUrlEnd=imgUrl.substring(lastSub+1);
			for(FormatImgPrefix fip:FormatImgPrefix.values()){
				if(imgUrlEnd.startsWith(fip.getValue())){
					// An existing prefix is replaced by dropping its two characters, so
					// .../2xa.jpg?uplodWay=... with 3x becomes .../3xa.jpg?uplodWay=.... A name
					// without a prefix gets the prefix prepended.
					imgUrl=imgUrlStart+prefix.getValue()+imgUrlEnd.substring(2);
					return imgUrl;
				}
			}
			imgUrl=imgUrlStart+prefix.getValue()+imgUrlEnd;
		}
		return imgUrl;
	}
	public enum FormatImgPrefix{
		FormatImgPrefix_1x("1x"),FormatImgPrefix_2x("2x"),FormatImgPrefix_3x("3x");
		private FormatImgPrefix(String val){value=val;}
		private String value;
		public String getValue(){
			return value;
		}
	}
}
