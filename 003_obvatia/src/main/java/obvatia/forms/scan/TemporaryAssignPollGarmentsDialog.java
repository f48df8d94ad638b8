/*
 * Builds a dialog where pool garments are scanned into a list, without repeats, and on OK sends
 * all their ID codes to the server against one delivery lot detail. The scan consumer fills the
 * list model that the JList shows, and actionOk copies that model into a list for the server call.
 * The constructor packs the dialog but does not show it, so showing it is left to the caller.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.singleread.view.JIDCodeFieldNew;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Assigns pool garments to a detail of a delivery lot for a while: the garments are scanned into
 * the list and assigned together on OK.
 */
public class TemporaryAssignPollGarmentsDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final DeliveryLoadDetail deliveryLoadDetail;
	private final DefaultListModel<String> idCodes = new DefaultListModel<String>();
	private final JIDCodeFieldNew txtIDCode = new JIDCodeFieldNew();

	public TemporaryAssignPollGarmentsDialog(Frame parentFrame, DeliveryLoadDetail deliveryLoadDetail) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleTemporaryAssign"));
		this.deliveryLoadDetail = deliveryLoadDetail;
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		// Each scan clears the field afterwards, whether it was accepted, failed or repeated; a
		// failed scan or an ID code already listed is dropped.
		txtIDCode.setScanConsumer(event -> {
			if (event.isScanOk() && !idCodes.contains(event.getIDCode())) {
				idCodes.addElement(event.getIDCode());
			}
			txtIDCode.setText("");
		});
		fieldsPanel.addComponent(new JLabel(ABSResourceBundle.getBundle("ScanDialogs_Res").getString("lblIDCode")), 1, 1);
		fieldsPanel.addComponent(txtIDCode, 1, 2);
		fieldsPanel.addComponent(new JScrollPane(new JList<String>(idCodes)), 2, 2);
		// The window's close button disposes too, so the scan field is shut down on every close.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	@Override
	public boolean actionOk() {
		// The model is copied in list order, so the codes reach the server in the order they were
		// scanned.
		ArrayList<String> ids = new ArrayList<String>();
		for (int i = 0; i < idCodes.size(); i++) {
			ids.add(idCodes.get(i));
		}
		try {
			ProxyAppServer.getInstance().getScanMgr().assignPoolGarmentsTemporarily(deliveryLoadDetail.getID(), ids);
			return true;
		} catch (Exception e) {
			// On failure the error is reported and false keeps the dialog open with the scanned
			// codes still listed.
			ExceptionHandler.handle(e);
			return false;
		}
	}

	@Override
	public void dispose() {
		txtIDCode.shutdown();
		super.dispose();
	}
}
