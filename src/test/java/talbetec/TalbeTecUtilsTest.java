/*
 * Reads the Sonar project key and server URL once the sample project is active.
 */
package talbetec;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The Sonar settings read from the project's sonar-project.properties.
 */
class TalbeTecUtilsTest {

	@Test
	void sonarSettingsAreTrimmedValuesOfTheirKeysNotOfComments() throws Exception {
		// Makes the sample project the active one, since the settings are read from its properties
		// file.
		TestDoubles.analyzeSampleProject();
		assertEquals("sample-key", TalbeTecUtils.getSonarProject());
		assertEquals("http://sonar.example", TalbeTecUtils.getSonarURL());
	}
}
