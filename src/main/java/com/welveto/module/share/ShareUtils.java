/*
 * Builds and opens the share dialog for each kind of content the app shares. Every method runs the
 * same steps in the same order: initialise ShareSDK with the context, create a OnekeyShare, turn
 * off SSO on authorisation, switch to dialog mode, fill the title, link, text, image and site
 * fields, then call show. The methods differ in where the text and links come from: fixed download
 * links, a project name, the signed-in user's web page, a product id, a seller's url and image
 * path, or a WebAppShare. showShare(Context), showShareSeller and showShareWeb set no
 * PlatformActionListener, so their results reach no listener.
 */
package com.welveto.module.share;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.brilevan.component.onekeyshare.OnekeyShare;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.common.FileUtils;
import com.welveto.module.webapp.model.WebAppShare;

import java.io.File;

public class ShareUtils {
	
	/**采购的分享*/
	public static void showShareProject(Context context, PlatformActionListener callback, String projectName){
		
		// initSDK runs on every call before any OnekeyShare field is set, so callers need no
		// earlier SDK setup.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		String shareUrl = "http://www.seedling.example/miaomutong/download.jsp";
		// The link is appended to the text and is also set as the title url, url and site url, so
		// a platform that shows only the text still carries the link.
		String share_content = "我在苗讯通上正在查看"+projectName+"苗木采购单，点击可以立即查看联系方式！"+shareUrl;
		oks.setTitle(share_content);
		oks.setCallback(callback);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(share_content);
		// imageUrl是网络的图片路径，Facebook，Twitter，Google+，微信和QQ空间仅支持网络图片，本地没有可忽略
		oks.setImagePath(FileUtils.getDiskCachePath(context, "/miaomutongCache/app_icon.png"));
		
		// 用户分享时，缺省的图片，短信没有图片资源，这里放置文件地址
		oks.setImageUrl("http://www.seedling.example/mmt/images/mmt_logo.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		
		// 启动分享GUI
		oks.show(context);
	}

	/**微网站分享*/
	public static void showShareBusiness(Context context, PlatformActionListener callback){
		
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		String shareUrl = MiaomutongApp.signInBean.getWebTemplate();
		String userName = MiaomutongApp.userInfo.getName();
		String share_content = userName+"的苗讯通微网站，可以免费查看浏览咱苗圃的所有苗木信息！我正在使用苗讯通免费发布浏览苗木信息！"+shareUrl;
		oks.setTitle(share_content);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(shareUrl);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(share_content);
		// imageUrl是网络的图片路径，Facebook，Twitter，Google+，微信和QQ空间仅支持网络图片，本地没有可忽略
		oks.setImagePath(FileUtils.getDiskCachePath(context, "/miaomutongCache/app_icon.png"));
		
		// 用户分享时，缺省的图片，短信没有图片资源，这里放置文件地址
		oks.setImageUrl("http://www.seedling.example/mmt/images/mmt_logo.png");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareUrl);
		oks.setCallback(callback);
		
		// 启动分享GUI
		oks.show(context);
	}
	
