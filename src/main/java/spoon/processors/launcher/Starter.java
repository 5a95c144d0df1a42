package spoon.processors.launcher;

import fr.lifl.carbon.wse.WSE;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.Launcher;
import spoon.processors.my_processors.AndroidProcessor;
import spoon.processors.my_processors.AnnotationProcessor;
import spoon.processors.my_processors.ClassProcessor;
import spoon.processors.my_processors.IntentProcessor;
import spoon.processors.my_processors.InterfaceProcessor;
import spoon.processors.my_processors.MethodProcessor;

import talbetec.TalbeTecFilter;
import talbetec.TalbeTecProject;
import talbetec.TalbeTecStarter;
import talbetec.structure.Entity;

import welbenia.IDEUtils;

/**
 * Runs the Spoon analysis of a whole project or of a single file
 *
 */

public class Starter {

	/**
	 * Shared by every analysis: analyzeFile merges its results into globalMap and globalJson, so
	 * entries from earlier runs stay until replaced by the same key. Each project run gets a new
	 * launcher, which Spoon processes once, and writes and reads the map holding its lock.
	 */
	protected static Launcher globalLauncher = new Launcher();
	protected static final HashMap<String, Entity> globalMap = new HashMap<String, Entity>();
	protected static final JSONObject globalJson = new JSONObject();

	/**
	 * Instantiates a new starter.
	 */
	private Starter() {

	}

	/**
	 * Analyze source code of the whole project
	 */
	@SuppressWarnings("unchecked")
	public static void analyzeProject() throws URISyntaxException, JSONException {

		final WSE wse = TalbeTecStarter.getWse();
		IDEUtils.notify("TalbeTec", "Project analysis in progress ...", IDEUtils.NotificationType.INFO);
		final TalbeTecProject project = IDEUtils.getProject();
		String sourceDir = project.getPath();
		if (IDEUtils.getSourceDir() != null) {
			sourceDir = IDEUtils.getSourceDir();
		}

		// Logging is off and no files are written; the model is only read by the processors. -c
		// keeps comments, which ClassProcessor copies into attributes.
		String[] arguments = { "--level", "OFF", "--output-type", "nooutput",
				"-r", "-c", "-i", sourceDir };

		// All processors write into the same map; ClassProcessor is added first so its entries are
		// there before the later passes run.
		ClassProcessor classProcessor = new ClassProcessor(globalMap, project);
		InterfaceProcessor interfaceProcessor = new InterfaceProcessor(globalMap, project);
		AnnotationProcessor annotationProcessor = new AnnotationProcessor(globalMap, project);
		MethodProcessor methodProcessor = new MethodProcessor(globalMap);
		AndroidProcessor androidProcessor = new AndroidProcessor(globalMap);
		IntentProcessor intentProcessor = new IntentProcessor(globalMap);

		globalLauncher = new Launcher();
		globalLauncher.addProcessor(classProcessor);
		globalLauncher.addProcessor(interfaceProcessor);
		globalLauncher.addProcessor(annotationProcessor);
		globalLauncher.addProcessor(methodProcessor);
		globalLauncher.addProcessor(androidProcessor);
		globalLauncher.addProcessor(intentProcessor);
		globalLauncher.setArgs(arguments);
		final Launcher launcher = globalLauncher;

		try {
			// Analysis runs on its own thread, so this method returns before the model is built.
			// The outer catch only sees failures to create or start the thread.
			new Thread(new Runnable() {

				public void run() {
					synchronized (globalMap) {
						try {
							// spoon
							launcher.buildModel();
							launcher.process();

						} catch (Exception e) {
							Logger.getRootLogger().warn("analyzeProject() Exception", e);
						} finally {

							// Runs even when building or processing threw, so it reports and sends
							// whatever the map holds at that point.
							IDEUtils.notify("TalbeTec", "Project analysis completed", IDEUtils.NotificationType.INFO);

							for (Map.Entry<String, Entity> entry : globalMap.entrySet()) {

								String mapKey = entry.getKey();
								JSONObject jsonClass = entry.getValue().toJSON();
								try {
									// edit global map
									if (jsonClass != null) {
										// Putting an existing key only replaces its value, which is
										// not a structural change, so iterating the same map here does
										// not fail.
										globalMap.put(mapKey, entry.getValue());
										globalJson.put(mapKey, jsonClass);
									}
								} catch (JSONException e) {
									Logger.getRootLogger().warn("analyzeProject() JSONException", e);
								}

								// Send to server only classes in the filter list
								if (TalbeTecFilter.getFilter(project.getName()).contains(mapKey) && jsonClass != null) {
									wse.sendMessage(jsonClass, TalbeTecStarter.getProjectSession());
								}

							}

						}

					}
				}
			}).start();

		} catch (Exception e) {
			Logger.getRootLogger().warn("analyzeProject() exception", e);
		}

	}

