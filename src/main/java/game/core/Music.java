/*
 * Turns each letter string in songData into a Melody once and plays them by index, where the index
 * is the string's position in songData. loadAll must run before play, because play reads the array
 * that loadAll fills.
 */
package game.core;

import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;

public class Music
{
  static Melody[] melodies;

  private static int currentTrack;

  private static final String[] songData = { "KABNACBJACBIACBBACBNACBJACBIACBMACBNACBPACCAACBMACBNACBPACCAACCDACBNACBMACBJACBIACBDACBEACBDACBBABDKAADKAA", "MIBIAFBKAFBMAFBNAEBPAECBAECDADCEAECDADCBAEBPAEBNAEBMAFBKAFBIAE", "MIBIAEBMAF", "HNBPAFDKAFCBAFDKAFBKAEBKAFBKAD", "HNBPAFDKAFCBAFDKAFCEAECEAFCEAD", "HNBPAFDKAFCBAFDKAFCEAECGAFCIAD", "HNCGAFDKAFCBAFDKAF", "HNCEAFDKAFCBAFDKAF", "OBCNAFDKADCMAFCLAEDKAECKAFCJAFCIAFDKAECIAFCHAFCGAFCFAFDKAFCEAFCDAFCCAFCBAFDKAF", "MICEAECDAEBIAE", "MIBIAECDAECEAE", "OBBNAEDKAFBPAEDKAECDAEDKAFCEAECGAF", "PKBIAEBJAEBKAFBLAF", "PKBIADDKAFBIADDKAFBIAEDKAFBIAEDKAEBIAFDKADBIAFDKADBIAFDKAEBIAEDKAEBIAEDKAFBIADDKAFBIAD", "PKBIAFBIAFBKAFBMAF", "MICIAFCIAFDKAFCDAFCDAFCEAFDKAFCBAFCBAFCDAFBPAFDKAF", "OBCGAEBNAECJAFCDAFBMAFBIAF" };

  public static void loadAll()
  {
    melodies = new Melody[songData.length];
    for (int i = 0; i < songData.length; i++)
      melodies[i] = parseSong(songData[i]);
  }

  // first letter pair is the tempo, then note and duration pairs follow
  private static Melody parseSong(String s) {
    // After the two tempo letters, each note takes four letters, note then duration; letters left
    // over past the last full group are ignored.
    int n = (s.length() - 2) / 4;
    int[] note = new int[n];
    int idx = 2;
    int bpm = decodePair(s.charAt(0), s.charAt(1));
    MelodyComposer composer = new MelodyComposer();
    composer.setBPM(bpm);
    for (int i = 0; i < n; i++) {
      int note_value = decodePair(s.charAt(idx), s.charAt(idx + 1));
      idx += 2;
      int duration = decodePair(s.charAt(idx), s.charAt(idx + 1));
      idx += 2;
      // A note that the composer rejects is skipped, and parsing carries on with the next one.
      try {
        composer.appendNote(note_value, duration);
      }
      catch (Exception e) {
      }
    }
    return composer.getMelody();
  }

  private static int decodePair(char high, char low) {
    // Shift binds more loosely than minus, so this is (high-'A')*16 + (low-'A'); for example,
    // 'B','C' gives 16+2 = 18.
    return (high - 'A' << 4) + (low - 'A');
  }

  public static void play(int idx) {
    melodies[idx].play();
    currentTrack = idx;
  }
}