	/**
	 * Uses the same fixed download link for every link field as showShare(Context), but with a
	 * shorter text and a listener that receives the result.
	 */
	public static void showShare(Context context, PlatformActionListener callback) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(context.getString(R.string.share)+":下载苗讯通，免费发布和浏览苗木信息！");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.seedling.example/miaomutong/download.jsp");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("下载苗讯通，免费发布和浏览苗木信息！亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！");
		// imageUrl是网络的图片路径，Facebook，Twitter，Google+，微信和QQ空间仅支持网络图片，本地没有可忽略
		oks.setImageUrl("http://www.seedling.example/mmt/images/ewm.png");
		// Sets both a network image and a local path to the app QR file in the disk cache
		// directory.
		oks.setImagePath(FileUtils.getDiskCachePath(context, "/miaomutongCache/appQr2.png"));
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.seedling.example/miaomutong/download.jsp");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.seedling.example/miaomutong/download.jsp");

		// 启动分享GUI
		oks.setCallback(callback);
		oks.show(context);
	}
	
	/**分享苗木供求详情*/
	public static void showShareProduct(Context context, String name, PlatformActionListener callback, int type, int id) {
		// A type of 0 shares a sell listing, and any other value shares a purchase listing. The id
		// selects the entry on the site and also names the cached QR image.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(context.getString(R.string.share)+","+name);
		String url = "";
		File picFile;
		// titleUrl QQ和QQ空间跳转链接
		if(type==0){
			//(卖)详情地址
			url = "http://www.seedling.example/mmt/mobile/product/0/detail.do?extend.id="+id;
			oks.setTitleUrl(url);
			// A 400-size QR code of the detail url is built on every call, but it is written to
			// disk only when no cached file exists. Example: type 0 with id 42 gives picName
			// sell42 and the cache file /miaomutongCache/sell42.png, so a second share of the same
			// item reuses the saved image.
			Bitmap bitmapQR2 = MiaomutongApp.createQR2Image(url, 400);
			//保存此二维码信息到磁盘
			String picName = "sell"+id;
			picFile = FileUtils.getDiskCacheDir(context, "/miaomutongCache/"+picName+".png");
			if(!picFile.exists()){//如果这个分享图片文件不存在
				FileUtils.saveMyBitmap(context, picName, bitmapQR2);
			}
		}else{
			//(购)详情地址
			url = "http://www.seedling.example/mmt/mobile/productpurchase/0/detail.do?extend.id="+id;
			oks.setTitleUrl(url);
			Bitmap bitmapQR2 = MiaomutongApp.createQR2Image(url, 400);
			//保存此二维码信息到磁盘
			String picName = "buy"+id;
			picFile = FileUtils.getDiskCacheDir(context, "/miaomutongCache/"+picName+".png");
			if(!picFile.exists()){//如果这个分享图片文件不存在
				FileUtils.saveMyBitmap(context, picName, bitmapQR2);
			}
		}
		// text是分享文本，所有平台都需要这个字段
		oks.setText(name + "  \n查看地址："+url+"\n也可以扫描下面二维码直接查看");
		
		// picFile is assigned in both branches, so it is always set here. The shared image is this
		// QR code file.
		oks.setImagePath(picFile.getAbsolutePath());
		
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(name);
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		oks.setCallback(callback);

		// 启动分享GUI
		oks.show(context);
	}
	
	/**推广苗讯通信息*/
	public static void showShare(Context context) {
		// Shares the same content as the two-argument showShare, except that the download link is
		// also written into the text and no listener is set.
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(context.getString(R.string.share)+":下载苗讯通，免费发布和浏览苗木信息！");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.seedling.example/miaomutong/download.jsp");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("下载苗讯通，免费发布和浏览苗木信息！亲爱的小伙伴们，我的手机安装苗讯通了哦，快来看看我发布的苗木信息吧！下载地址：http://www.seedling.example/miaomutong/download.jsp  也可扫描下面二维码直接下载。");
		// imageUrl是网络的图片路径，Facebook，Twitter，Google+，微信和QQ空间仅支持网络图片，本地没有可忽略
		oks.setImageUrl("http://www.seedling.example/mmt/images/ewm.png");
		oks.setImagePath(FileUtils.getDiskCachePath(context, "/miaomutongCache/appQr2.png"));
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.seedling.example/miaomutong/download.jsp");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.seedling.example/miaomutong/download.jsp");

		// 启动分享GUI
		oks.show(context);
	}

	public static void showShareSeller(Context context, String url, String name,
			String path) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setDialogMode();
		
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(context.getString(R.string.share)+":"+name);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("商家名称："+name + "\n查看地址："+url+"\n也可以扫描左侧二维码直接查看");
		
		// The only image is the local file at path; no network image is set.
		oks.setImagePath(path);
		
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(context);
		
	}

	public static void showShareWeb(Context context, WebAppShare share) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		oks.setDialogMode();
		
		oks.setTitle(share.getTitle());
		oks.setTitleUrl(share.getWebAppUrl());
		oks.setText(share.getText());
		// Any image url that begins with http, including https, goes to setImageUrl. Anything else
		// is treated as a local file path. getImageUrl must not return null, because startsWith is
		// called on it.
		if(!share.getImageUrl().startsWith("http")){//是本地
			oks.setImagePath(share.getImageUrl());
		}else {//是网络
			oks.setImageUrl(share.getImageUrl());
		}
		oks.setUrl(share.getWebAppUrl());
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(share.getWebAppUrl());

		oks.show(context);
	}

}
