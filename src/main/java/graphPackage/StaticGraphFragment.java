/*
 * Shows one fixed line chart of amplitude against time inside a Fragment. newInstance puts the
 * arrays in the arguments. onCreate builds the LineGraph and its data set, so it must run before
 * onCreateView, which attaches the chart view and loads points from saved state or, failing that,
 * the arguments. Loading sets the display range first, then adds points on a background thread
 * that repaints when done. onSaveInstanceState turns the stored points back into the arrays that
 * onCreateView reads.
 */
package graphPackage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvodor.scope_app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.achartengine.GraphicalView;
import org.apache.commons.lang3.ArrayUtils;

public class StaticGraphFragment extends Fragment
{

	/**
	 * This instance's chart, which redrawGraph repaints.
	 */
	private GraphicalView view;
	/**
	 * Holds the points and produces the chart view; created in onCreate, so it is null before
	 * then.
	 */
	private LineGraph line;
	private View globalView;
	
	// Save time and Amp
	private static final String SAVE_DATA = "SAVE_DATA";
	private static final String SAVE_TIME = "SAVE_TIME";

	// Args keys
	private static final String ARGS_DATA = "AMP_CH1";
	private static final String ARGS_TIME = "TIME_CH1 ";
	private static final String ON_TIME = "ON_TIME_POINT";
	private static final String ROTATE = "ROTATE";
	private static final String onTimeText = "On Time Point";

	// Display Points
	private double[] initRange = { 0, 0, Double.MAX_VALUE, Double.MIN_VALUE };
	private static final double dispPadding = 1.2;

	/**
	 * Index returned by addDataSet, passed to every load, save and clear of this chart's points.
	 */
	public int dataSet1;

	public static StaticGraphFragment newInstance(double[] amp, double[] time, double onTimePoint)
	{
		StaticGraphFragment f = new StaticGraphFragment();
		Bundle args = new Bundle();
		args.putDoubleArray(ARGS_TIME, time);
		args.putDoubleArray(ARGS_DATA, amp);
		args.putDouble(ON_TIME, onTimePoint);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		line = new LineGraph();
		line.disableControlButtons();
		dataSet1 = line.addDataSet("Channel 1", Color.rgb(239, 113, 20));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.gui_graph, container, false);

		view = line.getView(getActivity());
		RelativeLayout layout = v.findViewById(R.id.chart_layout);
		layout.addView(view);
		
		if (savedInstanceState != null)
		{
			// Save data is present, load save data to display
			double[] amp = savedInstanceState.getDoubleArray(SAVE_DATA);
			double[] time = savedInstanceState.getDoubleArray(SAVE_TIME);

			// Both arrays are needed; points are paired by index only up to the shorter length.
			if(amp != null && time != null)
			{
				updateDisplayRange(time, amp);
				new Thread(new addDataThread(time, amp, dataSet1)).start();
			}

		}
		else
		{
			Bundle args = getArguments();

			if(args != null)
			{
				double[] amp = args.getDoubleArray(ARGS_DATA);
				double[] time = args.getDoubleArray(ARGS_TIME);
	
				if(amp != null && time != null)
				{
					updateDisplayRange(time, amp);
					new Thread(new addDataThread(time, amp, dataSet1)).start();
				}
				// Clearing makes the arguments feed the chart only once; later views rely on the
				// saved-state branch.
				args.clear();
			}
		}
		
		redrawGraph();
		
