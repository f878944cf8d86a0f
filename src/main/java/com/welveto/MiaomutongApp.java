/*
 * The Application subclass sets up process-wide services at startup and exposes them to the rest
 * of the app through public static fields and static helpers. onCreate stores the instance and
 * configures the image loader in every process. Only in the process named after the package does
 * it go on to install a crash-restart handler, start the chat, push and map SDKs, fill the
 * province and category tables, build the shared HTTP client, load search history and create empty
 * user and product objects. In any other process those statics stay null. Helpers that call
 * getContext() need onCreate to have run first.
 */
package com.welveto;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brilevan.base.BApplication;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welveto.bean.IndexImage;
import com.welveto.bean.Product;
import com.welveto.bean.UserInfo;
import com.welveto.common.FileUtils;
import com.welveto.module.main.view.StartActivity;
import com.welveto.module.score.SignInBean;
import com.welveto.module.setting.model.SettingBean;
import com.welveto.module.webapp.model.WebAppSelectedTemplate;
import com.welveto.service.DBHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MiaomutongApp extends BApplication {
	/**
	 * Assigned in onCreate and read by getAppInstance, getContext and restartApp, so all of them
	 * see null before the application has been created.
	 */
	private static MiaomutongApp mInstance;
	
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {}
		
	}
	/**
	 * Same action string the platform broadcasts when connectivity changes, kept as a constant for
	 * receiver registration.
	 */
	public static final String CONNECTIVITY_CHANGE_ACTION="android.net.conn.CONNECTIVITY_CHANGE";
	
	/** 实时定位 */
	public static double lat;
	public static double lon;
	public static String address;
	/** 用户中心模块 */
	public static SignInBean signInBean;
	public static SettingBean settingBean;
	public static UserInfo userInfo;
	/** web主页模板 */
	public static WebAppSelectedTemplate appSelectedTemplate;
	public static HashMap<Integer, Bitmap> mBitMaps=null;
	/** 用户是否已登录环信*/
	public static boolean isChatLogin=false;
	public static int unReadEaseMessageNum = 0;
	public static int unReadAppMessageNum = 0;
	public static int newMessageCount = 0;
	/** 是否付款*/
	public static int unPay = 0;
	/** app当前版本号和服务器版本号*/
	public static int localVersion =1;
	/**
	 * Compared by checkUpdate against the installed versionCode; with the default of 2, any
	 * install whose versionCode is 1 or lower reports an update.
	 */
	public static int serverVersion = 2;
	/** 基本表功能*/	
	public static DBHelper helper;	
	/** 所有轮播图片 */
	public static ArrayList<IndexImage> imageList;
	/** sessionID*/
	public static String sessionID;
	/** 用户是否登录*/
	public static boolean isLogin=false;
	public static boolean loginYet=false;
	/** 推送的tokenId*/
	public static String pushTokenId="";
	/** 已登录用户是否分享成功*/
	public static boolean isShared=false;
	/** 线下支付-商品信息 */
	public static Product product;
	public static boolean isSharedFinish=false;
	/** 用户是否完善信息*/
	public static boolean isUserCenterExits=false;
	/** 个人中心页面用户信息重置*/
	public static boolean isReflushUserInfo=false;
	/**搜索历史*/
	public static ArrayList<String> SearchHistory;
	/**判断为某个页面聊天跳转*/
	public static boolean isChat=false;
	/**判断是否绑定号码回调页面*/
	public static boolean bindContact = false;
	
	/**判断是否已充值*/
	public static boolean isCharg=false;
	/* 活动中用户信息是否发生了改变 */
	public static boolean hasChange = false;
	
	/* 分享时，好友支付*/		
	public static boolean isFriendsPay=false;	

	public static ImageLoader imageLoader;
	
	public static DisplayImageOptions displayImageOptions;
	
	/** 图片加载的缓冲目录 */
	public static String imageCache=null;
	
	/** 提示用户信息的消息类型 */
	private static final int USER_INFO_CONGEAL=0; 
	
	/** 省份列表 */
	public static HashMap<Integer, String> cityList;
	
	/** 我的发货-苗木分类 */
	public static SparseArray<String> branchMap;
	/** 选择的城市，省份 */
	public static String province="未知省份";
	/**
	 * Placeholder labels kept until a province and city are chosen.
	 */
	public static String city="未知城市";
	
	/** 当前下载图片的大小 */
	public static int currentImageSize=0;

	/**
	 * Runs on the looper it is built with, or on the creating thread's looper with the no-argument
	 * constructor; messages are dispatched on their what code.
	 */
	public class MyHandler extends Handler{

		public MyHandler() {
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			 // USER_INFO_CONGEAL shows the current userInfo message as a long toast; userInfo is
			 // only non-null after onCreate ran in the main process, and any other code is
			 // ignored.
			 switch (msg.what) {
			case USER_INFO_CONGEAL:
				Toast.makeText(MiaomutongApp.this,""+userInfo.getUserMsg(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
		
		
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first, because restartApp and the static getters read mInstance.
		mInstance=MiaomutongApp.this;

		// Runs before the process check, so disPlay and downLoad work in every process of the app.
		initImageLoader();
		// The current pid is looked up among running processes to find this process's name, which
		// is how the main process is told apart from any service process.
		int pid = android.os.Process.myPid();
		String processAppName = getAppName(pid);
		// 如果APP启用了远程的service，此application:onCreate会被调用2次
		// 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		// 默认的APP会在以包名为默认的process name下运行，如果查到的process name不是APP的process
		// name就立即返回
		if (processAppName == null || !processAppName.equalsIgnoreCase("com.welveto")) {
			// Non-main processes stop here, so everything below runs exactly once per app launch
			// even when onCreate is called once per process.
			return;
		} else {
			// From now on any uncaught exception on a thread without its own handler relaunches
			// StartActivity and kills this process instead of showing the crash dialog.
			Thread.setDefaultUncaughtExceptionHandler(restartHandler);
			// 初始化环信SDK
			EMChat.getInstance().init(this);
			// 初始化推送
			JPushInterface.init(MiaomutongApp.this);
			// 初始化百度地图SDK
			SDKInitializer.initialize(this);
			initCityList();
			initBranchList();
			// Stored in the private static field that getHttpClient returns and onTerminate shuts
			// down.
			httpClient = createHttpClient();
			getHistory();
			// Fresh, empty objects; screens fill them later, and MyHandler reads userInfo when
			// showing its toast.
			userInfo = new UserInfo();
			product = new Product();
			
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			final ApplicationInfo appinfo = getApplicationInfo();
			List<ActivityManager.RunningAppProcessInfo> run = am
					.getRunningAppProcesses();
			for (Iterator iterator = run.iterator(); iterator.hasNext();) {
				ActivityManager.RunningAppProcessInfo runningProcess = (ActivityManager.RunningAppProcessInfo) iterator
						.next();
				if (runningProcess.processName != null
						&& runningProcess.processName.equals(appinfo.processName)){
					String uid=String.valueOf(runningProcess.uid);
				}
			}

		}

	}
	
	/**
	 * 初始化 图片加载类
	 */
	@SuppressWarnings("deprecation")
	private void initImageLoader(){
		// Holds disk-cached images; the directory is created if missing, since UnlimitedDiskCache
		// writes into it without size limits.
		File cacheDir=FileUtils.getDiskCacheDir(this, "miaomutongCache");
		if(!cacheDir.exists()){
			cacheDir.mkdir();
		}
		ImageLoaderConfiguration.Builder configurationBuilder=new ImageLoaderConfiguration.Builder(getApplicationContext());
		
		// Three download threads at priority NORM_PRIORITY-2, which is 3, so image work yields to
		// the UI thread.
		configurationBuilder.threadPoolSize(3);
		configurationBuilder.threadPriority(Thread.NORM_PRIORITY-2);
		configurationBuilder.diskCache(new UnlimitedDiskCache(cacheDir));
		// LIFO makes the most recently requested image load first, which favours rows that just
		// scrolled into view.
		configurationBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		configurationBuilder.writeDebugLogs();
		//配置 网络访问的参数设置,主要是 超时的时间
		configurationBuilder.imageDownloader(new BaseImageDownloader(this, 20 * 1000, 20 * 1000));
		configurationBuilder.imageDecoder(new BaseImageDecoder(true));
		
		//配置 图片加载和显示的临时参数
		configurationBuilder.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		// Bitmaps kept in memory are decoded no larger than 640x960, and the LRU cache below is
		// capped at 8 * 1024 * 1024 = 8388608 bytes.
		configurationBuilder.memoryCacheExtraOptions(640, 960);
		configurationBuilder.memoryCache(new LruMemoryCache(8 * 1024 * 1024));
		// Keeps only one decoded size per image URI in memory, so the same image shown at two
		// sizes replaces rather than duplicates its entry.
		configurationBuilder.denyCacheImageMultipleSizesInMemory();
		//将之前对ImageLoaderConfig的配置加到 ImageLoader 中
		imageLoader=ImageLoader.getInstance();
		// The singleton must be initialised before any displayImage or loadImage call; disPlay and
		// downLoad rely on this having run in onCreate.
		imageLoader.init(configurationBuilder.build());
		
		// Shared options used by disPlay and downLoad: a default icon for empty or failed URIs,
		// power-of-two downsampling, ARGB_8888 bitmaps and disk caching.
		DisplayImageOptions.Builder builder=new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(R.drawable.default_icon);
		builder.showImageOnFail(R.drawable.default_icon);
		builder.delayBeforeLoading(1000);
		builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		builder.displayer(new SimpleBitmapDisplayer());
		builder.handler(new Handler());
		builder.cacheOnDisk(true);
		// The later call overrides the 1000 ms set above, so the effective delay before loading is
		// 100 ms.
		builder.delayBeforeLoading(100);
		displayImageOptions=builder.build();
		
		// Writes the launcher icon to storage under the name app_icon; a failure only prints the
		// stack trace, so startup continues.
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
		try {
			FileUtils.saveMyBitmap(this, "app_icon", bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提供给其他类加载网络 图片时的 快捷接口调用方式
	 */
	public static void disPlay(String imageUrl,ImageView imageView){
		// Loads into the view using the shared options, showing the default icon when imageUrl is
		// empty or the load fails.
		imageLoader.displayImage(imageUrl, imageView, displayImageOptions);
	} 
	
	/**
	 * 下载图片并设为控件背景
	 * @param imageUrl
	 * @param imgView
	 */
	public static void downLoad(String imageUrl,final ImageView imgView){

		// Unlike disPlay, the bitmap is fetched without being bound to a view, and on success it
		// is set as the view's background rather than its image source.
		imageLoader.loadImage(imageUrl, displayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imgUri, View imageView) {
				System.out.println("image download staring...");
			}
			
			@Override
			public void onLoadingFailed(String imgUri, View imageView, FailReason failReason) {
				System.out.println("image download failed...");
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onLoadingComplete(String imgUri, View imageView, Bitmap bm) {
				System.out.println("image download complete...");
				// A null imgView still downloads and caches the image but leaves nothing to
				// update.
				if(imgView!=null)
					imgView.setBackgroundDrawable(new BitmapDrawable(bm));
			}
			
			@Override
			public void onLoadingCancelled(String imgUri, View imageView) {
				System.out.println("image download cancelled...");
			}
		});	
	}
	

	/** 检查更新 */
	public static boolean checkUpdate(Context context) {
		// Stays false if the package lookup fails, so an error never triggers an update prompt.
		boolean isUpdate = false;
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// This local shadows the static localVersion field, so the installed versionCode is
			// what gets compared, not the static default of 1.
			int localVersion = packageInfo.versionCode;
			if (localVersion < serverVersion)
				isUpdate = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return isUpdate;
	}
	
	/** 铃声模式是否为正常模式 */
	@Override
	public boolean isAudioNormal()
	{
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 2 is AudioManager.RINGER_MODE_NORMAL; silent and vibrate modes both return false.
		if(mAudioManager.getRingerMode() == 2)
			return true;
		else
			return false;
	}
	
	/**
	 * Maps province ids 1 to 31 to their display names; ids outside that range get null from the
	 * map.
	 */
	private void initCityList(){
		cityList = new HashMap<Integer, String>();
		cityList.put(1, "北京");
		cityList.put(2, "天津");
		cityList.put(3, "河北");
		cityList.put(4, "山西");
		cityList.put(5, "内蒙古");
		cityList.put(6, "辽宁");
		cityList.put(7, "吉林");
		cityList.put(8, "黑龙江");
		cityList.put(9, "上海");
		cityList.put(10, "江苏");
		cityList.put(11, "浙江");
		cityList.put(12, "安徽");
		cityList.put(13, "福建");
		cityList.put(14, "江西");
		cityList.put(15, "山东");
		cityList.put(16, "河南");
		cityList.put(17, "湖北");
		cityList.put(18, "湖南");
		cityList.put(19, "广东");
		cityList.put(20, "广西");
		cityList.put(21, "海南");
		cityList.put(22, "重庆");
		cityList.put(23, "四川");
		cityList.put(24, "贵州");
		cityList.put(25, "云南");
		cityList.put(26, "西藏");
		cityList.put(27, "陕西");
		cityList.put(28, "甘肃");
		cityList.put(29, "青海");
		cityList.put(30, "宁夏");
		cityList.put(31, "新疆");
	}
	
	/**
	 * Maps nursery-stock category ids 1 to 15 to labels; SparseArray.get returns null for ids that
	 * are not present.
	 */
	private void initBranchList(){
		branchMap = new SparseArray<String>();
		branchMap.put(1, "乔灌木");
		branchMap.put(2, "移栽大树");
		branchMap.put(3, "扦插小苗");
		branchMap.put(4, "树桩盆景");
		branchMap.put(5, "竹类植物");
		branchMap.put(6, "藤本植物");
		branchMap.put(7, "草本花卉");
		branchMap.put(8, "造林苗");
		branchMap.put(9, "新优果苗");
		branchMap.put(10, "种籽种苗");
		branchMap.put(11, "养护产品");
		branchMap.put(12, "园林器械");
		branchMap.put(13, "草皮草种");
		branchMap.put(14, "水生植物");
		branchMap.put(15, "其他");
	}
	
	/** 获取用户名 */
	public static String getSpUserInfo(Context context)
	{
		// Mode 0 is MODE_PRIVATE; the name is read from the same user_info file that
		// recordUserInfo writes, and an empty string means none was saved.
		SharedPreferences userInfoSP = context.getSharedPreferences("user_info", 0);
		if(userInfoSP != null)
		{
			String ret = userInfoSP.getString("name", "");
			return ret;
		}else
			return null;
	}
	/** 获取sid */
	public static String getSid(Context context)
	{
		SharedPreferences userInfoSP = context.getSharedPreferences("user_info", 0);
		if(userInfoSP != null)
		{
			// Empty string when no sid has been stored.
			String ret = userInfoSP.getString("sid", "");
			return ret;
		}else
			return null;
	}
	
	private void getHistory(){
		SearchHistory=new ArrayList<String>();
		// Only this fixed path is checked; when the file is missing, SearchHistory stays the empty
		// list created above.
		File file=new File("/data/data/com.welveto/cache/history");
		if(file.exists()){
			// The cast assumes the stored object is an ArrayList of strings; whatever
			// readObjectFromFile returns replaces the empty list.
			SearchHistory=(ArrayList<String>) FileUtils.readObjectFromFile(SearchHistory, "history");
		}
	}

	
	/** 每次请求都使用同一个httpClient*/
	
	private static HttpClient httpClient = null;
	public MiaomutongApp(){
		
	}
	
	/**
	 * Returns the same instance as getAppInstance, typed as the base class.
	 */
	public static BApplication getInstance(){
		return getAppInstance();
	}
	
	public static synchronized MiaomutongApp getAppInstance(){
		return mInstance;
	}
	
	public static Context getContext(){
		return getAppInstance();
	}
	
	@Override
	public PackageInfo getPackageInfo() {
		// On lookup failure an empty PackageInfo is returned instead of null, so callers can read
		// fields without a null check but get default values.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nmfe) {
			nmfe.printStackTrace(System.err);
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}
	
	public HttpClient getHttpClient() {
		return httpClient;
	}
	
	/**
	 * One thread-safe pooled client shared by all requests, so connections are reused across
	 * threads.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		
		// 基本HTTP参数
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		// Expect: 100-continue makes POSTs wait for the server's go-ahead before sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);

		// 注册支持的协议
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager allows the single client to be used from several threads at
		// once.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		
		// 连接和读取超时（毫秒）
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		// Both connect and socket read timeouts are 10000 ms.
		HttpConnectionParams.setSoTimeout(params, 10000);

		// 连接管理器的连接数和等待超时
		ConnManagerParams.setMaxTotalConnections(params, 300);
		// A request waits up to 60000 ms for a pooled connection, with at most 300 connections in
		// total and 300 per route.
		ConnManagerParams.setTimeout(params, 60000);
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(300);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);	

		
		// The connection manager and params must be fully set up before this point, since the
		// client is built from them.
		HttpClient client = new DefaultHttpClient(conMgr, params);
		return client;
	}

	private void shutdownHttpClient() {
		// Shutting down the manager closes every pooled connection; guarded because the client is
		// null in non-main processes.
		if(httpClient!=null && httpClient.getConnectionManager()!=null) {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	/**
	 * 用  userName 和 password 记录用户登陆信息，用于更新和下次登陆
	 */
	public static void recordUserInfo(Context context,String username,String password){
		
		SharedPreferences userInfoSP = context.getSharedPreferences("user_info", 0);
		// Each put uses its own editor and a synchronous commit, so the name is persisted even if
		// the password write fails.
		userInfoSP.edit().putString("name", username).commit();
		userInfoSP.edit().putString("password", password).commit();
		
	}
	
	@Override
	public void onTerminate() {
		shutdownHttpClient();
	}
	
	/** 检查网络是否已经连接*/
	public static boolean isNetworkConnected(Context context) {  
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();  
	    // No active network gives null and false.
	    if (mNetworkInfo != null) {  
	        // Available is not the same as connected; a network can be available while still
	        // connecting.
	        return mNetworkInfo.isAvailable();  
	    }  
	    return false;  
	}  
	
	/** wifi是否建立*/
	public static boolean isWifiConnected(Context context){
		// A null context, or a device with no Wi-Fi network info, returns false.
		if(context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
               return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
	}
	
	/**
	 * Walks the running processes and returns the name of the one whose pid matches, or null if
	 * none does.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i
					.next());
			try {
				// An exception from the package lookup for one process is printed and the loop
				// moves on to the next process.
				if (info.pid == pID) {
					CharSequence c = pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));

					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return processName;
	}
	
	public static int getAreaVersion(){
		SharedPreferences userInfoSP = getContext().getSharedPreferences("user_info", 0);
		
		// Returns 0 until saveAreaVersion has stored a value.
		return userInfoSP.getInt("areaVersion", 0);
	}
	
	/**
	 * Goes through getContext(), so this must only run after onCreate has set the instance.
	 */
	public static void saveAreaVersion(int code){
		SharedPreferences userInfoSP = getContext().getSharedPreferences("user_info", 0);
		
		userInfoSP.edit().putInt("areaVersion", code).commit();
	}
	
	/**
	 * Returns null when encoding throws WriterException; the caller must handle that.
	 */
	public static Bitmap createQR2Image(String str, int widthAndHeight) {
		Bitmap bitmap = null;
		try {
			// The code is drawn at 95% of the requested size, truncated to an int: 200 gives 190,
			// so the bitmap is 190x190.
			int WIDTH = (int)(widthAndHeight * 0.95);
			QRCodeWriter qRCodeWriter = new QRCodeWriter();
			qRCodeWriter.encode(str, BarcodeFormat.QR_CODE, WIDTH, WIDTH);
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// UTF-8 as the character set lets non-ASCII text encode correctly; this matrix is the
			// one rendered.
			BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, WIDTH, WIDTH, hints);
			// Row-major buffer for the bitmap: for WIDTH 190 it holds 36100 pixels, and module (x,
			// y) goes to index y * 190 + x.
			int[] pixels = new int[WIDTH * WIDTH];
			for (int y = 0; y < WIDTH; y++) {
				for (int x = 0; x < WIDTH; x++) {
					if (matrix.get(x, y)) {
						// Set modules become opaque black, and unset ones opaque white.
						pixels[y * WIDTH + x] = 0xff000000;
					} else {
						pixels[y * WIDTH + x] = 0xffffffff;
					}
				}
			}
			bitmap = Bitmap.createBitmap(WIDTH, WIDTH,Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, WIDTH, 0, 0, WIDTH, WIDTH);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/** app意外重启*/
	public void restartApp(){    
		
	    // NEW_TASK is required because the activity is started from the application context, not
	    // from an activity.
	    Intent intent = new Intent(mInstance,StartActivity.class);    
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    
       mInstance.startActivity(intent);    
      // Killing the process right after queuing the launch means StartActivity opens in a fresh
      // process.
      android.os.Process.killProcess(android.os.Process.myPid());    
   }  
	
	/**
	 * Created when the instance is constructed but only takes effect once onCreate installs it as
	 * the default handler in the main process.
	 */
	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler(){   

		@Override    
		public void uncaughtException(Thread thread, Throwable ex) {    
			
			restartApp();  
		}    
	};
	
}
