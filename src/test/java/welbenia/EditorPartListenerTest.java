/*
 * Sends a view reference through the open and close events of EditorPartListener and checks that
 * nothing is sent. The proxy answers only its title and tooltip and returns null for any other
 * call.
 */
package welbenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.eclipse.ui.IViewReference;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import talbetec.TestDoubles;

/**
 * The part events of views, which the listener gets as it gets those of editors.
 */
class EditorPartListenerTest {

	@BeforeAll
	static void analyzeSampleProject() throws Exception {
		TestDoubles.analyzeSampleProject();
	}

	@Test
	void openingOrClosingAViewIsNotAnEditorEvent() {
		// Any method not named in the map returns null from the proxy.
		IViewReference outline = TestDoubles.proxy(IViewReference.class, Map.of("getTitle", "Outline", "getTitleToolTip", "Outline"));
		int mark = TestDoubles.mark();
		EditorPartListener listener = new EditorPartListener();
		listener.partOpened(outline);
		listener.partClosed(outline);
		// Neither the opening nor the closing of the view leads to a send.
		assertEquals(List.of(), TestDoubles.sentSince(mark));
	}
}
