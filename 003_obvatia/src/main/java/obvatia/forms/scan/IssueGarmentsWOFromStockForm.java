package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.forms.garment.JABSPrintWOButton;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class IssueGarmentsWOFromStockForm extends IssueGarmentsForm {
	/**
	 * This field has an initializer, so it is assigned only after the super constructor returns;
	 * code reached from the super constructor cannot read it yet.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

	/**
	 * This field has no initializer, so the value createPresentationObject stores during the super
	 * constructor survives; adding "= null" would wipe it after super returns.
	 */
	JWOIssueGarments presentation;
	transient MyActionListener myActionListener;
	protected JABSPrintWOButton btnPrint;	
	private JABSButton btnGenerateDeliveryNotes;
	protected AbstractAction actionUserInstruction;	
	protected JABSUserInstructionButton btnUserInstruction;
	/**
	 * Runs generateDeliveryNotes on whatever object the presentation currently holds, cast to
	 * WorkOrder; with nothing loaded the argument is null.
	 */
	private GenerateDeliveryNotesAction generateDeliveryNotesAction;

    public IssueGarmentsWOFromStockForm(Frame frame) {
		this(frame, false);
	}

	/**
	 * The stopIssue flag is ignored, and the no-argument overload below ends up here too.
	 */
	public void actionExit(boolean stopIssue) {
		// Intentionally does not call the IssueGarmentsForm super implementation
	}

	public void actionExit() {
		actionExit(false);
	}
	
	public IssueGarmentsWOFromStockForm(Frame frame, boolean openedAsDialog) {
		super(frame, openedAsDialog);
		setTitle(res.getString("titleIssue_Garments_from"));
		// Printing stays disabled until a work order is loaded.
		btnPrint.setEnabled(false);		
		
		btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setABSText();
		btnGenerateDeliveryNotes.setToolTipText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnGenerateDeliveryNotes.setEnabled(true);
		
		generateDeliveryNotesAction = new GenerateDeliveryNotesAction(getParentFrame()) {
			public void actionPerformed(ActionEvent e) {
				generateDeliveryNotes((WorkOrder) IssueGarmentsWOFromStockForm.this.absPresentationObject.getCurrentObject());
			}
		};
		// The override makes container-sticker printing follow the current workstation setting
		// rather than a fixed value.
		generateDeliveryNotesAction.setMakeDeliveryNoteDialog(new MakeDeliveryNoteDialog(getParentFrame(), null, 0, false) {
			protected boolean isPrintContainerStickersEnabled() {
				return ABSSettings.getWorkstationSettings().isPrintContainerSticker();
			}
		});		
		// The final true binds F8 on key release.
		JABSTablePanel.linkActionToButton(generateDeliveryNotesAction, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		
		((JWOIssueGarments) absPresentationObject).srfCustomer.setShowInstructions(true, "Issue");
		((JWOIssueGarments) this.absPresentationObject).setParentDialogNameForReport("IssueGarmentsWOFromStock");
	}

	protected ArrayList getButtonsToolBar() {
		ArrayList toolBarBtns = super.getButtonsToolBar();
		btnPrint = new JABSPrintWOButton(true);
		btnPrint.setDialogNameForReport("IssueGarmentsWOFromStock");		
		btnGenerateDeliveryNotes = new JABSButton(true);
		btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "Issue");
		btnUserInstruction.setEnabled(false);		
		actionUserInstruction = new UserInstructionAction();
		JABSTablePanel.linkActionToButton(actionUserInstruction, btnUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK, false));		
		
		toolBarBtns.add(btnPrint);
		toolBarBtns.add(btnGenerateDeliveryNotes);
		toolBarBtns.add(btnUserInstruction);
		return toolBarBtns;
	}

	/**
	 * The COM devices panel is removed and re-added at the east side of titleLabel, but only when
	 * both exist. The extra criteria narrow what the work order search field can find. The
	 * listener is attached here and detached in actionDestroy.
	 */
	protected JABSPresentationObject createPresentationObject() {
		myActionListener = new MyActionListener();
		presentation = new JWOIssueGarments();
		presentation.setDirect(false);
		((JWOIssueGarments) presentation).panelAssignIDCode.setTCPIP(false);
		if (titleLabel != null && ((JIssueGarments) presentation).getCOMDevicesPanel() != null) {
			titleLabel.remove(((JIssueGarments) presentation).getCOMDevicesPanel());
			titleLabel.add(((JIssueGarments) presentation).getCOMDevicesPanel(), BorderLayout.EAST);
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Conditions are passed exactly as given: deliverFrom against 2, and two values for code.
		sc.addCondition("deliverFrom", 1, Long.valueOf(2L), 9);
		sc.addCondition("code", 2, "40", 9);
		sc.addCondition("code", 2, "05", 9);
		presentation.getWorkOrderSearchField().setAdditionalSelectionCriteria(sc);

		presentation.setParentPresentationObject(this);
		presentation.getWorkOrderSearchField().addActionListener(myActionListener);
		return presentation;
	}

	/**
	 * The listener is detached only if the superclass allows the form to close; on refusal the
	 * form stays wired.
	 */
	public boolean actionDestroy() {
		if (!super.actionDestroy()) {
			return false;
		}
		presentation.getWorkOrderSearchField().removeActionListener(myActionListener);
		return true;
	}

	/**
	 * Does nothing unless the presentation is in mode 3. Any exception ends in an error dialog
	 * titled "work order not found" and refocuses the search field.
	 */
	protected void actionEnterPressed() {
		if (absPresentationObject.getMode() != 3) {
			return;
		}
		try {
			// The previously loaded order is reported with flag true before the new one is
			// processed. The later call for a newly accepted order passes false.
			if (lastWorkOrder != null) {
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			}
			PersistentObject po = ((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField()
					.getPersistentObject();
			// The print button gets the selection even when it is null, so it never keeps printing
			// an older order.
			btnPrint.setWorkOrder((WorkOrder) po);
			if (po == null) {
				absPresentationObject.setCurrentObject(null);
				disableModifyingButtons();
				return;
			}
			// Reload the work order from the server
			po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(po.getID());
			Status statusWO = ((WorkOrder) po).getStatus();
			// The picking checks apply only when all three hold: there is a processing stock room,
			// it registers picking, and deliverFrom is 2.
			if (((WorkOrder) po).getProcessingStockRoom() != null && ((WorkOrder) po).getProcessingStockRoom()
					.isRegisterPickingForWorkorder() && 
					((WorkOrder) po).getDeliverFrom() == 2L) {
				try {
					// The order must be on a picklist and also be picked. Failing either check, or
					// an exception during them, clears the search field and refocuses it without
					// changing the current object.
					if (!(ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderOnPicklist(po.getID()))) {
						JOptionPane.showMessageDialog(this, res.getString("msgWork_order_pick_list"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						po = null;
						((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setPersistentObject(po);
						((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
						return;
					}
					else if(!((WorkOrder) po).isWorkOrderPicked()){
						JOptionPane.showMessageDialog(this, res.getString("msgWork_order_picked"), res
								.getString("msgError"), JOptionPane.ERROR_MESSAGE);
						po = null;
						((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setPersistentObject(po);
						((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
						return;	
					}
				}
				catch(Exception e) {
					ExceptionHandler.handle(e);
					((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setPersistentObject(null);
					((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
					return;
				}
			}
			// For codes "30" and "40" the workstation check is skipped, and lastWorkOrder is left
			// as it was.
			if (statusWO.getCode().equals("30") || statusWO.getCode().equals("40")) {
				// nothing to check for these statuses
			}
			else { // work order not in status 30 or 40
				// check the workstation in which is processing order
				Workstation wsProcessing = ((WorkOrder) po).getInProcessAtWorkStation();
				// IDs are compared against this workstation's settings; for example, held at ID 7
				// while this one is 5, the order is rejected.
				if (wsProcessing != null && wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID()) {
					JOptionPane.showMessageDialog(this, res.getString("lblWorkOrder_Text") + " "
							+ ((WorkOrder) po).getWorkOrderNumber() + " " + res.getString("msgWork_order_is21")
							+ " " + wsProcessing.getCode() + " " + wsProcessing.getDescription() + "." + res
							.getString("msgWork_order_is31"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
					// Unlike the picking failures, the search field keeps its value here; only po
					// becomes null.
					po = null;
					((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
				}
				// This runs even when po is now null, so a rejected order leaves no order recorded
				// for the next release call.
				lastWorkOrder = (WorkOrder) po;
				if (po != null) {
					ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation((WorkOrder) po, false);
				}
			}
			// po can be null at this point, after a workstation rejection, and is still set and
			// followed by actionAfterLoad.
			absPresentationObject.setCurrentObject(po);
			actionAfterLoad();
		}
		catch (Exception e) {
			ExceptionHandler.handle(e, res.getString("msgWork_order_not_found_1"), true);
			((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
		}
	}

	public void setUniqueItemToBeReplaced(long uiId) {
		((JWOIssueGarments) absPresentationObject).setUniqueItemToBeReplaced(uiId);
	}

	public void setReplaceStarted(boolean replaceStarted) {
		((JWOIssueGarments) absPresentationObject).setReplaceStarted(replaceStarted);
	}

	/**
	 * Ignored until the presentation exists. Locks the search field so this order cannot be
	 * swapped out. The delivery date is editable only if the presentation reports the order
	 * active. enableKeyFields undoes the lock.
	 */
	public void setWorkOrder(WorkOrder wo) {
		if (absPresentationObject == null) {
			return;
		}
		((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setPersistentObject(wo);
		absPresentationObject.setCurrentObject(wo);
		((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setEnabled(false);

		boolean activeWO = ((JWOIssueGarments) absPresentationObject).isWorderActive;
		((JWOIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(activeWO);

		btnPrint.setWorkOrder(wo);
	}

	public void requestFocusOnScanField() {
		if (absPresentationObject != null) {
			((JWOIssueGarments) absPresentationObject).requestFocusOnScanField();
		}
	}

	public void closeCOMPorts() {
		if (absPresentationObject != null && ((JWOIssueGarments) absPresentationObject).panelAssignIDCode != null) {
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.setVisible(false);
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.closeCOMPorts();
		}
	}

	public void openCOMPorts() {
		if (absPresentationObject != null && ((JWOIssueGarments) absPresentationObject).panelAssignIDCode != null) {
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.setTCPIP(false);
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.setVisible(true);
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.openCOMPorts();
			// The COM panel is re-added at the east of titleLabel each time the ports open, the
			// same placement used in createPresentationObject.
			if (titleLabel != null) {
				titleLabel.remove(((JIssueGarments) presentation).getCOMDevicesPanel());
				titleLabel.add(((JIssueGarments) presentation).getCOMDevicesPanel(), BorderLayout.EAST);
			}
		}
	}

	public void enableKeyFields() {
		((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
		((JWOIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(true);
	}

	public void setSelectedWorkOrderLine(WorkOrderLine workOrderLine) {
		((JWOIssueGarments) absPresentationObject).setSelectedWorkOrderLine(workOrderLine);
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		if (presentation instanceof JWOIssueGarments) {
			((JWOIssueGarments)presentation).setPurchaseOrderLineID(purchaseOrderLineID);
		}
	}
	
	/**
	 * Enables the button only when the selected work order's customer has user instructions.
	 */
	public void enableInstructionButton() {
		btnUserInstruction.setEnabled(btnUserInstruction.hasUserInstruction(getSelectedCustomer()));
	}	
	
	public class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Any of these three commands reloads the work order. The instruction button is
			// refreshed only when the field then holds an object, because getSelectedCustomer
			// reads that object.
			if (e.getActionCommand() == "enterPressed" || e.getActionCommand() == "focusLost" || e.getActionCommand() == "returnToField") {
				IssueGarmentsWOFromStockForm.this.actionEnterPressed();
				if (btnUserInstruction != null && ((JWOIssueGarments) IssueGarmentsWOFromStockForm.this.absPresentationObject).getWorkOrderSearchField().getPersistentObject() != null)
					enableInstructionButton();
			}
		}
	}
	
	protected class UserInstructionAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			btnUserInstruction.showManualInfo(getSelectedCustomer());
		}
	}
	/**
	 * Takes the customer from the work order currently in the search field.
	 */
	protected Customer getSelectedCustomer() {
		PersistentObject po = ((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().getPersistentObject();
		return ((WorkOrder) po).getCustomer();
	}
	
	/**
	 * Returns false when the instruction button has not been created yet.
	 */
	public boolean hasUserInstructions(Customer cust) {
		boolean b = false;
		if (btnUserInstruction != null) {
			b = btnUserInstruction.hasUserInstruction(cust);
		}
		return b;
	}
	
}
