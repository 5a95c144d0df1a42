package talbetec.structure;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an attribute of a class
 *
 */
public class Attribute extends Member {
	/**
	 * Printed source of the initial value, or "null"
	 */
	private String value = "";
	private boolean isVolatile;
	/**
	 * Generates an informative JSON-encoded object from an Attribute
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = super.toJSON();
		try {
			o.put("value", value);
			o.put("volatile", isVolatile);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Attribute toJSON Exception", e);
		}
		return o;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVolatile(boolean isVolatile) {
		this.isVolatile = isVolatile;
	}
}
