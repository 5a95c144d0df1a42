/*
 * Checks the JSON that Starter stores for each class of the sample project, read back from
 * Starter.getGlobalJson() by fully qualified name. Setup calls TestDoubles.analyzeSampleProject,
 * which analyses only once per JVM, so every test here reads the same stored result and the same
 * shared record of sent messages. classInfo unwraps the createOrUpdateUML message and checks its
 * project, while named and values pull entries out of JSON arrays so that expected orders can be
 * compared as plain lists. The last two tests read sends after a mark, an index into that shared
 * record, and the final one reruns the analysis and waits for its sends.
 */
package spoon.processors.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talbetec.TestDoubles;

/**
 * The analysis of the sample project under src/test/resources, through Starter as the plug-in runs
 * it.
 */
class StarterTest {

	/**
	 * Runs before this class's tests, but it returns at once when another test class has already
	 * installed the doubles, so the analysis and its sends are shared between test classes.
	 */
	@BeforeAll
	static void analyzeSampleProject() throws Exception {
		TestDoubles.analyzeSampleProject();
	}

	static JSONObject classInfo(String fqn) {
		// Fails with the class name when the analysis stored no entry for it, rather than with a
		// JSONException from getJSONObject.
		assertTrue(Starter.getGlobalJson().has(fqn), fqn + " analysed");
		JSONObject message = Starter.getGlobalJson().getJSONObject(fqn);
		assertEquals("createOrUpdateUML", message.getString("action"));
		assertEquals("sample", message.getString("project"));
		// Each stored entry is a whole message, and the tests only compare the class description
		// inside it.
		return message.getJSONObject("classInfo");
	}

