// Stand-in for the Easemob chat SDK's EMConnectionListener: told when the in-process chat logs in
// (connected) or out (disconnected, error 0).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
