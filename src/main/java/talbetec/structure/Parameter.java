package talbetec.structure;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a parameter of a method or a constructor
 *
 */
public class Parameter {
	private String name;
	/**
	 * Simple name of the type, with its type arguments
	 */
	private String type;
	private Type typeO;

	public Parameter(String name, String type, Type typeO) {
		this.name = name;
		this.type = type;
		this.typeO = typeO;
	}
	/**
	 * Generates an informative JSON-encoded object from a Parameter
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("type", type);
			o.put("typeO", typeO.toJSON());
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Parameter toJSON Exception", e);
		}
		return o;
	}
}
