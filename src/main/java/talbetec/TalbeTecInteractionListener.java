/*
 * Turns each message that arrives on the interaction session into an IDE action, chosen by the
 * string under data.action. A "started" message from the TalbeTec application gets a "me" reply.
 * Unless it came from the ContextualRemote page, it also gets the UML JSON of every filtered class
 * of the current project and the last highlighted class again. Every other action reads
 * classInfo.location and hands it to IDEUtils to open, highlight, close or scroll to code. A
 * missing key throws JSONException, which is logged, and the rest of that message is dropped.
 */
package talbetec;

import fr.lifl.carbon.wse.WSEListener;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.processors.launcher.Starter;

import welbenia.IDEUtils;

/**
 * Attached to the interaction session by TalbeTecStarter once the socket connects.
 */
public class TalbeTecInteractionListener extends WSEListener {

    @Override
    public void onMessage(JSONObject message) {
        try {
            // A message without "data" throws and is logged by the outer catch, while one without
            // "action" returns silently.
            JSONObject data = message.getJSONObject("data");
            if(!data.has("action"))
                return;

            String action = data.getString("action");

            // A "me" message needs no reply or IDE action, so handling stops here.
            if(action.equals("me"))
                return;

            // This branch has no return, so control falls through to the later checks, none of
            // which match "started".
            if(action.equals("started")) {
                try {
                    // Treat message only if it comes from the TalbeTec application
                    if(!data.has("application") || !"TalbeTec".equals(data.getString("application")))
                        return;

                    // The reply goes out before the ContextualRemote check, so that page still
                    // gets a "me" message but no class data.
                    TalbeTecMessages.sendMeMessage();

                    if (data.has("applicationPage") && "ContextualRemote".equals(data.getString("applicationPage")))
                        return;

                    // Send uml message for filtered classes on startup
                    if (Starter.getGlobalJson() != null) {
                        // Each key is a fully qualified class name; updateAndSend adds these. The
                        // analysed JSON is preferred and the model's toJSON() is the fallback. A
                        // name found in neither is skipped.
                        for (String mapKey : TalbeTecFilter.getFilter(IDEUtils.getProject().getName())) {
                            JSONObject jsonClass = null;
                            // classInfo
                            if (Starter.getGlobalJson().has(mapKey)) {
                                jsonClass = Starter.getGlobalJson().getJSONObject(mapKey);
                            }
                            // model
                            else if (Starter.getGlobalMap().containsKey(mapKey)) {
                                jsonClass = Starter.getGlobalMap().get(mapKey).toJSON();
                            }
                            if (jsonClass != null)
                                TalbeTecStarter.getWse().sendMessage(jsonClass, TalbeTecStarter.getProjectSession());
                        }
                    }

                    // Replaying the last highlight lets a client that has just started show the
                    // same class as the others.
                    if(TalbeTecMessages.latestHighlightedClass != null)
                        TalbeTecMessages.sendHighlightClassMessage(TalbeTecMessages.latestHighlightedClass);
                } catch (JSONException e) {
                    // Errors here are logged under their own label and end only this branch.
                    Logger.getRootLogger().warn("TalbeTecInteractionListener started Exception", e);
                }
            }

            if(action.equals("switchToClass")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                // The location string is what every IDEUtils call below uses to find the class.
                String fqn = classInfo.getString("location");
                IDEUtils.openJavaFile(fqn);
                return;
            }

            if(action.equals("highlightMethod")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");
                // selectedMethod
                JSONObject method = data.getJSONObject("selectedMethod");
                String methodName = method.getString("name");
                // parameters
                JSONArray parameters = method.getJSONArray("parameters");
                // Names keep the order of the JSON array so that overloads can be told apart; an
                // empty array gives a zero-length array.
                String[] methodParams = new String[parameters.length()];
                for (int i = 0; i < parameters.length(); i++) {
                    methodParams[i] = parameters.getJSONObject(i).getString("name");
                }
                IDEUtils.highlightMethod(fqn, methodName, methodParams);
                return;
            }

            if(action.equals("highlightAttribute")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");
                // selectedAttribute
                JSONObject attribute = data.getJSONObject("selectedAttribute");
                String attributeName = attribute.getString("name");
                IDEUtils.highlightAttribute(fqn, attributeName);
                return;
            }

            if(action.equals("closeElement")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");
                IDEUtils.closeElement(fqn);
                return;
            }

            // This branch and the next two do not return, but the later checks cannot match the
            // same action. Only the source of the line number differs: invocation, group or data
            // itself.
            if(action.equals("switchToMethod")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");
                // invocation
                int line = data.getJSONObject("invocation").getInt("line");

                IDEUtils.scrollToLine(fqn, line);
            }
            if(action.equals("switchToGroup")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");
                // group
                int line = data.getJSONObject("group").getInt("line");

                IDEUtils.scrollToLine(fqn, line);
            }
            if(action.equals("switchToLine")) {
                // classInfo
                JSONObject classInfo = data.getJSONObject("classInfo");
                String fqn = classInfo.getString("location");

                int line = data.getInt("line");

                IDEUtils.scrollToLine(fqn, line);
            }
        } catch (JSONException e) {
            Logger.getRootLogger().warn("InteractionListener Exception", e);
        }
    }
}
