/*
 * Holds one method call found in a body: its name, its arguments, the names of its object, called
 * class and variable, and its returned type, added to the common execution JSON under keys
 * distinct from it.
 */
package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a method invocation
 *
 */
public class Invocation extends Expression {
	private String invocationName = "";
	/**
	 * Each argument as "argument:parameterType"
	 */
	private List<String> parameters = new ArrayList<String>();
	private String objectName = "";
	private String calledClassName = "";
	private String variableName = "";
	/**
	 * The returned type is kept twice, qualified and simple; both stay "" until set and are
	 * independent, so setting one does not fill the other.
	 */
	private String returnedTypeFQN = "";
	private String returnedTypeName = "";

	public Invocation(int line) {
		super("invocation", line);
	}
	/**
	 * Generates an informative JSON-encoded object from an Invocation
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = super.toJSON();
		try {
			o.put("invocationName", invocationName);
			o.put("parameters", new JSONArray(parameters));
			o.put("objectName", objectName);
			o.put("calledClassName", calledClassName);
			o.put("variableName", variableName);
			o.put("returnedTypeFQN", returnedTypeFQN);
			o.put("returnedTypeName", returnedTypeName);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Invocation toJSON Exception", e);
		}
		return o;
	}

	public void setInvocationName(String invocationName) {
		this.invocationName = invocationName;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void setCalledClassName(String calledClassName) {
		this.calledClassName = calledClassName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public void setReturnedTypeFQN(String returnedTypeFQN) {
		this.returnedTypeFQN = returnedTypeFQN;
	}

	public void setReturnedTypeName(String returnedTypeName) {
		this.returnedTypeName = returnedTypeName;
	}
}
