/*
 * Outscan version of the allow-confirm multi-read panel, adding a delivery-note button and a
 * completeness-check button. Both start disabled and are enabled once a validation pass finds
 * approved items in the batch table. They are disabled again on assign, on cancel, or when the
 * antenna starts reading. Each action takes the selected batch row's customer, department and
 * route and opens a form or dialog for it. Two server settings, read when the panel is created,
 * shape both the delivery-date lookup and what the form and dialog are given.
 */
package obvatia.scan.multiread.view;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Route;
import obvatia.forms.scan.CompletnessCheckDialog;
import obvatia.forms.scan.OutscanMakeDeliveryNoteForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.devices.AntennaStatus;
import obvatia.scan.multiread.events.AntennaStateEvent;
import obvatia.scan.multiread.view.table.BatchTableRowInfo;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.sql.Date;
import java.time.LocalDateTime;

import javax.swing.AbstractAction;

public class AllowConfirmOutscanMultiReadPanel extends AllowConfirmMultiReadPanel implements ABSProcessListener {

	private JScanButton btnDeliveryNote;
	private JScanButton btnCompletenessCheck;
	/**
	 * Read once from the server settings when the panel is created. When true, the delivery-date
	 * lookup is narrowed to the row's department. The flag is also passed to both the
	 * delivery-note form and the completeness dialog.
	 */
	private boolean isOutscanConfirmDeptChange = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMDEPTCHANGE"); 
	/**
	 * Also read once at creation, and passed only to the completeness-check dialog.
	 */
	private boolean isOutscanConfirmCustChange = ProxyAppServer.getInstance().getBooleanSettingValue("OUTSCANCONFIRMCUSTCHANGE");

	private boolean isOutscanConfirmRouteChange;
	
	
	
	public AllowConfirmOutscanMultiReadPanel(final int screenType) {
		super(screenType);
	}

	@Override
	protected void createButtons() {
		super.createButtons();
		createButtonDeliveryNote();
		createButtonCompletenessCheck();
	}

	@Override
	protected void addButtons() {
		// The superclass buttons are added first, so these two appear after them in the south
		// panel.
		super.addButtons();
		southPanel.add(btnDeliveryNote);
		southPanel.add(btnCompletenessCheck);
	}

