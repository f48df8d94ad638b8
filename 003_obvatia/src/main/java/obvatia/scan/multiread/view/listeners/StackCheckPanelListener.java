package obvatia.scan.multiread.view.listeners;

import obvatia.scan.multiread.view.events.StackCheckPanelEvent;

/**
 * Told the outcome of the stack checks, so the stack check screen can update itself.
 */
public interface StackCheckPanelListener {

	public void stackCheckPanelEventOccurred(StackCheckPanelEvent event);
}
