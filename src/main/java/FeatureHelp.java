/**
 * Steps through a fixed list of table-feature help messages in either direction with wrap-around.
 * Each step returns a packed value taken from the matching pair of arrowPositions entries. index is
 * static and shared by every instance, and the constructor sets maxIndex from the message count.
 * start shows the instructions and parks index one past the end, so the first step in either
 * direction lands on the first or the last message.
 */
public final class FeatureHelp {

    public static int index;
    private static int maxIndex;
    private MessageDisplay banner;

    /**
     * Two entries per message, in message order; both feature methods read the pair starting at
     * 2*index.
     */
    private static final short[] arrowPositions = {
         114, 97, 6, 253, 103, 84, 13, 220, 51, 207, 15, 148, 70, 220, 115, 133, 132, 97, 37, 103, 72, 202, 69, 84, 84, 160, 6, 265
    };

    private static final String[] infoMessages = {
        "RIGHT RAMP - BONUS POINTS. 4TH RUN KILLS GHOUL AND RE-LIGHTS KICKBACK.",
        "KICKBACK - WHEN ACTIVATED RETURNS BALL TO PLAY FROM OUTLANE.",
        "SUPER JETS - SHOOT JET BUMPERS NUMBER OF TIMES SHOWN TO INITIATE FEATURE.",
        "CAULDRON SHOOT OUT - HIT 3 DROP TARGETS TO INITIATE FEATURE.",
        "CAULDRON - SHOOT EACH CAULDRON 5 TIMES WITHIN TIME LIMIT FOR EXTRA BALL.",
        "LEFT ORBIT - SPOTS A SPELL LETTER.",
        "SPELL LETTER - WHEN ALL LETTERS LIT, BALL MUTATES FOR A BONUS.",
        "RIGHT ORBIT - SPOTS AN ORBIT LIGHT.",
        "ORBIT LIGHT - BONUS WHEN ALL LIT.",
        "SINKHOLE - ACTIVATES FEATURE RANDOMISER.",
        "FEATURE RANDOMISER - ACTIVATES RANDOM BONUS FEATURES.",
        "ROLLOVER LANES - COMPLETE THE TOP TWO ROLLOVER LANES TO ADD 1X TO THE BONUS MULTIPLIER. TOGGLE SELECTED LANE WITH FLIPPER.",
        "TRAPDOOR - WHEN OPEN, HIT MONSTER FOR BONUS.",
        "OUTLANES - FLIPPERS TOGGLE SELECTED LANE."
    };






    public FeatureHelp(final MessageDisplay banner) {
         this.banner = banner;
         maxIndex = infoMessages.length - 1;
        }

    public void start() {
        banner.clearHold();
        banner.clear();
        banner.showMessage("USE JOYSTICK LEFT AND RIGHT TO CYCLE TABLE FEATURES.", true, 0);
        // One past the last message, so nextFeature then wraps to 0 and previousFeature steps down
        // to maxIndex. Until one of them runs, currentText has no valid index.
        index = maxIndex+1;
    }

    public int nextFeature() {
        if (index < maxIndex) {
            index++;
        } else {
            index = 0;
        }
        // Packs the even entry into the low half and shifts the odd one 16 bits up; index 3 reads
        // entries 6 and 7.
        int tmp = index << 1;
        return arrowPositions[tmp] + (arrowPositions[tmp + 1] << 16);
    }

    public int previousFeature() {
        if (index <= 0) {
            index = maxIndex;
        } else {
            index--;
        }
        int tmp = index << 1;
        return arrowPositions[tmp] + (arrowPositions[tmp + 1] << 16);
    }

    public String currentText() {
        return infoMessages[index];
    }

}