	/**
	 * Builds btnDeliveryNote (id 119), wired to actionDeliveryNote and disabled until
	 * doAtEachValidation sees approved items.
	 */
	private void createButtonCompletenessCheck() {
		btnDeliveryNote = new JScanButton(119, res.getString("btnDeliveryNote"), new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				actionDeliveryNote();
			}
		});
		btnDeliveryNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deliverynote.gif"));
		btnDeliveryNote.setEnabled(false);
		enlargeButton(btnDeliveryNote);
	}

	/**
	 * Builds btnCompletenessCheck (id 120), wired to actionCompletenessCheck and likewise disabled
	 * at start.
	 */
	private void createButtonDeliveryNote() {
		btnCompletenessCheck = new JScanButton(120, res.getString("btnCompletenessCheck"), new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				actionCompletenessCheck();
			}
		});
		btnCompletenessCheck.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/completeness.gif"));
		btnCompletenessCheck.setEnabled(false);
		enlargeButton(btnCompletenessCheck);
	}

	private void actionDeliveryNote() {

		BatchTableRowInfo batchRowInfo = (BatchTableRowInfo) batchContentsTable.getTableRowInfo();

		try {
			Date date = null;
			// Asks the contract manager for the next delivery date from today for the row's
			// customer. The department ID is passed only when isOutscanConfirmDeptChange is set;
			// otherwise -1 is passed.
			date = ABSUtil.fromLongToDate(
					ProxyAppServer.getInstance().getContractMgr()
							.getNextDeliveryDate(ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), batchRowInfo.getCustomerID(), 
									isOutscanConfirmDeptChange ? batchRowInfo.getDepartmentID() : -1, 
											2, true, false, 0L, -2L));

			Customer cust = null;
			// Customer and department are loaded from the server only for positive IDs; otherwise
			// they stay null and the form receives null.
			if (batchRowInfo.getCustomerID() > 0)
				cust = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(batchRowInfo.getCustomerID());

			Department dept = null;
			if (batchRowInfo.getDepartmentID() > 0)
				dept = (Department) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(batchRowInfo.getDepartmentID(), Department.class);

			// Assignment runs before the form opens, and the override below also disables both
			// buttons.
			actionPerformedAssign();

			// The panel passes itself as the second argument; as an ABSProcessListener, its
			// processStarted disables the delivery-note button.
			OutscanMakeDeliveryNoteForm form = new OutscanMakeDeliveryNoteForm(null, this, cust, dept, isOutscanConfirmDeptChange, date, null);
			form.setProcessingBU(ABSSettings.getCurrentBusinessUnit().getID());
			form.setVisible(true);

		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void actionCompletenessCheck() {

		BatchTableRowInfo batchRowInfo = (BatchTableRowInfo) batchContentsTable.getTableRowInfo();
		try {
			Customer cust = null;
			Department dept = null;
			Route route = null;
			// Unlike actionDeliveryNote, the customer, department and route are built from the
			// row's own number and name fields, with no server load. Each stays null when its ID
			// is not positive.
			if (batchRowInfo.getCustomerID() > 0) {
				cust = new Customer(batchRowInfo.getCustomerID());
				cust.setNumber(batchRowInfo.getCustomerNumber());
				cust.setName(batchRowInfo.getCustomerName());
			}
			if (batchRowInfo.getDepartmentID() > 0) {
				dept = new Department(batchRowInfo.getDepartmentID());
				dept.setNumber(batchRowInfo.getDepartmentNumber());
				dept.setDescription(batchRowInfo.getDepartmentDescription());
			}
			if (batchRowInfo.getRouteID() > 0) {
				route = new Route(batchRowInfo.getRouteID());
				route.setDescription(batchRowInfo.getRouteDescription());
				route.setRouteNumber(batchRowInfo.getRouteNumber());
			}
			// The delivery date falls back to today when the row has none, and the anonymous
			// subclass forces the customer completeness option on.
			new CompletnessCheckDialog(null, "OutScan", cust, dept, route, isOutscanConfirmCustChange, 
					isOutscanConfirmDeptChange, isOutscanConfirmRouteChange, 
					batchRowInfo.getDeliveryDate() !=null ? batchRowInfo.getDeliveryDate() : new Date(System.currentTimeMillis()),true) {
				@Override
				public boolean enableCustomerCompletnessOption() {
					return true;
				}
			};
		} catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}

	@Override
	public void antennaStatusChanged(final AntennaStateEvent antennaStatus) {
		super.antennaStatusChanged(antennaStatus);
		
		// this.antennaStatus is read after super has handled the event. Only READING disables the
		// buttons; other states leave them as they are.
		if (this.antennaStatus == AntennaStatus.READING) {
			btnDeliveryNote.setEnabled(false);
			btnCompletenessCheck.setEnabled(false);
		} 
	}
	
	@Override
	protected void doAtEachValidation()  {
		
		logger.debug("[" + LocalDateTime.now() + "] [" + Thread.currentThread() + "] " + 
				"[AllowConfirmOutscanMultiReadPanel] -> doAtEachValidation(): " + 
				"noOfApprovedItems = " + batchContentsTable.getNoOfApprovedItems());
	
		super.doAtEachValidation();
		
		// Buttons are only enabled here, and only when at least one item is approved; zero
		// approved items leaves their current state.
		if(batchContentsTable.getNoOfApprovedItems() > 0) {
			btnDeliveryNote.setEnabled(true);
			btnCompletenessCheck.setEnabled(true);
		}
	}
	
	@Override
	protected void actionPerformedAssign() {
		super.actionPerformedAssign();
		// After assigning, both buttons stay off until the next validation that finds approved
		// items.
		btnDeliveryNote.setEnabled(false);
		btnCompletenessCheck.setEnabled(false);
	}
	
	@Override
	protected void actionPerformedCancel() {
		super.actionPerformedCancel();
		
		btnDeliveryNote.setEnabled(false);
		btnCompletenessCheck.setEnabled(false);
	}

	/**
	 * Nothing happens when a process finishes; in this class the buttons are re-enabled only
	 * through doAtEachValidation.
	 */
	@Override
	public void processFinished() {
	}
	
	@Override
	public void processStarted() {
		btnDeliveryNote.setEnabled(false);
	}
}
