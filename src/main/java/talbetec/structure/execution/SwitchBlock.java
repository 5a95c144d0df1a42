package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a switch block in Java
 *
 */
public class SwitchBlock extends Block{
	/**
	 * Selector represented by String
	 */
	private String selectorString = "";
	/**
	 * Selector reprsented by Expression
	 */
	private Expression selector = null;
	/**
	 * List representing all cases
	 */
	private List<CaseBlock> casesBlocks = new ArrayList<CaseBlock>();

	/**
	 * Constructor of SwitchBlock
	 * @param line Line at which the object is located inside the code
	 * @param selectorString String of {@link #selectorString}
	 */
	public SwitchBlock(int line, String selectorString) {
		super("switch",line);
		// The selector Expression stays null until setSelector is called.
		this.selectorString = selectorString;
	}
	/**
	 * Generates an informative JSON-encoded object from a SwitchBlock 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		JSONObject o = super.toJSON();

		try {
			// "selector" and "selectorString" both carry the same text from selectorString.
			o.put("selector", this.getSelectorString());
			o.put("selectorString", this.getSelectorString());

			JSONArray caseBlocksJSON = new JSONArray();
			// Cases go out in list order under "cases", each through its own toJSON, so each case
			// brings its nested blocks with it.
			for(Block b: this.getCasesBlocks()){
				caseBlocksJSON.put(b.toJSON());
			}
			o.put("cases",caseBlocksJSON);

			return o;
		} catch (JSONException e) {

			Logger.getRootLogger().warn("SwitchBlock toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Getters/setters
	 */
	public String getSelectorString() {
		return selectorString;
	}
	public void setSelectorString(String selectorString) {
		this.selectorString = selectorString;
	}
	public Expression getSelector() {
		return selector;
	}
	public void setSelector(Expression selector) {
		this.selector = selector;
	}
	public List<CaseBlock> getCasesBlocks() {
		return casesBlocks;
	}
	public void setCasesBlocks(List<CaseBlock> casesBlocks) {
		this.casesBlocks = casesBlocks;
	}
}
