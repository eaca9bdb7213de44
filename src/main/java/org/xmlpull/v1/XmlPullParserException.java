/*
 * Exception whose message joins an optional text, parser position and cause; with a cause present,
 * printStackTrace prints only that message followed by the cause's own trace.
 */
package org.xmlpull.v1;

/**
 * XML Pull Parser Exception class extends Exception.
 * 
 */
public class XmlPullParserException extends Exception {
    public Throwable detail;

    public XmlPullParserException(String message, XmlPullParser position, Throwable cause) {
        super(((message == null) ? "" : message + " ") + ((position == null) ? "" : "(position:" + position.getPositionDescription() + ") ") + ((cause == null) ? "" : "caused by: " + cause));
        this.detail = cause;
    }

    public final void printStackTrace() {
        if (detail == null) {
            super.printStackTrace();
            return;
        }

        synchronized (System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            detail.printStackTrace();
        }
    }
}
