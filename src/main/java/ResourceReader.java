import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.util.Vector;

public class ResourceReader extends DataInputStream {

	public boolean atEnd = false;
	private static boolean initialized = false;
	private static ResourceReader instance = null;

	public ResourceReader(InputStream inputStream) {
		super(inputStream);
	}

	public static void initialize() {
		// A one-byte stream exists only so that an instance's class can resolve resource paths.
		ByteArrayInputStream baris = new ByteArrayInputStream(new byte[] { 0 });
		instance = new ResourceReader(baris);
		initialized = true;
	}

	public static byte[] readResource(String path) {
		try {

			if (!initialized)
				initialize();

			ResourceReader rdr = new ResourceReader(instance.getClass()
					.getResourceAsStream(path));
			byte[] ret = rdr.readRemaining();
			rdr.close();
			rdr = null;
			System.gc();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] readRemaining() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Reading byte by byte ends only at EOFException, which marks atEnd; any other failure
			// returns null.
			while (true)
				baos.write(readByte());
		} catch (EOFException ex) {
			atEnd = true;
			return baos.toByteArray();
		} catch (Exception e) {
		}
		return null;
	}

	/*
	 * Read string til end of stream
	 */

	public Vector readStringVector() {
		try {
			Vector ret = new Vector();
			String line;
			// atEnd is set when a read hits end of stream or fails, so a file ending in CR LF adds a
			// final empty string.
			while (!atEnd) {
				line = readString();
				ret.addElement(line);
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * Read string array til end of stream
	 */

	public String[] readStringArray() {
		try {
			Vector tempvec = readStringVector();
			String[] ret = new String[tempvec.size()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = (String) tempvec.elementAt(i);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * readLineBytes - Reads a line from the input stream, returning a byte
	 * array.
	 */
	public byte[] readLineBytes() {
		int i;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while (true) {
				i = readByte();
				// Lines end at CR (13), and the byte after it, expected to be LF, is read and
				// discarded. A last line without CR ends at end of stream.
				if (i == 13)
					break;
				baos.write(i);
			}
			readByte();
		} catch (EOFException ex) {
			atEnd = true;
		} catch (Exception e) {
			// Any other failure ends the stream too, so readStringVector stops.
			atEnd = true;
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/*
	 * readString - Reads a line from the input stream.
	 */
	public String readString() {
		try {
			byte[] strdata = readLineBytes();
			// Bytes are decoded with the platform default encoding.
			return new String(strdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
