package sample;

public abstract class Base {
	protected String label;

	public Base(String label) {
		this.label = label;
	}
}
