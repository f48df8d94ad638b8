package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.ors.SterilizationRun;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The clean room labels of one sterilization run (charge), with a panel for scanning items that
 * the products table switches on and off.
 */
public class JCleanRoomLabels extends JABSPresentationObject {
	transient ABSResourceBundle res;
	CleanRoomProductsTable productsTable;
	JPanel scanPanel;
	JABSStringTextField txtScan;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("SterilizationRunStatusControl_Res");
		productsTable = new CleanRoomProductsTable(this);
		scanPanel = new JPanel(new BorderLayout());
		txtScan = new JABSStringTextField();
		scanPanel.add(new JLabel(res.getString("btnScanItems")), BorderLayout.WEST);
		scanPanel.add(txtScan, BorderLayout.CENTER);
		scanPanel.setVisible(false);
		setLayout(new BorderLayout());
		add(productsTable, BorderLayout.CENTER);
		add(scanPanel, BorderLayout.SOUTH);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getOrsMgr().genericLoad(id, SterilizationRun.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		if (po != null)
			productsTable.populateTable((SterilizationRun) po);
	}

	/** Shows the scan panel when it is hidden and hides it when it is shown. */
	public void enableDisableScanPanel() {
		scanPanel.setVisible(!scanPanel.isVisible());
		if (scanPanel.isVisible())
			txtScan.requestFocusInWindow();
		revalidate();
	}
	/** The labels are not edited in this form. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
