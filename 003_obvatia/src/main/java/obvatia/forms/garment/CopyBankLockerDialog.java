/*
 * Dialog that copies every locker of one bank, as listed in the caller's table, to a new bank for
 * the same customer under a chosen delivery point. initializeMainPanel builds the fields and
 * decides whether a locker sort group combo is shown. The constructor then fills in the source
 * bank and loads the combos for the customer. actionOk validates the input and asks the server
 * whether the target bank already exists; if not, it builds one new Locker per matching table row,
 * inserts them all in one call and refreshes the table.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.LockerSortGroup;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DeliveryPointComboBox;
import obvatia.models.garment.LockerSortGroupComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class CopyBankLockerDialog extends ABSSelectionDialog {

	JLabel lblCopyFrom;

	JABSRedisplayField txtCopyFrom;

	JLabel lblToBank;

	JABSStringTextField txtToBank;

	JLabel lblDeliveryPoint;

	DeliveryPointComboBox cmbDeliveryPoint;

	/**
	 * Source locker; only its bank is used, to pick which table rows are copied.
	 */
	Locker locker;

	Customer customer;

	/**
	 * Panel whose model rows are read as the copy source and which is repopulated after the
	 * insert.
	 */
	JABSTablePanel table;

	int currentIndex;

	ABSResourceBundle res;
	
	private LockerSortGroupComboBox cmbLockerSortGroups;

	private JLabel lblLockerSortGroups;

	/**
	 * True only when the plant has the sorting module and the locker sorting setting is 1; it also
	 * decides whether a sort group is set on each new locker.
	 */
	private boolean hasLockerSortGroups;

	public CopyBankLockerDialog() {
		this(MainFrame.getInstance(), new Locker(), new Customer(), null);
	}

	public CopyBankLockerDialog(Frame frame, Locker obj, Customer customer,
			JABSTablePanel table) {
		super(frame);
		// res, txtCopyFrom and cmbDeliveryPoint are assigned only in initializeMainPanel, so these
		// lines need it to have run by the time super(frame) returns.
		setTitle(res.getString("titleCopyBank"));
		locker = obj;
		this.customer = customer;
		this.table = table;
		txtCopyFrom.setText(obj.getBank());
		cmbDeliveryPoint.refresh(customer.getID());
		// The sort group combo is created only when hasLockerSortGroups was true, hence the null
		// check.
		if (cmbLockerSortGroups != null) {
			cmbLockerSortGroups.refresh(customer.getID(), true);
		}
	}

	public void actionDestroy() {
		table = null;
	}

	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("Locker_Res");

		lblCopyFrom = new JLabel();
		lblCopyFrom.setText(res.getString("lblFromBank"));
		txtCopyFrom = new JABSRedisplayField();
		txtCopyFrom.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblToBank = new JLabel();
		lblToBank.setText(res.getString("lblToBank"));
		txtToBank = new JABSStringTextField();
		txtToBank.setNoOfChars(12);
		txtToBank.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		lblDeliveryPoint = new JLabel();
		lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));
		cmbDeliveryPoint = DeliveryPointComboBox.createComboBox();
		cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDeliveryPoint.setNotNull(true);
		lblDeliveryPoint.setLabelFor(cmbDeliveryPoint);

		mainPanel = new ABSGridBagPanel();

		hasLockerSortGroups = false;

		try {
			hasLockerSortGroups = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"SORTINGSYSTEM");
		} catch (Exception ex) {
			// A failure reading the module flag is only logged and counts as no module.
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			hasLockerSortGroups = false;
		}

		int lockersortgroupSS = 0;
		try {
			lockersortgroupSS = ProxyAppServer.getInstance()
					.getIntegerSettingValue("LOCKERSORTINGGROUPS");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, ex.getMessage());
			lockersortgroupSS = 0;
		}

		// Both conditions must hold: with the module present but the setting at 2 this gives
		// false, and no fourth row is added.
		hasLockerSortGroups = (hasLockerSortGroups && (lockersortgroupSS == 1));
		if (hasLockerSortGroups) {
			cmbLockerSortGroups = LockerSortGroupComboBox.createComboBox();
			cmbLockerSortGroups.setHighlightUnavailableObject(true);
			cmbLockerSortGroups.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			lblLockerSortGroups = new JLabel();
			lblLockerSortGroups.setText(res.getString("cmbLockerSortGroup"));
			lblLockerSortGroups.setLabelFor(cmbLockerSortGroups);
		}

		mainPanel.addComponent(lblCopyFrom, 1, 1);
		mainPanel.addComponent(txtCopyFrom, 1, 2);
		mainPanel.addComponent(lblToBank, 2, 1);
		mainPanel.addComponent(txtToBank, 2, 2);
		mainPanel.addComponent(lblDeliveryPoint, 3, 1);
		mainPanel.addComponent(cmbDeliveryPoint, 3, 2);
		if (hasLockerSortGroups) {
			mainPanel.addComponent(lblLockerSortGroups, 4, 1);
			mainPanel.addComponent(cmbLockerSortGroups, 4, 2);
		}
	}

	public boolean actionOk() {
		if (!txtToBank.isFilled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgBank"), res
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if (!cmbDeliveryPoint.isFilled()) {
			JOptionPane.showMessageDialog(this, res.getString("msgDeliveryPoint"), res
					.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//check if bank exists already
		try {
			// If getIDByCode returns normally, a locker with this bank already exists for the
			// customer and selected delivery point. An ExhaustedResultSetException means none
			// exists, and the copy goes ahead. Other errors are reported but do not stop the copy.
			ProxyAppServer.getInstance().getHelperMgr().getIDByCode("LOCKER",
					"LOCKER_ID", "BANK", txtToBank.getText(), "CUSTOMER_ID",
					Long.valueOf(customer.getID()), "DELIVERYPOINT_ID", Long.valueOf(((DeliveryPoint)cmbDeliveryPoint.getSelectedItem()).getID()));
			//if we get here, then exists already
			JOptionPane.showMessageDialog(this, res.getString("msgBankExists"));
			return false;
		} catch (ExhaustedResultSetException er) {
			// no locker with this bank yet
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		String toBank = txtToBank.getText();
		try {
			ArrayList data = table.getTableModel().getDataArray();
			Iterator it = data.iterator();
			ArrayList lockers = new ArrayList();
			while (it.hasNext()) {
				ArrayList row = (ArrayList) it.next();
				// A row matches when its bank equals the source bank, with two null banks counting
				// as equal; for source bank B1, rows whose column 1 is B1 are copied and rows with
				// B2 are skipped.
				if (((row.get(1) == null) && (locker.getBank() == null))
						|| ((row.get(1) != null) && (locker.getBank() != null) && (locker
								.getBank()).equals((String) row.get(1)))) {
					// 0 Locker ID, 1 Bank, 2 Locker
					Locker l = new Locker(((Long) row.get(0)).longValue());
					l.setBank(toBank);
					l.setLocker((String) row.get(2));
					l.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
					l.setCustomer(customer);
					l.setLockerStatus((short) 1);
					if (hasLockerSortGroups) {
						l.setLockerSortGroup((LockerSortGroup) cmbLockerSortGroups.getSelectedItem());
					}
					lockers.add(l);
				}
			}
			// All new lockers go to the server in one call; any failure shows msgFailed and
			// returns false, so the dialog stays open.
			ProxyAppServer.getInstance().getGarmentMgr().insertLockers(lockers);
			table.populate();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgFailed"));
			return false;
		}
	}
}
