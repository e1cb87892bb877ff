package you.in.spark.energy.ring;

/**
 * Keys of the default shared preferences where Launcher records the display cutout's bounds.
 */
public final class EBContract {
    public static final String LEFT = "cutout_left";
    public static final String RIGHT = "cutout_right";
    public static final String BOTTOM = "cutout_bottom";
    public static final String GOT_CIRCLE_BOUNDS = "got_circle_bounds";
}
