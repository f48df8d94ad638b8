package obvatia.forms.garment;

import obvatia.forms.scan.MultiReadScanDialog;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * Receiving of purchase orders with a multi-read (RFID/UHF) reader: the receive screen of
 * JReceiveItemsPO, where the codes are read in the multi-read dialog of the PO reception (screen 7).
 */
public class JReceiveItemsPOMultiRead extends JReceiveItemsPO {

	private static final long serialVersionUID = 1L;

	/** the multi-read screen of receiving items in stock from a purchase order */
	public static final int SCREEN_RECEIVE_ITEMS_PO = 7;

	private MultiReadScanDialog multiReadDialog;
	private JPanel comPanel;

	public JReceiveItemsPOMultiRead(DataEntryFormIC parentForm) {
		super();
	}

	/** The title bar of the form holds the button that opens the multi-read dialog. */
	@Override
	public JPanel getCOMDevicesPanel() {
		if (comPanel == null) {
			comPanel = new JPanel(new BorderLayout());
			comPanel.setOpaque(false);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
			buttons.setOpaque(false);
			JABSButton btnMultiRead = new JABSButton(ABSResourceBundle.getBundle("IssuePoolItem_Res").getString("btnMultiread"));
			btnMultiRead.addActionListener(e -> openMultiRead());
			buttons.add(btnMultiRead);
			comPanel.add(buttons, BorderLayout.CENTER);
			JPanel devices = super.getCOMDevicesPanel();
			if (devices != null) {
				comPanel.add(devices, BorderLayout.EAST);
			}
		}
		return comPanel;
	}

	private void openMultiRead() {
		if (multiReadDialog == null) {
			multiReadDialog = new MultiReadScanDialog(getParentFrame(), this, null, SCREEN_RECEIVE_ITEMS_PO);
		}
		multiReadDialog.showDialog(getParentFrame());
	}

	/** Also closes the multi-read dialog. */
	@Override
	public void closeComports() {
		super.closeComports();
		if (multiReadDialog != null) {
			multiReadDialog.dispose();
			multiReadDialog = null;
		}
	}
}
