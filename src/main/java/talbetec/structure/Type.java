package talbetec.structure;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import spoon.reflect.reference.CtTypeReference;

/**
 * Represents the type of an attribute, a method or a parameter
 *
 */
public class Type {
	/**
	 * Simple name of the type
	 */
	private String name;
	/**
	 * Qualified name of the type
	 */
	private String location;

	public Type(CtTypeReference typeReference) {
		this.name = typeReference.getSimpleName();
		this.location = typeReference.getQualifiedName();
	}
	/**
	 * Generates an informative JSON-encoded object from a Type
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("location", location);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Type toJSON Exception", e);
		}
		return o;
	}
}
