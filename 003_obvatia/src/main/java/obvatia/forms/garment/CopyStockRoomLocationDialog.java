/*
 * Dialog that copies every stock room location of one row, taken from the caller's table, into a
 * new row code. The constructor shows the source row code and relies on initializeMainPanel having
 * built the fields and loaded res. actionOk creates each copy on the server one at a time, then
 * refreshes the table.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoomLocation;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyStockRoomLocationDialog extends ABSSelectionDialog {

	JLabel lblCopyFrom;

	JABSRedisplayField txtCopyFrom;

	JLabel lblToRow;

	JABSStringTextField txtToRow;

	/**
	 * Source location; only its row code selects which table entries are copied.
	 */
	StockRoomLocation location;

	IABSTableModel tableModel;

	JABSTablePanel table;

	int currentIndex;

	ABSResourceBundle res;

	public CopyStockRoomLocationDialog() {
		this(MainFrame.getInstance(), new StockRoomLocation(), null);
	}

	public CopyStockRoomLocationDialog(Frame frame, StockRoomLocation obj,
			JABSTablePanel table) {
		super(frame);
		setTitle(res.getString("titleCopyRow"));
		location = obj;
		this.table = table;
		txtCopyFrom.setText(obj.getRowCode());
	}

	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("StockRoomLocation_Res");

		lblCopyFrom = new JLabel();
		lblCopyFrom.setText(res.getString("lblFromRow"));
		txtCopyFrom = new JABSRedisplayField();
		txtCopyFrom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToRow = new JLabel();
		lblToRow.setText(res.getString("lblToRow"));
		txtToRow = new JABSStringTextField();
		txtToRow.setNoOfChars(12);
		txtToRow.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblCopyFrom, 1, 1);
		mainPanel.addComponent(txtCopyFrom, 1, 2);
		mainPanel.addComponent(lblToRow, 2, 1);
		mainPanel.addComponent(txtToRow, 2, 2);
	}

	public boolean actionOk() {
		if (!txtToRow.isFilled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgRow"), res
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//add new copied Rows
		try {
			ArrayList locations = table.getTableModel().getDataArray();
			ArrayList newLocations = new ArrayList();
			
			StockRoomLocation srl;
			StockRoomLocation l;
			Iterator it = locations.iterator();
			while (it.hasNext()) {
				srl = (StockRoomLocation) it.next();
				// Entries match on equal row codes, with two nulls counting as equal; source row A
				// copies every location in row A and none in row B.
				if (((srl.getRowCode() == null) && (location.getRowCode() == null))
						|| ((location.getRowCode() != null) && (srl.getRowCode() != null) && (srl
								.getRowCode()).equals(location.getRowCode()))) {
					// The copy differs from its source only in the new row code, and it receives
					// the ID returned by genericCreate.
					l = (StockRoomLocation) srl.makeCopy();
					l.setRowCode(txtToRow.getText());
					// A UniqueConstrainedException skips only that copy, such as a location
					// already present in the target row, and the loop goes on with the rest.
					try {
						l.setID(ProxyAppServer.getInstance().getStockRoomMgr().genericCreate(l));
						newLocations.add(l);
					} catch (UniqueConstrainedException e) {}
				}
			}
			// The table is reloaded even when some or all copies were skipped.
			table.populate();

			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed"));
			return false;
		}
	}
}
