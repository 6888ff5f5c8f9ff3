import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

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
}
