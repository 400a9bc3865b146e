/*
 * Turns a text resource into lines of words: readLines splits the text at newlines and then at
 * spaces, giving a Vector of String arrays, or null when reading fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public final class TextResource {

	private String path;

	public TextResource(String path) {
		this.path = path;
	}

	private String readText() {
		try {
			DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(this.path));
			String data = "";
			try {
				int value;
				while ((value = stream.read()) != -1) {
					// Carriage returns are dropped so CRLF lines split like LF lines. Each byte
					// becomes one char, so multi-byte text is not decoded.
					if (value != 13) {
						data = data + (char) value;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			stream.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final Vector readLines() {
		String content = this.readText();
		if (content == null) {
			return null;
		}
		String[] lines = StringSplitter.split(content, 10);
		Vector contentWords = new Vector();
		for (int i = 0; i < lines.length; i++) {
			contentWords.addElement(StringSplitter.split(lines[i], 32));
		}
		return contentWords;
	}
}
