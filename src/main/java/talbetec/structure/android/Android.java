/*
 * Gathers the Android facts of one type; processors append intents and fragment launches through
 * the live lists from the getters, while widgets and the database are replaced by setters. toJSON
 * sends widgets, intents and launches as arrays parsed from their formatted strings, and the
 * database as its own object.
 */
package talbetec.structure.android;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Android facts of a class: widgets, SQLite database, intents and fragment launches
 *
 */
public class Android {
	private boolean dataBaseOpenHandler;
	private List<Widget> widgets = new ArrayList<Widget>();
	private Database database = new Database();
	private List<Intent> intents = new ArrayList<Intent>();
	private List<FragmentLaunches> fragmentLaunches = new ArrayList<FragmentLaunches>();
	/**
	 * Generates an informative JSON-encoded object from the formatted strings of the widgets,
	 * intents and fragment launches
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("widgets", toJSONArray(widgets, Widget::toFormattedString));
			o.put("intents", toJSONArray(intents, Intent::toFormattedString));
			o.put("fragmentLaunches", toJSONArray(fragmentLaunches, FragmentLaunches::toWSEString));
			o.put("dataBaseOpenHandler", dataBaseOpenHandler);
			o.put("database", database.toJSON());
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Android toJSON Exception", e);
		}
		return o;
	}

	/**
	 * Joins the formatted strings with commas inside brackets and parses the text, so each string
	 * must be a JSON value on its own; the strings {"a":1} and {"b":2} give [{"a":1},{"b":2}], and
	 * an empty list gives [].
	 */
	private static <T> JSONArray toJSONArray(List<T> list, Function<T, String> toFormattedString) {
		List<String> items = new ArrayList<String>();
		for (T element : list) {
			items.add(toFormattedString.apply(element));
		}
		return new JSONArray("[" + String.join(",", items) + "]");
	}

	public void setDataBaseOpenHandler(boolean dataBaseOpenHandler) {
		this.dataBaseOpenHandler = dataBaseOpenHandler;
	}

	public void setWidgets(List<Widget> widgets) {
		this.widgets = widgets;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public List<Intent> getIntents() {
		return intents;
	}

	public List<FragmentLaunches> getFragmentLaunches() {
		return fragmentLaunches;
	}
}
