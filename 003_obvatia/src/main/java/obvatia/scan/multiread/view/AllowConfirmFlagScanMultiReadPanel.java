package obvatia.scan.multiread.view;

import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;

/**
 * Confirm panel of the flag scan screen (20): after the batch is confirmed the dialog is asked to
 * close (operation 2), which hands the scanned items to the flag scan form.
 */
public class AllowConfirmFlagScanMultiReadPanel extends AllowConfirmMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public AllowConfirmFlagScanMultiReadPanel(final int screenType) {
		super(screenType);
	}

	@Override
	protected void assignAction() {
		super.assignAction();
		notifyPanelActionListeners(new GeneralMultiReadPanelActionEvent(2));
	}
}
