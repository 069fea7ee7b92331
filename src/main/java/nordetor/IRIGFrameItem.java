/*
 * Holds one parsed frame: its type, on-time index, gain and declared data size, plus copies of the
 * data, text and binary lists. The getters return the item's own lists, so a change made by one
 * caller is seen by every later reader.
 */
package nordetor;

import java.util.ArrayList;

/**
 * One frame parsed by BluetoothMonitorThread. The lists are copied, since the monitor thread clears
 * and refills its own for the next frame. The text size, time list and CRC are not kept: nothing
 * reads them.
 */
public class IRIGFrameItem {
    private char connectType;
    private int onTimePoint;
    private int gain;
    private int dataSize;
    /**
     * For 'C' frames this holds the samples. For 'F' frames it holds the raw bytes of the 16-bit
     * words, low byte first; e.g. words {0, 10, 20} give {0, 0, 10, 0, 20, 0}.
     */
    private ArrayList<Integer> data;
    private ArrayList<String> text;
    private ArrayList<Integer> binary;

    /**
     * @param connectType 'C' for ADC samples, 'F' for fibre pulse widths
     * @param onTimePoint sample index ('C') or width index ('F') of the on-time point
     */
    public IRIGFrameItem(char connectType, int onTimePoint, int gain, int dataSize, int textSize,
                         ArrayList<Integer> data, ArrayList<Integer> time, ArrayList<String> text,
                         ArrayList<Integer> binary, int crc) {
        this.connectType = connectType;
        this.onTimePoint = onTimePoint;
        this.gain = gain;
        this.dataSize = dataSize;
        this.data = new ArrayList<>(data);
        this.text = new ArrayList<>(text);
        this.binary = new ArrayList<>(binary);
    }

    public char getConnectType() {
        return connectType;
    }

    public int getOnTimePoint() {
        return onTimePoint;
    }

    public int getGain() {
        return gain;
    }

    public int getDataSize() {
        return dataSize;
    }

    public ArrayList<Integer> getData() {
        return data;
    }

    public ArrayList<String> getText() {
        return text;
    }

    public ArrayList<Integer> getBinary() {
        return binary;
    }
}
