/*
 * An interface extending Comparable, giving a relation and a single method.
 */
package sample;

public interface Shape extends Comparable<Shape> {
	double area();
}
