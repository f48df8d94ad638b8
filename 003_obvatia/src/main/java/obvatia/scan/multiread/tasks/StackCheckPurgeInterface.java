package obvatia.scan.multiread.tasks;

import obvatia.scan.multiread.view.events.StackCheckPanelEvent;
import obvatia.scan.multiread.view.listeners.StackCheckPanelListener;

/**
 * A stack check task that tells the stack check panel the outcome of its checks.
 */
public interface StackCheckPurgeInterface {

	public void addStackCheckPanelListener(StackCheckPanelListener listener);

	public void removeStackCheckPanelListener(StackCheckPanelListener listener);

	public void notifyStackCheckPanelListeners(StackCheckPanelEvent event);
}
