package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an if block
 *
 */
public class IfBlock extends Block{

	/**
	 * Condition it represents
	 */
	private String condition = "";
	/**
	 * List of blocks in the if part
	 */
	private List<Block> ifBlocks = new ArrayList<Block>();
	/**
	 * List of blocks in the else part
	 */
	private List<Block> elseBlocks = new ArrayList<Block>();
	/**
	 * Constructor of IfBlock
	 * @param line Line at which the object is located inside the source code
	 * @param condition String of {@link #condition}
	 */
	public IfBlock(int line, String condition) {
		// The block type is "cond", not "if"; "if" and "else" appear only as nested keys in
		// toJSON.
		super("cond",line);
		this.setCondition(condition);
	}
	/**
	 * Generates an informative JSON-encoded object from a IfBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		JSONObject o = super.toJSON();
		// Branches go into separate objects, each with a "blocks" array. The condition is repeated
		// inside the if object; the else object holds only blocks. An empty else list still yields
		// an else object with an empty array.
		JSONObject ifO = new JSONObject();
		JSONObject elseO = new JSONObject();
		try {
			o.put("condition",this.getCondition());
			ifO.put("condition",this.getCondition());
			JSONArray ifBlocksJSON = new JSONArray();
			for(Block b: this.getIfBlocks()){
				ifBlocksJSON.put(b.toJSON());
			}
			ifO.put("blocks",ifBlocksJSON);
			JSONArray elseBlocksJSON = new JSONArray();
			for(Block b: this.getElseBlocks()){
				elseBlocksJSON.put(b.toJSON());
			}
			elseO.put("blocks",elseBlocksJSON);
			// Both branches are attached only after both arrays are built, so a failure in either
			// leaves o with the condition but without "if" and "else".
			o.put("if", ifO);
			o.put("else", elseO);
			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("IfBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Getters/setters
	 */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public List<Block> getIfBlocks() {
		return ifBlocks;
	}

	public void setIfBlocks(List<Block> ifBlocks) {
		this.ifBlocks = ifBlocks;
	}

	public List<Block> getElseBlocks() {
		return elseBlocks;
	}

	public void setElseBlocks(List<Block> elseBlocks) {
		this.elseBlocks = elseBlocks;
	}

}
