/*
 * Provides a dialog in which the user picks a new delivery date for a batch, or for the delivery
 * notes selected in it, and sends that date to the server. The constructor stores its arguments
 * and clears the parent JBatch's changed flag, then init reads the current user and two settings,
 * gives the date field a default, and may limit it to the client's department days. checkDelDate
 * validates the chosen date and stores it in specificDelDate, which actionOk then sends with the
 * selected IDs before flagging the parent JBatch. The static computeDefaultForDelDate asks the
 * server for the next delivery date and falls back to today.
 */
package obvatia.forms.pwb;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Διάλογος για αλλαγή της ημερομηνίας παράδοσης
 */
public class ChangeDelDateDialog extends ABSSelectionDialog {

	private static final long serialVersionUID = 1L;
	private transient ABSResourceBundle res;
	ABSProcessListener progressListener;
	private JLabel lblDate;
	private JABSDateFieldDelivery dfSpecificDelDate;
	private Date specificDelDate, batchDate;
	long idBatch, customerId;
	SysUserProfile currentUser;
	/**
	 * Setting read in init; values 2 and 3 let a sysadmin pick a date in the past. It stays 0 if
	 * loading fails, so the past-date rule for sysadmins is then skipped.
	 */
	int ssCHANGEDELIVERYDATE;
	JABSPresentationObject parentForm;
	/**
	 * Delivery-note IDs that actionOk sends to the server; they are also used for the department
	 * check when there is more than one.
	 */
	private ArrayList<Long> selCDNIDs;
	private boolean ssRouteObligated, onlySameCustSelected;
	/**
	 * Only its client is used: it decides whether the calendar is limited to that client's
	 * department days.
	 */
	private ClientDeliveryNote cdn;
	

	/**
	 * Default constructor.
	 */
	public ChangeDelDateDialog() {
		this(MainFrame.getInstance(), null, -1, -1, null, null, null, false, null);
	}

	/**
	 * Constructor
	 * 
	 * @param f
	 * @param progressListener
	 * @param idBatch
	 * @param customerId
	 * @param batchDate
	 * @param parentForm
	 * @param selCDNIDs
	 * @param onlySameCustSelected
	 * @param cdn
	 */
	public ChangeDelDateDialog(Frame f, ABSProcessListener progressListener, long idBatch, long customerId,
			Date batchDate, JABSPresentationObject parentForm, ArrayList<Long> selCDNIDs,
			boolean onlySameCustSelected, ClientDeliveryNote cdn) {
		super(f);
		setTitle(res.getString("Update_Del_Date_Batch"));
		this.idBatch = idBatch;
		this.customerId = customerId;
		this.batchDate = batchDate;
		this.selCDNIDs = selCDNIDs;
		this.onlySameCustSelected = onlySameCustSelected;
		this.progressListener = progressListener;
		this.parentForm = parentForm;
		this.cdn = cdn;
		// Resets the parent's flag so that it turns true only if actionOk later succeeds.
		if (parentForm != null && parentForm instanceof JBatch)
			((JBatch) parentForm).setDelDateChanged(false);
		init();
		pack();
	}

