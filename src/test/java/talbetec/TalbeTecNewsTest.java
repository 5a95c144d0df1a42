/*
 * Writes a news file with three lines, one of them not JSON, and reads it through a file URL, and
 * also reads a URL to a file that does not exist.
 */
package talbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The news file of the TalbeTec site: one JSON object a line.
 */
class TalbeTecNewsTest {

	@Test
	void newsLinesAreReadOneObjectEachAndBadLinesSkipped(@TempDir Path tmp) throws Exception {
		Path news = tmp.resolve("talbetec.json");
		// The middle line is not valid JSON.
		Files.writeString(news, "{\"id\": 1, \"message\": \"one\"}\nnot json\n{\"id\": 2, \"message\": \"two\"}\n");
		JSONArray items = TalbeTecNews.getJSONFromURL(news.toUri().toURL());
		// The bad line is skipped, leaving the two objects in file order.
		assertEquals(2, items.length());
		assertEquals("two", items.getJSONObject(1).getString("message"));
		// A URL to a missing file gives an empty array rather than an exception.
		assertEquals(0, TalbeTecNews.getJSONFromURL(tmp.resolve("missing.json").toUri().toURL()).length());
	}
}
