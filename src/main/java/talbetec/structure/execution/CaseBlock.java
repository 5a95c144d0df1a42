package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a case block on Java
 *
 */
public class CaseBlock extends Block{

	/**
	 * Contains the string expression that represents the case
	 */
	private String caseExpressionString;
	/**
	 * Contains the expression tree
	 */
	private Expression caseExpression;
	/**
	 * Contains the statements internally
	 */
	private List<Block> blocks = new ArrayList<Block>();

	/**
	 * Constructor of CaseBlock
	 * @param line Line at which the object is located inside the code
	 * @param caseExpressionString String of {@link #caseExpressionString}
	 */
	public CaseBlock(int line, String caseExpressionString) {
		// Every case block carries the type "case" along with its source line.
		super("case", line);
		this.caseExpressionString = caseExpressionString;
	}
	/**
	 * Generates an informative JSON-encoded object from a CaseBlock
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		// Starts from the fields Block adds and appends the case fields; on a JSONException the
		// warning is logged and the partly filled object is still returned.
		JSONObject o = super.toJSON();
		try {
			// "caseExpression" and "caseExpressionString" both carry the same text from
			// caseExpressionString.
			o.put("caseExpression",this.getCaseExpressionString());
			o.put("caseExpressionString",this.getCaseExpressionString());
			JSONArray blocksJSON = new JSONArray();
			// Nested blocks are serialized recursively in list order, so the output keeps the
			// statement order of the case.
			for(Block b: this.getBlocks()){
				blocksJSON.put(b.toJSON());
			}
			o.put("blocks",blocksJSON);

			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("CaseBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Simple getters/setters
	 */
	public String getCaseExpressionString() {
		return caseExpressionString;
	}
	public void setCaseExpressionString(String caseExpressionString) {
		this.caseExpressionString = caseExpressionString;
	}
	public Expression getCaseExpression() {
		return caseExpression;
	}
	public void setCaseExpression(Expression caseExpression) {
		this.caseExpression = caseExpression;
	}
	public List<Block> getBlocks() {
		return blocks;
	}
	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}



}
