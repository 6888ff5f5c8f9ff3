/*
 * Loads every tone from the lines of /tones.txt into a static array once init runs, then plays
 * them one at a time by index, remembering which one played last.
 */
import com.nokia.mid.sound.Sound;

public class SoundBank {

	public static Sound[] sounds;

	public static boolean loaded = false;
	private static int current;

	public static void init()
	{
		loadSounds();
	}

	private static void loadSounds()
	{
		Object anchor = new Object();
		ResourceReader r = new ResourceReader( anchor.getClass().getResourceAsStream( "/tones.txt" ) );
		String[] sRaw = r.readStringArray();
		sounds = new Sound[sRaw.length];
		for(int i = 0; i < sRaw.length; i++)
		{
			sounds[i] = decodeSound( sRaw[i] );
		}
	}

	private static Sound decodeSound(String s)
	{
		// Each pair of letters is one byte, each letter minus 'A' giving a 4-bit value, so "BC"
		// becomes (1 << 4) + 2 = 18. An odd trailing letter is dropped.
		int sLength = s.length() / 2;
		byte[] data = new byte[sLength];
		int index = 0;
		for(int i = 0; i < sLength; i++)
		{
			data[i] = (byte) ((s.charAt(index++)-65 << 4) + 
							  (s.charAt(index++)-65 << 0));
		}
		return new Sound( data, Sound.FORMAT_TONE );
	}
	
	public static void playSound(int soundID)
	{
		// state 0: the current sound is still playing
		if(sounds[current].getState() != 0) 
		{
			sounds[soundID].play(1);
			current = soundID;
		}
	}

	public static void stopSound()
	{
		sounds[current].stop();
	}

 }
