/*
 * Reads bytes from a Bluetooth receive thread, waits for the text "DR", then replies through the
 * send thread and parses one binary frame byte by byte with a state machine. Header fields arrive
 * low byte first, and a running checksum is folded over the frame up to its last two bytes. A
 * frame whose checksum matches is posted to the Handler as an IRIGFrameItem. After each frame the
 * loop goes back to scanning for "DR", so each frame must be preceded by it; run() loops on a
 * volatile flag that cancel() clears from another thread.
 */
package nordetor;

import android.os.Handler;

import java.util.ArrayList;

public class BluetoothMonitorThread implements Runnable {
    /**
     * Message code posted each time "DR" is seen and the reply has been sent.
     */
    public static final int SINGLE_READY = 1;
    /**
     * Message code for a frame whose checksum matched; the message object is the IRIGFrameItem.
     */
    public static final int SINGLE_RECEIVED = 2;
    private static final int BYTE_SHIFT = 8;
    /**
     * Number of bytes in the binary section, which are packed into 10 two-byte words.
     */
    private static final int BINARY_NUM = 20;
    private ReceiveBytesThread btReceive;
    private SendBytesThread btSend;
    private Handler mHandle;
    /**
     * Volatile so that the write in cancel() on another thread is seen by the loop in run().
     */
    private volatile boolean isRunning = false;

    public BluetoothMonitorThread(ReceiveBytesThread receiveThread, SendBytesThread sendThread, Handler handle) {
        btReceive = receiveThread;
        btSend = sendThread;
        mHandle = handle;
    }

