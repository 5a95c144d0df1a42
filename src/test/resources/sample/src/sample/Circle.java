/*
 * Sample class whose fields, relations, annotation and method bodies are checked entry by entry;
 * describe holds a local variable, if/else, for, while, try/catch/finally, switch and return.
 */
package sample;

import java.util.List;

@Marker("round")
public class Circle extends Base implements Shape {
	private int count;
	private List<Base> parts;
	protected double[] radii;

	public Circle(String label) {
		super(label);
	}

	public double area() {
		return 3.14 * radii[0] * radii[0];
	}

	public int compareTo(Shape other) {
		return Double.compare(area(), other.area());
	}

	public String describe(int mode, String prefix) {
		String text = prefix.trim();
		if (mode > 0) {
			count++;
		} else {
			System.out.println(prefix);
		}
		for (int i = 0; i < count; i++) {
			System.out.println(text);
		}
		while (count > 10) {
			count = count / 2;
		}
		try {
			System.out.println(text.substring(1));
		} catch (IndexOutOfBoundsException e) {
			text = "";
		} finally {
			System.out.println(text);
		}
		switch (mode) {
		case 1:
			System.out.println("one");
			break;
		default:
			System.out.println("other");
		}
		return text;
	}
}
