/*
 * Holds one return statement with the printed returned expression and its type, both qualified and
 * simple, added to the common execution JSON with the kind fixed to "return".
 */
package talbetec.structure.execution;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a return statement
 *
 */
public class Return extends Expression {
	/**
	 * All three start as "" so a return whose fields are never set still serialises with empty
	 * strings.
	 */
	private String returnedExpression = "";
	private String returnedTypeFQN = "";
	private String returnedTypeName = "";

	public Return(int line) {
		super("return", line);
	}
	/**
	 * Generates an informative JSON-encoded object from a Return
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		// These keys do not clash with the execution keys, so nothing from super.toJSON is
		// overwritten.
		JSONObject o = super.toJSON();
		try {
			o.put("returnedExpression", returnedExpression);
			o.put("returnedTypeFQN", returnedTypeFQN);
			o.put("returnedTypeName", returnedTypeName);
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Return toJSON Exception", e);
		}
		return o;
	}

	public void setReturnedExpression(String returnedExpression) {
		this.returnedExpression = returnedExpression;
	}

	public void setReturnedTypeFQN(String returnedTypeFQN) {
		this.returnedTypeFQN = returnedTypeFQN;
	}

	public void setReturnedTypeName(String returnedTypeName) {
		this.returnedTypeName = returnedTypeName;
	}
}
