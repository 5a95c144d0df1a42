package talbetec.structure.execution;

/**
 * Represents a single statement, held by a FreeBlock
 *
 */
public abstract class Expression extends Execution {

	public Expression(String type, int line) {
		super(type, line);
	}
}
