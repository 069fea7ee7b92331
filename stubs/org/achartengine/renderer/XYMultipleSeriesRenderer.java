// Stand-in for AChartEngine's chart renderer: one renderer per series and the visible range
// {minX, maxX, minY, maxY}.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    /**
     * Starts as {0, 1, 0, 1}, whereas AChartEngine fits an unset range to the data.
     */
    private double[] range = {0, 1, 0, 1};

    public synchronized void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized void setRange(double[] range) {
        this.range = range.clone();
    }

    public synchronized double[] getRange() {
        return range.clone();
    }

    /** The stand-in's view draws no zoom buttons, so there is nothing to hide. */
    public void setZoomButtonsVisible(boolean visible) {
    }
}
