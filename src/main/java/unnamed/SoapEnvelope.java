/*
 * Writes a SOAP Envelope and Body around the content produced by writeBody, declaring the standard
 * namespace prefixes plus any extra name/value prefix pairs first. The extra pairs match names[i]
 * with values[i], and the no-argument constructor supplies none.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public final class SoapEnvelope extends XmlElement {

	private String[] attributeNames;
	private String[] attributeValues;

	public SoapEnvelope() {
		super(110);
		this.attributeNames = new String[0];
		this.attributeValues = new String[0];
	}

	public SoapEnvelope(String[] names, String[] values) {
		super(110);
		this.attributeNames = names;
		this.attributeValues = values;
	}

	public final void writeTo(XmlSerializer dest) throws IOException {

		dest.setPrefix("xsi", this.xsiNamespace);
		dest.setPrefix("xsd", this.xsdNamespace);
		dest.setPrefix("c", this.cNamespace);
		dest.setPrefix("soapenv", this.soapenvNamespace);
		dest.setPrefix("v20", "http://www.arcwebservices.com/v2006_1");

		// The count comes from the values array, so names must hold at least as many entries. With
		// XmlPull, prefixes set before startTag are declared on that next tag, which here is
		// Envelope.
		for (int i = 0; i < this.attributeValues.length; i++) {
			dest.setPrefix(this.attributeNames[i], this.attributeValues[i]);
		}

		dest.startTag(this.soapenvNamespace, "Envelope");
		dest.startTag(this.soapenvNamespace, "Body");
		this.writeBody(dest);
		dest.endTag(this.soapenvNamespace, "Body");
		dest.endTag(this.soapenvNamespace, "Envelope");
	}
}
