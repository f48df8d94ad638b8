package obvatia.scan.multiread.view.listeners;

import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;

/**
 * Told when the content details panel of a multi-read screen asks the screen for an action (its
 * event code names it).
 */
public interface ContentDetailsPanelListener {

	public void contentDetailsPanelEventOccurred(ContentDetailsPanelEvent event);
}
