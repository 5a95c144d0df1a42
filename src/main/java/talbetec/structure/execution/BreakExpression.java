package talbetec.structure.execution;

/**
 * Represents a break statement
 *
 */
public class BreakExpression extends Expression {

	public BreakExpression(int line) {
		super("break", line);
	}
}
