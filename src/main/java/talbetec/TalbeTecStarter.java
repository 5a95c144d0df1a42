/*
 * Starts the plug-in and keeps its shared state in static fields: server URI, two session names,
 * the WSE connection and a started flag. start configures logging and launches the news and
 * version threads. It then opens the socket, analyses the project with Starter and starts the IDE
 * listener. When the connection is made, the callback joins both sessions, attaches one listener
 * to each and announces this client. updateAndSend refreshes one class: it sends the cached JSON,
 * re-analyses the file and then highlights the class.
 */
package talbetec;

import fr.lifl.carbon.wse.WSE;
import fr.lifl.carbon.wse.WSESocketListener;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.log4j.AsyncAppender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.net.SMTPAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.TriggeringEventEvaluator;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.processors.launcher.Starter;

import welbenia.IDEUtils;

public class TalbeTecStarter {
    private static URI url = null;
    private static String interactionSession = null;
    private static String projectSession = null;
    private static WSE wse = null;
    /**
     * Set to true before the connection is tried, so it stays true even if start fails; stop()
     * only clears it.
     */
    private static boolean isStarted = false;

    public static void start(URI url) {

        // Logging comes first so that later warnings reach both appenders. startLogs already calls
        // getProjectSession(), so the IDE project must be available here.
        startLogs();

        TalbeTecNews.showNews();
        TalbeTecNews.checkVersion();
        isStarted = true;

        TalbeTecStarter.url = url;
        // Both session names are computed eagerly and cached before the connection callback reads
        // them.
        getInteractionSession();
        getProjectSession();

        try {
            wse = new WSE(url);
            // Joining the sessions and adding the listeners happens only here, after the socket is
            // up; sending before that point would reach no session.
            wse.onConnection(new WSESocketListener() {
                @Override
                public void action(Object... args) {
                    wse.joinSession(getInteractionSession());
                    wse.joinSession(getProjectSession());
                    wse.addListener(new TalbeTecInteractionListener(), getInteractionSession());
                    wse.addListener(new TalbeTecProjectListener(), getProjectSession());
                    TalbeTecMessages.sendStartedMessage();
                    TalbeTecMessages.sendMeMessage();
                }
            });

            // The other connection events are given no-op handlers.
            wse.onConnectionTimeout(objects -> {});
            wse.onDisconnect(objects -> {});
            wse.onReconnect(objects -> {});
            wse.onReconnecting(objects -> {});
            wse.onReconnectFailed(objects -> {});

            wse.connect();

            // Opened Java files are added to the same per-project filter that the "started"
            // handler and updateAndSend use.
            HashSet<String> filter = TalbeTecFilter.getFilter(IDEUtils.getProject().getName());
            filter.addAll(IDEUtils.getOpenedJavaFiles());

            try {
                // Analysis errors are logged but do not stop the IDE listener from starting.
                Starter.analyzeProject();
            } catch (URISyntaxException | JSONException e) {
                Logger.getRootLogger().warn("TalbeTecStarter start/analyzeProject Exception", e);
            }

            IDEUtils.startIDEListener();
        } catch (Exception e) {
            Logger.getRootLogger().warn("TalbeTecStarter start Exception", e);
        }
    }

    public static void stop() {
        isStarted = false;
    }

    public static URI getUrl() {
        return url;
    }

    /**
     * A 130-bit random number written in base 32 gives at most 26 characters. It is cached, so it
     * stays the same for the whole run.
     */
    public static String getInteractionSession() {
        if(interactionSession == null) {
            interactionSession = new BigInteger(130, new SecureRandom()).toString(32);
        }
        return interactionSession;
    }

    /**
     * Runs of whitespace become one underscore, so "My Project" gives "My_Project".
     */
    public static String getProjectSession() {
        if(projectSession == null) {
            projectSession = IDEUtils.getProject().getName();
            projectSession = projectSession.replaceAll("\\s+","_");
        }
        return projectSession;
    }

