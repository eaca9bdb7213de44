package unnamed;

/**
 * Describes one property of a SoapObject: its name, namespace and type.
 */
public final class PropertyInfo {

    /** The type given to a property whose value is null. */
    public static final Class OBJECT_CLASS = new Object().getClass();

    public String name;
    public String namespace;
    public Class type = OBJECT_CLASS;
    public boolean required;
    public boolean multiValued;
}
