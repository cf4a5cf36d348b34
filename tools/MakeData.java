import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's binary data under src/main/resources: the bitmap font, the sound bank, the
 * UI form table and the blank placeholder images. Run from the project root:
 * java tools/MakeData.java
 */
public class MakeData {
	static final String RES = "src/main/resources";

	public static void main(String[] args) throws IOException {
		writeFont();
		writeSounds();
		writeUiForms();
		png("b", 240, 320, 0x203050);
		png("loading", 240, 320, 0x101010);
		png("ui", 160, 24, 0x604020);
		png("001", 54, 3, 0xE02020);
		png("002", 54, 3, 0x2040E0);
		png("003", 54, 3, 0xE0C020);
		png("border", 8, 8, 0xC0A060);
		png("num1", 80, 10, 0xFFFFFF);
		png("num2", 100, 14, 0xFFD020);
	}

	/** One blank glyph of size 15: every character draws as empty space of the right width. */
	static void writeFont() throws IOException {
		DataOutputStream out = open("/font.bin");
		out.writeByte(15);
		out.writeShort(1);
		out.writeShort(' ');
		out.write(new byte[15 * 2]);
		out.close();
	}

	/** Five looping music tracks (0 main menu, 1 to 4 scenes): short count, then int length + MIDI. */
	static void writeSounds() throws IOException {
		int[][] tunes = { { 60, 64, 67, 72 }, { 62, 65, 69, 65 }, { 57, 60, 64, 60 }, { 55, 59, 62, 67 },
				{ 52, 55, 59, 55 } };
		DataOutputStream out = open("/bin/s.bin");
		out.writeShort(tunes.length);
		for (int i = 0; i < tunes.length; i++) {
			byte[] midi = midi(tunes[i]);
			out.writeInt(midi.length);
			out.write(midi);
		}
		out.close();
	}

	/** A format 0 MIDI file playing the notes as quarter notes. */
	static byte[] midi(int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int note : notes) {
			track.write(new byte[] { 0, (byte) 0x90, (byte) note, 80 });
			track.write(new byte[] { (byte) 0x81, 0x40, (byte) 0x80, (byte) note, 0 });
		}
		track.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("MThd");
		out.writeInt(6);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(96);
		out.writeBytes("MTrk");
		out.writeInt(track.size());
		track.writeTo(out);
		return bytes.toByteArray();
	}

	/** UIdata's form table: tag lists, then pages of 18-short cells. */
	static void writeUiForms() throws IOException {
		DataOutputStream out = open("/bin/uiform.bin");
		out.writeShort(0);
		out.writeShort(0);
		out.close();
	}

	static void png(String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(img, "png", new File(RES + "/bin/" + name + ".png"));
	}

	static DataOutputStream open(String path) throws IOException {
		File file = new File(RES + path);
		file.getParentFile().mkdirs();
		return new DataOutputStream(new FileOutputStream(file));
	}
}
