package obvatia.scan.multiread.view.events;

/**
 * An action that a content details panel asks of its screen, named by an event code.
 */
public class ContentDetailsPanelEvent {

	private final String eventCode;

	public ContentDetailsPanelEvent(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getEventCode() {
		return eventCode;
	}
}
