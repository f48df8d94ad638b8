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
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class IssueGarmentsWODirectForm extends IssueGarmentsForm {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
	JWOIssueGarments presentation;
	/**
	 * Assigned in createPresentationObject and removed from the search field in actionDestroy, so
	 * destroy can detach the same instance that was added.
	 */
	transient MyActionListener myActionListener;
	/**
	 * Created in getButtonsToolBar, which runs in the superclass constructor; these button fields
	 * have no initializers, so the values set there are kept.
	 */
	protected JABSPrintWOButton btnPrint;
	private JABSButton btnGenerateDeliveryNotes;
	protected AbstractAction actionUserInstruction;
	protected JABSUserInstructionButton btnUserInstruction;

	private GenerateDeliveryNotesAction generateDeliveryNotesAction;

	public IssueGarmentsWODirectForm(Frame f) {
		this(f, false);
	}

	public IssueGarmentsWODirectForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("titleIssue1"));
		// Print stays off until actionEnterPressed loads a work order.
		btnPrint.setEnabled(false);
		btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setABSText();
		btnGenerateDeliveryNotes.setToolTipText("F8 " + res.getString("btnGenerateDeliveryNotes"));
		btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnGenerateDeliveryNotes.setEnabled(true);
		// The F8 action always acts on the presentation's current object cast to WorkOrder.
		generateDeliveryNotesAction = new GenerateDeliveryNotesAction(getParentFrame()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				generateDeliveryNotes((WorkOrder) absPresentationObject.getCurrentObject());
			}
		};
		// Container-sticker printing in the delivery-note dialog follows the workstation setting,
		// read each time the dialog asks.
		generateDeliveryNotesAction.setMakeDeliveryNoteDialog(new MakeDeliveryNoteDialog(getParentFrame(), null, 0, false) {
			@Override
			protected boolean isPrintContainerStickersEnabled() {
				return ABSSettings.getWorkstationSettings().isPrintContainerSticker();
			}
		});
		JABSTablePanel.linkActionToButton(generateDeliveryNotesAction, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true));
		((JWOIssueGarments) absPresentationObject).srfCustomer.setShowInstructions(true, "Issue");
		((JWOIssueGarments) absPresentationObject).setParentDialogNameForReport("IssueGarmentsWODirect");
	}

	@Override
	protected ArrayList getButtonsToolBar() {
		// Toolbar order: the exit button when opened as a dialog, then the presentation's buttons,
		// then print, delivery notes and user instructions.
		ArrayList toolBarBtns = super.getButtonsToolBar();
		btnPrint = new JABSPrintWOButton(true);
		btnPrint.setDialogNameForReport("IssueGarmentsWODirect");
		btnGenerateDeliveryNotes = new JABSButton(true);
		btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "Issue");
		btnUserInstruction.setEnabled(false);
		actionUserInstruction = new UserInstructionAction();
		// The instruction button starts disabled; enableInstructionButton turns it on only when
		// the work order's customer has instructions.
		JABSTablePanel.linkActionToButton(actionUserInstruction, btnUserInstruction, KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK, false));

		toolBarBtns.add(btnPrint);
		toolBarBtns.add(btnGenerateDeliveryNotes);
		toolBarBtns.add(btnUserInstruction);
		return toolBarBtns;
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		myActionListener = new MyActionListener();
		presentation = new JWOIssueGarments();
		presentation.setDirect(true);
		((JWOIssueGarments) presentation).panelAssignIDCode.setTCPIP(true);
		SelectionCriteria sc = new SelectionCriteria();
		// Both extra conditions are added to the search field's criteria, so lookups return only
		// work orders that also match them.
		sc.addCondition("deliverFrom", 1, Long.valueOf(1L), 9);
		sc.addCondition("code", 2, "05", 9);
		presentation.getWorkOrderSearchField().setAdditionalSelectionCriteria(sc);
		presentation.setParentPresentationObject(this);
		presentation.getWorkOrderSearchField().addActionListener(myActionListener);

		return presentation;
	}

	@Override
	public boolean actionDestroy() {
		if (!super.actionDestroy()) {
			return false;
		}
		presentation.getWorkOrderSearchField().removeActionListener(myActionListener);
		return true;
	}

	@Override
	protected void actionEnterPressed() {

		// Work-order loading happens only in presentation mode 3; in any other mode, Enter is
		// ignored.
		if (absPresentationObject.getMode() != 3) {
			return;
		}

		try {
			// release the last work order at this workstation, if any
			if (lastWorkOrder != null) {
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			}

			PersistentObject po = ((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().getPersistentObject();

			btnPrint.setWorkOrder((WorkOrder) po);

			// An empty search field clears the form and its modifying buttons, leaving print
			// disabled through the null work order given to it above.
			if (po == null) {
				absPresentationObject.setCurrentObject(null);
				disableModifyingButtons();
				return;
			}

			// Reloads the chosen work order from the server so status and workstation are current
			// rather than taken from the search result.
			po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(po.getID());
			Status statusWO = ((WorkOrder) po).getStatus();
			// For status codes 30 and 40, the workstation check and update are skipped and
			// lastWorkOrder keeps its old value; any other code goes through them.
			if (!(statusWO.getCode().equals("30") || statusWO.getCode().equals("40"))) {
				Workstation wsProcessing = ((WorkOrder) po).getInProcessAtWorkStation();
				// A work order held by a different workstation ID is refused: the message names
				// that workstation, the current object becomes null and focus returns to the
				// search field.
				if (wsProcessing != null && wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID()) {
					JOptionPane.showMessageDialog(this, res.getString("lblWorkOrder_Text") + " " + ((WorkOrder) po).getWorkOrderNumber() + " " + res.getString("msgWork_order_is21") + " " + wsProcessing.getCode() + " " + wsProcessing.getDescription() + "." + res.getString("msgWork_order_is31"), res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
					po = null;
					((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().requestFocus();
				}
				// Set even when the work order was refused, so lastWorkOrder is null afterwards
				// and exit or destroy has nothing to pass back.
				lastWorkOrder = (WorkOrder) po;
				if (po != null) {
					// The false flag is passed only here, when a work order is newly taken at this
					// workstation; every other call passes true.
					ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation((WorkOrder) po, false);
				}
			}
			absPresentationObject.setCurrentObject(po);
			actionAfterLoad();

			btnPrint.setEnabled(true);

		} catch (Exception e) {
			// Any failure while loading, including server errors, disables print and reports the
			// work order as not found.
			btnPrint.setEnabled(false);
			ExceptionHandler.handle(e, res.getString("Work_order_not_found_"), true);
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
	 * Loads a given work order without actionEnterPressed, so no workstation update is made; the
	 * search field is locked and the delivery date is editable only for an active work order.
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

	public void closeCOMPorts() {
		super.closeComports();
	}

	/**
	 * TCP/IP input is forced before the ports open, and the COM panel is moved back to the right
	 * of the title; errors are shown in a dialog instead of being thrown.
	 */
	public void openCOMPorts() {
		try {
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.setTCPIP(true);
			if (this.titleLabel != null) {
				titleLabel.remove(this.presentation.getCOMDevicesPanel());
				titleLabel.add(this.presentation.getCOMDevicesPanel(), BorderLayout.EAST);
			}
			super.openComports();
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, "");
		}
	}

	/**
	 * Errors here are swallowed, so a failure part-way can leave the later fields in their
	 * previous state.
	 */
	@Override
	public void enableKeyFields() {
		try {
			((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
			((JWOIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(true);
			((JWOIssueGarments) absPresentationObject).panelAssignIDCode.setTCPIP(true);
		} catch (Exception e) {
			// ignored
		}
	}

	public void setSelectedWorkOrderLine(WorkOrderLine workOrderLine) {
		((JWOIssueGarments) absPresentationObject).setSelectedWorkOrderLine(workOrderLine);
	}

	public void enableInstructionButton() {
		btnUserInstruction.setEnabled(btnUserInstruction.hasUserInstruction(this.getSelectedCustomer()));
	}

	public class MyActionListener implements ActionListener {
		public void actionPerformed(java.awt.event.ActionEvent e) {
			// Three search-field commands reload the work order; after any event, the instruction
			// button is re-evaluated while a work order is selected.
			if (e.getActionCommand() == "enterPressed" || e.getActionCommand() == "focusLost" || e.getActionCommand() == "returnToField") {
				actionEnterPressed();
			}

			if (btnUserInstruction != null) {
				if (((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().getPersistentObject() != null) {
					enableInstructionButton();
				}
			}
		}
	}

	protected class UserInstructionAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent e) {

			btnUserInstruction.showManualInfo(getSelectedCustomer());

		}
	}

	/**
	 * Reads the customer from the work order currently in the search field, not from the
	 * presentation's current object.
	 */
	protected Customer getSelectedCustomer() {
		PersistentObject po = ((JWOIssueGarments) absPresentationObject).getWorkOrderSearchField().getPersistentObject();
		return ((WorkOrder) po).getCustomer();
	}

	/**
	 * Returns false while the toolbar button has not been created yet.
	 */
	public boolean hasUserInstructions(Customer cust) {
		boolean b = false;
		if (btnUserInstruction != null) {
			b = btnUserInstruction.hasUserInstruction(cust);
		}
		return b;
	}
}
