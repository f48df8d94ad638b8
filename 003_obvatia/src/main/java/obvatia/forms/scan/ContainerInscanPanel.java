/*
 * Checks scanned container codes against the server and shows the result by colour and message.
 * scanPerformed replaces the generic unique-item handling: it asks the scan manager for the
 * container info, marks the ID panel and message area as OK or error, and clears the ID code in
 * every case. When the scan ends, the dialog given through setParentDialog is closed.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.ContainerScanInfo;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * Inscan of containers: each container scanned is checked on the server; a container that belongs
 * to another business unit is refused.
 */
public class ContainerInscanPanel extends JGenericScanPanel {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private ContainerInscanDialog parentDialog;

	public ContainerInscanPanel(Frame parentFrame) throws Exception {
		super(parentFrame, 13);
		setTitle(res.getString("titleContainerInscan"));
	}

	public void setParentDialog(ContainerInscanDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	@Override
	public synchronized void scanPerformed(ScanEvent se) {
		// Held true for the whole check and reset in finally, so it is false again even after a
		// server error.
		processing = true;
		try {
			ContainerScanInfo info = ProxyAppServer.getInstance().getScanMgr().getContainerInfoForScan(se.getIDCode());
			// A null result is refused, the same as a container used by another business unit.
			boolean ok = info != null && !info.isUsedByOtherBU();
			IDCodePanel.setBackground(ok ? ABSScanSettings.COLOR_OK : ABSScanSettings.COLOR_ERROR);
			txtMessageArea.setBackground(ok ? ABSScanSettings.COLOR_OK : ABSScanSettings.COLOR_ERROR);
			txtMessageArea.setText(res.getString(ok ? "msgContainerAccepted" : "msgContainerRefused") + " " + se.getIDCode());
		} catch (Exception e) {
			// On an exception only the ID panel turns to the error colour. The message area keeps
			// its earlier colour and shows the exception text.
			IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
			txtMessageArea.setText(e.getMessage());
		} finally {
			processing = false;
			clearIDCode();
		}
	}

	@Override
	protected void actionIDCodeScanned(UniqueItemScanInfo uniqueItemScanInfo) throws Exception {
	}

	@Override
	protected boolean validateUniqueItem(UniqueItemScanInfo newUniqueItemScanInfo) throws Exception {
		return true;
	}

	@Override
	protected void scanStart() {
	}

	@Override
	protected void scanEnd() {
		if (parentDialog != null) {
			parentDialog.actionClose();
		}
	}
}
