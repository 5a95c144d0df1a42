package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talbetec.structure.Annotation;

/**
 * Common part of the blocks and expressions of a method body
 *
 */
public abstract class Execution {
	/**
	 * Kind of the element, for example "free", "loop" or "invocation"
	 */
	private String type;
	/**
	 * Line at which the element is located inside the code
	 */
	private int line;
	/**
	 * Source code of the element
	 */
	private String code = "";
	private List<Annotation> annotations = new ArrayList<Annotation>();
	private List<String> comments = new ArrayList<String>();

	protected Execution(String type, int line) {
		this.type = type;
		this.line = line;
	}
	/**
	 * Generates the JSON-encoded fields shared by every block and expression
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("type", type);
			o.put("line", line);
			o.put("code", code);
			JSONArray annotationsJSON = new JSONArray();
			for (Annotation a : annotations) {
				annotationsJSON.put(a.toJSON());
			}
			o.put("annotations", annotationsJSON);
			o.put("comments", new JSONArray(comments));
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Execution toJSON Exception", e);
		}
		return o;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Annotation> getAnnotations() {
		return annotations;
	}

	public List<String> getComments() {
		return comments;
	}
}
