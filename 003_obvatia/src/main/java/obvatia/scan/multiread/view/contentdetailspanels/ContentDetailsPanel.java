package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;

/**
 * The panel above the batch table of a multi-read screen where the user gives the details of the
 * scan (date, reason, packing note, ...). It tells its listeners when the screen must act.
 */
public interface ContentDetailsPanel {

	public void addContentDetailPanelListener(ContentDetailsPanelListener listener);

	public void removeContentDetailPanelListener(ContentDetailsPanelListener listener);

	public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event);
}
