/*
 * Carries an event code and two flags, a rejection-reason flag and a size-not-correct flag, which
 * are fixed at construction and read back through getters.
 */
package obvatia.scan.multiread.view.events;

public class StackCheckPanelEvent {

  /**
   * The constructor does not check eventCode against this constant; any string is stored as given.
   */
  public static final String EVENT_UPDATE_SCREEN = "update_screen";

  private final String eventCode;
  private volatile boolean hasRejectionReason;
  private volatile boolean sizeNotCorrect;

  public StackCheckPanelEvent(String eventCode, boolean hasRejectionReason,
      boolean sizeNotCorrect) {
    this.eventCode = eventCode;
    this.hasRejectionReason = hasRejectionReason;
    this.sizeNotCorrect = sizeNotCorrect;
  }

  public String getEventCode() {
    return eventCode;
  }

  public boolean hasRejectionReason() {
    return hasRejectionReason;
  }

  public boolean isSizeNotCorrect() {
    return sizeNotCorrect;
  }
}
