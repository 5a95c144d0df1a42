/*
 * Fetches remote text and turns it into IDE notifications on background threads. Text is read line
 * by line, and for news each line is one JSON object. showNews keeps the highest shown news id in
 * a ".talbetec" file in the user's home directory. It shows only items with a larger id and then
 * writes the new value back. checkVersion compares the first served line with
 * TalbeTecUtils.getVersion().
 */
package talbetec;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welbenia.IDEUtils;

public class TalbeTecNews {
    /**
     * Never returns null: on any failure it logs and returns the lines read so far, which may be
     * none.
     */
    public static ArrayList<String> getLinesFromURL(URL url) {
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
            String inputLine;
            while ((inputLine = in.readLine()) != null)
                lines.add(inputLine);
            return lines;
        } catch (Exception e) {
            Logger.getRootLogger().warn("TalbeTecNews getLinesFromURL Exception", e);
        }
        return lines;
    }
    /**
     * Lines are parsed one at a time, so a malformed line is logged and skipped without losing the
     * others.
     */
    public static JSONArray getJSONFromURL(URL url) {
        ArrayList<String> lines = getLinesFromURL(url);
        JSONArray jsonA = new JSONArray();
        for(String line : lines) {
            try {
                jsonA.put(new JSONObject(line));
            } catch (JSONException e) {
                Logger.getRootLogger().warn("TalbeTecNews getJSONFromURL Exception", e);
            }
        }
        return jsonA;
    }

    public static void showNews() {
        // The file and network work runs on a new thread so that the caller is not blocked.
        Thread t = new Thread(new Runnable() {
            public void run() {
                String currentUsersHomeDir = System.getProperty("user.home");
                String talbeTecConfigFile =  currentUsersHomeDir + File.separator + ".talbetec";

                // -1 means no saved value, so every item with id 0 or more is shown.
                int latestReadNews = -1;
                File configFile = new File(talbeTecConfigFile);
                try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
                    if(!configFile.exists())
                        if(!configFile.createNewFile())
                            return;

                    String configLine = reader.readLine();
                    if (configLine != null) {
                        latestReadNews = Integer.parseInt(configLine);
                    }
                } catch (IOException e) {
                    Logger.getRootLogger().warn("TalbeTecNews showNews reader Exception", e);
                }
                try {
                    JSONArray news = getJSONFromURL(new URL("http://talbetec-news.example/TalbeTec/talbetec.json"));
                    for (int i = 0; i < news.length(); i++) {
                        JSONObject item = news.getJSONObject(i);
                        // Items are checked in served order. If the saved value is 3 and the ids
                        // are 2, 4, 5, then 4 and 5 are shown and 5 is saved. An item without
                        // "message" throws and ends the loop, but ids shown before it are still
                        // saved.
                        if (item.has("id") && item.getInt("id") > latestReadNews) {
                            IDEUtils.notify("TalbeTec", item.getString("message"), IDEUtils.NotificationType.INFO);
                            latestReadNews = item.getInt("id");
                        }
                    }
                } catch (Exception e) {
                    Logger.getRootLogger().warn("TalbeTecNews showNews json Exception", e);
                }
                // The file is rewritten even if the fetch failed, in which case the value read, or
                // -1, is stored again.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(configFile))) {
                    bw.write(Integer.toString(latestReadNews));
                    bw.flush();
                } catch (IOException e) {
                    Logger.getRootLogger().warn("TalbeTecNews showNews writer Exception", e);
                }
            }
        });
        t.start();
    }

    public static void checkVersion() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    ArrayList<String> lines = TalbeTecNews.getLinesFromURL(new URL("http://talbetec-news.example/TalbeTec/talbetec.version"));
                    // An empty list means the fetch failed or served nothing, and then no notice
                    // is shown.
                    if (!lines.isEmpty()) {
                        String v = lines.get(0);
                        // Any difference from the local version triggers the notice, not just a
                        // newer one.
                        if (!v.equals(TalbeTecUtils.getVersion())) {
                            // The served text is shown as text, not markup: the notification's link
                            // markup has no escape for '<', which is dropped, and '&' is doubled.
                            String content = "A new version of TalbeTec (v" + v.replace("<", "").replace("&", "&&") + ") is available ! <br>You can download it on <a href='http://talbetec-news.example/TalbeTec/talbetec.zip'>http://talbetec-news.example/TalbeTec/talbetec.zip</a>";
                            IDEUtils.notify("TalbeTec", content, IDEUtils.NotificationType.INFO);
                        }
                    }
                } catch (MalformedURLException e) {
                    Logger.getRootLogger().warn("TalbeTecNews checkVersion Exception", e);
                }
            }
        });
        t.start();
    }
}
