/*
 * Holds the fields shared by Attribute and Method and writes them as JSON; each subclass calls
 * this toJSON first and adds its own keys, none of which repeat these names.
 */
package talbetec.structure;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What attributes and methods have in common
 *
 */
public abstract class Member {
	private String name = "";
	/**
	 * Simple name of the type, with its type arguments; "" for a constructor
	 */
	private String type = "";
	/**
	 * Structured form of the type, with its qualified name, beside the printed type string.
	 */
	private Type typeO;
	private String javadoc = "";
	private String visibility = "";
	private boolean isStatic;
	private boolean isFinal;
	private boolean synchronised;
	private List<String> comments = new ArrayList<String>();
	/**
	 * Generates the JSON-encoded fields shared by attributes and methods
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("type", type);
			// typeO is optional: when unset the key is left out rather than written as null, so
			// readers must handle its absence.
			if (typeO != null)
				o.put("typeO", typeO.toJSON());
			o.put("javadoc", javadoc);
			o.put("visibility", visibility);
			o.put("static", isStatic);
			o.put("final", isFinal);
			o.put("synchronised", synchronised);
			// Copied into a new JSONArray, so only comments present at this call are sent.
			o.put("comments", new JSONArray(comments));
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Member toJSON Exception", e);
		}
		return o;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeO(Type typeO) {
		this.typeO = typeO;
	}

	public void setJavadoc(String javadoc) {
		this.javadoc = javadoc;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public void setStatic(boolean isStatic) {
		this.isStatic = isStatic;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public void setSynchronised(boolean synchronised) {
		this.synchronised = synchronised;
	}

	/**
	 * Returns the live list, to which callers append comments directly.
	 */
	public List<String> getComments() {
		return comments;
	}
}
