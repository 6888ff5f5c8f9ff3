/**
 * Whole-degree trigonometry and integer roots for the table physics. Angles run 0 to 359,
 * counter-clockwise as seen on the screen, whose y axis points down: 0 points right and 90 points
 * up. sin and cos are fixed point with 256 for 1.0.
 */
public class MathUtil {

	private static final int[] SINES = new int[91];

	static {
		for (int degree = 0; degree <= 90; degree++) {
			SINES[degree] = (int) Math.floor(Math.sin(Math.toRadians(degree)) * 256 + 0.5);
		}
	}

	public static long square(int value) {
		return (long) value * value;
	}

	// Largest root whose square does not pass the value; 0 for a value below 1.
	public static int sqrt(int value) {
		int root = 0;
		for (int bit = 1 << 15; bit != 0; bit >>= 1) {
			if (square(root | bit) <= value) {
				root |= bit;
			}
		}
		return root;
	}

	public static int wrapAngle(int angle) {
		angle %= 360;
		return angle < 0 ? angle + 360 : angle;
	}

	public static int sin(int angle) {
		angle = wrapAngle(angle);
		if (angle > 180) {
			return -sin(angle - 180);
		}
		return SINES[angle > 90 ? 180 - angle : angle];
	}

	public static int cos(int angle) {
		return sin(angle + 90);
	}

	// Direction from the first point to the second, to the nearest degree.
	public static int angle(int x1, int y1, int x2, int y2) {
		int across = Math.abs(x2 - x1);
		int up = Math.abs(y2 - y1);
		int best = 0;
		long bestError = Long.MAX_VALUE;
		for (int degree = 0; degree <= 90; degree++) {
			long error = Math.abs((long) up * SINES[90 - degree] - (long) across * SINES[degree]);
			if (error < bestError) {
				bestError = error;
				best = degree;
			}
		}
		if (x2 < x1) {
			best = 180 - best;
		}
		return wrapAngle(y2 > y1 ? -best : best);
	}
}
