package talbetec.structure.execution;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a local variable
 *
 */
public class LocalVariable extends Expression {

	/**
	 * Name of variable
	 */
	private String variableName = "";
	/**
	 * Name of the class
	 */
	private String className = "";
	/**
	 * Qualified name of the class
	 */
	private String classQName = "";
	/**
	 * String that describe the assignement
	 */
	private String assignment = "";
	/**
	 * List of expressions associated to the assignment
	 */
	private List<Block> assignmentExpressions = new ArrayList<Block>();
	/**
	 * Constructor of Localvariable
	 * @param line Line at which the object is located inside the code
	 */
	public LocalVariable(int line) {
		// Tagged "localVariable"; being an Expression, it can sit in a FreeBlock's expression
		// list.
		super("localVariable",line);
	}
	/**
	 * Generates an informative JSON-encoded object from a LocalVariable 
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON(){
		// Class name and qualified name are written twice: flat as "className" and "classQName",
		// and grouped in a "class" object as "name" and "location".
		JSONObject o = super.toJSON();

		try {
			o.put("variableName", this.getVariableName());
			o.put("className", this.getClassName());
			o.put("classQName", this.getClassQName());

			o.put("assignment", this.getAssignment());
			// Sub-blocks of the assignment go under "assignments", in list order, while the raw
			// text stays under "assignment".
			JSONArray assignments = new JSONArray();
			for(Block b:this.getAssignmentExpressions()){
				assignments.put(b.toJSON());
			}
			o.put("assignments", assignments);
			JSONObject classInfo = new JSONObject();
			classInfo.put("name", this.getClassName());
			classInfo.put("location", this.getClassQName());
			o.put("class",classInfo);
			// Returned only after "class" is added; on a JSONException the partial object is
			// returned after the warning.
			return o;
		} catch(JSONException e) {
			Logger.getRootLogger().warn("LocalVariable toJSON Exception",e);
		}
		return o;
	}
	/**
	 * Getters/setters
	 */
	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassQName() {
		return classQName;
	}

	public void setClassQName(String classQName) {
		this.classQName = classQName;
	}

	public String getAssignment() {
		return assignment;
	}

	public void setAssignment(String assignment) {
		this.assignment = assignment;
	}

	public List<Block> getAssignmentExpressions() {
		return assignmentExpressions;
	}

	public void setAssignmentExpressions(List<Block> assignmentExpressions) {
		this.assignmentExpressions = assignmentExpressions;
	}

}
