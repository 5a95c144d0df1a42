/*
 * Stand-in for the WSE client library, which is not to be had: only the members TalbeTec calls,
 * handed on to the Socket.IO Java client. A session is joined with the event "join"; a message is
 * the event "message" carrying {"session": s, "data": d}.
 */
package fr.lifl.carbon.wse;

import java.net.URI;

import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

public class WSE {
	private final Socket socket;

	public WSE(URI url) {
		socket = IO.socket(url);
	}

	public void onConnection(WSESocketListener listener) {
		socket.on(Socket.EVENT_CONNECT, listener::action);
	}

	public void onConnectionTimeout(WSESocketListener listener) {
		socket.on(Socket.EVENT_CONNECT_ERROR, listener::action);
	}

	public void onDisconnect(WSESocketListener listener) {
		socket.on(Socket.EVENT_DISCONNECT, listener::action);
	}

	public void onReconnect(WSESocketListener listener) {
		socket.io().on(Manager.EVENT_RECONNECT, listener::action);
	}

	public void onReconnecting(WSESocketListener listener) {
		socket.io().on(Manager.EVENT_RECONNECT_ATTEMPT, listener::action);
	}

	public void onReconnectFailed(WSESocketListener listener) {
		socket.io().on(Manager.EVENT_RECONNECT_FAILED, listener::action);
	}

	public void connect() {
		socket.connect();
	}

	public void joinSession(String session) {
		socket.emit("join", session);
	}

	/**
	 * The listener gets the whole {"session", "data"} message of each relayed message of that
	 * session.
	 */
	public void addListener(WSEListener listener, String session) {
		socket.on("message", args -> {
			JSONObject message = (JSONObject) args[0];
			if (session.equals(message.optString("session")))
				listener.onMessage(message);
		});
	}

	public void sendMessage(JSONObject data, String session) {
		socket.emit("message", new JSONObject().put("session", session).put("data", data));
	}
}
