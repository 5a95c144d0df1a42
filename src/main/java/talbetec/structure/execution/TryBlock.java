package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a try block
 *
 */
public class TryBlock extends Block {
	/**
	 * List of try blocks
	 */
	private List<Block> tryBlocks = new ArrayList<Block>();
	/**
	 * List of catch blocks
	 */
	private List<CatchBlock> catchesBlocks = new ArrayList<CatchBlock>();
	/**
	 * List of finally blocks
	 */
	private List<Block> finallyBlocks = new ArrayList<Block>();

	/**
	 * Constructor of TryBlock
	 * @param line Line at which the object is located inside the code
	 */
	public TryBlock(int line) {
		// Every try block carries the type "try"; catch and finally parts are held in lists, not
		// in separate typed blocks.
		super("try",line);
	}
	/**
	 * Generates an informative JSON-encoded object from a TryBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		JSONObject o = super.toJSON();
		// The try and finally parts are wrapped in objects holding a "blocks" array, while
		// "catches" is a bare array of catch objects, each carrying its own exception list.
		JSONObject tryO = new JSONObject();
		JSONObject finallyO = new JSONObject();
		try {
			JSONArray tryBlocksJSON = new JSONArray();
			for(Block b: this.getTryBlocks()){
				tryBlocksJSON.put(b.toJSON());
			}
			tryO.put("blocks",tryBlocksJSON);
			JSONArray catchBlocksJSON = new JSONArray();
			for(Block b: this.getCatchesBlocks()){
				catchBlocksJSON.put(b.toJSON());
			}
			JSONArray finallyBlocksJSON = new JSONArray();
			for(Block b: this.getFinallyBlocks()){
				finallyBlocksJSON.put(b.toJSON());
			}

			finallyO.put("blocks",finallyBlocksJSON);

			// All three keys are added together at the end, so a JSONException in any part leaves
			// o without "try", "catches" and "finally".
			o.put("try",tryO);
			o.put("catches",catchBlocksJSON);
			o.put("finally",finallyO);

			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("TryBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Getters/setters
	 */
	public List<Block> getTryBlocks() {
		return tryBlocks;
	}

	public void setTryBlocks(List<Block> tryBlocks) {
		this.tryBlocks = tryBlocks;
	}

	public List<CatchBlock> getCatchesBlocks() {
		return catchesBlocks;
	}

	public void setCatchesBlocks(List<CatchBlock> catchesBlocks) {
		this.catchesBlocks = catchesBlocks;
	}

	public List<Block> getFinallyBlocks() {
		return finallyBlocks;
	}

	public void setFinallyBlocks(List<Block> finallyBlocks) {
		this.finallyBlocks = finallyBlocks;
	}
}
