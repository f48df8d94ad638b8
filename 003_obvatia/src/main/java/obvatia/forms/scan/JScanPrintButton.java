package obvatia.forms.scan;

import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;

import javax.swing.Action;

/**
 * Button used to invoke the print phase during the scanning.
 */
public class JScanPrintButton extends JScanButton {

	private boolean isPrinterDefinedPerWorkStation;

	/**
	 * Constructs a new instance.
	 */
	public JScanPrintButton(int accelerator, String text, Action action) {
		super(accelerator, text, action);
		setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printlabel.gif"));

		// Checked once at construction; printers added to the workstation later are not seen by
		// this button.
		isPrinterDefinedPerWorkStation = ProxyAppServer.getInstance().getApplicationAccessHelperMgr()
				.isAnyPrinterDefinedPerWorkStation(ABSSettings.getWorkstationSettings().getID());
		// Starts disabled; callers enable it when the print phase applies.
		setEnabled(false);
	}

	/**
	 * the button can only be enabled when a printer is defined for the current workstation
	 */
	public void setEnabled(boolean enabled) {
		// Ignores enable requests while the workstation has no printer.
		if (!isPrinterDefinedPerWorkStation) {
			super.setEnabled(false);
		} else {
			super.setEnabled(enabled);
		}
	}
}
