/*
 * Stores the value passed to init in one static field shared by all callers.
 */
package app;

/**
 * Keeps the value it is initialised with.
 */
public class GameLogic {

	private static int value;

	public static void init(int value) {
		GameLogic.value = value;
	}
}
