/*
 * Rags one unique item by its ID code. The constructor shows the code and a combo of active rag
 * reasons. actionOk checks that a reason is chosen, looks the item up in stock through the scan
 * manager, and rags it with that reason and the given reason code. It returns true only once the
 * item is ragged.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.UniqueItem;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Rags the unique item with the given ID code, with the reason code given and the rag reason
 * chosen here.
 */
public class RagIDCodeDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final String idCode;
	private final ReasonCode reasonCode;
	private final RagReasonComboBox cmbRagReason = RagReasonComboBox.createComboBox(true);

	public RagIDCodeDialog(Frame parentFrame, String idCode, ReasonCode reasonCode) {
		// Instance fields such as res are set only after super() returns, so the title needs its
		// own bundle lookup.
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleRagIDCode"));
		this.idCode = idCode;
		this.reasonCode = reasonCode;
		fieldsPanel.addComponent(new JLabel(res.getString("lblIDCode") + " " + idCode), 1, 1);
		fieldsPanel.addComponent(new JLabel(res.getString("lblRagReason")), 2, 1);
		fieldsPanel.addComponent(cmbRagReason, 2, 2);
		pack();
		setLocationRelativeTo(parentFrame);
	}

	@Override
	public boolean actionOk() {
		if (cmbRagReason.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgRagReasonMissing"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		try {
			PersistentObject po = ProxyAppServer.getInstance().getScanMgr().getUniqueItemForRagFromStock(idCode);
			// The instanceof check also turns away a null result, so po.getID() below is reached
			// only for a found item.
			if (!(po instanceof UniqueItem)) {
				JOptionPane.showMessageDialog(this, res.getString("msgItemNotFound") + " " + idCode, getTitle(),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// Rags by the database ID from the lookup, not by the scanned code.
			ProxyAppServer.getInstance().getScanMgr().ragUniqueItemForOutscanSortBatch(po.getID(),
					(RagReason) cmbRagReason.getSelectedItem(), reasonCode);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
