/*
 * Builds resource deltas from proxies and passes them to ResourceDeltaVisitor. For a changed .java
 * file, the visitor looks up its compilation unit in IDEUtils.compilationsUnits under its
 * workspace path, reads the file from disk, and sends the class to the project session in the
 * background, so the test polls the shared record. A second test checks that a project delta and a
 * file with no extension produce no send.
 */
package welbenia;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IType;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import talbetec.TestDoubles;

/**
 * Saving a .java file, as the resource delta of the save reaches the visitor.
 */
class ResourceDeltaVisitorTest {

	@BeforeAll
	static void analyzeSampleProject() throws Exception {
		TestDoubles.analyzeSampleProject();
	}

	static IResourceDelta changed(IResource resource) {
		// The delta reports CHANGED and the resource, and answers null to every other call.
		return TestDoubles.proxy(IResourceDelta.class, Map.of("getKind", IResourceDelta.CHANGED, "getResource", resource));
	}

	@Test
	void savedJavaFileIsReanalysedAndSent(@TempDir java.nio.file.Path tmp) throws Exception {
		java.nio.file.Path triangle = tmp.resolve("Triangle.java");
		// The file is written to a temporary directory outside the sample project, and its
		// location is given separately below.
		Files.writeString(triangle, "package sample;\n\npublic class Triangle {\n\tpublic int sides() {\n\t\treturn 3;\n\t}\n}\n");
		IType type = TestDoubles.proxy(IType.class, Map.of("getFullyQualifiedName", "sample.Triangle"));
		// The key is the file's workspace path, which the visitor uses to find the compilation
		// unit and its type's qualified name.
		IDEUtils.compilationsUnits.put("/sample/src/sample/Triangle.java",
				TestDoubles.proxy(ICompilationUnit.class, Map.of("getTypes", new IType[] { type })));
		IFile file = TestDoubles.proxy(IFile.class, Map.of("getType", IResource.FILE, "getFileExtension", "java",
				"getFullPath", new Path("/sample/src/sample/Triangle.java"), "getLocation", new Path(triangle.toString())));
		int mark = TestDoubles.mark();

		// A true return tells the delta walk to go on to the children.
		assertTrue(new ResourceDeltaVisitor().visit(changed(file)));

		boolean sent = false;
		// Polls every 100 ms, up to about a minute, checking every message sent since the mark.
		for (int i = 0; i < 600 && !sent; i++) {
			Thread.sleep(100);
			for (JSONObject message : TestDoubles.sentSince(mark)) {
				JSONObject data = message.getJSONObject("data");
				sent |= "sample".equals(message.getString("session")) && "createOrUpdateUML".equals(data.getString("action"))
						&& "sample.Triangle".equals(data.getJSONObject("classInfo").getString("location"));
			}
		}
		assertTrue(sent, "createOrUpdateUML of sample.Triangle sent");
	}

	@Test
	void childrenAreVisitedAndFilesWithoutExtensionSkipped() throws Exception {
		ResourceDeltaVisitor visitor = new ResourceDeltaVisitor();
		int mark = TestDoubles.mark();
		// A project is not a file, yet visit still returns true so its children are visited.
		assertTrue(visitor.visit(changed(TestDoubles.proxy(IProject.class, Map.of("getType", IResource.PROJECT)))));
		// This file proxy has no extension, since getFileExtension answers null, so it is not
		// analysed.
		assertTrue(visitor.visit(changed(TestDoubles.proxy(IFile.class, Map.of("getType", IResource.FILE)))));
		// Waits half a second so that any background send would have been recorded before the
		// check.
		Thread.sleep(500);
		assertTrue(TestDoubles.sentSince(mark).isEmpty());
	}
}
