/*
 * Abstract superclass with a protected field, a package-level field and a for loop with no
 * condition.
 */
package sample;

public abstract class Base {
	protected String label;
	static int created;

	public Base(String label) {
		this.label = label;
	}

	void waitForLabel() {
		for (;;) {
			if (label != null)
				break;
		}
	}
}
