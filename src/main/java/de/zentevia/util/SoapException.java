/*
 * Signals a SoapFault as an IOException, using its fault string as message.
 */
package de.zentevia.util;

import java.io.IOException;

import unnamed.SoapFault;

public class SoapException extends IOException {
    public SoapFault fault;

    public SoapException(SoapFault fault) {
        super(fault.faultString);
        this.fault = fault;
    }
}
