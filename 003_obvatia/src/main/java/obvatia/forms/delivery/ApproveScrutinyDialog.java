/*
 * Lets the user pick a delivery date and, optionally, a short reference, then asks the owning
 * DeliveryVariationsChildTable to approve scrutinies with them. initializeMainPanel builds res and
 * the input fields. When the table panel is a DeliveryVariationsChildTable, the constructor then
 * asks the contract manager for the next delivery date of the parent distribution point and binds
 * the date field to that customer, department and point. actionOk checks the reference, calls
 * approveScrutiny, and disposes the dialog only when that call succeeds.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *         Dialog to choose the delivery date and an optional reference for approving scrutinies<br>
 */
public class ApproveScrutinyDialog extends ABSSelectionDialog {

	JLabel lblDate;
	JABSDateFieldDelivery dfDate;
	JLabel lblDay;
	JABSRedisplayDate txtDay;
	ABSResourceBundle res;
	JABSTablePanel tablePanel;
	protected JABSSelectDeliveryDateField dfPanel;
	private JABSCheckBox cbReference;
	private JABSStringTextField txtReference;

	/**
	 * Maximum number of characters txtReference accepts.
	 */
	private static final int REFERENCE_LENGTH_LIMIT = 15;

	public ApproveScrutinyDialog() {
		// Passes no table panel, so no distribution point is found and the default-date lookup in
		// the main constructor is skipped.
		this(MainFrame.getInstance(), null);
	}

	public ApproveScrutinyDialog(Frame frame, JABSTablePanel tableP) {
		super(frame);

		this.tablePanel = tableP;

		// res and the input fields are assigned only in initializeMainPanel, so they must already
		// be set by the time the constructor reaches this point.
		setTitle(res.getString("titleChooseDeliveryDate"));

		Date defaultDate = new Date(System.currentTimeMillis());
		DistributionPoint dp = null;
		// The exact class comparison excludes subclasses; only for that table is the parent object
		// taken as a DistributionPoint.
		if (tableP != null && tableP.getClass() == DeliveryVariationsChildTable.class)
			dp = (DistributionPoint) tableP.getParentObject();

		ProxyAppServer pktop;

		if (dp != null) {
			try {

				pktop = ProxyAppServer.getInstance();
				// Today is the starting date; if the server call throws, the error is handled and
				// today's date is still put into the field below.
				defaultDate = ABSUtil.fromLongToDate(pktop.getContractMgr().getNextDeliveryDate(
						ABSUtil.fromDateToLong(defaultDate), dp.getDepartment().getCustomer().getID(), dp.getDepartment()
								.getID(), 1, true, false, 0L, -2L));
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			
			dfDate.setCustomerID(dp.getDepartment().getCustomer().getID());
			dfDate.setDepartmentID(dp.getDepartment().getID());
			dfDate.setDistributionPointID(dp.getID());
			dfDate.setDate(defaultDate);
		}
		
		btnOk.requestFocus();
	}

	@SuppressWarnings("serial")
	@Override
	public void initializeMainPanel() {

		res = ABSResourceBundle.getBundle("StockCountOrderStatus_Res");

		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));

		dfPanel = new JABSSelectDeliveryDateField(4) {
			@Override
			public boolean changeDateOnLeftOrRight() {
				// Returns false while the reference field has focus, so left and right keys typed
				// there do not change the date.
				return !txtReference.hasFocus();
			}
		};
		dfDate = dfPanel.getDateField();
		dfDate.setCheckStops(true);
		dfDate.setOnlyDepartmentDays(true);

		lblDay = new JLabel();
		lblDay.setText(res.getString("lblDay_Text"));
		txtDay = new JABSRedisplayDate(0);
		txtDay.setRedisplayFor(dfDate);

		cbReference = new JABSCheckBox();
		cbReference.setText(res.getString("cbReference"));
		cbReference.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				// The field is enabled exactly when the box is checked, and actionOk relies on
				// that to decide whether a reference is required.
				txtReference.setEnabled(cbReference.isSelected());

				// Unchecking clears any typed reference so that it is not passed on; checking
				// moves focus into the field.
				if (!cbReference.isSelected())
					txtReference.setText(null);
				else
					txtReference.requestFocus();
			}
		});
		txtReference = new JABSStringTextField();
		txtReference.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtReference.setNoOfChars(REFERENCE_LENGTH_LIMIT);
		txtReference.setEnabled(false);

		mainPanel = new ABSGridBagPanel();

		// line advances after the second component of each row, giving row 1 the date, row 2 the
		// weekday and row 3 the reference checkbox with its field.
		int line = 1;

		mainPanel.addComponent(lblDate, line, 1, 1, 1);
		mainPanel.addComponent(dfPanel, line++, 2, 1, 1);
		mainPanel.addComponent(lblDay, line, 1, 1, 1);
		mainPanel.addComponent(txtDay, line++, 2, 1, 1);
		mainPanel.addComponent(cbReference, line, 2, 1, 1);
		mainPanel.addComponent(txtReference, line++, 3, 1, 1);
	}

	@Override
	public boolean actionOk() {
		// An enabled reference field with null or empty text shows an error and keeps the dialog
		// open.
		if (txtReference.isEnabled() && (txtReference.getText() == null || txtReference.getText().length() == 0)) {
			JOptionPane.showMessageDialog(this, res.getString("msgReferenceMandatory"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}

		try {
			((DeliveryVariationsChildTable) tablePanel).approveScrutiny(dfDate.getSQLDate(), cbReference.isSelected(),
					txtReference.getText());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			// Returning false on failure leaves the dialog open for another try.
			return false;
		}

		// The table reference is released only after a successful approval, just before disposing.
		tablePanel = null;
		this.dispose();

		return true;
	}
}
