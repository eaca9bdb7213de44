package unnamed;

import de.zentevia.util.SoapException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A service for requesting an authorization token from ArcWeb.
 */
public final class AuthService {

    /** The cached token. */
    private String token;
    
    /** Time when the token was issued. */
    private long tokenTime;
        
    /**
     * Send the request to the authentication service to get a token. A token is reused for up to one hour.
     * 
     * @param username The user name
     * @param password The password corresponding to the user name above
     * @return String arcwebToken
     * @throws IOException if the request fails
     * @throws XmlPullParserException if the response cannot be parsed
     */
    public final String requestToken (String username, String password) 
    throws IOException, XmlPullParserException {
        // reuse the cached token if it is at most one hour old
        long time = System.currentTimeMillis();
        // The token is cached per instance and reused while it is at most 3,600,000 ms (60 * 60 *
        // 1000) old.
        if (token != null && (time - tokenTime) <= 3600000) {
            return token;
        }            
        
        SoapObject request = new SoapObject("http://www.arcwebservices.com/v2006_1", "getToken");
        addParameter(request, "username", username);
        addParameter(request, "password", password);
        SoapEnvelope envelope = new SoapEnvelope();
        envelope.body = request;        
        SoapClient soap = new SoapClient("http://www.arcwebservices.com/services/v2006_1/Authentication");
        try {
            soap.send(null, envelope);
        } catch (SoapFault fault) {
            // A fault without a message gets a credentials hint before it is wrapped in
            // SoapException.
            if (fault.faultString == null || fault.faultString.length() == 0)
                fault.faultString = "Username and/or password not set";
            throw new SoapException(fault);
        } catch (NullPointerException exc) {
            throw new IOException("Request error");
        }        
        // Cache only after a successful call; the token's age counts from before the request was
        // sent.
        token = envelope.getResult().toString();
        tokenTime = time;
        return token;
    }
    
    /**
     * Add a single parameter to a SOAP request.
     * 
     * @param request The request containing all parameters.
     * @param key The name of the parameter.
     * @param value The value of the parameter.
     */
    private static void addParameter (SoapObject request, String key, Object value) {
        PropertyInfo prop = new PropertyInfo();
        prop.name = key;
        // Each parameter carries the service namespace and a type taken from its value, with
        // OBJECT_CLASS for null.
        prop.namespace = "http://www.arcwebservices.com/v2006_1";
        prop.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        request.addProperty(prop, value);
    }
}
