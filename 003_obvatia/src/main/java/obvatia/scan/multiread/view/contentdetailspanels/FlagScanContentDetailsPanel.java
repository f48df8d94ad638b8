package obvatia.scan.multiread.view.contentdetailspanels;

import obvatia.scan.multiread.view.events.ContentDetailsPanelEvent;
import obvatia.scan.multiread.view.listeners.ContentDetailsPanelListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Details panel of the flag scan screen (20). The flag scan takes no details before scanning, so
 * the panel is empty; it passes its events on like the other details panels.
 */
public class FlagScanContentDetailsPanel extends JPanel implements ContentDetailsPanel {

	private static final long serialVersionUID = 1L;

	private final List<ContentDetailsPanelListener> contentDetailsPanelListeners = new ArrayList<>();

	@Override
	public void addContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListeners.add(listener);
	}

	@Override
	public void removeContentDetailPanelListener(ContentDetailsPanelListener listener) {
		contentDetailsPanelListeners.remove(listener);
	}

	@Override
	public void notifyContentDetailPanelListeners(ContentDetailsPanelEvent event) {
		new ArrayList<>(contentDetailsPanelListeners).forEach(l -> l.contentDetailsPanelEventOccurred(event));
	}
}
