/*
 * Splits a string at each occurrence of one char code. Adjacent separators give empty strings, so
 * "a,,b" yields a, an empty string and b, and the result always has at least one element.
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter {

	public static String[] split(String s, int splitChar) {
		int index = 0;
		int fromIndex = 0;
		Vector vector = new Vector();
		while ((index = s.indexOf(splitChar, fromIndex)) != -1) {
			vector.addElement(s.substring(fromIndex, index));
			fromIndex = index + 1;
		}
		vector.addElement(s.substring(fromIndex));
		String[] r = new String[vector.size()];
		for (int i = 0; i < vector.size(); i++) {
			r[i] = (String) vector.elementAt(i);
		}
		return r;
	}
}