	/**
	 * Analyze source code of a single file
	 * @param file the file containing the source code
	 * @param fqn the ID of the class inside the file
	 */
	@SuppressWarnings("unchecked")
	public static void analyzeFile(String file, String fqn) throws URISyntaxException, JSONException {
		final WSE wse = TalbeTecStarter.getWse();

		// Same flags as a project run, with the single file as input.
		String[] arguments = { "--level", "OFF", "--output-type", "nooutput",
		"-c", "-r", "-i", file };
		Launcher launcher = new Launcher();

		// A fresh map holds only this file's classes; they are merged into the global map below.
		HashMap<String, Entity> map = new HashMap<String, Entity>();
		final TalbeTecProject project = IDEUtils.getProject();

		String sourceDir = project.getPath();
		if (IDEUtils.getSourceDir() != null) {
			sourceDir = IDEUtils.getSourceDir();
		}

		ClassProcessor classProcessor = new ClassProcessor(map, project);
		InterfaceProcessor interfaceProcessor = new InterfaceProcessor(map, project);
		AnnotationProcessor annotationProcessor = new AnnotationProcessor(map, project);
		MethodProcessor methodProcessor = new MethodProcessor(map);
		AndroidProcessor androidProcessor = new AndroidProcessor(map);
		IntentProcessor intentProcessor = new IntentProcessor(map);

		launcher.addProcessor(classProcessor);
		launcher.addProcessor(interfaceProcessor);
		launcher.addProcessor(annotationProcessor);
		launcher.addProcessor(methodProcessor);
		launcher.addProcessor(androidProcessor);
		launcher.addProcessor(intentProcessor);
		launcher.setArgs(arguments);

		try {

			// This body has no catch, so an exception from buildModel or process ends the thread
			// before anything is merged or sent.
			new Thread(() -> {
				// spoon
				launcher.buildModel();
				launcher.process();

				synchronized (globalMap) {
					for (Map.Entry<String, Entity> entry : map.entrySet()) {

						String mapKey = entry.getKey();
						JSONObject jsonClass = entry.getValue().toJSON();
						try {

							// edit global map
							if (jsonClass != null) {globalMap.put(mapKey, entry.getValue());
							globalJson.put(mapKey, jsonClass);
							}

						} catch (JSONException e) {
							Logger.getRootLogger().warn("analyzeFile() JSONException", e);
						}

						// Send to server only the clicked class, if it's in the filter list
						if (mapKey.equals(fqn)
								&& TalbeTecFilter.getFilter(project.getName()).contains(mapKey) && jsonClass != null) {
							wse.sendMessage(jsonClass, TalbeTecStarter.getProjectSession());
						}

					}
				}

			}).start();

		} catch (Exception e) {
			Logger.getRootLogger().warn("analyzeFile() exception", e);
		}

	}

	/**
	 * @return the globalLauncher
	 */
	public static Launcher getGlobalLauncher() {
		return globalLauncher;
	}

	/**
	 * @return the globalMap
	 */
	public static Map<String, Entity> getGlobalMap() {
		return globalMap;
	}

	/**
	 * @return the globalJson
	 */
	public static JSONObject getGlobalJson() {
		return globalJson;
	}

}
