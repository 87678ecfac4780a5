package ir.cydaro.partakcustomerRahanet.util.satlliteMenu;

/**
 * Spreads the items evenly over the given arc, the first at 0 degrees and the last at its end; a
 * single item stands in the middle.
 */
public class LinearDegreeProvider implements IDegreeProvider {

    @Override
    public float[] getDegrees(int count, float totalDegrees) {
        float[] degrees = new float[count];
        for (int i = 0; i < count; i++) {
            degrees[i] = count == 1 ? totalDegrees / 2 : totalDegrees * i / (count - 1);
        }
        return degrees;
    }
}
