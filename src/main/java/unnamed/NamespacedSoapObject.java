package unnamed;

/**
 * A SoapObject whose properties can each carry their own namespace. A null value is typed as
 * PropertyInfo.OBJECT_CLASS.
 */
public final class NamespacedSoapObject extends SoapObject {
    public NamespacedSoapObject(String namespace, String name) {
        super(namespace, name);
    }

    /**
     * Adds a property with the given namespace, name and value; its type is taken from the value.
     */
    public final SoapObject addNamespacedProperty(String namespace, String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.name = name;
        propertyInfo.namespace = namespace;
        propertyInfo.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        return addProperty(propertyInfo, value);
    }
}
