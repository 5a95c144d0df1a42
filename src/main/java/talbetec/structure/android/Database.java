package talbetec.structure.android;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the SQLite table created by a SQLiteOpenHelper subclass
 *
 */
public class Database {
	/**
	 * Name of the attribute holding the table name
	 */
	private String name = "";
	/**
	 * Names of the attributes holding the column names
	 */
	private List<String> columns = new ArrayList<String>();
	/**
	 * Generates an informative JSON-encoded object from a Database
	 * @return The associated JSONObject
	 */
	public JSONObject toJSON() {
		JSONObject o = new JSONObject();
		try {
			o.put("name", name);
			o.put("columns", new JSONArray(columns));
		} catch (JSONException e) {
			Logger.getRootLogger().warn("Database toJSON Exception", e);
		}
		return o;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
}
