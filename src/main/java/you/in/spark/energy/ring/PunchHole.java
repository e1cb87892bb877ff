package you.in.spark.energy.ring;

/**
 * The camera hole in window pixels: its centre and radius.
 */
public class PunchHole {
    public float centerX;
    public float centerY;
    public float radius;
}
