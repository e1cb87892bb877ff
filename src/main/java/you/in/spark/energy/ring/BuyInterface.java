package you.in.spark.energy.ring;

/**
 * What the support page runs when its button is pressed.
 */
public interface BuyInterface {
    void buy();
}
