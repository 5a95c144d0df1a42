package talbetec;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.json.JSONObject;

import fr.lifl.carbon.wse.WSE;
import spoon.processors.launcher.Starter;
import welbenia.IDEUtils;

/**
 * The plug-in without a workbench: the sample project under src/test/resources as the active
 * Eclipse project, analysed once, and a WSE connection that records what is sent instead of
 * connecting.
 */
public class TestDoubles {
	public static final String PROJECT = "sample";
	public static final File DIR = new File("src/test/resources/sample").getAbsoluteFile();
	/**
	 * Each message sent, as {"session": s, "data": d}
	 */
	public static final List<JSONObject> sent = new ArrayList<>();

	@SuppressWarnings("unchecked")
	public static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(TestDoubles.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> answers.get(method.getName()));
	}

	/**
	 * Installs the doubles and runs the project analysis once; the shown classes hold
	 * sample.Circle.
	 */
	public static synchronized void analyzeSampleProject() throws Exception {
		if (IDEUtils.activeProject != null)
			return;
		IDEUtils.activeProject = proxy(IProject.class, Map.of("getName", PROJECT, "getLocation", new Path(DIR.getPath())));
		Field wse = TalbeTecStarter.class.getDeclaredField("wse");
		wse.setAccessible(true);
		wse.set(null, new WSE(URI.create("http://localhost:9")) {
			@Override
			public void sendMessage(JSONObject data, String session) {
				synchronized (sent) {
					sent.add(new JSONObject().put("session", session).put("data", data));
				}
			}
		});
		TalbeTecFilter.getFilter(PROJECT).add("sample.Circle");
		Starter.analyzeProject();
		// Done once the eight classes are stored and sample.Circle is sent.
		for (int i = 0; i < 600 && (Starter.getGlobalJson().length() < 8 || mark() == 0); i++)
			Thread.sleep(100);
	}

	/**
	 * The messages sent since the mark, as {"session", "data"}
	 */
	public static List<JSONObject> sentSince(int mark) {
		synchronized (sent) {
			return new ArrayList<>(sent.subList(mark, sent.size()));
		}
	}

	public static int mark() {
		synchronized (sent) {
			return sent.size();
		}
	}
}
