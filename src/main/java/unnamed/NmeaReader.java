/*
 * Reads NMEA 0183 text from a stream connection on its own thread, checks each line, and turns
 * GGA, RMC and VTG sentences into display strings for time, position, fix, satellites, HDOP,
 * altitude, bearing and speed. run loops through connect, read and reconnect every 5 seconds. A
 * second parser thread takes sentences from the shared sentences vector, which is guarded by its
 * own monitor with wait and notify. A timer watchdog clears dataReceived when data stops, and run
 * relies on the listener that configure sets. create picks a subclass by URL prefix and configures
 * it, and shutdown stops both threads and waits for them.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.StreamConnection;

public class NmeaReader extends Thread {
    /**
     * Size of the read buffer, which holds the leftover bytes of an unfinished line at its start
     * followed by the next read.
     */
    private static final int BUFFER_LENGTH = 680;

    public MessageSink listener;
    public String url;
    public boolean metric;
    /**
     * Mode 1 subtracts the value in each GGA sentence's field 11 from the altitude, mode 2
     * subtracts the configured correction, and any other value leaves the altitude as sent.
     */
    public int mode;
    /**
     * Set by the reader on each read, and cleared by the watchdog, closeConnections and shutdown.
     */
    public boolean dataReceived;
    public StreamConnection connection;
    public InputStream inputStream;
    public OutputStream outputStream;
    public StreamConnection outputConnection;
    /**
     * Shared queue from the reader to the parser thread. It is created in run and set to null by
     * shutdown, which also treats null as not started.
     */
    public Vector sentences;
    /**
     * Ends both loops. It is set by shutdown, by a SecurityException, or by the parser when no
     * usable mix of sentence types is found.
     */
    public boolean stopped;
    public Timer timer;
    public TimerTask watchdog;
    /**
     * Points at this reader so that shutdown can join it.
     */
    public Thread thread;
    public Thread parserThread;
    /**
     * Time of the last read that had bytes available; the watchdog compares it with the current
     * time.
     */
    public long lastDataTime;
    /**
     * Together with correctionScale, holds a decimal as an unscaled long plus a count of digits
     * after the point, as filled by parseScaledValue.
     */
    public long correction;
    public int correctionScale;
    /**
     * Chooses whether GGA or VTG leads in parser state 1.
     */
    private boolean enabled = true;
    /**
     * Whole hours added to UTC sentence times; set at the start of run.
     */
    public static int timezoneOffsetHours;
    /**
     * Display strings start empty and keep their last value when a later sentence leaves the field
     * empty.
     */
    public String time = "";
    public String latitude = "";
    public String longitude = "";
    public String fixQuality = "";
    public String satellites = ""; //$NON-NLS-1$
    public String hdop = ""; //$NON-NLS-1$
    public String altitude = ""; //$NON-NLS-1$
    public String bearing = ""; //$NON-NLS-1$
    public String speed = ""; //$NON-NLS-1$

    /**
     * parseScaledValue can throw NumberFormatException here. In that case create returns a plain
     * NmeaReader configured without a correction value.
     */
    public final void configure(MessageSink listener, String url, boolean metric, int mode, String correction) {
        this.listener = listener;
        this.url = url;
        this.metric = metric;
        this.mode = mode;
        parseScaledValue(correction);
        // shutdown joins thread, so it must refer to this reader.
        thread = this;
    }

    /**
     * Subclasses open their connection here before they call this. This creates a new watchdog on
     * each connection attempt. closeConnections cancels the old one, so watchdogs do not pile up.
     * If no timer exists yet, nothing is scheduled.
     */
    public void openConnection() throws IOException {
        watchdog = new TimerTask() {
            public final void run() {
                // Example: the task runs every 10 s, and if the last read was 12 s ago the
                // listener is told that data has stopped.
                if (System.currentTimeMillis() - lastDataTime > 10000L) {
                    dataReceived = false;
                    listener.notifyUpdate();
                }
            }
        };
        if (timer != null) {
            timer.schedule(watchdog, 10000L, 10000L);
        }
    }

    /**
     * Ends one connection attempt: it stops that attempt's watchdog, marks data as not received,
     * tells the listener unless stopping, and closes the input and then the connection, each in
     * its own try.
     */
    public void closeConnections() {
        if (watchdog != null) {
            watchdog.cancel();
            watchdog = null;
        }

        dataReceived = false;

        // No update is sent while shutting down.
        if (!stopped) {
            listener.notifyUpdate();
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }

            inputStream = null;
        }

        if (connection != null) {
            try {
                connection.close();
            } catch (java.io.IOException ex) {
                ex.printStackTrace();
            }

            connection = null;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        setPriority(Thread.MAX_PRIORITY);
        // Computed once per run, so a later change of time zone or daylight saving is only seen
        // after a restart.
        timezoneOffsetHours = computeTimezoneOffsetHours();

        byte[] buffer = new byte[BUFFER_LENGTH];

        // Created here rather than in configure, so shutdown can treat a null vector as never
        // started.
        sentences = new Vector();

        parserThread = new Thread() {
            public final void run() {
                try {
                    // State 0 watches incoming sentence types to choose a source mix. State 1 uses
                    // GGA with VTG, state 2 uses RMC with optional GGA, and state 3 uses GGA
                    // alone.
                    int state = 0;
                    // These counts are never reset, so detection in state 0 adds up across rounds.
                    int ggaNum = 0;
                    int rmcNum = 0;
                    int vtgNum = 0;
                    // Number of sentences kept back from the previous round; the wait below is
                    // skipped only once more than these are queued.
                    int entries = 0;

                    while (!stopped) {
                        String gga = null;
                        String rmc = null;
                        String vtg = null;
                        boolean processGga = false;
                        boolean processRmc = false;
                        boolean processVtg = false;
                        boolean updateGga = false;
                        boolean updateVtg = false;
                        boolean dontUpdateListener = false;

                        // wait until any NMEA sentence has been added to vector
                        synchronized (sentences) {
                            // If only kept-back sentences are queued, wait for a new one.
                            if (sentences.size() <= entries) {
                                try {
                                    sentences.wait();
                                } catch (InterruptedException ex) {
                                }
                            }

                            entries = 0;

                            // process sentences
                            // skip to the newest sentence for each type, if present
                            for (int i = sentences.size()-1; i >= 0; i--) {
                                String sentence = (String) sentences.elementAt(i);
                                // Example: "$GPGGA,..." gives "GGA". The reader queues only
                                // sentences longer than 6 characters, so this range is valid.
                                String type = sentence.substring(3, 6);

                                if (type.equals("GGA")) { //$NON-NLS-1$
                                    if (gga == null) {
                                        gga = sentence;
                                    }

                                    ggaNum++;
                                } else if (type.equals("RMC")) { //$NON-NLS-1$
                                    if (rmc == null) {
                                        rmc = sentence;
                                    }

                                    rmcNum++;
                                } else if (type.equals("VTG")) { //$NON-NLS-1$
                                    if (vtg == null) {
                                        vtg = sentence;
                                    }

                                    vtgNum++;
                                } else {
                                    // The reader queues only these three types. This exception
                                    // ends the parser through the outer catch.
                                    throw new Exception(type + " not supported"); //$NON-NLS-1$
                                }
                            }

                            if (state == 0) {
                                processGga = (gga != null);
                                processRmc = (rmc != null);
                                processVtg = (vtg != null);

                                // Example: after 11 RMC and no others, state 2 is chosen. If GGA
                                // and VTG have both been seen, state 1 wins even when RMC is also
                                // present. Sentences seen during detection are still shown.
                                if ((ggaNum >= 11) || (rmcNum >= 11) || (vtgNum >= 11) || ((ggaNum > 0) && (rmcNum > 0) && (vtgNum > 0))) {
                                    if ((ggaNum > 0) && (vtgNum > 0)) {
                                        state = 1;
                                    } else if (rmcNum > 0) {
                                        state = 2;
                                    } else if (ggaNum > 0) {
                                        state = 3;
                                    } else {
                                        listener.showError(Messages.getString("TEXT_CONFIGURE_AND_RESTART")); //$NON-NLS-1$
                                        stopped = true;
                                    }
                                }
                            } else if (state == 1) {
                                // When enabled, VTG drives updates and a lone GGA is held back for
                                // the next round so it can be paired. Otherwise GGA drives updates
                                // and a lone VTG is held back.
                                if (enabled) {
                                    if (vtg != null) {
                                        processGga = (gga != null);
                                        processVtg = true;
                                    } else if (gga != null) {
                                        updateGga = true;
                                    }
                                } else {
                                    if (gga != null) {
                                        processGga = true;

                                        if (vtg != null) {
                                            processVtg = true;
                                        }
                                    } else if (vtg != null) {
                                        updateVtg = true;
                                    }
                                }
                            } else if (state == 2) {
                                processGga = (gga != null);
                                processRmc = (rmc != null);

                                // A GGA without an RMC is parsed but not announced, so the
                                // listener is updated only when an RMC arrives.
                                dontUpdateListener = (processGga && !processRmc);
                            } else if (state == 3) {
                                processGga = (gga != null);
                            }

                            // The vector is emptied every round, so all but the newest sentence of
                            // each type are dropped.
                            sentences.removeAllElements();

                            // keep a sentence for the next round while its counterpart is missing
                            if (updateGga) {
                                sentences.addElement(gga);
                                entries++;
                            }

                            if (updateVtg) {
                                sentences.addElement(vtg);
                                entries++;
                            }
                        }

                        // Parsing happens outside the lock, so the reader can keep queueing
                        // meanwhile.
                        if (processGga) {
                            parseGga(gga);
                        }

                        if (processRmc) {
                            parseRmc(rmc);
                        }

                        if (processVtg) {
                            parseVtg(vtg);
                        }

                        if ((processGga || processRmc || processVtg) && !dontUpdateListener) {
                            // send notification that new sensor data has been received
                            listener.notifyUpdate();
                        }
                    }

                    yield();
                } catch (Throwable t) {
                    listener.showError(t.toString());
                    t.printStackTrace();
                }
            }
        };

        parserThread.start();

        // Created after the parser starts and before the first openConnection, which schedules the
        // watchdog on it.
        timer = new Timer();

        while (!stopped) {
            try {
                // Count of leftover bytes at the start of buffer; reset for each new connection.
                int procFocus = 0;

                openConnection();

                while (!stopped && (inputStream != null)) {
                    // Polling available() instead of blocking in read means stopped is checked at
                    // least every 100 ms while idle.
                    int size = inputStream.available();

                    // number of bytes to read
                    int length = (size <= BUFFER_LENGTH - procFocus) ? size : BUFFER_LENGTH - procFocus;

                    if (length > 0) {
                        lastDataTime = System.currentTimeMillis();

                        size = inputStream.read(buffer, procFocus, length);

                        // End of valid data: the leftover bytes plus those just read.
                        int procLimit = procFocus + size;

                        if (procLimit == -1) {
                            throw new EOFException();
                        }

                        dataReceived = true;

                        int procPos;

                        // Scanning restarts at 0, so the leftover bytes from the last read join
                        // the new ones.
                        procFocus = 0;

                        while (true) {
                            procPos = procFocus;

                            // search to end-of-line
                            while (procLimit > procFocus && buffer[procFocus] != '\n') {
                                procFocus++;
                            }

                            // no end of sentence found yet:
                            // give back the rest of the bytes read to the next
                            // read-operation and then continue to read.
                            if (procFocus >= procLimit) {
                                break;
                            }

                            // include '\n'
                            procFocus++;

                            // The sentence includes its line ending; the checksum scan stops at
                            // '*', so the ending does not affect it.
                            String sentence = new String(buffer, procPos, procFocus - procPos);

                            if ((sentence.length() > 6) && sentence.startsWith("$")) { //$NON-NLS-1$
                                // Every '$' line, including unchecked types, is echoed to the
                                // output stream when one is open.
                                sendCommand(sentence);

                                String type = sentence.substring(3, 6);

                                // Only these three types with a valid checksum reach the parser,
                                // and the check runs on the raw bytes.
                                if (((type.equals("GGA") || type.equals("RMC") || type.equals("VTG")) && verifyChecksum(buffer, procPos, procFocus - procPos))) { //$NON-NLS-1$ //$NON-NLS-2$
                                    synchronized (sentences) {
                                        sentences.addElement(sentence);
                                        // Wakes the parser thread if it is waiting.
                                        sentences.notify();
                                    }
                                }
                            }
                        }

                        // move unprocessed bytes to beginning of buffer
                        size = procLimit - procPos;

                        // Example: if the last '\n' was at byte 499 of 520 valid bytes, procPos is
                        // 500 and 20 bytes move to the front.
                        if (size > 0) {
                            System.arraycopy(buffer, procPos, buffer, 0, size);
                        }

                        // A full buffer without a '\n' holds no sentence and is dropped.
                        procFocus = (size < BUFFER_LENGTH) ? size : 0;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            } catch (IOException ex) {
            } catch (SecurityException ex) {
                // A permission refusal is treated as final and stops the reader instead of
                // retrying.
                stopped = true;
            } catch (Throwable t) {
                // Other errors are shown, and then the loop reconnects.
                listener.showError(t.toString());
                t.printStackTrace();
            }

            // Runs after every connection attempt, whether it ended with an error or because
            // stopped was set.
            closeConnections();

            if (!stopped) {
                // retry every 5 seconds
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * XORs every byte after '$' up to the '*', then compares the result with the two hex digits
     * that follow it. For example, "*4F" must match 79. A sentence without them fails. Non-hex
     * digits throw NumberFormatException. That exception reaches the outer catch in run, which
     * reports it and reconnects.
     */
    private static final boolean verifyChecksum(byte[] data, int offset, int length) throws NumberFormatException {
        // Starts just after the '$'; b holds the XOR of the bytes seen so far.
        int i = offset + 1;
        int b = 0;

        do {
            b ^= data[i++];
        } while ((i < offset + length) && (data[i] != '*'));

        // The '*' and the two digits after it must lie inside the sentence; here i is at the '*'
        // or at the end.
        if (i + 2 >= offset + length) {
            return false;
        }

        int cs = Integer.parseInt(new String(data, i + 1, 2), 16);

        return (b == cs);
    }

    /**
     * Splits the sentence at commas and acts on the field index: 1 time, 2 and 3 latitude and
     * hemisphere, 4 and 5 longitude and hemisphere, 6 fix quality, 7 satellites, 8 HDOP, 9
     * altitude and 11 geoid separation. Field 0 is the type, and an empty field leaves the old
     * value.
     */
    private void parseGga(String sentence) {
        int comma;
        int last = 0;
        int field = 0;

        do {
            String token;

            if ((comma = sentence.indexOf(',', last)) != -1) {
                token = sentence.substring(last, comma);
            } else {
                token = sentence.substring(last);
            }

            // When no comma is left, comma is -1 and the loop ends after this last token.
            last = comma + 1;

            if (token.length() > 0) {
                switch (field) {
                case 1: {
                    StringBuffer buffer = new StringBuffer(8);

                    // hours
                    int value = Integer.parseInt(token.substring(0, 2)) + timezoneOffsetHours;

                    // This adds the whole-hour local offset to the UTC hour and wraps past
                    // midnight. For example, "12" plus 2 gives "14", "23" plus 2 gives 25, shown
                    // as "01", and "02" minus 5 gives -3, shown as "21".
                    if (value >= 24) {
                        value -= 24;
                    } else if (value < 0) {
                        value += 24;
                    }

                    String hours = Integer.toString(value);

                    if (hours.length() < 2) {
                        buffer.append('0');
                    }

                    // Minutes and seconds are copied as text, and anything after position 6 is
                    // dropped, so "123519.00" gives "12:35:19" before the hour shift.
                    buffer.append(hours).append(':')

                    // minutes
                    .append(token.substring(2, 4)).append(':')

                    // seconds
                    .append(token.substring(4, 6));

                    time = buffer.toString();

                    break;
                }

                case 2: {
                    // Example: "4807.038" becomes "48°07.038'", and both trims then give
                    // "48°7.038'".
                    StringBuffer buffer = new StringBuffer(token).insert(2,
                            (char) 0x00B0).append('\'');
                    trimLeadingZeros(buffer, 0);
                    // The second trim starts just after the degree sign, which removes leading
                    // zeros in the minutes.
                    trimLeadingZeros(buffer, buffer.toString().indexOf(0x00B0) + 1);
                    latitude = buffer.toString();
                    break;
                }

                case 3: {
                    // Adds the hemisphere, giving for example "48°7.038' N"; field 2 comes first
                    // in the same sentence.
                    latitude = new StringBuffer().append(latitude).append(" ").append(token).toString(); //$NON-NLS-1$
                    break;
                }

                case 4: {
                    // Longitude has three degree digits, so "01131.000" becomes "11°31.000'".
                    StringBuffer buffer = new StringBuffer(token).insert(3,
                            (char) 0x00B0).append('\'');
                    trimLeadingZeros(buffer, 0);
                    trimLeadingZeros(buffer, buffer.toString().indexOf(0x00B0) + 1);
                    longitude = buffer.toString();
                    break;
                }

                case 5: {
                    longitude = new StringBuffer().append(longitude).append(" ") //$NON-NLS-1$
                    .append(token).toString();
                    break;
                }

                case 6: {
                    fixQuality = token;
                    break;
                }

                case 7: {
                    // Example: "08" becomes "8", while "0" stays "0".
                    satellites = trimLeadingZeros(new StringBuffer(token), 0).toString();
                    break;
                }

                case 8: {
                    hdop = trimLeadingZeros(new StringBuffer(token), 0).toString();
                    break;
                }

                case 9: {
                    // Stored raw. Field 11 applies the correction and adds the " m" suffix, so if
                    // field 11 is empty the value stays without a unit.
                    altitude = token;
                    break;

                }

                case 11: {
                    if (mode == 1) {
                        // This overwrites correction and correctionScale with the sentence's value,
                        // so a value given to configure is lost in mode 1.
                        parseScaledValue(token);

                        altitude = DecimalMath.subtract(altitude, correction, correctionScale);
                    } else if (mode == 2) {
                        // Passes the correction given to configure to DecimalMath.subtract.
                        altitude = DecimalMath.subtract(altitude, correction, correctionScale);
                    }

                    altitude = new StringBuffer().append(altitude).append(' ').append('m').toString();

                    break;

                }
                }
            }

            field++;
        } while (comma != -1);
    }

    /**
     * Uses the same comma splitting as parseGga. RMC fields are 1 time, 2 status, 3 to 6 position,
     * 7 speed in knots and 8 track.
     */
    private void parseRmc(String sentence) {
        int comma;
        int last = 0;
        int field = 0;

        do {
            String token;

            if ((comma = sentence.indexOf(',', last)) != -1) {
                token = sentence.substring(last, comma);
            } else {
                token = sentence.substring(last);
            }

            last = comma + 1;

            if (token.length() > 0) {
                switch (field) {
                case 1: {
                    StringBuffer buffer = new StringBuffer(8);

                    // hours
                    int value = Integer.parseInt(token.substring(0, 2)) + timezoneOffsetHours;

                    // Same hour shift and wrap as in parseGga.
                    if (value >= 24) {
                        value -= 24;
                    } else if (value < 0) {
                        value += 24;
                    }

                    String hours = Integer.toString(value);

                    if (hours.length() < 2) {
                        buffer.append('0');
                    }

                    buffer.append(hours).append(':')

                    // minutes
                    .append(token.substring(2, 4)).append(':')

                    // seconds
                    .append(token.substring(4, 6));

                    time = buffer.toString();

                    break;
                }

                case 2: {
                    // fix status
                    if (token.equals("V")) { //$NON-NLS-1$
                        fixQuality = "0";
                    } else if (token.equals("A") && !fixQuality.equals("2")) { //$NON-NLS-1$ //$NON-NLS-2$
                        fixQuality = "1"; //$NON-NLS-1$
                    }

                    break;
                }

                case 3: {
                    StringBuffer buffer = new StringBuffer(token).insert(2,
                            (char) 0x00B0).append('\'');
                    trimLeadingZeros(buffer, 0);
                    trimLeadingZeros(buffer, buffer.toString().indexOf(0x00B0) + 1);
                    latitude = buffer.toString();
                    break;
                }

                case 4: {
                    latitude = new StringBuffer().append(latitude).append(" ").append(token).toString(); //$NON-NLS-1$
                    break;
                }

                case 5: {
                    StringBuffer buffer = new StringBuffer(token).insert(3,
                            (char) 0x00B0).append('\'');
                    trimLeadingZeros(buffer, 0);
                    trimLeadingZeros(buffer, buffer.toString().indexOf(0x00B0) + 1);
                    longitude = buffer.toString();
                    break;
                }

                case 6: {
                    longitude = new StringBuffer().append(longitude).append(" ").append(token).toString(); //$NON-NLS-1$
                    break;
                }

                case 7: {
                    if (metric) {
                        // 1852 at scale 3 is the factor 1.852 km/h per knot, and the result is cut
                        // to one decimal.
                        speed = new StringBuffer().append(truncateDecimals(
                                DecimalMath.multiply(token, 1852L, 3), 1)).append(' ').append('k').append('m').append('/').append('h').toString();
                    } else {
                        speed = new StringBuffer().append(
                                truncateDecimals(token, 1)).append(' ').append('k').append('n').toString();
                    }

                    break;
                }

                case 8: {
                    // Example: "054.73" becomes "054.7°", and leading zeros are not trimmed here.
                    bearing = new StringBuffer().append(truncateDecimals(token, 1)).append((char) 0x00B0).toString();
                    break;
                }
                }
            }

            field++;
        } while (comma != -1);
    }

    /**
     * VTG field 1 is true track, field 5 is speed in knots and field 7 is speed in km/h. Each unit
     * is taken straight from the sentence, so no conversion is needed.
     */
    private void parseVtg(String sentence) {
        int comma;
        int last = 0;
        int field = 0;

        do {
            String token;

            if ((comma = sentence.indexOf(',', last)) != -1) {
                token = sentence.substring(last, comma);
            } else {
                token = sentence.substring(last);
            }

            last = comma + 1;

            if (token.length() > 0) {
                switch (field) {
                case 1: {
                    bearing = new StringBuffer().append(truncateDecimals(token, 1)).append((char) 0x00B0).toString();
                    break;
                }

                case 5: {
                    if (!metric) {
                        speed = new StringBuffer().append(
                                truncateDecimals(token, 1)).append(' ').append('k').append('n').toString();
                    }

                    break;
                }

                case 7: {
                    if (metric) {
                        speed = new StringBuffer().append(
                                truncateDecimals(token, 1)).append(' ').append('k').append('m').append('/').append('h').toString();
                    }

                    break;
                }

                }
            }

            field++;
        } while (comma != -1);
    }

    /**
     * The output side is closed first. The remaining steps run only once the thread has run,
     * even if it has ended by itself since.
     */
    public void shutdown() {
        closeStreams();

        // sentences is null before run has started or after an earlier shutdown, so a repeated
        // call returns here.
        if (!thread.isAlive() && sentences == null) {
            return;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        dataReceived = false;

        // Set before the notify, so the woken parser sees it and leaves its loop.
        stopped = true;

        // unblock parser thread
        synchronized (sentences) {
            sentences.notify();
        }

        if (parserThread.isAlive()) {
            try {
                parserThread.join();
            } catch (InterruptedException ex) {
            }
        }

        try {
            // Waits for the reader loop, which may first have to finish its 5 second retry sleep.
            thread.join();
        } catch (InterruptedException ex) {
        }

        // Marks the reader as shut down for any later call.
        sentences = null;
    }

    /**
     * Example: "12.34" gives correction 1234 and scale 2, and "-5" gives -5 and scale 0.
     */
    public final void parseScaledValue(String scaledValue) throws NumberFormatException {
        int index = scaledValue.lastIndexOf('.');

        if (index == -1) {
            correction = Long.parseLong(scaledValue);
            correctionScale = 0;
        } else {
            correction = Long.parseLong(new StringBuffer(scaledValue).deleteCharAt(index).toString());
            correctionScale = scaledValue.length() - 1 - index;
        }
    }

    /**
     * Each reference is cleared once its close has succeeded, so a second call skips what is
     * already closed.
     */
    public final void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.close();

                outputStream = null;
            }

            if (outputConnection != null) {
                outputConnection.close();

                outputConnection = null;
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the text with the default encoding. Failures are reported to the listener and the
     * reader carries on.
     */
    public final void sendCommand(String command) {
        if (outputStream != null && command != null) {
            try {
				outputStream.write(command.getBytes());
			} catch (IOException e) {
                listener.showError(e.toString());
                e.printStackTrace();
			}
        }
    }

    /**
     * Example: "0" or an empty string means no fix, while "1" or "2" means a fix.
     */
    public final boolean hasFix() {
        try {
            return Integer.parseInt(fixQuality) > 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Example: "00512" becomes "512". The last digit and a zero before a non-digit stay, so "0"
     * and "0.5" are unchanged.
     */
    private static StringBuffer trimLeadingZeros(StringBuffer sb, int start) {
        while ((sb.charAt(start) == '0') && (start < sb.length() - 1) && Character.isDigit(sb.charAt(start + 1))) {
            sb.deleteCharAt(start);
        }

        return sb;
    }

    /**
     * Example: ("12.345", 1) gives "12.3", while "12.3" and "12" come back unchanged.
     */
    private static String truncateDecimals(String value, int decimals) {
        int index = value.indexOf('.');

        if (index >= 0 && (index = index + 1 + decimals) < value.length()) {
            return value.substring(0, index);
        } else {
            return value;
        }
    }

    /**
     * Builds the milliseconds of the local time of day and asks the default time zone for its
     * offset at that moment, with era 1 meaning AD. The offset in milliseconds is cut to whole
     * hours by integer division, so 7200000 gives 2 and a 5 h 30 offset gives 5.
     */
    public static synchronized int computeTimezoneOffsetHours() {
        Calendar cal = Calendar.getInstance();

        long millis = cal.get(Calendar.HOUR_OF_DAY);
        millis *= 60;
        millis += cal.get(Calendar.MINUTE);
        millis *= 60;
        millis += cal.get(Calendar.SECOND);
        millis *= 1000;
        millis += cal.get(Calendar.MILLISECOND);

        return TimeZone.getDefault().getOffset(1, cal.get(Calendar.YEAR),
                                                  cal.get(Calendar.MONTH),
                                                  cal.get(Calendar.DAY_OF_MONTH),
                                                  cal.get(Calendar.DAY_OF_WEEK), (int) millis) / 1000 / 60 / 60;
    }

    /**
     * The reader class is chosen by URL prefix and loaded by name. If the lookup, the cast or
     * configure fails, the catch falls back to a plain NmeaReader without a correction value.
     */
    public static NmeaReader create(MessageSink listener, String url, boolean metric, int mode, String correction) {
        NmeaReader reader;

        try {
            // A URL starting with "btspp" loads the Bluetooth receiver, and a URL with any
            // unlisted prefix uses this base class.
            if (url.startsWith("btspp")) { //$NON-NLS-1$
                reader = ((NmeaReader) Class.forName("unnamed.BluetoothReceiver").newInstance()); //$NON-NLS-1$
            } else if (url.startsWith("comm")) { //$NON-NLS-1$
                reader = ((NmeaReader) Class.forName("unnamed.UrlSource").newInstance()); //$NON-NLS-1$
            } else if (url.startsWith("loc")) { //$NON-NLS-1$
                reader = ((NmeaReader) Class.forName("unnamed.GpsLocationReceiver").newInstance()); //$NON-NLS-1$
            } else {
                // default reader
                reader = new NmeaReader();
            }

            reader.configure(listener, url, metric, mode, correction);
        } catch (Exception ex) {
            ex.printStackTrace();

            reader = new NmeaReader();
            // "0" always parses, so this fallback configure cannot throw.
            reader.configure(listener, url, metric, mode, "0");
        }

        return reader;
    }
}