	private void init() {
		
		
		// A failure here is only logged. The fields then keep their defaults: a null user, setting
		// 0 and no route check.
		try {
			currentUser = (SysUserProfile) ProxyAppServer.getInstance().getApplicationAccessMgr()
					.genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);

			ssCHANGEDELIVERYDATE = ProxyAppServer.getInstance().getIntegerSettingValue("CHANGEDELIVERYDATE");
			ssRouteObligated = ProxyAppServer.getInstance().getBooleanSettingValue("ROUTEOBLIGATED");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "Error in ChangeDelDateDialog");
		}

		if (dfSpecificDelDate != null)
			dfSpecificDelDate.setDate(computeDefaultForDelDate());
		dfSpecificDelDate.initializeDeliveryCalendarCache();
		dfSpecificDelDate.setOnlyDepartmentDays(false);
		dfSpecificDelDate.setCheckStops(ssRouteObligated);
		dfSpecificDelDate.setCustomerID(customerId);

		// With one selected note the department check is skipped and the note counts as matching.
		// With more, the server must confirm that all the clients share one department.
		if (onlySameCustSelected && cdn != null && cdn.getClient() != null) {
			try {

				boolean allClientsHaveSameDepartment = true;
				if (selCDNIDs.size() > 1)
					allClientsHaveSameDepartment = ProxyAppServer.getInstance().getPWBMgr()
							.clientsHaveSameDepartment(selCDNIDs);
				if (allClientsHaveSameDepartment) {
					Client cl;

					cl = (Client) ProxyAppServer.getInstance().getPWBMgr().getClient(cdn.getClient().getID());

					// A client with no department of its type gets -1.
					dfSpecificDelDate.setDepartmentID(cl.getDepartmentByTypeOfClient() != null
							? cl.getDepartmentByTypeOfClient().getID() : -1);
					dfSpecificDelDate.setOnlyDepartmentDays(true);
					dfSpecificDelDate.setTypeOfMerchandise(5);

				}

			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
		
	}

	@Override
	public void initializeMainPanel() throws Exception {
		res = ABSResourceBundle.getBundle("Batch_Res");
		mainPanel = new ABSGridBagPanel();

		// Ημερομηνία Παραλαβής
		lblDate = new JLabel(res.getString("Delivery_Date_Lbl"));
		dfSpecificDelDate = new JABSDateFieldDelivery();
		dfSpecificDelDate.setEnabled(true);

		mainPanel.addComponent(lblDate, 2, 2);
		mainPanel.addComponent(dfSpecificDelDate, 2, 4);

	}

	/**
	 * Returns true and stores the date in specificDelDate only after every check passes, so
	 * actionOk never sends a date that was rejected or cancelled.
	 */
	private boolean checkDelDate() {
		java.util.Date sysdate = new java.util.Date(System.currentTimeMillis());

		try {

			Date dateDel = dfSpecificDelDate.getSQLDate();
			if (dateDel == null) {
				JOptionPane.showMessageDialog(this, res.getString("Delivery_Date3"), res.getString("Error1"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// For a sysadmin under setting 2 or 3 the lower limit is today minus 42 days, as the
			// Greek comment says; everyone else is limited to today. For example, with today the
			// 50th day of a year, a sysadmin may go back as far as day 8.
			if ((ssCHANGEDELIVERYDATE == 3 || ssCHANGEDELIVERYDATE == 2) && currentUser.isSysadmin()) {
				// η ημερομηνία παράδοσης δεν επιτρέπεται να είναι
				// περισσότερο από 6 εβδομάδες πριν από σήμερα
				if (ABSUtil.compareSQLDates(dateDel, ABSUtil.getDatePlusDays(new Date(sysdate.getTime()), -42)) < 0) {
					JOptionPane.showMessageDialog(this, res.getString("Delivery_Date6"), res.getString("Error1"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else if (ABSUtil.compareSQLDates(dateDel, sysdate) < 0) {
				/*
				 * Δεν μπορεί να γίνει παραγγελία που να παραλαμβάνεται σε
				 * προηγούμενη ημέρα.
				 */
				JOptionPane.showMessageDialog(this, res.getString("Delivery_Date"), res.getString("Error1"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// The delivery days are loaded with the same value 5 that init passes to
			// setTypeOfMerchandise.
			if (customerId > 0) {
				Customer cust = new Customer(customerId);
				cust.setPwbDeliveryDays(ProxyAppServer.getInstance().getCustomerMgr()
						.getDeliveryDaysPerCustomer(customerId, 5));
				if (!cust.isDeliveredPWBOnDate(dateDel)) {
					// Any answer other than YES (0), closing the dialog included, cancels, and the
					// date is not stored.
					if (0 != JOptionPane.showConfirmDialog(this,
							res.getString("msgNotResidentialDay") + "\n" + res.getString("msgContinue"),
							res.getString("msgWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE))
						return false;
				}
			}

			specificDelDate = dateDel;
			return true;
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("Delivery_Date_Err"));
			return false;
		}

	}

	/**
	 * Returns false, which keeps the dialog open, when validation fails or the server update
	 * throws. The parent JBatch is flagged only after a successful update and processFinished.
	 */
	@Override
	public boolean actionOk() {
		if (!checkDelDate())
			return false;

		try {
			// The date is sent as a long produced by ABSUtil.fromDateToLong, together with the
			// selected delivery-note IDs.
			ProxyAppServer.getInstance().getPWBMgr().updateDelDateInBatch(idBatch,
					ABSUtil.fromDateToLong(specificDelDate), selCDNIDs);
			progressListener.processFinished();

		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
			return false;
		}

		if (parentForm != null && parentForm instanceof JBatch)
			((JBatch) parentForm).setDelDateChanged(true);

		return true;
	}

	/**
	 * Builds a Batch holding only the ID, date and customer and delegates to the static version.
	 * Without a customer ID above 0 and a batch date, it returns today.
	 */
	private Date computeDefaultForDelDate() {
		Date defaultDelDate = new Date(System.currentTimeMillis());
		if (customerId > 0 && batchDate != null) { // batch

			Batch b = new Batch(idBatch);
			b.setBatchDate(batchDate);
			b.setCustomer(new Customer(customerId));

			return computeDefaultForDelDate(b);
		}

		else
			return defaultDelDate;

	}

	/**
	 * Υπολογίζει την default ημερομηνία παράδοσης για το Batch
	 * 
	 * @param b
	 * @return
	 */
	public static Date computeDefaultForDelDate(Batch b) {
		// Today is both the early result for an incomplete batch and the fallback when the server
		// call throws.
		Date defaultDelDate = new Date(System.currentTimeMillis());
		if (b == null || b.getCustomer() == null || b.getCustomer().getID() <= 0 || b.getBatchDate() == null)
			return defaultDelDate;

		try {

			defaultDelDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getPWBMgr()
					.getNextDeliveryDateAtOutscan(b.getCustomer(), b));

		} catch (Exception e) {
			// Loads the bundle here because a static method cannot reach the instance field res.
			ABSResourceBundle res = ABSResourceBundle.getBundle("Batch_Res");
			ExceptionHandler.handleWithDialog(e, res.getString("Error1"));
		}
		return defaultDelDate;
	}

}
