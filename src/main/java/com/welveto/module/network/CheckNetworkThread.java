/*
 * Checks network reachability on a background thread. It probes a fixed set of hosts with
 * InetAddress.isReachable and a 200 ms timeout, then logs the results. If no host answers, or a
 * lookup throws an IOException, it shows a non-cancelable NetworkFragment dialog on the given
 * activity. Each host is resolved and probed again for the log line and again for the decision.
 */
package com.welveto.module.network;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.welveto.common.NetworkFragment;

import java.io.IOException;
import java.net.InetAddress;

public class CheckNetworkThread extends Thread {

	private FragmentActivity activity;
	public CheckNetworkThread(FragmentActivity activity){
		super();
		this.activity=activity;
	}
	
	@Override
	public void run() {
		// Stays empty throughout and only prefixes the log messages.
		String Server_Ip = "";
		try {
			// The result of this first probe is discarded. A failed name lookup here already
			// throws UnknownHostException, which is an IOException, and so reaches the dialog
			// branch below.
			InetAddress.getByName("51.com").isReachable(200);
			Log.d("NetworkUtils", "51.com"
					+ "is"
					+  InetAddress.getByName("51.com").isReachable(200)
					+ "/51cto.com" +
					 "is" + InetAddress.getByName("51cto.com").isReachable(200)
					+ "/www.nursery.example" +
					 "is" + InetAddress.getByName("www.nursery.example").isReachable(200)
					+ "/51cto.com" +
					 "is" + InetAddress.getByName("51cto.com").isReachable(200)
					+ "/51job.com" +
					 "is" + InetAddress.getByName("51job.com").isReachable(200)
					+ "/");
			// Network counts as available if any of the hosts answers
			if (InetAddress.getByName("51.com").isReachable(200)
					|| InetAddress.getByName("51cto.com").isReachable(200)
					|| InetAddress.getByName("www.nursery.example").isReachable(200)
					|| InetAddress.getByName("51cto.com").isReachable(200)
					|| InetAddress.getByName("51job.com").isReachable(200)) {
				Log.d("NetworkUtils", "is reachable网络是通的-----");
			} else {
				Log.d("NetworkUtils", Server_Ip + " is unreachable网络不通");
				Server_Ip = "";
				NetworkFragment dialog = NetworkFragment.newInstance("没有可用的网络");
				dialog.setCancelable(false);
				dialog.show(activity.getSupportFragmentManager(), "dialog");
			}
		} catch (IllegalArgumentException ignore) {
			ignore.printStackTrace();
			Log.e("NetworkUtils", Server_Ip
					+ " is unreachable,IllegalArgumentException");
			Log.e("NetworkUtils", "pingIp Exception:" +ignore);
		}  catch (IOException e) {
			e.printStackTrace();
			Log.e("NetworkUtils", Server_Ip
					+ " is unreachable,IOException");
			Log.e("NetworkUtils", "pingIp Exception:" +e);
			NetworkFragment dialog = NetworkFragment.newInstance("没有可用的网络");
			dialog.setCancelable(false);
			dialog.show(activity.getSupportFragmentManager(), "dialog");
		}
	}

}
