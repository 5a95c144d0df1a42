/*
 * An annotation type whose single element is listed as a method.
 */
package sample;

public @interface Marker {
	String value() default "";
}
