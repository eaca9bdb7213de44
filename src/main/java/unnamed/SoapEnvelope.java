package unnamed;

import java.io.IOException;

public final class SoapEnvelope extends XmlElement {

	private String[] attributeNames;
	private String[] attributeValues;

	public SoapEnvelope() {
		super(110);
		this.attributeNames = new String[0];
		this.attributeValues = new String[0];
	}

	/**
	 * The arrays are paired by index; names must be at least as long as values.
	 */
	public SoapEnvelope(String[] names, String[] values) {
		super(110);
		this.attributeNames = names;
		this.attributeValues = values;
	}

	public final void writeTo(XmlWriter dest) throws IOException {

		dest.writeAttribute("xsi", this.xsiNamespace);
		dest.writeAttribute("xsd", this.xsdNamespace);
		dest.writeAttribute("c", this.cNamespace);
		dest.writeAttribute("soapenv", this.soapenvNamespace);
		dest.writeAttribute("v20", "http://www.arcwebservices.com/v2006_1");

		// The count comes from values, so a shorter names array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < this.attributeValues.length; i++) {
			dest.writeAttribute(this.attributeNames[i], this.attributeValues[i]);
		}

		// Every attribute call comes before the Envelope start element, and Body is closed before
		// Envelope.
		dest.writeStartElement(this.soapenvNamespace, "Envelope");
		dest.writeStartElement(this.soapenvNamespace, "Body");
		this.writeBody(dest);
		dest.writeEndElement(this.soapenvNamespace, "Body");
		dest.writeEndElement(this.soapenvNamespace, "Envelope");
	}
}
