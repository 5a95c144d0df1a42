package talbetec.structure.android;

/**
 * Represents an intent inside Android, and contained inside a UIE (either a button or a list item normally)
 *
 * 
 *
 */
public class Intent {
	/**
	 * Name of the intent
	 */
	private String name = "";
	/**
	 * Name of the method that is executed after the intent is clicked
	 */
	private String methodName = "";
	/**
	 * Position of the intent (for example, position that the launch had in the list if the intent is contained inside a list item)
	 */
	private String position = "";
	/**
	 * Name of the calling class for the intent
	 */
	private String className;
	/**
	 * Name of the class we want to access
	 */
	private String classCibleName = "";
	/**
	 * Parent UIE when they contain an UIE as parent (normally for intents launched in an UIE part of a list)
	 */
	private String parentView;
	/**
	 * Generates the JSON string
	 * @return the JSON string
	 */
	public String toFormattedString(){
		// Keys differ from the field names: classCibleName is written as "classCible" and
		// parentView as "ParentView". Double quotes in name, methodName, className, classCible and
		// ParentView are backslash-escaped.
		return "\t\t\t{\n"
				+ "\t\t\t\t\"name\":\""+name.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\t\"methodName\":\""+methodName.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\t\"position\":\""+position + "\",\n"
				+ "\t\t\t\t\"className\":\""+className.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\t\"classCible\":\""+classCibleName.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\t\"ParentView\":\""+parentView.replace("\"","\\\"") + "\"\n"
				+ "\t\t\t}\n";
	}
	/**
	 * Simple constructor, inits the string variables with an empty value
	 */
	public Intent(){
		 // className and parentView have no field initializer, so these assignments are what keep
		 // toFormattedString from calling replace on null; that holds only while no setter passes
		 // null.
		 this.className = "";
		 this.parentView = "";
	}
	/**
	 * Simple getters/setters
	 */
	public String getParentView() {
		return parentView;
	}

	public void setParentView(String parentView) {
		this.parentView = parentView;
	}

	public String getName() {
		return name;
	}

	public void setName(String intentName) {
		this.name = intentName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	public String getClassCibleName() {
		return classCibleName;
	}
	public void setClassCibleName(String classCibleName) {
		this.classCibleName = classCibleName;
	}
}
