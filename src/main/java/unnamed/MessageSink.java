/*
 * Extends UpdateListener with error and info messages and a connection URL to display.
 */
package unnamed;

public interface MessageSink extends UpdateListener {
  public void showError(String message);

  public void showInfo(String message);

  public void setConnectionURL(String url);
}
