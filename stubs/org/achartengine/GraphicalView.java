// Stand-in for AChartEngine's chart view: draws each series of the dataset as a line in its
// renderer's colour, scaled to the renderer's range {minX, maxX, minY, maxY}.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStrokeWidth(3);
    }

    /** Asks for a redraw; safe from any thread. */
    public void repaint() {
        postInvalidate();
    }

    /**
     * Draws only the series lines on a black background, without the axes, labels and legend that
     * AChartEngine's line chart draws by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        double[] range = renderer.getRange();
        double spanX = range[1] - range[0] == 0 ? 1 : range[1] - range[0];
        double spanY = range[3] - range[2] == 0 ? 1 : range[3] - range[2];
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            synchronized (series) {
                for (int i = 1; i < series.getItemCount(); i++) {
                    canvas.drawLine(
                            (float) ((series.getX(i - 1) - range[0]) / spanX * getWidth()),
                            (float) ((range[3] - series.getY(i - 1)) / spanY * getHeight()),
                            (float) ((series.getX(i) - range[0]) / spanX * getWidth()),
                            (float) ((range[3] - series.getY(i)) / spanY * getHeight()), paint);
                }
            }
        }
    }
}
