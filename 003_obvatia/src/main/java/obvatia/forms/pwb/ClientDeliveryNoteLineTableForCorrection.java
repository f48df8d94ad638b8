/*
 * Line grid for a correction of a client delivery note, built on ClientDeliveryNoteLineTable. The
 * correction wizard button asks the parent JCorrectionClientDeliveryNote for the corrected note's
 * id; actionCorrectionWizard then keeps that note's lines as the wizard list and adds copies of
 * the product, size and finishing method combinations the grid lacks as new rows, and
 * getCountedQty later looks quantities up in that list. createPrintButton builds a button that
 * prints the note once it has an id, and setCorrectionParameters disables adding once a closing
 * date is set. The customer, client, department and business unit fields only hold values for
 * other code to read.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.forms.delivery.JCorrectionClientDeliveryNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;

/**
 * Line table of a correction delivery note. The correction wizard copies the lines of the
 * corrected note as new lines; their counted quantities (the wizard list) are the base against
 * which the line dialog checks that no balance goes negative.
 */
public class ClientDeliveryNoteLineTableForCorrection extends ClientDeliveryNoteLineTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the wizard runs or a caller sets it; while it is null, getCountedQty throws.
	 */
	private ArrayList clientDnWizardList;
	private JABSButton btnCorrectionWizard;
	private JButton btnPrintProcess;
	/**
	 * Stored by setCorrectionParameters and only read back through getCorrectionStatus.
	 */
	private int correctionStatus;
	private Timestamp correctionClosingDate;
	private Customer customerParam;
	private Client clientParam;
	private Department departmentParam;
	private BusinessUnit processBu;
	private BusinessUnit internalBu;

	public ClientDeliveryNoteLineTableForCorrection(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm);
	}

	public ArrayList getClientDnWizardList() {
		return clientDnWizardList;
	}

	public void setClientDnWizardList(ArrayList clientDnWizardList) {
		this.clientDnWizardList = clientDnWizardList;
	}

	/**
	 * @return the quantity counted in (or out) of the product, size and finishing method on the
	 *         corrected note; throws when the wizard list does not hold that combination
	 */
	public int getCountedQty(long productID, long sizeID, long finishingMethodID, boolean countedIn) throws Exception {
		// Returns the first line whose three IDs match: for product 7, size 3, method 2 with
		// countedIn true, that line's getQtyCountedIn is returned.
		if (clientDnWizardList != null) {
			for (Iterator it = clientDnWizardList.iterator(); it.hasNext();) {
				ClientDeliveryNoteLine line = (ClientDeliveryNoteLine) it.next();
				if (line.getProduct().getID() == productID && line.getSizeDefinition().getID() == sizeID
						&& line.getFinishingMethod().getID() == finishingMethodID) {
					return countedIn ? line.getQtyCountedIn() : line.getQtyCountedOut();
				}
			}
		}
		// Both a null list and a combination not on the note end here, so callers must handle the
		// exception.
		throw new Exception("product combination not on the corrected note");
	}

	/** Copies the lines of the corrected note that the table lacks as new lines. */
	public void actionCorrectionWizard(long correctedNoteID) {
		try {
			// loaded twice: the wizard list keeps the stored quantities, the copies become new lines
			clientDnWizardList = ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteLines(correctedNoteID);
			ArrayList lines = ProxyAppServer.getInstance().getPWBMgr().getAllClientDeliveryNoteLines(correctedNoteID);
			for (Iterator it = lines.iterator(); it.hasNext();) {
				ClientDeliveryNoteLine original = (ClientDeliveryNoteLine) it.next();
				boolean present = false;
				// A grid row with the same product, size and finishing method, whatever its flag,
				// counts as present; running the wizard a second time adds nothing new.
				for (Iterator rows = getTableModel().getDataArray().iterator(); rows.hasNext() && !present;) {
					ClientDeliveryNoteLine row = (ClientDeliveryNoteLine) rows.next();
					present = row.getProduct().getID() == original.getProduct().getID()
							&& row.getSizeDefinition().getID() == original.getSizeDefinition().getID()
							&& row.getFinishingMethod().getID() == original.getFinishingMethod().getID();
				}
				if (!present) {
					// ID 0 and flag 'I' make the copy a new line of this note instead of an edit
					// of the corrected note's line.
					original.setID(0);
					original.setDbFlag('I');
					getTableModel().addObject(original);
				}
			}
		} catch (Exception e) {
			// A failure part way keeps the rows added so far and the wizard list that was already
			// loaded.
			ExceptionHandler.handle(e);
		}
	}

	protected ArrayList getButtonsToolBarSpecial() {
		ArrayList list = super.getButtonsToolBarSpecial();
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		btnCorrectionWizard = new JABSButton(true);
		btnCorrectionWizard.setText(res.getString("btnCorrectionWizard_Text"));
		// Starts disabled; the parent form reaches it through getBtnCorrectionWizard to enable it.
		btnCorrectionWizard.setEnabled(false);
		btnCorrectionWizard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a JCorrectionClientDeliveryNote parent can name the corrected note; with
				// any other parent, or an id of 0 or less, the click does nothing.
				if (getParentPresentationObject() instanceof JCorrectionClientDeliveryNote) {
					long corrected = ((JCorrectionClientDeliveryNote) getParentPresentationObject()).getCorrectedNoteNumberID();
					if (corrected > 0) {
						actionCorrectionWizard(corrected);
					}
				}
			}
		});
		list.add(btnCorrectionWizard);
		return list;
	}

	public JABSButton getBtnCorrectionWizard() {
		return btnCorrectionWizard;
	}

	/** The button that prints the correction note; it is enabled once the note is stored. */
	public JButton createPrintButton() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res");
		btnPrintProcess = new JButton(res.getString("btnPrintNote_Text"));
		btnPrintProcess.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ClientDeliveryNote cdn = (ClientDeliveryNote) getParentObjectSimple();
				// A note that is missing or has no id yet is not printed.
				if (cdn == null || cdn.getID() <= 0) {
					return;
				}
				try {
					new PrintClientDeliveryNoteReport(1).printClientDeliveryNoteWithoutThread(cdn, getParentFrame());
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});
		// Sets the starting enabled state from the current note.
		refreshPrintButton();
		return btnPrintProcess;
	}

	public JButton getBtnPrintProcess() {
		return btnPrintProcess;
	}

	public void refreshPrintButton() {
		// Does nothing before createPrintButton has run.
		if (btnPrintProcess != null) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) getParentObjectSimple();
			btnPrintProcess.setEnabled(cdn != null && cdn.getID() > 0);
		}
	}

	/** A closed correction note takes no new lines. */
	public void setCorrectionParameters(int status, Timestamp closingDate) {
		this.correctionStatus = status;
		this.correctionClosingDate = closingDate;
		refreshToolbar();
	}

	public void refreshToolbar() {
		super.refreshToolbar();
		// Runs after the superclass refresh, so it overrides that refresh's enabling of btnAdd
		// whenever a closing date is set; the status alone does not disable it.
		if (btnAdd != null && correctionClosingDate != null) {
			btnAdd.setEnabled(false);
		}
	}

	public int getCorrectionStatus() {
		return correctionStatus;
	}

	public void setCustomerParam(Customer customer) {
		this.customerParam = customer;
	}

	public Customer getCustomerParam() {
		return customerParam;
	}

	public void setClientParam(Client client) {
		this.clientParam = client;
	}

	public Client getClientParam() {
		return clientParam;
	}

	public void setDepartmentParam(Department department) {
		this.departmentParam = department;
	}

	public Department getDepartmentParam() {
		return departmentParam;
	}

	/**
	 * Both units are always set together.
	 */
	public void setBUs(BusinessUnit processBu, BusinessUnit internalBu) {
		this.processBu = processBu;
		this.internalBu = internalBu;
	}

	public BusinessUnit getProcessBu() {
		return processBu;
	}

	public BusinessUnit getInternalBu() {
		return internalBu;
	}
}
