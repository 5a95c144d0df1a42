package talbetec.structure.android;

/**
 * Represents a fragment launches inside Android, represented by a FPL
 *
 * 
 */
public class FragmentLaunches {
	/**
	 * XML place_id of the launched fragment
	 */
	private String xmlPlaceId = "";
	/**
	 * Name of the launched fragment
	 */
	private String fragmentName = "";
	/**
	 * Generate WSE JSON
	 * @return the JSON string
	 */
	public String toWSEString(){
		// Each double quote in the two values is written as \" inside the JSON string; three
		// leading tabs indent this object inside the enclosing WSE output.
		return "\t\t\t{\n"
				+ "\t\t\t\t\"xmlPlaceId\" : \""+xmlPlaceId.replace("\"","\\\"") + "\",\n"
				+ "\t\t\t\t\"fragmentName\" : \""+fragmentName.replace("\"","\\\"") + "\"\n"
				+ "\t\t\t}\n";
	}
	/**
	 * Simple getters/setters
	 */
	public String getXmlPlaceId() {
		return xmlPlaceId;
	}

	public void setXmlPlaceId(String xmlPlaceId) {
		this.xmlPlaceId = xmlPlaceId;
	}

	public String getFragmentName() {
		return fragmentName;
	}

	public void setFragmentName(String fragmentName) {
		this.fragmentName = fragmentName;
	}

}
