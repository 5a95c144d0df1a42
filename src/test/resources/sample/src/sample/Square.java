package sample;

public class Square {
	private double side;

	// No constructor: the implicit one is listed among the methods.
	public double area() {
		return side * side;
	}
}
