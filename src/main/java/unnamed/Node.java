/*
 * Holds a value, its depth and a link to the next node.
 */
package unnamed;

public final class Node {
    public Node next;
    public int depth;
    public Object value;
}
