/*
 * Implements the chat SDK connection listener with both callbacks empty, so connection changes are
 * ignored.
 */
package com.welveto.module.chat;

import com.easemob.EMConnectionListener;

public class MyConnectionLiistener implements EMConnectionListener {
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected(int i) {

    }
}
