/*
 * Reads attributes whose names join group and key in decimal with a dash.
 */
package app;

/**
 * Values that the MIDlet's descriptor gives, as attributes named "group-key" (e.g. "1-200: 2").
 */
public class Settings {

	/**
	 * Returns the attribute as a long, or defaultValue when the descriptor lacks it. flag is not
	 * read.
	 */
	public long getValue(short group, short key, long defaultValue, boolean flag) {
		String value = GameCore.midlet.getAppProperty(group + "-" + key);
		// trim drops spaces around the value; a value that is not a whole number makes parseLong
		// throw NumberFormatException.
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}
}