    public static WSE getWse() {
        return wse;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    public static void analyzeFile(String path, String fqn) {
        try {
            Starter.analyzeFile(path, fqn);
        } catch (URISyntaxException | JSONException e) {
            Logger.getRootLogger().warn("TalbeTecStarter analyzeFile Exception", e);
        }
    }

    /**
     * The order matters: the name joins the filter, the JSON cached from the previous analysis is
     * sent, the file is re-analysed, and then the highlight uses the refreshed classInfo.
     */
    public static void updateAndSend(String path, String fullyQualifiedName) {
        TalbeTecFilter.getFilter(IDEUtils.getProject().getName()).add(fullyQualifiedName);

        try {
            if (Starter.getGlobalJson().has(fullyQualifiedName)) {
                JSONObject createOrUpdateUMLMessage = Starter.getGlobalJson().getJSONObject(fullyQualifiedName);
                getWse().sendMessage(createOrUpdateUMLMessage, getProjectSession());
            }
        } catch (JSONException e) {
            Logger.getRootLogger().warn("TalbeTecStarter updateAndSend Exception", e);
        }

        analyzeFile(path, fullyQualifiedName);

        try {
            if (Starter.getGlobalJson().has(fullyQualifiedName)) {
                JSONObject message = Starter.getGlobalJson().getJSONObject(fullyQualifiedName);
                TalbeTecMessages.sendHighlightClassMessage(message.getJSONObject("classInfo"));
            }
        } catch (JSONException e) {
            Logger.getRootLogger().warn("TalbeTecStarter updateAndSend Exception", e);
        }

    }

    /**
     * Log output goes to stderr and to mail. The mail appender is wrapped in an AsyncAppender so
     * that sending mail does not block the thread that logs.
     */
    private static void startLogs() {
        String conversionPattern = "%d{HH:mm:ss.SSS} %c - %m%n";
        final PatternLayout patternLayout = new PatternLayout();
        patternLayout.setConversionPattern(conversionPattern);

        final ConsoleAppender consoleAppender = new ConsoleAppender(patternLayout, "System.err");

        final SMTPAppender smtpAppender = new SMTPAppender();
        smtpAppender.setSMTPProtocol("smtps");
        smtpAppender.setSMTPHost("smtp.gmail.com");
        smtpAppender.setSMTPPort(465);
        // The mail account's login is a setting of the installation, not part of the plug-in.
        smtpAppender.setSMTPUsername(System.getProperty("talbetec.smtp.username"));
        smtpAppender.setSMTPPassword(System.getProperty("talbetec.smtp.password"));
        // The subject carries the MAC address and the project session so that mails from different
        // machines and projects can be told apart.
        smtpAppender.setSubject("[TalbeTec-Logs] "+TalbeTecUtils.getMacAddress()+" - "+getProjectSession());
        smtpAppender.setFrom("logs-sender@mail.example");
        smtpAppender.setTo("logs-sender@mail.example");
        smtpAppender.setCc("logs-copy@mail.example");
        // Up to 50 recent events are kept and sent together when an event triggers a mail.
        smtpAppender.setBufferSize(50);
        smtpAppender.setLayout(patternLayout);
        final ArrayList<String> excludedNames = new ArrayList<>();
        excludedNames.add("spoon.Launcher");
        excludedNames.add("spoon.support.StandardEnvironment");
        smtpAppender.setEvaluator(new TriggeringEventEvaluator() {
            @Override
            public boolean isTriggeringEvent(LoggingEvent loggingEvent) {
                // Events from the two excluded spoon loggers are buffered but never trigger a mail
                // by themselves.
                return !excludedNames.contains(loggingEvent.getLogger().getName());
            }
        });
        smtpAppender.activateOptions();

        AsyncAppender asyncAppender = new AsyncAppender();
        asyncAppender.addAppender(smtpAppender);

        // Each configure call adds one appender to the root logger, so both outputs stay active.
        BasicConfigurator.configure(consoleAppender);
        BasicConfigurator.configure(asyncAppender);
    }
}
