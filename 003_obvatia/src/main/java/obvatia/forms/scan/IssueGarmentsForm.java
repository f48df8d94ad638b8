/*
 * Hosts the abstract issue-garments screen, which drives a JIssueGarments presentation object for
 * scanning or generating ID codes and issuing garments against a work order or pick list. The
 * constructor builds the toolbar from getButtonsToolBar, docks the presentation's COM devices
 * panel on the title's right and resets the pick-list context. Setters for purchase order and
 * receive options are passed on only to the presentation types that accept them. The work order
 * kept in lastWorkOrder is reported to the garment manager with a true flag on exit and on
 * destroy. Access level is pinned to 0, and the key-field and persistent-object hooks are left
 * empty for subclasses.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.WorkOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public abstract class IssueGarmentsForm extends JDataEntryPanel {

	/**
	 * Set only by the constructor; when true, getButtonsToolBar adds an exit button wired to
	 * Escape.
	 */
	private boolean openedAsDialog = false;
	private JABSExitButton btnExit;
	private String title;
	/**
	 * Work order last reported to the garment manager by a subclass; exit and destroy pass it back
	 * with a true flag while it is non-null.
	 */
	protected WorkOrder lastWorkOrder = null;
	/**
	 * Both flags are only stored and returned here; this one starts true and workOrderForIssue
	 * starts false.
	 */
	boolean workOrderAlreadyBeeingIssued = true;
	boolean workOrderForIssue = false;
	long workOrderLineId;
	long pickListId;
	PickListLineOrigin pickListLineOrigin;

	public IssueGarmentsForm(Frame f) {
		this(f, false);
	}

	public IssueGarmentsForm(Frame f, boolean openedAsDialog) {
		super(f, 0);
		this.openedAsDialog = openedAsDialog;
		// getButtonsToolBar runs here, inside this constructor, so a subclass override executes
		// before that subclass's own field initializers.
		toolBar.addButtonsToolBar(getButtonsToolBar());
		JPanel comPortPanel = ((JIssueGarments) absPresentationObject).getCOMDevicesPanel();
		if (comPortPanel != null) {
			titleLabel.add(comPortPanel, BorderLayout.EAST);
		}
		// Nothing assigns workOrderLineId before this point, so it is still 0 and the call passes
		// (0, 0, null), which also clears the presentation's pick-list line state.
		setPickListParameters(workOrderLineId, 0, null);
		// pick list params are set to 0 if issued from WO

		if (!openedAsDialog) {
			((JIssueGarments) absPresentationObject).srfCustomer.setShowInstructions(true, "Issue");
		}

	}

	/**
	 * Stores nothing; it only opens ports or changes the ID-code reader, depending on the
	 * scan-or-generate radio selection.
	 */
	@Override
	public void openComports() throws Exception {

		if (absPresentationObject != null) {
			// With any selection other than 2, the ports are opened and the COM panel is removed
			// and re-added so it sits on the right of the title again; with 2, only automatic
			// restart of reading after a scan is turned off.
			if (((JIssueGarments) absPresentationObject).panelAssignIDCode.rbScanOrGenerate.getSelectedValue() != 2) {
				((JIssueGarments) absPresentationObject).panelAssignIDCode.openCOMPorts();
				if (titleLabel != null) {
					JPanel comPortsPanel = ((JIssueGarments) absPresentationObject).getCOMDevicesPanel();

					if (comPortsPanel != null) {
						titleLabel.remove(comPortsPanel);
						titleLabel.add(comPortsPanel, BorderLayout.EAST);
					}

				}
			}
			else {
				((JIssueGarments) absPresentationObject).panelAssignIDCode.txtIDCode.setRestartReadingAfterScanCompleted(false);
			}
		}
	}

	@Override
	public void closeComports() {

		if (absPresentationObject != null) {
			((JIssueGarments) absPresentationObject).panelAssignIDCode.closeCOMPorts();
		}
	}

	/**
	 * Stores the pick-list context and then resets the presentation's pick list line origin ID to
	 * -1 and its pll to null, so no line selected earlier survives the change.
	 */
	public void setPickListParameters(long workOrderLineId, long pickListId, PickListLineOrigin pickListLineOrigin) {

		this.workOrderLineId = workOrderLineId;
		this.pickListId = pickListId;
		this.pickListLineOrigin = pickListLineOrigin;

		((JIssueGarments) absPresentationObject).pickListLineOriginID = -1;
		((JIssueGarments) absPresentationObject).pll = null;
	}

	/**
	 * Returns null when no presentation object exists; otherwise it returns the presentation's
	 * button list, with an exit button inserted at index 0 when the form is a dialog.
	 */
	protected ArrayList getButtonsToolBar() {
		if (absPresentationObject == null) {
			return null;
		}

		ArrayList toolBarBtns = ((JIssueGarments) absPresentationObject).getToolBarButtons();
		if (openedAsDialog) {
			btnExit = new JABSExitButton(true);
			btnExit.setTABTraverseable(false);
			btnExit.setVisible(true);
			btnExit.setEnabled(true);
			AbstractAction exitAction = new AbstractAction("exit") {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionExit(true);
				}
			};

			// Escape, fired on key release whenever the window has focus, runs the same
			// actionExit(true) as clicking the button.
			btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
					KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
					"exit");
			btnExit.getActionMap().put(exitAction.getValue(Action.NAME), exitAction);

			btnExit.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionExit(true);
				}
			});

			toolBarBtns.add(0, btnExit);
		}
		return toolBarBtns;
	}

	/**
	 * Passes any stored lastWorkOrder back to the garment manager with a true flag; failures go to
	 * ExceptionHandler and are not rethrown.
	 */
	public void actionExit(boolean stopIssue) {
		try {
			if (lastWorkOrder != null) {
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void actionExit() {
		actionExit(false);
	}

	/**
	 * The title is kept in a field as well, so setParentTabbedPane can put it on the tab; before
	 * this is called, that field is null.
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		this.title = title;
		titleLabel.setText(title);
	}

	@Override
	public void setParentTabbedPane(JTabbedPane tabPane, int index) {
		super.setParentTabbedPane(tabPane, index);
		// Inside a tab, the tab carries the title and the label uses the FaddingLabel font;
		// standalone, the label shows the title in the ABSTitleLabel font.
		if (tabPane != null) {
			tabPane.setTitleAt(index, title);
			titleLabel.setFont(UIManager.getFont("FaddingLabel.font"));
		}
		else {
			titleLabel.setText(title);
			titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		}
	}

	/**
	 * Chooses one presentation type in if/else order; any other presentation type ignores the
	 * call.
	 */
	public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO) {
		if (absPresentationObject instanceof JWOIssueGarments) {
			((JWOIssueGarments) absPresentationObject).setCalledFromReceiveItemsFromPO(calledFromReceiveItemsFromPO);
		}
		else if (absPresentationObject instanceof JSNIssueGarments) {
			((JSNIssueGarments) absPresentationObject).setCalledFromReceiveItemsFromPO(calledFromReceiveItemsFromPO);
		}
		else if (absPresentationObject instanceof JIssueStockDelivery) {
			((JIssueStockDelivery) absPresentationObject).setCalledFromReceiveItemsFromPO(calledFromReceiveItemsFromPO);
		}
		else if (absPresentationObject instanceof JIssueWorkOrder) {
			((JIssueWorkOrder) absPresentationObject).setCalledFromReceiveItemsFromPO(calledFromReceiveItemsFromPO);
		}
	}

	public void setExternalPO(boolean externalPO) {
		if (absPresentationObject instanceof JWOIssueGarments) {
			((JWOIssueGarments) absPresentationObject).setExternalPO(externalPO);
		}
	}

	/**
	 * Separate checks rather than else-if, so each matching presentation type receives the ID;
	 * other types ignore it.
	 */
	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		if (absPresentationObject instanceof JIssueWorkOrder) {
			((JIssueWorkOrder) absPresentationObject).setPurchaseOrderLineID(purchaseOrderLineID);
		}
		if (absPresentationObject instanceof JSNIssueGarments) {
			((JSNIssueGarments) absPresentationObject).setPurchaseOrderLineID(purchaseOrderLineID);
		}
		if (absPresentationObject instanceof JIssueStockDelivery) {
			((JIssueStockDelivery) absPresentationObject).setPurchaseOrderLineID(purchaseOrderLineID);
		}
	}

	public void setAssignedToPurchaseOrder(boolean isAssignedToPurchaseOrder) {
		if (absPresentationObject instanceof JIssueWorkOrder) {
			((JIssueWorkOrder) absPresentationObject).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
		}
		if (absPresentationObject instanceof JSNIssueGarments) {
			((JSNIssueGarments) absPresentationObject).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
		}
		if (absPresentationObject instanceof JWOIssueGarments) {
			((JWOIssueGarments) absPresentationObject).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
		}
		if (absPresentationObject instanceof JIssueStockDelivery) {
			((JIssueStockDelivery) absPresentationObject).setAssignedToPurchaseOrder(isAssignedToPurchaseOrder);
		}
	}

	@Override
	public void firstModifiableFieldGetFocus() {
	}

	@Override
	public void firstKeyFieldGetFocus() {
	}

	@Override
	public PersistentObject getParentObject() {
		return null;
	}

	@Override
	protected void actionEnterPressed() {
	}

	@Override
	public void enableKeyFields() {
	}

	@Override
	protected PersistentObject getPersistentObject() {
		return null;
	}

	/**
	 * Only level 0 is accepted; any other value throws, and getAccessLevel below always reports 0.
	 */
	@Override
	public void setAccessLevel(int accessLevel) {
		if (accessLevel == 0) {
			super.setAccessLevel(accessLevel);
		}
		else {
			throw new UnsupportedOperationException("Issue forms cannot have READONLY access !");
		}

	}

	@Override
	public int getAccessLevel() {
		return 0;
	}

	@Override
	public boolean actionDestroy() {
		// If the superclass refuses to close, the form stays open and the work order is not passed
		// back.
		if (!super.actionDestroy()) {
			return false;
		}
		try {
			if (lastWorkOrder != null) {
				ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
			}
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		return true;
	}

	public void setWorkOrderAlreadyBeeingIssued(boolean workOrderAlreadyBeeingIssued) {
		this.workOrderAlreadyBeeingIssued = workOrderAlreadyBeeingIssued;
	}

	public boolean isWorkOrderAlreadyBeeingIssued() {
		return this.workOrderAlreadyBeeingIssued;
	}

	public void setWorkOrderForIssue(boolean workOrderForIssue) {
		this.workOrderForIssue = workOrderForIssue;
	}

	public boolean isWorkOrderForIssue() {
		return this.workOrderForIssue;
	}

	public void setReceiveByOption(int receiveByOption) {
		if (absPresentationObject instanceof JIssueWorkOrder) {
			((JIssueWorkOrder) absPresentationObject).setReceiveByOption(receiveByOption);
		}

		if (absPresentationObject instanceof JSNIssueGarments) {
			((JSNIssueGarments) absPresentationObject).setReceiveByOption(receiveByOption);
		}

	}

}
