/*
 * Stand-in for the WSE client library: a listener of one session's messages, see WSE.
 */
package fr.lifl.carbon.wse;

import org.json.JSONObject;

public abstract class WSEListener {
	public abstract void onMessage(JSONObject message);
}
