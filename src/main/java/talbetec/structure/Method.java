/*
 * Holds one method or constructor with its parameters, annotations and body blocks, and extends
 * the shared member JSON with them; the nested lists are serialised in order through
 * Entity.toJSONArray.
 */
package talbetec.structure;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import talbetec.structure.execution.Block;

/**
 * Represents a method or a constructor of a class
 *
 */
public class Method extends Member {
	private boolean isAbstract;
	private boolean isConstructor;
	/**
	 * Source line as text, sent unchanged; "" when never set.
	 */
	private String line = "";
	private List<Parameter> parameters = new ArrayList<Parameter>();
	private List<Annotation> annotations = new ArrayList<Annotation>();
	/**
	 * Blocks of the body, in statement order
	 */
	private List<Block> blocks = new ArrayList<Block>();
	/**
	 * Generates an informative JSON-encoded object from a Method
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		// Starts from the member fields so one object carries name, type and modifiers next to the
		// keys below.
		JSONObject o = super.toJSON();
		try {
			o.put("abstract", isAbstract);
			o.put("constructor", isConstructor);
			o.put("line", line);
			o.put("parameters", Entity.toJSONArray(parameters, Parameter::toJSON));
			o.put("annotations", Entity.toJSONArray(annotations, Annotation::toJSON));
			o.put("blocks", Entity.toJSONArray(blocks, Block::toJSON));
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Method toJSON Exception", e);
		}
		return o;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}

	public void setConstructor(boolean isConstructor) {
		this.isConstructor = isConstructor;
	}

	public void setLine(String line) {
		this.line = line;
	}

	/**
	 * Setters keep the given list itself; each must stay non-null, as toJSON loops over it.
	 */
	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public void setAnnotations(List<Annotation> annotations) {
		this.annotations = annotations;
	}

	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}
}
