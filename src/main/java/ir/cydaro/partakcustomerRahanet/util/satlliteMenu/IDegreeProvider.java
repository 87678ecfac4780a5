/*
 * Contract that returns an array of degree values for an int start and a starting degree.
 */
package ir.cydaro.partakcustomerRahanet.util.satlliteMenu;

public interface IDegreeProvider {
    float[] getDegrees(int start, float fromDegree);

}
