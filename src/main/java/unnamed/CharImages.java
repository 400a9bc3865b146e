/*
 * Loads one image per supported character and returns the image for a given char. Each file is
 * named by the decimal code of its char, and getGlyph maps a char back to the slot where the
 * constructor stored it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CharImages {

	private Image[] glyphs;

	public CharImages() {
		// The first file that fails to load stops the loading, and every later slot stays null.
		try {
			// Slots 0-25 hold upper case, 26-51 lower case, 52-59 punctuation and space, 60-69
			// digits and 70 the colon.
			glyphs = new Image[71];
			for (int i = 0; i < 26; i++) {
				this.glyphs[i] = Image.createImage("/" + (i + 65) + ".png");
				this.glyphs[i + 26] = Image.createImage("/" + (i + 97) + ".png");
			}
			this.glyphs[52] = Image.createImage("/33.png");
			this.glyphs[53] = Image.createImage("/39.png");
			this.glyphs[54] = Image.createImage("/40.png");
			this.glyphs[55] = Image.createImage("/41.png");
			this.glyphs[56] = Image.createImage("/44.png");
			this.glyphs[57] = Image.createImage("/46.png");
			this.glyphs[58] = Image.createImage("/63.png");
			this.glyphs[59] = Image.createImage("/32.png");
			for (int i = 0; i < 10; i++) {
				this.glyphs[i + 60] = Image.createImage("/" + (i + 48) + ".png");
			}
			this.glyphs[70] = Image.createImage("/58.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final Image getGlyph(char character) {
		if (character > 64 && character < 91) {
			return this.glyphs[character - 65];
		}
		if (character > 96 && character < 123) {
			return this.glyphs[character - 97 + 26];
		}
		if (character == '!') {
			return this.glyphs[52];
		}
		if (character == '\'') {
			return this.glyphs[53];
		}
		if (character == '(') {
			return this.glyphs[54];
		}
		if (character == ')') {
			return this.glyphs[55];
		}
		if (character == ',') {
			return this.glyphs[56];
		}
		if (character == '.') {
			return this.glyphs[57];
		}
		if (character == '?') {
			return this.glyphs[58];
		}
		if (character == ' ') {
			return this.glyphs[59];
		}
		// digits and ':'
		if (character > 47 && character < 59) {
			// The range 48..58 covers the digits and ':', so ':' (58) lands in slot 70.
			return this.glyphs[character - 48 + 60];
		}
		// Any other char, such as '-', gives null.
		return null;
	}
}
