/*
 * Scans one ID code and moves that item to a chosen wearer employment through the scan manager
 * when OK is pressed. The item goes out as a one-element list, with the flag set to true.
 * actionClose shuts down the ID code field before the dialog closes.
 */
package obvatia.forms.scan;

import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.garment.JABSWearerEmploymentSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Moves a garment scanned at the inscan to another wearer for a while (module TEMPMOVEGARMENT).
 */
public class MoveGarmentScanDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final JIDCodeFieldNew txtIDCode = new JIDCodeFieldNew();
	private final JABSWearerEmploymentSearchField srfWearer = new JABSWearerEmploymentSearchField();

	public MoveGarmentScanDialog(Frame parentFrame, InScanForm parent) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleMoveGarment"));
		ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		srfWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		fieldsPanel.addComponent(new JLabel(res.getString("lblIDCode")), 1, 1);
		fieldsPanel.addComponent(txtIDCode, 1, 2);
		fieldsPanel.addComponent(new JLabel(res.getString("lblNewWearer")), 2, 1);
		fieldsPanel.addComponent(srfWearer, 2, 2);
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/**
	 * Returns false without calling the server when no wearer is chosen or the ID code is empty or
	 * blank. It also returns false when the move throws, after the exception is handled.
	 */
	@Override
	public boolean actionOk() {
		WearerEmployment target = (WearerEmployment) srfWearer.getPersistentObject();
		String idCode = txtIDCode.getText();
		if (target == null || idCode == null || idCode.trim().length() == 0) {
			return false;
		}
		ArrayList<String> ids = new ArrayList<String>();
		// The code is trimmed before it is sent, so " 123 " goes as "123".
		ids.add(idCode.trim());
		try {
			ProxyAppServer.getInstance().getScanMgr().moveUniqueItems(ids, target.getID(), true);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public boolean actionClose() {
		// The field is shut down before super closes the dialog.
		txtIDCode.shutdown();
		return super.actionClose();
	}
}