	/**
	 * Returns the first element whose "name" matches, so later duplicates are never reached;
	 * throwing AssertionError makes a missing member fail the test with the whole array printed.
	 */
	static JSONObject named(JSONArray array, String name) {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString("name").equals(name))
				return array.getJSONObject(i);
		}
		throw new AssertionError(name + " not in " + array);
	}

	/**
	 * Collects one key from each element in array order and turns each value into a string, so
	 * numbers compare as text; a missing key makes get throw a JSONException.
	 */
	static List<String> values(JSONArray array, String key) {
		List<String> values = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			values.add(array.getJSONObject(i).get(key).toString());
		return values;
	}

	@Test
	void classWithItsFieldsRelationsAndMethods() throws Exception {
		JSONObject circle = classInfo("sample.Circle");
		assertEquals("Circle", circle.getString("name"));
		assertEquals("sample.Circle", circle.getString("location"));
		assertEquals("class", circle.getString("type"));
		assertEquals("sample", circle.getString("packageName"));
		assertEquals("public", circle.getString("visibility"));
		// Attributes follow declaration order in Circle: count, parts, radii.
		assertEquals(List.of("int", "List<Base>", "double[]"), values(circle.getJSONArray("attributes"), "type"));
		assertEquals(List.of("count", "parts", "radii"), values(circle.getJSONArray("attributes"), "name"));
		// A generic or array field points to its element type with cardinality *.
		assertEquals(List.of("association", "association", "association", "generalization", "implementation"),
				values(circle.getJSONArray("relations"), "type"));
		// There are five relations: one for each field (int, Base, double), then the superclass
		// Base and the interface Shape.
		assertEquals(List.of("int", "Base", "double", "Base", "Shape"), values(circle.getJSONArray("relations"), "toName"));
		assertEquals(List.of("1", "*", "*", "1", "1"), values(circle.getJSONArray("relations"), "cardinality"));
		assertEquals("Marker", circle.getJSONArray("annotations").getJSONObject(0).getString("name"));

		JSONArray methods = circle.getJSONArray("methods");
		// The constructor is listed under its class name.
		assertEquals(List.of("Circle", "area", "compareTo", "describe"), values(methods, "name"));
		// The constructor has no return type, so its type is the empty string.
		assertEquals(List.of("", "double", "int", "String"), values(methods, "type"));
		JSONObject describe = named(methods, "describe");
		assertEquals("23", describe.getString("line"));
		assertEquals(List.of("mode", "prefix"), values(describe.getJSONArray("parameters"), "name"));
		assertEquals(List.of("int", "String"), values(describe.getJSONArray("parameters"), "type"));
	}

	@Test
	void methodBodyBlocksAndExpressions() throws Exception {
		JSONArray blocks = named(classInfo("sample.Circle").getJSONArray("methods"), "describe").getJSONArray("blocks");
		assertEquals(List.of("free", "cond", "loop", "loop", "try", "switch", "free"), values(blocks, "type"));
		// These are the lines of the statements that start each block: the local text at 24, if at
		// 25, for at 30, while at 33, try at 36, switch at 43 and the closing return at 50.
		assertEquals(List.of("24", "25", "30", "33", "36", "43", "50"), values(blocks, "line"));

		// A local variable set from a call keeps the call among its assignments.
		JSONObject local = blocks.getJSONObject(0).getJSONArray("expressions").getJSONObject(0);
		// The first expression of the first free block is the declaration of text.
		assertEquals("localVariable", local.getString("type"));
		assertEquals("text", local.getString("variableName"));
		// The call is reached through the first assignment of the local, inside that assignment's
		// expression list.
		JSONObject call = local.getJSONArray("assignments").getJSONObject(0).getJSONArray("expressions").getJSONObject(0);
		assertEquals("invocation", call.getString("type"));
		assertEquals("trim", call.getString("invocationName"));

		// The condition is kept as its source text.
		assertEquals("mode > 0", blocks.getJSONObject(1).getString("condition"));
		// The else branch holds one block, the println of prefix.
		assertEquals(1, blocks.getJSONObject(1).getJSONObject("else").getJSONArray("blocks").length());
		assertEquals(List.of("for", "while"), List.of(blocks.getJSONObject(2).getString("loopType"), blocks.getJSONObject(3).getString("loopType")));

		JSONObject tryBlock = blocks.getJSONObject(4);
		// Each of try, catch and finally wraps one println or assignment block.
		assertEquals(1, tryBlock.getJSONObject("try").getJSONArray("blocks").length());
		assertEquals("catch", tryBlock.getJSONArray("catches").getJSONObject(0).getString("type"));
		assertEquals(1, tryBlock.getJSONObject("finally").getJSONArray("blocks").length());

		JSONArray cases = blocks.getJSONObject(5).getJSONArray("cases");
		// A case label gives its expression text, and the default label gives "default".
		assertEquals(List.of("1", "default"), values(cases, "caseExpression"));
		JSONArray firstCase = cases.getJSONObject(0).getJSONArray("blocks").getJSONObject(0).getJSONArray("expressions");
		// In case 1 the println call and the break are expressions of one block.
		assertEquals(List.of("invocation", "break"), values(firstCase, "type"));

		// The last block is the return text statement.
		assertEquals("return", blocks.getJSONObject(6).getJSONArray("expressions").getJSONObject(0).getString("type"));

		// A for loop without a condition is kept, with an empty one.
		JSONArray endless = named(classInfo("sample.Base").getJSONArray("methods"), "waitForLabel").getJSONArray("blocks");
		// The for(;;) in Base.waitForLabel is the method's only top-level block; the if inside it
		// is not listed here.
		assertEquals(List.of("loop"), values(endless, "type"));
		assertEquals("", endless.getJSONObject(0).getString("condition"));
	}

	@Test
	void fieldVisibilityIsItsAccessModifierOrPackage() {
		// Base declares label as protected and created with no modifier, which is reported as
		// "package".
		assertEquals(List.of("protected", "package"), values(classInfo("sample.Base").getJSONArray("attributes"), "visibility"));
		// distinct folds the private static fields of NotesDb into one entry, so the check holds
		// whatever their count.
		assertEquals(List.of("private"), values(classInfo("sample.NotesDb").getJSONArray("attributes"), "visibility").stream().distinct().toList());
	}

	@Test
	void implicitConstructorDoesNotStopTheAnalysis() throws Exception {
		JSONArray methods = classInfo("sample.Square").getJSONArray("methods");
		assertEquals(List.of("Square", "area"), values(methods, "name"));
		assertEquals(List.of("", "7"), values(methods, "line"));
	}

	@Test
	void interfaceAndAnnotationTypeWithTheirMethods() throws Exception {
		JSONObject shape = classInfo("sample.Shape");
		assertEquals("interface", shape.getString("type"));
		assertEquals(List.of("area"), values(shape.getJSONArray("methods"), "name"));
		// Shape's first relation points to the interface it extends, named without its type
		// argument.
		assertEquals("Comparable", shape.getJSONArray("relations").getJSONObject(0).getString("toName"));

		JSONObject marker = classInfo("sample.Marker");
		assertEquals("annotation", marker.getString("type"));
		// The annotation's element value() is listed as a method.
		assertEquals(List.of("value"), values(marker.getJSONArray("methods"), "name"));
	}

	@Test
	void androidFacts() throws Exception {
		JSONObject activity = classInfo("sample.MainActivity");
		// A subclass of android.app.Activity gets "Activity" as its type instead of "class".
		assertEquals("Activity", activity.getString("type"));
		JSONObject android = activity.getJSONObject("android");
		// Widgets are the fields of widget types, in declaration order: title, then ok.
		assertEquals(List.of("title", "ok"), values(android.getJSONArray("widgets"), "variableName"));
		assertEquals("android.widget.TextView", android.getJSONArray("widgets").getJSONObject(0).getString("widgetType"));
		JSONObject intent = android.getJSONArray("intents").getJSONObject(0);
		// The name of the intent's local, the method and class that create it, and in classCible
		// the class passed to the Intent constructor.
		assertEquals(List.of("intent", "onCreate", "MainActivity", "Square"), List.of(intent.getString("name"),
				intent.getString("methodName"), intent.getString("className"), intent.getString("classCible")));
		JSONObject launch = android.getJSONArray("fragmentLaunches").getJSONObject(0);
		// xmlPlaceId is the source text of the first argument of replace, and fragmentName is the
		// class of the fragment created there.
		assertEquals("R.id.content", launch.getString("xmlPlaceId"));
		assertEquals("DetailFragment", launch.getString("fragmentName"));
		assertEquals("Fragment", classInfo("sample.DetailFragment").getString("type"));

		JSONObject db = classInfo("sample.NotesDb").getJSONObject("android");
		// NotesDb extends SQLiteOpenHelper.
		assertTrue(db.getBoolean("dataBaseOpenHandler"));
		// Of two tables, the later one is kept with its own columns.
		assertEquals("TAGS", db.getJSONObject("database").getString("name"));
		// The columns are the names of the constants, COL_TAG, and not their value.
		assertEquals(List.of("COL_TAG"), db.getJSONObject("database").getJSONArray("columns").toList());
	}

	/**
	 * The classes sent since the mark, as "session location"
	 */
	static List<String> sentClasses(int mark) {
		// optString yields an empty string when data has no action, so messages without one are
		// skipped rather than throwing.
		List<String> sent = new ArrayList<>();
		for (JSONObject message : TestDoubles.sentSince(mark)) {
			if ("createOrUpdateUML".equals(message.getJSONObject("data").optString("action")))
				sent.add(message.getString("session") + " " + message.getJSONObject("data").getJSONObject("classInfo").getString("location"));
		}
		return sent;
	}

	@Test
	void projectAnalysisSendsTheShownClassesToTheProjectSession() {
		// Mark 0 covers every send since the doubles were installed, including the first analysis.
		List<String> sent = sentClasses(0);
		// Only classes in the project's filter are sent: TestDoubles adds sample.Circle and never
		// sample.Square.
		assertTrue(sent.contains("sample sample.Circle"), sent.toString());
		assertFalse(sent.contains("sample sample.Square"), sent.toString());
	}

	@Test
	void aSecondProjectAnalysisRunsOnceMore() throws Exception {
		// The mark is taken before the rerun so that only its sends are read.
		int mark = TestDoubles.mark();
		Starter.analyzeProject();
		// Polls up to 600 times at 100 ms, about a minute, and the assertion below fails if Circle
		// never arrives.
		for (int i = 0; i < 600 && !sentClasses(mark).contains("sample sample.Circle"); i++)
			Thread.sleep(100);
		// The analysis sends while holding the map, so this waits for its last send.
		synchronized (Starter.getGlobalMap()) {
			assertTrue(sentClasses(mark).contains("sample sample.Circle"), sentClasses(mark).toString());
		}
		// After the rerun the stored entry lists the same four methods, none duplicated.
		assertEquals(List.of("Circle", "area", "compareTo", "describe"), values(classInfo("sample.Circle").getJSONArray("methods"), "name"));
	}
}
