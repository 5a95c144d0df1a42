package talbetec.structure;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an annotation of a class, a method or a statement
 *
 */
public class Annotation {
	private String name;
	/**
	 * Source position, or only the line for annotations of statements
	 */
	private String position;
	/**
	 * Printed source of each value, by its name
	 */
	private HashMap<String, String> values;

	public Annotation(String name, String position, HashMap<String, String> values) {
		this.name = name;
		this.position = position;
		this.values = values;
	}

	public Annotation(String name, String line) {
		this(name, line, new HashMap<String, String>());
	}
	/**
	 * Generates an informative JSON-encoded object from an Annotation
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("position", position);
			o.put("values", new JSONObject(values));
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Annotation toJSON Exception", e);
		}
		return o;
	}

	public void setValues(HashMap<String, String> values) {
		this.values = values;
	}
}
