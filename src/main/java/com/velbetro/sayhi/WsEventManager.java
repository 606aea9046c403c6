/*
 * Keeps a WebSocket to the event host open and passes the events it receives to the service's
 * group event handler. connect builds a wss URL from the host, the session id and the last server
 * time, then opens the socket. onConnect sends "ini", and an r=200 reply marks the link ready; a 7
 * s timeout message abandons the attempt if that has not happened. The flags wantConnected,
 * connecting, ready and stopped, together with delayed Handler messages for ping, timeout and
 * reconnect, coordinate the listener callbacks. Retries wait 6 s while the network is online and
 * 20 s while it is not.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.util.Logger;
import app.request.BaseRequest;

import com.melrabex.chatroulette.structs.EventData;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class WsEventManager implements b.c.a.WebSocketClient.Listener {
	/**
	 * Static, so it is shared across instances. It is updated from each batch's "ts" and by
	 * setLastServerTime, and placed in the connect URL.
	 */
	private static long lastServerTime;
	private b.c.a.WebSocketClient socket;
	/**
	 * Built with the default Handler constructor, so it binds to the Looper of the thread that
	 * creates this manager; all ping, timeout and reconnect work runs there.
	 */
	private final Handler handler = new WsHandler();

	private String host;

	private boolean wantConnected = false;
	private boolean connecting = false;
	private boolean stopped = false;
	private static int reconnectCount = 0;

	private String sessionId = "";


	/**
	 * Compares with < and == rather than subtracting, since a long difference cast to int could
	 * overflow and flip the sign.
	 */
	public static final Comparator<EventData> sortComparator = new Comparator<EventData>() {
		@Override
		public int compare(EventData lhs, EventData rhs) {
			return lhs.getTimestamp() < rhs.getTimestamp() ? -1 : (lhs.getTimestamp() == rhs.getTimestamp() ? 0 : 1);
		}
	};

	private boolean ready;
	private final ServiceStub service;

	public WsEventManager(ServiceStub service) {
		this.service = service;
	}

	/**
	 * 6000 ms, so reconnects after a disconnect, an error or a session check come six seconds
	 * later.
	 */
	private static final int MSG_GAP_60S = 6000;

	class WsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what) {
				case msgPing://keep alive;
					if (service.isNetworkOnline()) {
						socket.send("kpl");
						handler.sendEmptyMessageDelayed(msgPing, msgPingTime);
					} else {
						handler.sendEmptyMessageDelayed(msgPing, msgPingTime / 5);
					}
					break;
				case msgConnectTimeout:
					if (!ready || !socket.isConnected()) {
						abandonConnection();
					} 
					break;
				case msgReconnect:
					connect(host);
					break;
				}
			} catch (Exception e) {
				Logger.logError("WSEvent", "ERROR in wsHandler!",e);
			}
		}
	}

	private static final int msgPing = 12345;
	private static final int msgPingTime = 1000 * 100;
	private static final int msgConnectTimeout = 34567;
	private static final int msgReconnect = 23456;
	/**
	 * Clearing wantConnected makes later onConnect calls and init replies ignore this attempt.
	 * Then pending ping and reconnect messages are dropped, the socket is closed and
	 * service.afterLoginSync(false) is called.
	 */
	private void abandonConnection() {
		wantConnected = false;
		service.notNormalUser = false;
		handler.removeMessages(msgPing);
		handler.removeMessages(msgReconnect);
		try {
			if (socket != null && socket.isConnected()) {
				socket.disconnect();
			}
		} catch (Exception e){
			Logger.logError("WSEvent", "ERROR in _abandonAndUseComet",e);
		}
		service.afterLoginSync(false);
	}
	private boolean errorRetried = false;
	/**
	 * Does nothing while stopped, and retries in 20 s while offline. Otherwise it resets the flags
	 * and detaches and closes the old socket. It then captures the session id for the later r=44
	 * check and arms the 7 s timeout before starting the new socket. An exception cancels the
	 * timeout and abandons the connection.
	 */
	public void connect(String host) {
		try {
			if (stopped) {
				return;
			}
			if (!service.isNetworkOnline()) {
				handler.removeMessages(msgReconnect);
				handler.sendEmptyMessageDelayed(msgReconnect, msgPingTime / 5);
				return;
			}

			ready = false;
			wantConnected=true;
			connecting=true;
			handler.removeMessages(msgReconnect);

			this.host=host;
			if (socket != null) {
				socket.setListener(null);
				try {
					if (socket.isConnected()) {
						socket.disconnect();
					}
				} catch (Exception e) {}
			}
			// Gives up after 300 attempts. onMessage() resets the count after each handled message.
			if (++reconnectCount > 300) {
				return;
			}

			sessionId = BaseRequest.sessionId;
			errorRetried = false;
			handler.removeMessages(msgConnectTimeout);
			handler.sendEmptyMessageDelayed(msgConnectTimeout, 7000);
			final String lastEventFetchUrl = generateFetchUrl(host, sessionId);
			URI uri=URI.create(lastEventFetchUrl);
			String m="to connect ws:"+uri;
			socket=new b.c.a.WebSocketClient(uri, this, null);
			socket.connect();
		} catch (Exception e) {
			Logger.logError("WSEvent", "ERROR in initAndStart!",e);
			handler.removeMessages(msgConnectTimeout);
			abandonConnection();
		}

	}
	public boolean isStopped() {
		return stopped;
	}
	private String generateFetchUrl(String host, String sessionId) {
		try {
			// the one server setting: while it points at this machine, so does the event socket
			return AppConfig.server(new StringBuilder("wss://")
			.append(host)
			.append("/e/")
			.append(URLEncoder.encode(sessionId,"UTF-8"))
			.append("/")
			.append(lastServerTime)
			.toString());
		} catch (Exception e) {
			Logger.logError("WSEvent", "ERROR in _generateFetch:",e);
		}
		return "";
	}
	public static void setLastServerTime(long serverStampTime) {
		lastServerTime = serverStampTime;
	}

	/**
	 * With stopped set, connect and onDisconnect return at once, so a reconnect message still
	 * queued has no effect.
	 */
	public void stop() {
		stopped=true;
		wantConnected = false;
		handler.removeMessages(msgPing);
		socket.disconnect();
	}

	/**
	 * True once the event host has accepted the init message on an open socket.
	 */
	public boolean isConnected() {
		return ready && socket != null && socket.isConnected();
	}

	public boolean isConnecting() {
		return connecting;
	}

	/*
	 * Socket connected: start the keep-alive and send the init message.
	 */
	@Override
	public void onConnect() {
		connecting = false;
		handler.removeMessages(msgReconnect);
		handler.removeMessages(msgPing);
		// A false wantConnected means the timeout already abandoned this attempt, so no ping or
		// init is sent.
		if (!wantConnected) {
			Log.e("WSEvent", "timout when connected!!");
			return;
		}
		handler.sendEmptyMessageDelayed(msgPing, msgPingTime);
		socket.send("ini");
	}

	@Override
	public void onDisconnect(int code, String reason) {
		try {
			if (stopped) {
				handler.removeMessages(msgPing);
				return;
			}
			// Nothing is scheduled while the link is unwanted or an attempt is still connecting;
			// the connect timeout covers the latter case.
			if (!wantConnected) return;
			if (connecting) return;
			if (service.isNetworkOnline()) {
				handler.removeMessages(msgReconnect);
				handler.sendEmptyMessageDelayed(msgReconnect, MSG_GAP_60S);
				
			} else {
				handler.removeMessages(msgReconnect);
				handler.sendEmptyMessageDelayed(msgReconnect, msgPingTime / 5);
			}
			
		} catch (Exception e) {
			Logger.logError("WSEvent", "ERROR in onDisconnect!!!",e);
		}
	}

	@Override
	public void onError(Exception e) {
		try {
			connecting=false;
			Logger.logError("WSEvent", "onError!!! is connected:"+socket.isConnected(), e);
			// With the socket closed, an online device reconnects in 6 s and an offline one
			// reschedules the ping for 20 s. With it open, the first error only delays the ping by
			// 6 s and the next one reconnects; connect resets errorRetried.
			if (!socket.isConnected()) {
				if (service.isNetworkOnline()) {
					//if network online, we try near reconnect.
					handler.removeMessages(msgPing);//cancel
					handler.sendEmptyMessageDelayed(msgReconnect, MSG_GAP_60S);
				} else {
					handler.removeMessages(msgPing);//cancel
					handler.sendEmptyMessageDelayed(msgPing, msgPingTime / 5);
				}
			} else {
				if (service.isNetworkOnline()) {
					if (!errorRetried) {
						errorRetried = true;
						handler.removeMessages(msgPing);
						handler.sendEmptyMessageDelayed(msgPing, MSG_GAP_60S);
					} else {
						//error last try
						//try reconnect
						handler.removeMessages(msgPing);
						handler.sendEmptyMessageDelayed(msgReconnect, MSG_GAP_60S);
					}
				} else {
					handler.removeMessages(msgPing);
					handler.sendEmptyMessageDelayed(msgPing, msgPingTime / 5);
				}
			}
		} catch (Exception er) {
			Logger.logError("WSEvent","ERROR in onError",er);
		}
	}
	@Override
	public void onMessage(String payload) {
		try {
			final JSONObject root = new JSONObject(payload);
			int resp=root.getInt("r");
			// r=0 carries events in "d"; "ts" moves lastServerTime forward and a non-empty "l" is
			// acknowledged as "ack"+l.
			if (resp == 0) {
				JSONArray d = root.getJSONArray("d");
				if (root.has("ts")) {
					lastServerTime = root.getLong("ts");
				}
				if (root.has("l")) {
					String l = root.getString("l");
					if (l.length() > 0) {
						socket.send("ack"+l);
					}
				}
				int len = d.length();
				// Batches of more than five go through a HashSet, dropping duplicates by
				// EventData's equality, before sorting; smaller batches are sorted without that
				// step.
				if (len > 5) {
					HashSet<EventData> set=new HashSet<EventData>(len);
					for (int i=0; i < len; ++i) {
						set.add(EventData.wrap(d.getJSONObject(i)));
					}
					ArrayList<EventData> sorted = new ArrayList<EventData>(set);
					Collections.sort(sorted, sortComparator);
					service.groupEventHandler.processEvents(sorted);
				} else {
					ArrayList<EventData> ordered = new ArrayList<EventData>(len);
					for (int i=0; i < len; i++) {
						ordered.add(EventData.wrap(d.getJSONObject(i)));
					}
					Collections.sort(ordered, sortComparator);
					service.groupEventHandler.processEvents(ordered);
				}
				
			} else if (resp == 200) {
				//inited.
				connecting=false;	
				if (!wantConnected) {
					Log.e("WSEvent", "timout when inited 200 received!!");
					handler.removeMessages(msgConnectTimeout);
					handler.removeMessages(msgPing);
					return;
				}
				ready = true;
				handler.removeMessages(msgConnectTimeout);
				handler.removeMessages(msgPing);
				handler.sendEmptyMessageDelayed(msgPing, msgPingTime);

			} else {
				//error code here.
				Log.e("WSEvent", "got dead pid message!! will disconnect will not keep alive!");
				handler.removeMessages(msgPing);
				socket.disconnect();
				if (resp == 44) {
					if (sessionId == null ||
							!ServiceStub.isLoggedIn()  ||
							!sessionId.equals(BaseRequest.sessionId)) {
						if (sessionId == null || sessionId.length() == 0) {
							service.relogin(null);
						} else {
							if (!stopped) {
								handler.removeMessages(msgReconnect);
								handler.sendEmptyMessageDelayed(msgReconnect, MSG_GAP_60S);
							}
						}
					} else {
						service.relogin(null);//do not retry
					}
				} else if (resp == 509) {
					service.notifier.broadcastAlert(R.string.error_connection_closed);
					wantConnected = false;
				}
			}
			// Every message parsed without an exception resets the attempt count, error codes
			// included.
			reconnectCount=0;
		} catch (Exception e) {
			Logger.logError("WSEvent","ERROR in onMessage:",e);
		}
		
	}

	/**
	 * Delays the keep-alive ping by msec ms; this schedules msgPing, not msgReconnect.
	 */
	public void scheduleReconnect(int msec) {
		handler.removeMessages(msgPing);
		handler.sendEmptyMessageDelayed(msgPing, msec);
	}

	public void setStopped(boolean stop) {
		this.stopped = stop;
	}

	public boolean isWantConnected() {
		return wantConnected;
	}
}
