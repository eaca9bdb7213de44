package unnamed;

import java.util.Vector;

/**
 * The request and response for a SOAP invocation is represented by this class.
 *  
 */
public class SoapObject {

    /** Name of the SOAP operation/method call. */
    public String name;

    /** Namespace of the invoked SOAP operation/method. */
    public String namespace;
    
    /**
     * propertyInfos and values are parallel: entry i of each describes the same property. Both are
     * public, so direct edits must keep them in step.
     */
    public Vector propertyInfos = new Vector();
	public Vector values = new Vector();

	/**
	 * Creates a new object with the provided namespace and name.
	 */
	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * This implementation simply compares propertyInfos and values.
	 */
	public final boolean equals(Object o) {
		if (!(o instanceof SoapObject)) {
            return false;
        }            
		SoapObject so = (SoapObject) o;
		// Properties are matched by name, so order does not matter, but only this object's names
		// are looked up in the other.
		int cnt = values.size();
		if (cnt != so.values.size()) {
            return false;
        }            
		// A name missing from the other object, or a null value here, throws and makes the objects
		// unequal.
		try {
			for (int i = 0; i < cnt; i++) {
				if (!values.elementAt(i).equals(so.getValueByName(((PropertyInfo) propertyInfos.elementAt(i)).name))) {
                    return false;
                }                    
			}
		} 
		catch (Exception ex) {
			return false; // property lost
		}
		return true;
	}

    /**
     * @param index the index of the property
     * @return the value of the property at the given index
     */
    public final Object getValue(int index) {
        return values.elementAt(index);
    }

    /**
     * With duplicate names the first match wins; an unknown name throws RuntimeException.
     */
    public final Object getValueByName(String name) {
		for (int i = 0; i < values.size(); i++) {
			if (name.equals(((PropertyInfo) propertyInfos.elementAt(i)).name)) {
                return values.elementAt(i);
            }    
        }
		throw new RuntimeException("illegal property: " + name);
	}

    /**
     * @return the soap property count
     */
    public final int getPropertyCount() {
        return values.size();
    }

    /** 
     * Copies the information of the property at the given index into the given object.
     * 
     * @param index the index of the property
     * @param propertyInfo the object to fill
     */
    public final void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        // Fields are copied into the caller's object; the stored PropertyInfo is not handed out.
        PropertyInfo original = (PropertyInfo) this.propertyInfos.elementAt(index);
        propertyInfo.name = original.name;
        propertyInfo.namespace = original.namespace;
        propertyInfo.required = original.required;
        propertyInfo.type = original.type;
        propertyInfo.multiValued = original.multiValued;
    }

    /**
     * Returns a shallow copy of this object. Afterwards both have their own ValueVector and PropertyInfoVector but
     * the (immutable) elements are not cloned.
     */
    public final SoapObject copy() {
        SoapObject copy = new SoapObject(namespace, name);
        for(int i = 0; i < values.size(); i++) {
            // The copy shares the PropertyInfo instances, so changing one changes both.
            copy.addProperty((PropertyInfo )propertyInfos.elementAt(i),values.elementAt(i));
        }
        return copy;
    }

    /**
     * @param value the data to be written. The given serializer has to be able to deal with the given type.
     */
    public final void setValue(int index, Object value) {
        // Only the value changes; the stored type keeps describing the previous value.
        values.setElementAt(value, index);
    }

	/**
	 * Adds a property with the given name and value; its type is taken
	 * from the value.
	 * 
	 * @param name
	 *            the name of the property
	 * @param value
	 *            the data to be written. The given serializer has to be able to
	 *            deal with the given type.
	 */
	public final SoapObject addProperty(String name, Object value) {
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.name = name;
		// A null value is typed as PropertyInfo.OBJECT_CLASS.
		propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		return addProperty(propertyInfo, value);
	}

    /** 
     * @param propertyInfo
     *            contains information about the property name, namespace,
     *            type and multiplicity.
     * @param value
     *            the data to be written. The given serializer has to be able to deal with the given type!
     */
    public final SoapObject addProperty (PropertyInfo propertyInfo, Object value) {
        propertyInfos.addElement(propertyInfo);
        values.addElement(value);
        return this;
    }
    
    /**
     * Returns a String representation of this SoapObject.
     */
    public final String toString () {
        StringBuffer ret = new StringBuffer(name + "{");
        for (int j = 0; j < getPropertyCount(); j++) {
            ret.append(((PropertyInfo )propertyInfos.elementAt(j)).name +"=" + getValue(j) + "; ");
        }
        ret.append("}");
        return ret.toString();
    }

}
