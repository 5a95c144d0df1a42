package talbetec;

import org.json.JSONObject;

import welbenia.IDEUtils;

/**
 * Messages sent to the viewer: removeClass goes to the project session, the others to the
 * interaction session.
 */
public class TalbeTecMessages {
    /**
     * The classInfo of the last highlightClass message, sent again when the viewer starts.
     */
    public static JSONObject latestHighlightedClass = null;

    public static void sendStartedMessage() {
        TalbeTecStarter.getWse().sendMessage(message("started"), TalbeTecStarter.getInteractionSession());
    }

    public static void sendMeMessage() {
        TalbeTecStarter.getWse().sendMessage(message("me"), TalbeTecStarter.getInteractionSession());
    }

    public static void sendHighlightClassMessage(JSONObject classInfo) {
        latestHighlightedClass = classInfo;
        JSONObject o = message("highlightClass").put("classInfo", classInfo);
        TalbeTecStarter.getWse().sendMessage(o, TalbeTecStarter.getInteractionSession());
    }

    public static void sendRemoveClassMessage(String fqn) {
        JSONObject o = message("removeClass").put("classInfo", new JSONObject().put("location", fqn));
        TalbeTecStarter.getWse().sendMessage(o, TalbeTecStarter.getProjectSession());
    }

    private static JSONObject message(String action) {
        return new JSONObject().put("action", action).put("application", IDEUtils.getApplicationName());
    }
}
