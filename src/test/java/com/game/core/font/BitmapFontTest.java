/*
 * Checks that BitmapFont.loadFont fills glyphBits completely when the font stream returns fewer
 * bytes per read than requested. A custom class loader defines BitmapFont and its resource helper
 * itself, so both get fresh static state. When they open font.bin, the lookup goes through this
 * loader, which serves a prepared byte array in chunks of at most 16 bytes.
 */
package com.game.core.font;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** BitmapFont.loadFont on a font resource given by a stream. */
public class BitmapFontTest {
	/**
	 * Loads BitmapFont (and the resource helper it opens font.bin through) afresh, with font.bin
	 * served from the given bytes at most 16 bytes per read, as a stream from a jar may return.
	 */
	static class FontLoader extends ClassLoader {
		final byte[] font;

		FontLoader(byte[] font) {
			super(BitmapFontTest.class.getClassLoader());
			this.font = font;
		}

		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			// Every other class comes from the parent, so the test and the freshly defined
			// BitmapFont share the same library classes.
			if (!name.equals("com.game.core.font.BitmapFont") && !name.equals("javax.microedition.enhance.MIDPHelper")) {
				return super.loadClass(name, resolve);
			}
			// Defining the same class twice in one loader throws, so a class already defined here
			// is reused.
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					ByteArrayOutputStream code = new ByteArrayOutputStream();
					// Copies the class file one byte at a time, so the copy never depends on how
					// many bytes an array read returns.
					for (int n = in.read(); n != -1; n = in.read()) {
						code.write(n);
					}
					c = defineClass(name, code.toByteArray(), 0, code.size());
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			return c;
		}

		public InputStream getResourceAsStream(String name) {
			if (!name.equals("font.bin")) {
				return super.getResourceAsStream(name);
			}
			return new ByteArrayInputStream(font) {
				public synchronized int read(byte[] b, int off, int len) {
					// Only array reads are capped; the single-byte read() still returns one byte
					// per call.
					return super.read(b, off, Math.min(len, 16));
				}
			};
		}
	}

	@Test
	public void glyphBitsAreReadWholeWhenTheStreamGivesThemInPieces() throws Exception {
		// size 15 (two bytes a row), two glyphs 'A' and 'B', 60 bytes of bitmaps
		byte[] bits = new byte[60];
		// The distinct values 1 to 60 make a missing, repeated or shifted chunk show up in the
		// comparison; 2 glyphs * 15 rows * 2 bytes = 60.
		for (int i = 0; i < bits.length; i++) {
			bits[i] = (byte) (i + 1);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(15);
		out.writeShort(2);
		out.writeShort('A');
		out.writeShort('B');
		out.write(bits);
		// A class defined by the custom loader is not the BitmapFont the test compiles against, so
		// its members are reached through reflection.
		Class<?> font = new FontLoader(bytes.toByteArray()).loadClass("com.game.core.font.BitmapFont");
		font.getMethod("loadFont").invoke(null);
		Field glyphBits = font.getDeclaredField("glyphBits");
		glyphBits.setAccessible(true);
		assertArrayEquals(bits, (byte[]) glyphBits.get(null));
	}
}
