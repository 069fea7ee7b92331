/*
 * An immutable pair of doubles that hands one time and amplitude sample to LineGraph.addNewPoint.
 */
package graphPackage;

/**
 * One point of a graph: x is the time, y the amplitude.
 */
public class CustomPoint {
    private double x;
    private double y;

    public CustomPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
