package unnamed;

/**
 * Listener that is notified when an observed object has been updated.
 */
public interface UpdateListener {
    
    /**
     * Called after the observed object has been updated.
     */
    public void notifyUpdate ();
    
}
