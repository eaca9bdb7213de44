package unnamed;

import java.io.IOException;

/**
 * A SOAP fault that a service answered instead of a result.
 */
public final class SoapFault extends IOException {
    public String faultCode;
    public String faultString;

    public SoapFault(String faultCode, String faultString) {
        super(faultString);
        this.faultCode = faultCode;
        this.faultString = faultString;
    }
}
