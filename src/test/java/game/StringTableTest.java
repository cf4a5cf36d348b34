/*
 * Loads the /lines.bin resource into a StringTable and checks the strings read back under keys "0"
 * to "2", with "3" absent so null comes back.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringTableTest {
	@Test
	public void skipsTheTitleDropsCrAndLosesTextAfterTheLastLineFeed() {
		StringTable table = new StringTable();
		table.loadStrings("/lines.bin");
		assertEquals("first", table.getString("0", null));
		assertEquals("", table.getString("1", null));
		assertEquals("third", table.getString("2", null));
		assertNull(table.getString("3", null));
	}
}
