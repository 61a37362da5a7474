// Stand-in for the StandOut floating-window library (not served here): the window flags FloatWindow sets.
package wei.mark.standout.constants;

public class StandOutFlags {
	public static final int FLAG_DECORATION_SYSTEM = 1;
	public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
	public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 2;
	public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 3;
	public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 4;
}
