package talbetec.structure.execution;

/**
 * Represents a block of statements
 *
 */
public abstract class Block extends Execution {

	public Block(String type, int line) {
		super(type, line);
	}
}
