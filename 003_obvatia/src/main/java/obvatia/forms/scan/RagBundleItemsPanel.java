/*
 * Rags every item of a scanned bundle with the rag reason chosen in the combo box. All the work
 * happens in scanPerformed. It looks up the bundle by the scanned ID code, takes the first bundle
 * found, fetches its item links and rags each linked item through the scan manager. The outcome is
 * shown as an OK or an error colour with a message. scanEnd disposes the parent dialog when
 * setParentDialog has given one.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Rags the items of a bundle: the bundle's ID code is scanned and every item in it is ragged with
 * the rag reason chosen.
 */
public class RagBundleItemsPanel extends JGenericScanPanel {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private RagBundleItemsDialog parentDialog;
	private RagReasonComboBox cmbRagReason;

	public RagBundleItemsPanel(Frame parentFrame) throws Exception {
		super(parentFrame, 13);
		setTitle(res.getString("titleRagBundleItems"));
		cmbRagReason = RagReasonComboBox.createComboBox(true);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblRagReason")), 1, 1);
		panel.addComponent(cmbRagReason, 1, 2);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(panel, BorderLayout.NORTH);
	}

	public void setParentDialog(RagBundleItemsDialog parentDialog) {
		this.parentDialog = parentDialog;
	}

	@Override
	public synchronized void scanPerformed(ScanEvent se) {
		// processing stays true for the whole scan and is reset in finally, even when an exception
		// is thrown.
		processing = true;
		try {
			RagReason ragReason = (RagReason) cmbRagReason.getSelectedItem();
			if (ragReason == null) {
				// Without a reason nothing is looked up, and this message is shown as an error.
				throw new IllegalStateException(res.getString("msgRagReasonMissing"));
			}
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("primaryID", 1, se.getIDCode(), 9);
			ArrayList bundles = ProxyAppServer.getInstance().getApplicationAccessMgr().getDetailsUniqueBundles(sc);
			if (bundles == null || bundles.isEmpty()) {
				throw new IllegalStateException(res.getString("msgBundleNotFound") + " " + se.getIDCode());
			}
			SelectionCriteria links = new SelectionCriteria();
			// When several bundles match, only the first one is used.
			links.addCondition("uniqueBundle", 1, Long.valueOf(((PersistentObject) bundles.get(0)).getID()), 9);
			int ragged = 0;
			// Items are ragged one at a time. If one call throws, the loop stops, the items
			// already ragged stay ragged, and only the exception message is shown, not the count.
			for (Object o : ProxyAppServer.getInstance().getScanMgr().getAllUniqueBundleItemLinks(links)) {
				UniqueBundleItemLink link = (UniqueBundleItemLink) o;
				ProxyAppServer.getInstance().getScanMgr().ragUniqueItemForOutscanSortBatch(link.getUniqueItem().getID(), ragReason, null);
				ragged++;
			}
			IDCodePanel.setBackground(ABSScanSettings.COLOR_OK);
			// The count is the number of links processed, for example "3" for three linked items.
			// An empty bundle gives 0 with the OK colour.
			txtMessageArea.setText(res.getString("msgItemsRagged") + " " + ragged);
		} catch (Exception e) {
			IDCodePanel.setBackground(ABSScanSettings.COLOR_ERROR);
			txtMessageArea.setText(e.getMessage());
		} finally {
			processing = false;
			// The ID code is cleared after every scan, whether it succeeded or failed.
			clearIDCode();
		}
	}

	/**
	 * Does nothing, and validation always passes: scanPerformed handles the scan on its own.
	 */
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
		// Does nothing when no parent dialog was set.
		if (parentDialog != null) {
			parentDialog.dispose();
		}
	}
}
