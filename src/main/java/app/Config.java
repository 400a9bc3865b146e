/*
 * Keeps two tables keyed by config id; a later apply for the same id and kind replaces the earlier
 * index.
 */
package app;

import java.util.Hashtable;

/**
 * Records, for each config id, the index that was applied, as primary or secondary.
 */
public class Config {

	private static Hashtable primary = new Hashtable();
	private static Hashtable secondary = new Hashtable();

	public static void apply(int id, int index, boolean isSecondary) {
		(isSecondary ? secondary : primary).put(new Integer(id), new Integer(index));
	}
}
