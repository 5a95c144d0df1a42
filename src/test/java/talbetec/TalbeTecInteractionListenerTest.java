/*
 * Drives TalbeTecInteractionListener with messages as they arrive on the interaction session, and
 * checks what it sends back through the recording connection from TestDoubles. receive wraps a
 * data object in the {"session", "data"} shape under the interaction session, and sentSince
 * reduces each send to a string so whole lists can be compared. Tests write or read the static
 * TalbeTecMessages.latestHighlightedClass, which stays shared within the JVM, and the last test
 * also calls TalbeTecStarter.updateAndSend as an editor activation would.
 */
package talbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The viewer's messages on the interaction session, and the messages of an editor activation.
 */
class TalbeTecInteractionListenerTest {

	@BeforeAll
	static void analyzeSampleProject() throws Exception {
		TestDoubles.analyzeSampleProject();
	}

	static void receive(String data) {
		// Uses a fresh listener on each call, with the interaction session set so that the message
		// arrives as if from the viewer.
		new TalbeTecInteractionListener().onMessage(new JSONObject().put("session", TalbeTecStarter.getInteractionSession()).put("data", new JSONObject(data)));
	}

	/**
	 * Each message sent since the mark as "session action location"
	 */
	static List<String> sentSince(int mark) {
		List<String> sent = new ArrayList<>();
		for (JSONObject message : TestDoubles.sentSince(mark)) {
			JSONObject data = message.getJSONObject("data");
			JSONObject classInfo = data.optJSONObject("classInfo");
			// The location is appended only when classInfo is present, giving for example "sample
			// createOrUpdateUML sample.Circle" or "<session> me".
			sent.add(message.getString("session") + " " + data.getString("action") + (classInfo == null ? "" : " " + classInfo.getString("location")));
		}
		return sent;
	}

	@Test
	void viewerStartedGetsMeTheShownClassesAndTheLastHighlightedClass() {
		// Presets the last highlighted class so the reply to started ends by highlighting it.
		TalbeTecMessages.latestHighlightedClass = new JSONObject().put("location", "sample.Circle");
		String interaction = TalbeTecStarter.getInteractionSession();
		int mark = TestDoubles.mark();
		receive("{\"action\": \"started\", \"application\": \"TalbeTec\"}");
		List<String> sent = sentSince(mark);
		// The reply opens with "me" on the interaction session, while the classes go to the
		// project session "sample".
		assertEquals(interaction + " me", sent.get(0));
		assertTrue(sent.contains("sample createOrUpdateUML sample.Circle"), sent.toString());
		assertEquals(interaction + " highlightClass sample.Circle", sent.get(sent.size() - 1));
		// The "me" message names the application as Eclipse.
		assertEquals("Eclipse", TestDoubles.sentSince(mark).get(0).getJSONObject("data").getString("application"));
	}

	@Test
	void startedFromAnotherApplicationAndRequestsForUnknownClassesAreIgnored() {
		int mark = TestDoubles.mark();
		// These cover started from another application, started with no application at all, and
		// each class action on a class the analysis never stored.
		receive("{\"action\": \"started\", \"application\": \"Other\"}");
		receive("{\"action\": \"started\"}");
		receive("{\"action\": \"switchToClass\", \"classInfo\": {\"location\": \"other.Unknown\"}}");
		receive("{\"action\": \"highlightMethod\", \"classInfo\": {\"location\": \"other.Unknown\"}, \"selectedMethod\": {\"name\": \"m\", \"parameters\": [{\"name\": \"p\"}]}}");
		receive("{\"action\": \"closeElement\", \"classInfo\": {\"location\": \"other.Unknown\"}}");
		receive("{\"action\": \"switchToLine\", \"classInfo\": {\"location\": \"other.Unknown\"}, \"line\": 3}");
		// None of these messages produces a send.
		assertEquals(List.of(), sentSince(mark));
	}

	@Test
	void editorActivationSendsTheClassThenHighlightsItAndSendsItReanalysed() throws Exception {
		int mark = TestDoubles.mark();
		// Acts as if the editor of Base.java had been activated.
		TalbeTecStarter.updateAndSend(TestDoubles.DIR + "/src/sample/Base.java", "sample.Base");
		List<String> sent = sentSince(mark);
		// The class goes out on the project session before any highlight.
		assertEquals("sample createOrUpdateUML sample.Base", sent.get(0));
		assertTrue(sent.contains(TalbeTecStarter.getInteractionSession() + " highlightClass sample.Base"), sent.toString());
		// Waits, up to about a minute, until a second createOrUpdateUML of Base appears; an index
		// of 0 means only the first one has been sent so far.
		for (int i = 0; i < 600 && sentSince(mark).lastIndexOf("sample createOrUpdateUML sample.Base") == 0; i++)
			Thread.sleep(100);
		assertTrue(sentSince(mark).lastIndexOf("sample createOrUpdateUML sample.Base") > 0, "re-analysed and sent again");
		// The activation adds the class to the project's filter and records it as the latest
		// highlighted class.
		assertTrue(TalbeTecFilter.getFilter("sample").contains("sample.Base"));
		assertEquals("sample.Base", TalbeTecMessages.latestHighlightedClass.getString("location"));
	}
}
