/*
 * Wraps a chart dataset and its renderer. Each addDataSet call appends a series and a matching
 * colour renderer at the same position. The returned index then selects that series for adding
 * points, clearing it or reading it back. getView builds a line chart view over the same dataset
 * and renderer objects.
 */
package graphPackage;

import android.content.Context;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;

/**
 * Line chart of one or more data sets, each addressed by the index that addDataSet returns.
 */
public class LineGraph {
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

    public void disableControlButtons() {
        renderer.setZoomButtonsVisible(false);
    }

    /**
     * @return the index of the new data set
     */
    public int addDataSet(String title, int colour) {
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(colour);
        // The series and its renderer are added in step, so dataset index i is paired with
        // renderer i; adding one without the other would misalign every later pair.
        renderer.addSeriesRenderer(seriesRenderer);
        dataset.addSeries(new XYSeries(title));
        // E.g. the first call returns 0 and the second returns 1.
        return dataset.getSeriesCount() - 1;
    }

    public GraphicalView getView(Context context) {
        return ChartFactory.getLineChartView(context, dataset, renderer);
    }

    public void addNewPoint(CustomPoint p, int set) {
        dataset.getSeriesAt(set).add(p.getX(), p.getY());
    }

    public void clearData(int set) {
        dataset.getSeriesAt(set).clear();
    }

    /**
     * @return the points of the set as {x, y} pairs
     */
    public ArrayList<double[]> returnEntireDataSet(int set) {
        XYSeries series = dataset.getSeriesAt(set);
        ArrayList<double[]> points = new ArrayList<>();
        // Copies each point into a fresh array while holding the series' lock, so the returned
        // list does not change when more points are added later.
        synchronized (series) {
            for (int i = 0; i < series.getItemCount(); i++) {
                points.add(new double[]{series.getX(i), series.getY(i)});
            }
        }
        return points;
    }

    /**
     * @param range {minX, maxX, minY, maxY}
     */
    public void updateRange(double[] range) {
        renderer.setRange(range);
    }

    /**
     * The axes are never swapped: time runs along x.
     */
    public boolean isRotated() {
        return false;
    }
}
