package obvatia.scan.multiread.view.listeners;

import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;

/**
 * Told when a button of a multi-read panel asks the dialog around it for an action.
 */
public interface GeneralMultiReadPanelActionListener {

	public void generalPanelActionPerformed(GeneralMultiReadPanelActionEvent event);
}
