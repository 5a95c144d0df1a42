package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a loop block, being a for or while one
 *
 */
public class LoopBlock extends Block{

	/**
	 * Condition for the loop
	 */
	private String condition = "";
	/**
	 * Type of the loop
	 */
	private String loopType = "";
	/**
	 * List of blocks inside
	 */
	private List<Block> blocks = new ArrayList<Block>();

	/**
	 * Constructor of LoopBlock
	 * @param line Line at which the object is located inside the code
	 * @param condition String of {@link #condition}
	 * @param loopType String of {@link #loopType}
	 */
	public LoopBlock(int line, String condition, String loopType) {
		// All loop kinds share the type "loop"; the kind is told apart only by loopType,
		// serialized as "loopType".
		super("loop",line);
		this.setCondition(condition);
		this.setLoopType(loopType);
	}
	/**
	 * Generates an informative JSON-encoded object from a LoopBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		JSONObject o = super.toJSON();

		try {
			o.put("condition",this.getCondition());
			o.put("loopType",this.getLoopType());

			JSONArray blocksJSON = new JSONArray();
			// Inner blocks are serialized recursively in list order under "blocks"; a
			// JSONException leaves the object without that key.
			for(Block b: this.getBlocks()){
				blocksJSON.put(b.toJSON());
			}
			o.put("blocks",blocksJSON);
			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("LoopBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Add a block at the end of blocks list
	 * @param b Block object to be added
	 */
	public void addBlock(Block b){
		// If setBlocks was given null, this does nothing and the block is lost without error.
		if(blocks!= null){
			blocks.add(b);
		}
	}
	/**
	 * getters/setters
	 */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getLoopType() {
		return loopType;
	}

	public void setLoopType(String loopType) {
		this.loopType = loopType;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}


}
