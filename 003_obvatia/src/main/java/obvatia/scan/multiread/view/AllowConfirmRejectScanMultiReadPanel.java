/*
 * Variant of the allow-confirm panel that asks its parent window to switch back to the regular
 * inscan panel after an assign or a cancel.
 */
package obvatia.scan.multiread.view;

import obvatia.forms.scan.JInscanMultiRead;
import obvatia.forms.scan.MultiReadScanDialog;
import obvatia.swing.JABSPresentationObject;

public class AllowConfirmRejectScanMultiReadPanel extends AllowConfirmMultiReadPanel {

	/**
	 * Set from outside. It is null until setParentPresentationObject is called, and while null,
	 * switching does nothing.
	 */
	private Object parentPresentationObject;

	public AllowConfirmRejectScanMultiReadPanel(final int setScreenType) {
		super(setScreenType);
	}

	@Override
	protected void assignAction() {
		super.assignAction();
		switchToRegularInscan();
	}

	/**
	 * Only the two parent kinds checked here are switched; any other object is ignored.
	 */
	public void switchToRegularInscan() {
		if (parentPresentationObject != null && parentPresentationObject instanceof JABSPresentationObject) {
			((JInscanMultiRead) parentPresentationObject).switchToRegularInscanPanel();
		}
		if (parentPresentationObject != null && parentPresentationObject instanceof MultiReadScanDialog) {
			((MultiReadScanDialog) parentPresentationObject).switchToRegularInscanPanel();
		}
	}

	@Override
	protected void actionPerformedCancel() {
		super.actionPerformedCancel();
		switchToRegularInscan();
	}

	public void setParentPresentationObject(final Object po) {
		parentPresentationObject = po;
	}
}
