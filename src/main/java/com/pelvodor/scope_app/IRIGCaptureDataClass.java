package com.pelvodor.scope_app;

import java.util.ArrayList;

/**
 * @Class Data wrapper class for retrieving the captured data for the current data
 */
public class IRIGCaptureDataClass {
    //members
    ArrayList<String> infoIRIG;
    /**
     * xData and yData are paired by index. Both arrays are kept by reference, so changes made
     * through the getters or by the caller are shared.
     */
    double[] xData;
    double[] yData;
    /**
     * On the same mSec axis as xData.
     */
    double onTimePoint;

    /**
     * IRIGCaptureDataClass
     * @param newXData convert x data points in mSec
     * @param newYData scaled amp data points in Volts
     * @param newOnTimePoint the timepoint where the GPS data was collected
     * @param newInfo the string data from the IRIG frame
     */
    public IRIGCaptureDataClass(double[] newXData, double[] newYData, double newOnTimePoint, ArrayList<String> newInfo)
    {
        //set all the data to the class variables
        infoIRIG = newInfo;
        // No copy or length check is made here.
        xData = newXData;
        yData = newYData;
        onTimePoint = newOnTimePoint;
    }

    /**
     * getter function for the data
     * @return xData
     */
    public double[] getXData()
    {
        return  xData;
    }

    /**
     * getter function for the data
     * @return yData
     */
    public double[] getYData()
    {
        return yData;
    }

    /**
     * getter function for the ArrayList of strings
     * @return infoIRIG the ArrayList of string data flattened
     */
    public ArrayList<String> getInfoIRIG()
    {
        return infoIRIG;
    }

    /**
     * Getter for the onTimePoint
     * @return onTimePoint in mSec the time when the IRIG card receives the timeframe
     */
    public double getOnTimePoint()
    {
        return onTimePoint;
    }

}
