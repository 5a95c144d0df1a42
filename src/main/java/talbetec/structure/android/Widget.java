package talbetec.structure.android;

/**
 * Represents associated widget to button click for instrumentation
 *
 * 
 *
 */
public class Widget {
	/**
	 * Widget type
	 */
	private String widgetType = "";
	/**
	 * Name of the variable involved
	 */
	private String variableName = "";
	
	/**
	 * Generate the JSON string
	 * @return the JSON string
	 */
	public String toFormattedString(){
		// Same quote escaping as the intent formatter, but indented two tabs, one level shallower
		// than the intent and fragment objects.
		return "\t\t{\n"
				+ "\t\t\t\"widgetType\":\""+widgetType.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\"variableName\":\""+variableName.replace("\"","\\\"") + "\"\n"
				+ "\t\t}\n";
	}
	/**
	 * Simple getters/setters
	 */
	public String getWidgetType() {
		return widgetType;
	}
	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
}
