package obvatia.forms.garment;

import obvatia.bl.garment.ShipmentListOR;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Receiving of a shipment list of OR packs by scanning: each scanned pack is received on its line
 * of the list (quantity received plus one); the lines are shown again after each scan and the
 * list closes itself once all is received.
 */
public class JReceiveShipmentListORWithScan extends JShipmentListOR {

	private static final long serialVersionUID = 1L;

	/* Set in jbInit, which runs inside the superclass constructor: no initializers. */
	private JABSStringTextField txtIDCode;
	private JABSButton btnReceive;

	private final ReceiveShipmentListORWithScanDialog dialog;

	public JReceiveShipmentListORWithScan(ReceiveShipmentListORWithScanDialog dialog) {
		super((DataEntryFormIC) null);
		this.dialog = dialog;
	}

	@Override
	protected void jbInit() {
		super.jbInit();
		ABSResourceBundle resScan = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		txtIDCode = new JABSStringTextField();
		txtIDCode.setFont(ABSScanSettings.IDCODE_FONT);
		txtIDCode.setPreferredSize(ABSScanSettings.IDCODE_DIMENSION);
		txtIDCode.addActionListener(e -> actionReceive());
		btnReceive = new JABSButton(resScan.getString("btnReceive"));
		btnReceive.setFont(ABSScanSettings.IDCODE_FONT);
		btnReceive.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		btnReceive.addActionListener(e -> actionReceive());
		JPanel scanPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		scanPanel.add(new JLabel(resScan.getString("lblIDCode")));
		scanPanel.add(txtIDCode);
		scanPanel.add(btnReceive);
		add(scanPanel, BorderLayout.SOUTH);
	}

	/**
	 * Receives the scanned pack on the shown list. When the list is then completely received the
	 * user is told so and the dialog closes.
	 */
	protected void actionReceive() {
		ShipmentListOR sl = (ShipmentListOR) getCurrentObject();
		String code = txtIDCode.getText() == null ? "" : txtIDCode.getText().trim();
		if (sl == null || code.length() == 0) {
			return;
		}
		try {
			boolean completelyReceived = ProxyAppServer.getInstance().getScanMgr()
					.processORPackScanForReceiveShipmentList(code, sl.getID(), sl.getShipByBusinessUnit().getID());
			linesTable.populate(sl.getID());
			txtIDCode.setText("");
			if (completelyReceived) {
				JOptionPane.showMessageDialog(this, res.getString("msgShipmentListCompletelyReceived"),
						res.getString("titleReceiveWithScan"), JOptionPane.INFORMATION_MESSAGE);
				if (dialog != null) {
					dialog.actionDestroy();
					dialog.dispose();
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			txtIDCode.setText("");
		}
		txtIDCode.requestFocusInWindow();
	}
}