    public void run() {
        isRunning = true;
        // dataReady is false while scanning text for "DR" and true while a frame is being parsed.
        boolean dataReady = false, read;
        int value = 0;
        String readyString = "";
        // State machine variables
        states position = states.CONNECTION_TYPE;
        char connectType = '?';
        int gain = 0;
        // calculateCRC starts at 65535 and is set back to 65535 after each completed frame.
        int totalBytes = 0, onTime = 0, dataSize = 0, textSize = 0, calculateCRC = 65535, crc = 0;
        // counter indexes bytes within the current multi-byte field and goes back to 0 on each
        // state change; dataCount counts every byte folded into calculateCRC.
        int counter = 0, dataCount = 0;
        ArrayList<Integer> data = new ArrayList<>();
        ArrayList<Character> text = new ArrayList<>();
        ArrayList<Integer> binaryData = new ArrayList<>();
        // binaryData starts with one zero word, so the first two binary bytes fill index 0.
        binaryData.add(0, 0);
        // Fifteen zero bytes, sent ahead of the command bytes.
        byte[] initArray = new byte[15];
        initArray[0] = 0;
        initArray[1] = 0;
        initArray[2] = 0;
        initArray[3] = 0;
        initArray[4] = 0;
        initArray[5] = 0;
        initArray[6] = 0;
        initArray[7] = 0;
        initArray[8] = 0;
        initArray[9] = 0;
        initArray[10] = 0;
        initArray[11] = 0;
        initArray[12] = 0;
        initArray[13] = 0;
        initArray[14] = 0;
        // "SD\r\n"
        byte[] sendData = new byte[4];
        sendData[0] = 0x53;
        sendData[1] = 0x44;
        sendData[2] = 0x0D;
        sendData[3] = 0x0A;
        // cancel() ends the loop; queueRead waits only a moment, so the flag is seen promptly.
        while (isRunning) {
            try {
                // An exception from queueRead skips this pass and leaves the parser state
                // unchanged.
                value = btReceive.queueRead();
                read = true;
            } catch (Exception e) {
                read = false;
            }
            if (read && !dataReady) {
                readyString = readyString + (char) value;
                // All text read since the last frame is searched, so a "DR" that arrives over two
                // reads still matches.
                if (readyString.contains("DR")) {
                    dataReady = true;
                    btSend.sendData(initArray);
                    btSend.sendData(sendData);
                    btSend.sendData(sendData);
                    // Clearing the queue drops anything buffered before the reply; read is then
                    // set false so the byte that completed "DR" is not parsed as frame data.
                    btReceive.queueClear();
                    mHandle.obtainMessage(SINGLE_READY).sendToTarget();
                    readyString = "";
                    text.clear();
                    data.clear();
                    binaryData.clear();
                    binaryData.add(0, 0);
                }
                read = false;
            }
            if (read && dataReady)
                switch (position) {
                    case CONNECTION_TYPE:
                        // Bytes other than 'C' or 'F' are skipped here without touching the
                        // checksum, so parsing waits for a type byte.
                        if (value == 'C' || value == 'F') {
                            connectType = (char) value;
                            calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                            dataCount++;
                            position = states.TOTAL_BYTES;
                        }
                        break;
                    case TOTAL_BYTES:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        // Each two-byte field is built low byte first: bytes 0x34 then 0x12 give
                        // 0x3400, then 0x34 | 0x1200 = 0x1234. The two shifts push out any earlier
                        // value as long as each byte is below 256.
                        totalBytes = (totalBytes >> BYTE_SHIFT);
                        totalBytes = totalBytes | (value << BYTE_SHIFT);
                        if (counter >= Short.SIZE / Byte.SIZE - 1) {
                            counter = 0;
                            position = states.GAIN;
                        } else
                            counter++;
                        break;
                    case GAIN:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        // For 'F' both bytes form onTime, low byte first; for 'C' the first byte
                        // is onTime and the second is gain.
                        if (connectType == 'F') {
                            onTime = (onTime >> BYTE_SHIFT);
                            onTime = onTime | (value << BYTE_SHIFT);
                        } else {
                            if (counter == 0)
                                onTime = value;
                            else
                                gain = value;
                        }
                        if (counter >= Short.SIZE / Byte.SIZE - 1) {
                            counter = 0;
                            position = states.SAMPLE_SIZE;
                        } else
                            counter++;
                        break;
                    case SAMPLE_SIZE:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        dataSize = (dataSize >> BYTE_SHIFT);
                        dataSize = dataSize | (value << BYTE_SHIFT);
                        if (counter >= Short.SIZE / Byte.SIZE - 1) {
                            counter = 0;
                            position = states.TEXT_SIZE;
                        } else
                            counter++;
                        break;
                    case TEXT_SIZE:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        textSize = (textSize >> BYTE_SHIFT);
                        textSize = textSize | (value << BYTE_SHIFT);
                        if (counter >= Short.SIZE / Byte.SIZE - 1) {
                            counter = 0;
                            position = states.SAMPLE_BUFFER;
                        } else
                            counter++;
                        break;
                    case SAMPLE_BUFFER:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        data.add(value);
                        // Because the test is against dataSize - 1, a dataSize of 0 still takes
                        // one byte here; the same holds for textSize in TEXT_BUFFER.
                        if (counter >= dataSize - 1) {
                            position = states.TEXT_BUFFER;
                            counter = 0;
                        } else
                            counter++;
                        break;
                    case TEXT_BUFFER:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        // A carriage return is stored as a newline, so "\r\n" becomes two newlines
                        // and gives an empty line when the text is split.
                        if (value == '\r') {
                            text.add('\n');
                        } else {
                            text.add((char) value);
                        }
                        if (counter >= textSize - 1) {
                            position = states.BINARY_IRIG;
                            counter = 0;
                        } else
                            counter++;
                        break;
                    case BINARY_IRIG:
                        calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                        dataCount++;
                        // Two bytes, low first, make each word; the first byte of a word past the
                        // last one opens a new word.
                        if (counter / 2 == binaryData.size())
                            binaryData.add(0);
                        int temp = binaryData.get(counter / 2);
                        temp = temp >> BYTE_SHIFT;
                        temp |= value << BYTE_SHIFT;
                        binaryData.set(counter / 2, temp);
                        // With counter running from 0 to 19, the 20 bytes leave binaryData holding
                        // 10 words.
                        if (counter >= BINARY_NUM - 1) {
                            position = states.CRC;
                            counter = 0;
                        } else
                            counter++;
                        break;
                    case CRC:
                        // totalBytes counts the whole frame including the last two bytes, which
                        // are not folded into calculateCRC. With totalBytes 100, 98 bytes are
                        // counted and then two more follow: the checksum, low byte first. A
                        // length below what was counted takes the next two bytes as the checksum.
                        if (dataCount >= totalBytes - 2) {
                            // The received checksum is assembled low byte first, like the header
                            // fields.
                            crc = (crc >> BYTE_SHIFT);
                            crc = crc | (value << BYTE_SHIFT);
                            if (counter >= Short.SIZE / Byte.SIZE - 1) {
                                position = states.CONNECTION_TYPE;
                                // time is passed on as an empty list.
                                ArrayList<Integer> time = new ArrayList<>();
                                // Only a frame whose checksum matches is posted.
                                if (crc == calculateCRC)
                                    mHandle.obtainMessage(SINGLE_RECEIVED, new IRIGFrameItem(connectType, onTime, gain,
                                            dataSize, textSize, data, time, convertCharArrayList(text), binaryData, crc)).sendToTarget();
                                // dataReady false sends the loop back to scanning for "DR", where
                                // the text, sample and binary lists are emptied.
                                dataReady = false;
                                textSize = 0;
                                dataSize = 0;
                                counter = 0;
                                totalBytes = 0;
                                onTime = 0;
                                dataCount = 0;
                                calculateCRC = 65535;
                            } else
                                counter++;
                        } else {
                            // Bytes ahead of the checksum position are still folded into
                            // calculateCRC and counted, moving dataCount toward totalBytes - 2.
                            calculateCRC = CRCByte((byte) (value & 0xFF), calculateCRC);
                            dataCount++;
                        }
                        break;
                }
        }
    }

