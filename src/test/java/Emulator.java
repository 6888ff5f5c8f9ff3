import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator with its default, phone-like class loader and reaches the
 * game's classes through that loader by reflection: the test's own copies of them are other
 * classes. An owner is an instance, a Class, or a class name for static members.
 */
public class Emulator {

	public static Object midlet;
	public static Object thread;

	public static void start(String rms) throws Exception {
		if (midlet != null) {
			Common.dispose();
		}
		Headless.main(new String[] { "--rms", rms, "--logCallLocation", "false", "Pinball" });
		midlet = MIDletBridge.getCurrentMIDlet();
		thread = get(midlet, "game");
		for (int i = 0; i < 500 && Integer.valueOf(1).equals(get("GameThread", "state")); i++) {
			Thread.sleep(20);
		}
	}

	/** Ends the game loop, so that a test runs the ticks itself. */
	public static void stopLoop() throws Exception {
		call(thread, "stop");
		for (int i = 0; i < 100 && get(thread, "thread") != null; i++) {
			Thread.sleep(20);
		}
	}

	/** One pass of the loop for the play states: input, then the table's update. */
	public static void tick() throws Exception {
		call(thread, "handleInput");
		int state = ((Integer) get("GameThread", "state")).intValue();
		if (state == 2 || state == 10) {
			call(get(thread, "level"), "update");
		} else if (state == 8) {
			call(get(thread, "level.highScores"), "blink");
		}
	}

	/** Key events the way the device hands them to the canvas, on the test's own thread. */
	public static void keyDown(int key) throws Exception {
		call(get("GameThread", "canvas"), "keyPressed", Integer.valueOf(key));
	}

	public static void keyUp() throws Exception {
		call(get("GameThread", "canvas"), "keyReleased", Integer.valueOf(0));
	}

	/** Runs ticks as the loop does, each followed by a paint. */
	public static void ticks(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			tick();
			paint();
		}
	}

	/** Paints the current screen once, as the device does after each tick. */
	public static Image paint() {
		Image image = Image.createImage(176, 220);
		display().paint(image.getGraphics());
		return image;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	/** Holds a key down for the given time on the device, then lets it go. */
	public static void press(int key, int millis) throws Exception {
		display().keyPressed(key);
		Thread.sleep(millis);
		display().keyReleased(key);
	}

	public static void waitFor(Object owner, String path, Object value) throws Exception {
		for (int i = 0; i < 500 && !String.valueOf(value).equals(String.valueOf(get(owner, path))); i++) {
			Thread.sleep(20);
		}
		if (!String.valueOf(value).equals(String.valueOf(get(owner, path)))) {
			throw new AssertionError(path + " stayed " + get(owner, path) + ", not " + value);
		}
	}

	public static Class type(String name) throws Exception {
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	public static Object get(Object owner, String path) throws Exception {
		for (String name : path.split("\\.")) {
			Field field = field(owner, name);
			owner = field.get(instance(owner));
		}
		return owner;
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		field(owner, name).set(instance(owner), value);
	}

	public static Object call(Object owner, String name, Object... args) throws Exception {
		for (Class type = typeOf(owner); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(instance(owner), args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Object instance(Object owner) {
		return owner instanceof String || owner instanceof Class ? null : owner;
	}

	private static Class typeOf(Object owner) throws Exception {
		return owner instanceof String ? type((String) owner) : owner instanceof Class ? (Class) owner : owner.getClass();
	}

	private static Field field(Object owner, String name) throws Exception {
		for (Class type = typeOf(owner); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
