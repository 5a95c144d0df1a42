package talbetec;

import fr.lifl.carbon.wse.WSEListener;

import org.json.JSONObject;

/**
 * Listener of the project session. The plug-in only publishes there, so nothing is answered.
 */
public class TalbeTecProjectListener extends WSEListener {

    @Override
    public void onMessage(JSONObject message) {
    }
}
