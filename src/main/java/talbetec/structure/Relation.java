/*
 * Describes one directed link from one type to another, each end named both simply and by
 * qualified name, and writes it as a flat JSON object.
 */
package talbetec.structure;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a relation between two classes: association, generalization or implementation
 *
 */
public class Relation {
	/**
	 * All fields start as "" so a relation with unset ends still serialises with empty strings
	 * rather than nulls.
	 */
	private String cardinality = "";
	private String fromLocation = "";
	private String fromName = "";
	private String toLocation = "";
	/**
	 * Example from buildEntity: interface A in package p extending q.B gives fromLocation p.A,
	 * fromName A, toLocation q.B, toName B and type generalization.
	 */
	private String toName = "";
	private String type = "";
	/**
	 * Generates an informative JSON-encoded object from a Relation
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("cardinality", cardinality);
			o.put("fromLocation", fromLocation);
			o.put("fromName", fromName);
			o.put("toLocation", toLocation);
			o.put("toName", toName);
			o.put("type", type);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Relation toJSON Exception", e);
		}
		return o;
	}

	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	public void setFromLocation(String fromLocation) {
		this.fromLocation = fromLocation;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setToLocation(String toLocation) {
		this.toLocation = toLocation;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setType(String type) {
		this.type = type;
	}
}
