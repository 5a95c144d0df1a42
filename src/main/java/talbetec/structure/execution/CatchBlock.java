package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a catch block
 *
 */
public class CatchBlock extends Block {

	/**
	 * List of all exceptions
	 */
	private List<String> exceptions = new ArrayList<String>();
	/**
	 * List of all blocks
	 */
	private List<Block> blocks = new ArrayList<Block>();

	/**
	 * Constructor of CatchBlock
	 * @param line Line at which the object is located inside the code
	 * @param exceptions String of {@link #exceptions}
	 */
	public CatchBlock(int line, List<String> exceptions) {
		super("catch", line);
		// Keeps the caller's list itself, so later changes to that list show up in the JSON.
		this.setExceptions(exceptions);
	}

	/**
	 * Generates an informative JSON-encoded object from a CatchBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		// Adds the exception type names as a JSON array and then the nested blocks in order; if a
		// JSONException occurs, the partly filled object is returned after the warning.
		JSONObject o = super.toJSON();
		try {

			o.put("exceptions",new JSONArray(this.getExceptions()));

			JSONArray blocksJSON = new JSONArray();
			for(Block b: this.getBlocks()){
				blocksJSON.put(b.toJSON());
			}
			o.put("blocks",blocksJSON);

			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("CatchBlock toJSON Exception",e);
		}
		return o;
	}

	/**
	 * Getters/setters
	 */
	public List<String> getExceptions() {
		return exceptions;
	}

	public void setExceptions(List<String> exceptions) {
		this.exceptions = exceptions;
	}

	public List<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}

}
