// Stand-in for the Easemob chat SDK's EMChatManager: a small chat held in memory in this process,
// no network. createAccountOnServer makes an account; login checks the password given there. A
// text message goes into the sender's conversation at once and into the receiver's when the
// receiver is logged in (at once, or at the receiver's next login). Each message that reaches the
// logged-in user is announced by the ordered broadcast getNewMessageBroadcastAction() and, once
// EMChatOptions has notify texts, by a notification.
package com.easemob.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
	private static final int ERROR_LOGIN = -1005;
	private static final int ERROR_USER_EXISTS = -1015;
	private static final int ERROR_NOT_LOGGED_IN = -1003;

	Context appContext;
	private final EMChatOptions options = new EMChatOptions();
	private final Map<String, String> passwords = new HashMap<String, String>();
	/** owner -> (other user -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** receiver -> messages waiting for the receiver's login */
	private final Map<String, List<EMMessage>> waiting = new HashMap<String, List<EMMessage>>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (passwords.containsKey(username)) {
			throw new EaseMobException(ERROR_USER_EXISTS, "user already exists");
		}
		passwords.put(username, password);
	}

	/**
	 * The callback and connection listeners run on the caller's thread, inside this lock, before
	 * login returns; the SDK logs in on its own thread and calls back from there, so code that
	 * touches views in these callbacks works here but not with the SDK.
	 */
	public synchronized void login(String username, String password, EMCallBack callback) {
		if (password == null || !password.equals(passwords.get(username))) {
			callback.onError(ERROR_LOGIN, "invalid username or password");
			return;
		}
		currentUser = username;
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
		List<EMMessage> messages = waiting.remove(username);
		if (messages != null) {
			for (EMMessage message : messages) {
				deliver(message);
			}
		}
	}

	public synchronized void logout(EMCallBack callback) {
		currentUser = null;
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(0);
		}
	}

	/** Sends a text from the logged-in user to another user. */
	public synchronized void sendTextMessage(String to, String text, EMCallBack callback) {
		if (currentUser == null) {
			callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			return;
		}
		conversation(currentUser, to).addMessage(new EMMessage(currentUser, to, EMMessage.Direct.SEND, text));
		callback.onSuccess();
		deliver(new EMMessage(currentUser, to, EMMessage.Direct.RECEIVE, text));
	}

	public synchronized EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public synchronized List<EMConversation> getAllConversations() {
		return new ArrayList<EMConversation>(conversations(currentUser).values());
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversations(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public String getNewMessageBroadcastAction() {
		return NEW_MESSAGE_ACTION;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	private Map<String, EMConversation> conversations(String owner) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversation(String owner, String other) {
		EMConversation conversation = conversations(owner).get(other);
		if (conversation == null) {
			conversation = new EMConversation(other);
			conversations(owner).put(other, conversation);
		}
		return conversation;
	}

	private void deliver(EMMessage message) {
		String to = message.getTo();
		if (!currentUser.equals(to)) {
			List<EMMessage> messages = waiting.get(to);
			if (messages == null) {
				messages = new ArrayList<EMMessage>();
				waiting.put(to, messages);
			}
			messages.add(message);
			return;
		}
		conversation(to, message.getFrom()).addMessage(message);
		if (appContext == null) {
			return;
		}
		// The broadcast carries no extras, so a receiver that reads the sender or message id from
		// it, as the SDK's broadcast provides them, gets null.
		appContext.sendOrderedBroadcast(new Intent(NEW_MESSAGE_ACTION), null);
		OnMessageNotifyListener texts = options.notifyListener;
		if (texts == null) {
			return;
		}
		int users = 0;
		for (EMConversation conversation : conversations(to).values()) {
			if (conversation.getUnreadMsgCount() > 0) {
				users++;
			}
		}
		// Posts the notification even while the app is in the foreground; the SDK notifies this
		// way only when the app is in the background.
		Notification.Builder builder = new Notification.Builder(appContext)
				.setSmallIcon(texts.onSetSmallIcon(message))
				.setTicker(texts.onNewMessageNotify(message))
				.setContentTitle(texts.onSetNotificationTitle(message))
				.setContentText(texts.onLatestMessageNotify(message, users, getUnreadMsgsCount()))
				.setAutoCancel(true)
				.setDefaults((options.sound ? Notification.DEFAULT_SOUND : 0)
						| (options.vibrate ? Notification.DEFAULT_VIBRATE : 0));
		Intent intent = options.clickListener == null ? null : options.clickListener.onNotificationClick(message);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.getNotification());
	}
}
