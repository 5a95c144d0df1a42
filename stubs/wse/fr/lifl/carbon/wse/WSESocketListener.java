/*
 * Stand-in for the WSE client library: a listener of a connection event, see WSE.
 */
package fr.lifl.carbon.wse;

public interface WSESocketListener {
	void action(Object... args);
}