    /**
     * Stops the loop from any thread; the thread that runs it ends within a read's wait.
     */
    public void cancel() {
        isRunning = false;
    }

    /**
     * True from the start of run() until cancel() is called; false before run() has started.
     */
    public boolean checkRunning() {
        return isRunning;
    }

    /**
     * Frame fields in the order they arrive; after CRC the parser returns to CONNECTION_TYPE.
     */
    private enum states {
        CONNECTION_TYPE, TOTAL_BYTES, GAIN, SAMPLE_SIZE, TEXT_SIZE, SAMPLE_BUFFER, TEXT_BUFFER, BINARY_IRIG, CRC
    }

    // Folds one byte into the running 16-bit CCITT checksum value
    private static int CRCByte(byte Data, int CRCD) {
        // Each step is cast to a byte; the divisions take the byte unsigned, so they act as right
        // shifts.
        byte Buffer = (byte) ((byte) (CRCD % 256) ^ Data);
        Buffer = (byte) ((byte) (Buffer * 16) ^ Buffer);
        byte Buffer2 = (byte) ((byte) ((Buffer & 0xFF) / 32) ^ Buffer);
        // Buffer3 starts as the high byte of the previous checksum value.
        byte Buffer3 = (byte) (CRCD / 256);
        Buffer3 = (byte) ((byte) (Buffer * 8) ^ Buffer3);
        // The low byte comes from Buffer3 and the high byte from Buffer2.
        return ((byte) (Buffer3 ^ (byte) ((Buffer & 0xFF) / 16)) & 0xFF | 0xFF00 & ((Buffer2 & 0xFF) * 256)) & 0xFFFF;
    }

    /**
     * Splits the characters at each '\n' into strings; the last piece is always added, so an empty
     * list gives one empty string and text ending in a newline gives a trailing empty string.
     */
    private ArrayList<String> convertCharArrayList(ArrayList<Character> charList) {
        ArrayList<String> temp = new ArrayList<>();
        StringBuilder result = new StringBuilder(charList.size());
        for (Character c : charList) {
            if (c == '\n') {
                temp.add(result.toString());
                result = new StringBuilder(charList.size());
            } else
                result.append(c);
        }
        temp.add(result.toString());
        return temp;
    }
}
