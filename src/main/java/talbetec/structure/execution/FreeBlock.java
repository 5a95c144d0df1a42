package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a free block (no aggregation at all)
 *
 */
public class FreeBlock extends Block{
	/**
	 * List of all expressions
	 */
	private List<Expression> expressions = new ArrayList<Expression>();

	/**
	 * Constructor of FreeBlock
	 * @param line Line at which the object is located inside the code
	 */
	public FreeBlock( int line) {
		super("free",line);
	}
	/**
	 * Generates an informative JSON-encoded object from a FreeBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){ 
		// Each expression is serialized in list order under "expressions"; a JSONException is
		// logged and the object is returned without that key.
		JSONObject o = super.toJSON();

		try {
			JSONArray expressions = new JSONArray();
			for(Expression e:this.getExpressions()){
				expressions.put(e.toJSON());
			}
			o.put("expressions", expressions);
			return o;
		} catch(JSONException e) {
			Logger.getRootLogger().warn("FreeBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Add expression e to the local instance of expressions
	 * @param e Expression e to be added
	 */
	public void addExpression(Expression e){
		// Guards against a list set to null through setExpressions; in that case the expression is
		// dropped without any error.
		if(this.getExpressions() != null){
			this.getExpressions().add(e);
		}
	}
	/**
	 * Getters/setters
	 */
	public List<Expression> getExpressions() {
		return expressions;
	}
	public void setExpressions(List<Expression> expressions) {
		this.expressions = expressions;
	}

}
