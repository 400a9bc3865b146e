/*
 * One shared table of loaded resources; init creates it and must run before reset empties it.
 */
package app;

import java.util.Hashtable;

/**
 * The store of loaded resources.
 */
public class Assets {

	private static Hashtable store;

	public static void init() {
		store = new Hashtable();
	}

	public static void reset() {
		store.clear();
	}
}
