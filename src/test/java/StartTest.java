/*
 * Checks start-up with the memory store: the MIDlet is loaded by a class loader other than the
 * test's, reaches state 4 with sound available and the main menu active, and lists its five labels
 * in order before painting. Two unit checks cover a ResourceReader built on a null stream and how
 * TileLayer indexes its map.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.render.TileLayer;

public class StartTest {

	@Test
	public void startsToTheMainMenuWithTheDefaultClassLoader() throws Exception {
		Emulator.start("memory");
		assertNotSame(StartTest.class.getClassLoader(), Emulator.midlet.getClass().getClassLoader());
		assertEquals(4, Emulator.get("GameThread", "state"));
		assertEquals(Boolean.TRUE, Emulator.get("GameThread", "soundAvailable"));
		Object menu = Emulator.get(Emulator.thread, "menu");
		assertSame(Emulator.get(menu, "mainMenu"), Emulator.get(menu, "activeMenu"));
		Vector items = (Vector) Emulator.get(menu, "activeMenu.items");
		String labels = "";
		for (int i = 0; i < items.size(); i++) {
			labels += Emulator.get(items.elementAt(i), "label") + ";";
		}
		assertEquals("New Game;Tutorial;Hi-Scores;Options;Exit;", labels);
		Emulator.paint();
	}

	@Test(timeout = 10000)
	public void aReaderWithoutAStreamEndsItsLinesAtOnce() throws Exception {
		// With no stream the read still finishes within the 10-second timeout, returning one
		// element.
		assertEquals(1, new ResourceReader(null).readStringArray().length);
	}

	@Test
	public void aTileLayerStoresATileAtItsRowOfTheMapWidth() throws Exception {
		Emulator.start("memory");
		byte[] map = new byte[20];
		new TileLayer(Image.createImage(16, 16), 8, 8, map, 10, 2, true).setTile(3, 1, (byte) 5);
		// Tile (3, 1) in a map 10 wide lands at index 1 * 10 + 3 = 13.
		assertEquals(5, map[13]);
	}
}