		globalView = v;
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Each stored point is an {x, y} pair, split here into parallel arrays under the same keys
		// onCreateView reads back.
		ArrayList<double[]> set1= line.returnEntireDataSet(dataSet1);
		double[] time1 = new double[set1.size()];
		double[] amp1 = new double[set1.size()];
		for(int i = 0; i < set1.size(); i++)
		{
			time1[i] = (set1.get(i)[0]);
			amp1[i] = (set1.get(i)[1]);
		}
		savedInstanceState.putDoubleArray(SAVE_DATA, amp1);
		savedInstanceState.putDoubleArray(SAVE_TIME, time1);
		savedInstanceState.putBoolean(ROTATE, line.isRotated());
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Repaints on its own named thread; the load thread calls this again once all points are
	 * added.
	 */
	private synchronized void redrawGraph()
	{
		(new Thread(new Runnable() {
			public void run()
			{
				view.repaint();
			}
		}, "Static Graph Redraw")).start();
	}
	
	/**
	 * Save the current view to bitmap
	 * @return a bitmap of the current view
	 */
	public Bitmap getBitmap()
	{
		// Null until onCreateView has run and stored the inflated layout.
		if(globalView == null) {
			Log.d("BITMAP_SAVE", "Global View is null");
			return null;
		}
		globalView.setDrawingCacheEnabled(true);
		// createBitmap makes a new bitmap from the cache, so the result does not depend on the
		// cache once it is turned off below.
		Bitmap bitmap = Bitmap.createBitmap(globalView.getDrawingCache());
		globalView.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Returns a dataset from a series of data.
	 * @param set index of the data set
	 * @return the points of the data set
	 */
	public ArrayList<double[]> getDataSet(int set)
	{
		return line.returnEntireDataSet(set);
	}

	public void clearGraphData(int set)
	{
		line.clearData(set);
	}

	/**
	 * Private 'thread' will add requested data to chart
	 */
	private class addDataThread implements Runnable
	{
		private double[] yData;
		private double[] xData;
		private int set;

		public addDataThread(double[] xData, double[] yData, int set)
		{
			this.yData = yData;
			this.xData = xData;
			this.set = set;
		}

		@Override
		public void run()
		{
			// Clearing first makes a reload replace the set's points instead of appending to them.
			line.clearData(set);
			for(int i = 0; i < yData.length && i < xData.length; i++)
			{
				CustomPoint p = new CustomPoint(xData[i], yData[i]);
				line.addNewPoint(p, set);
			};
			redrawGraph();
		}

	}

	/**
	 * Boxes the values so Collections.max can be used; an empty array would throw, which
	 * updateDisplayRange guards against.
	 */
	private double calcMax(double[] array)
	{
		List temp = Arrays.asList(ArrayUtils.toObject(array));
		return (Double) Collections.max(temp);
	}

	private double calcMin(double[] array)
	{
		List temp = Arrays.asList(ArrayUtils.toObject(array));
		return (Double) Collections.min(temp);
	}

	private void updateDisplayRange(double[] xData, double[] yData)
	{
		// No points, as when the state was saved before they were added: no range to set.
		if(xData.length == 0 || yData.length == 0)
			return;
		// The x range starts at the earliest time value.
		initRange[0] = calcMin(xData);
		initRange[1] = 0.1;

		double temp = calcMin(yData);
		// The stored bound only widens: a new minimum replaces it only when lower than the value
		// already held.
		if(temp < initRange[2])
		{
			// Padding is proportional to the bound's size, so a zero bound gets none and stays 0.
			if(temp != 0)
			{
				// Padding moves the lower bound down by 20% of its size, e.g. -5 becomes -6 and 5
				// becomes 4.
				temp = temp - Math.abs(temp) * (dispPadding - 1);
				initRange[2] = temp;
			}
			else
				initRange[2] = temp;
		}

		temp = calcMax(yData);
		if(temp > initRange[3])
		{
			if(temp != 0)
			{
				// The upper bound moves up: 5 becomes 6 and -5 becomes -4.
				temp = temp + Math.abs(temp) * (dispPadding - 1);
				initRange[3] = temp;
			}
			else
				initRange[3] = temp;
		}

		// Hands the whole range array, x bounds at indexes 0 and 1 and y bounds at 2 and 3, to the
		// graph.
		line.updateRange(initRange);
	}
}
