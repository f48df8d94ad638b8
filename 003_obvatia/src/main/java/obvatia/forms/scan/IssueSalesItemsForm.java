/*
 * Runs the issue screen for sales-note work orders, building on the general garment issue form.
 * The toolbar method creates the print button and, when the plant has the TRADE module, the
 * delivery-note and user-instruction buttons; the constructor then labels and wires them. Each
 * time the work-order search field fires, actionEnterPressed checks the order, claims it for this
 * workstation through the garment manager and loads its lines for issue. The claim on the previous
 * order is released on the next load and when the form closes. The delivery-note action opens a
 * preset modal dialog for the order in the search field.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WorkOrder;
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
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class IssueSalesItemsForm extends IssueGarmentsForm {
    /**
     * Bundle IssueNonPoolItem_Res, loaded in getButtonsToolBar; the constructor reads it straight
     * after super returns, so it must be set by then.
     */
    ABSResourceBundle res;
    protected JABSPrintWOButton btnPrint;
    /**
     * Register-picking flag of the last order that went through the workstation check; it is
     * copied into the presentation after each load.
     */
    boolean isPickingSalesNotes = false;
    private JABSButton btnGenerateDeliveryNotes;
    protected AbstractAction actionUserInstruction =null;
	protected JABSUserInstructionButton btnUserInstruction;
	/**
	 * Set in getButtonsToolBar, and false also when the module lookup throws. The delivery-note
	 * and instruction buttons are created only when it is true, so they stay null otherwise.
	 */
	protected boolean hasTradeModule;
	
    public IssueSalesItemsForm(Frame f) {
        this(f, false);
    }

    public IssueSalesItemsForm(Frame f, boolean openedAsDialog) {
        super(f, openedAsDialog);
        // Print stays off until a work order is loaded. btnPrint is assigned only in
        // getButtonsToolBar, which must have run by the time super returns.
        this.btnPrint.setEnabled(false);
        setTitle(res.getString("titleIssue_Sales"));
        ((JSNIssueGarments) absPresentationObject).srfCustomer.setEnabled(false);
        // Only with TRADE: the delivery-note button, created in getButtonsToolBar, gets its label,
        // tooltip, icon and F8 binding here, and the customer field shows the IssueSalesItems
        // instructions.
        if (this.hasTradeModule){
			this.btnGenerateDeliveryNotes.setText("F8 "+res.getString("btnGenerateDeliveryNotes"));
			this.btnGenerateDeliveryNotes.setABSText();
			this.btnGenerateDeliveryNotes.setToolTipText("F8 "+res.getString("btnGenerateDeliveryNotes"));
			this.btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance()
					.getImageIcon("/obvatia/icons/printinvoice.gif"));
			this.btnGenerateDeliveryNotes.setEnabled(true);
			JABSTablePanel.linkActionToButton(new GenerateDeliveryNotesAction(),
					this.btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(
							KeyEvent.VK_F8, 0, true));
			((JSNIssueGarments) absPresentationObject).srfCustomer.setShowInstructions(true, "IssueSalesItems");
		}
        // The COM devices panel, when there is one, is placed at the right of the title label.
        JPanel p = getCOMPanel();
        if (p != null)
            this.titleLabel.add(p, BorderLayout.EAST);
    }

    public JPanel getCOMPanel() {
        return ((JSNIssueGarments) this.absPresentationObject).getCOMDevicesPanel();
    }

    protected ArrayList getButtonsToolBar() {
        // This form's buttons follow the inherited ones, in the order print, delivery notes, user
        // instruction.
        ArrayList toolBarBtns = super.getButtonsToolBar();
        this.hasTradeModule = false;
		// The module check uses the current business unit's plant; any exception counts as no
		// TRADE module, which leaves only the print button.
		try {
			this.hasTradeModule = ProxyAppServer.getInstance().hasModule(ABSSettings
					.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
		} catch (Exception ex) {
			this.hasTradeModule = false;
		}
        this.res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
        this.btnPrint = new JABSPrintWOButton(true);
        this.btnPrint.setText(res.getString("lblSalesNote_Text"));
        toolBarBtns.add(this.btnPrint);
        if (this.hasTradeModule) {
			this.btnGenerateDeliveryNotes = new JABSButton(true);
			this.btnUserInstruction = new JABSUserInstructionButton(getParentFrame(), "IssueSalesItems");
			this.btnUserInstruction.setEnabled(false);
			this.actionUserInstruction = new UserInstructionAction();
			JABSTablePanel.linkActionToButton(actionUserInstruction,this.btnUserInstruction, KeyStroke.getKeyStroke(
					KeyEvent.VK_I,KeyEvent.CTRL_MASK, true));
			toolBarBtns.add(this.btnGenerateDeliveryNotes);
			toolBarBtns.add(this.btnUserInstruction);
		}
        return toolBarBtns;
    }

    protected JABSPresentationObject createPresentationObject() {
        JSNIssueGarments presentation = new JSNIssueGarments();
        SelectionCriteria sc = new SelectionCriteria();
        // Two extra conditions on the code field are added to the work order search as additional
        // selection criteria.
        sc.addCondition("code", 2, "40", 9);
        sc.addCondition("code", 2, "05", 9);
        presentation.getWorkOrderSearchField().setAdditionalSelectionCriteria(sc);
        presentation.setParentPresentationObject(this);
        presentation.getWorkOrderSearchField().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Loading runs only for the enter, focus-lost and return-to-field commands; any
                // other command only refreshes the button states below.
                if (e.getActionCommand() == "enterPressed" || e.getActionCommand() == "focusLost" || e.getActionCommand() == "returnToField") {
                    actionEnterPressed();
                }
                // Print is disabled whenever the presentation holds no current object, including
                // after a load that cleared it.
                if (absPresentationObject.getCurrentObject() == null) {
                    btnPrint.setEnabled(false);
                }
                // Whenever a new entry is made for work order, enable or disable UserInstruction button. 
                if (btnUserInstruction != null
                        && ((JSNIssueGarments) absPresentationObject).getWorkOrderSearchField().getPersistentObject() != null) {
                   // Only with TRADE (button not null) and an order in the field; the button is
                   // enabled when that order's customer has instructions.
                   enableInstructionButton();
                }
            }
        });
        return presentation;
    }

    protected void actionEnterPressed() {
        // Loading is allowed only in mode 3; in any other mode the field event is ignored.
        if (absPresentationObject.getMode() != 3) return;
        try {
            // Releases this workstation's claim on the previously loaded order (flag true) before
            // anything else, so clearing or switching the field does not leave the old order
            // marked as in process here.
            if (this.lastWorkOrder != null)
                ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(this.lastWorkOrder, true);
            PersistentObject po = ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().getPersistentObject();
            WorkOrder woInitial = (WorkOrder)po;
            // Empty field: the screen is cleared and the modifying and print buttons are disabled.
            if (po == null) {
                this.absPresentationObject.setCurrentObject(null);
                disableModifyingButtons();
                this.btnPrint.setEnabled(false);
                return;
            }
            // The reference of immediate issue is read from the search result because the
            // re-fetched order is given this value explicitly; with receive-by option 1 the search
            // result itself is used.
            String refImmediateIssue = woInitial.getReferenceImmediateIssue();
            if (((JSNIssueGarments) this.absPresentationObject).getReceiveByOption() != 1 ){
            	po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(po.getID());
            	((WorkOrder)po).setReferenceImmediateIssue(refImmediateIssue);
            }
            Status statusWO = ((WorkOrder) po).getStatus();
            // Only orders of origin 6 can be issued here; any other origin shows the
            // not-sales-note message and clears the screen.
            if (((WorkOrder) po).getOrigin() != 6) {
                JOptionPane.showMessageDialog(this, this.res.getString("msgNotSalesNote"), this.res.getString("msgError2"),
					JOptionPane.ERROR_MESSAGE);
                this.absPresentationObject.setCurrentObject(null);
				((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus() ;
                return;
            }
            // Driver sales orders are rejected the same way.
            if (((WorkOrder) po).isDriverSales()) {
                JOptionPane.showMessageDialog(this, this.res.getString("msgWork_order_is4"), this.res.getString("msgError2"),
                        JOptionPane.ERROR_MESSAGE);
                this.absPresentationObject.setCurrentObject(null);
                ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus() ;
                return;
            }
            // Orders with status code 30 or 40 skip the workstation claim and picking checks and
            // are loaded directly; lastWorkOrder then still points at the earlier order.
            if (!statusWO.getCode().equals("30") && (!statusWO.getCode().equals("40"))) {
                Workstation wsProcessing = ((WorkOrder) po).getInProcessAtWorkStation();
                this.setWorkOrderAlreadyBeeingIssued(false);
                // Another workstation has the order in process: its code and description are
                // shown, the order is flagged as already being issued and the field is cleared. An
                // order in process at this workstation passes, so it can be reloaded here.
                if (wsProcessing != null && wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID()) {
                    JOptionPane.showMessageDialog(this,
                            this.res.getString("lblWorkOrder_Text") + " " + ((WorkOrder) po).getWorkOrderNumber() + " "
                                    + this.res.getString("msgWork_order_is21") + " " + wsProcessing.getCode() + " "
                                    + wsProcessing.getDescription() + "." + this.res.getString("msgWork_order_is31"),
                            this.res.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
                    po = null;
                    this.absPresentationObject.setCurrentObject(null);
                    this.setWorkOrderAlreadyBeeingIssued(true);
                    ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().clearField() ;
                    ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus() ;
                    return;
                }
                // Server-side flag telling whether register-picking applies to this order's sales
                // note.
                this.isPickingSalesNotes = ProxyAppServer.getInstance().getGarmentMgr().isStockroomRegisterPickingFlag(((WorkOrder) po).getID(),
                        "REGISTERPICKINGFORSALESNOTE");
                
                // Picking is enforced only when the flag is set, getDeliverFrom() is 2 and the
                // presentation was not opened from receiving items from a PO. The order must then
                // be on a picklist and already picked.
                if (this.isPickingSalesNotes && ((WorkOrder) po).getDeliverFrom() == 2L
                        && absPresentationObject instanceof JSNIssueGarments 
                        &&  !((JSNIssueGarments)absPresentationObject).calledFromReceiveItemsFromPO) {
                    if (!ProxyAppServer.getInstance().getGarmentMgr().isWorkOrderOnPicklist(((WorkOrder) po).getID())) {
                        JOptionPane.showMessageDialog(this, this.res.getString("msgWork_order_pick_list"), this.res.getString("msgError1"),
                                JOptionPane.ERROR_MESSAGE);
                        po = null;
                        ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus();
                        // Neither picking rejection claims the order or clears the current object,
                        // unlike the checks above.
                        setWorkOrderForIssue(false);
                        return;
                    }
                    if (!((WorkOrder) po).isWorkOrderPicked()) {
                        JOptionPane.showMessageDialog(this, this.res.getString("msgWork_order_picked"), this.res.getString("msgError1"),
                                JOptionPane.ERROR_MESSAGE);
                        po = null;
                        ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus();
                        setWorkOrderForIssue(false);
                        return;
                    }
                    setWorkOrderForIssue(true);
                }else{
                    setWorkOrderForIssue(true);
                }
                // Remembered so the claim taken on the next line can be released on the next load
                // or in actionDestroy.
                this.lastWorkOrder = (WorkOrder) po;
                ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation((WorkOrder) po,false);
            }
            // Every order that got past the checks, claimed or not, is shown and bound to the
            // print button from here on.
            this.absPresentationObject.setCurrentObject(po);
            this.btnPrint.setWorkOrder((WorkOrder)po);
            ((JSNIssueGarments) this.absPresentationObject).setIsPickingSalesNotes(this.isPickingSalesNotes);
            actionAfterLoad();
            // A table without a work order id (-1) adopts this order's id; an id already set is
            // kept.
            if (((WorkOrderLinesToIssueTable) ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel()).getWorkOrderID() == -1) {
                ((WorkOrderLinesToIssueTable) ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel())
                        .setWorkOrderID(po.getID());
            }
            // Receive-by option 1 checks the order's own lines, other options let the table check
            // the lines it has loaded. The first row is then selected and focused; with no rows
            // that selection throws, which ends in the handler below.
            if ( ((JSNIssueGarments) this.absPresentationObject).getReceiveByOption() != 1)
            	((WorkOrderLinesToIssueTable) ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel()).checkSelections();
            else
            	((WorkOrderLinesToIssueTable) ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel()).checkSelections(((WorkOrder) po).getAllWorkOrderLines());
            ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel().getTable().setRowSelectionInterval(0, 0);
            ((JSNIssueGarments) this.absPresentationObject).getWorkOrderTablePanel().getTable().requestFocus();
        } catch (Exception e) {
        	// Any failure, from the server or from the table, is printed and reported as work
        	// order not found, and focus returns to the search field.
        	e.printStackTrace();
            ExceptionHandler.handle(e, this.res.getString("msgWork_order_not_found_1"), true);
            ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().requestFocus();
        }

    }

    /**
     * Loads a given order as if it had been entered, then disables the search field;
     * enableKeyFields enables it again along with the delivery date field.
     */
    public void setWorkOrder(WorkOrder wo) {
        ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().setPersistentObject(wo);
        actionEnterPressed();
        ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().setEnabled(false);
        boolean activeWO = ((JSNIssueGarments) this.absPresentationObject).worderActive;
        this.btnPrint.setWorkOrder(wo);
    }

    /**
     * Both COM methods delegate to the ID code panel and do nothing while there is no
     * presentation.
     */
    public void closeCOMPorts() {
        if (this.absPresentationObject != null)
            ((JSNIssueGarments) absPresentationObject).panelAssignIDCode.closeCOMPorts();
    }

    public void openCOMPorts() {
        if (this.absPresentationObject != null)
            ((JSNIssueGarments) absPresentationObject).panelAssignIDCode.openCOMPorts();
    }

    public void enableKeyFields() {
        ((JSNIssueGarments) absPresentationObject).getWorkOrderSearchField().setEnabled(true);
        ((JSNIssueGarments) absPresentationObject).dfDeliveryDate.setEnabled(true);
    }

    /**
     * The claim on the last loaded order is released only when the inherited close succeeds; a
     * failure in the release is reported but does not stop the close.
     */
    public boolean actionDestroy() {
        if (!super.actionDestroy()) return false;
        try {
            if (this.lastWorkOrder != null)
                ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(this.lastWorkOrder, true);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
        return true;
    }

    /**
     * Runs from F8 or the delivery-note button, and reads the order from the search field rather
     * than from the current object.
     */
    private void generateDeliveryNotes() {
		WorkOrder workOrder = (WorkOrder) ((JSNIssueGarments) this.absPresentationObject)
				.getWorkOrderSearchField().getPersistentObject();
		// An order without phased delivery must have status 30 to get delivery notes; a
		// phased-delivery order passes at any status.
		if (workOrder != null
				&& (!workOrder.isAllowPhasedDelivery() && !workOrder
						.getStatus().getCode().equals("30"))) {
			JOptionPane.showMessageDialog(this,
					this.res.getString("msgNotDNGeneration"),
					this.res.getString("msgError2"),
					JOptionPane.ERROR_MESSAGE);
			((JSNIssueGarments) this.absPresentationObject)
					.getWorkOrderSearchField().requestFocus();
			return;
		}
		// Stays false when the field is empty or the server call fails, so both cases end in the
		// not-issued message and the dialog is never opened.
		boolean areIssuedItems = false;
		try {
			if (workOrder != null)
				areIssuedItems = ProxyAppServer.getInstance().getGarmentMgr()
				.areIssuedItemsforSalesOrder(workOrder.getID());
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (!areIssuedItems) {
			JOptionPane.showMessageDialog(this,
					this.res.getString("msgNotIssuedItems"),
					this.res.getString("msgError2"), JOptionPane.ERROR_MESSAGE);
			((JSNIssueGarments) this.absPresentationObject)
					.getWorkOrderSearchField().requestFocus();
			return;
		}
		if (workOrder != null) {
			// The anonymous subclass puts the dialog in sales-order mode.
			MakeDeliveryNoteDialog makeDialog = new MakeDeliveryNoteDialog(
					getParentFrame(), null) {
				protected boolean isForSalesOrder() {
					return true;
				}

			};
			makeDialog.setTitle(this.res
					.getString("btnGenerateDeliveryNotes"));
			makeDialog.setWithRoute(false);
			// Each redisplay list holds one entry: the order's customer, the department of its
			// distribution point and the point itself; the route list holds one RouteControl built
			// from -1.
			ArrayList customers = new ArrayList();
			customers.add(workOrder.getCustomer().makeCustomerLink());
			ArrayList departments = new ArrayList();
			departments.add(workOrder.getDistributionPoint().getDepartment().makeDepartmentLink());
			ArrayList distributionPoints = new ArrayList();
			distributionPoints.add(workOrder.getDistributionPoint().makeDistributionPointLink());
			ArrayList routecontrols = new ArrayList();
			routecontrols.add(new RouteControl(-1L));
			makeDialog.setRedisplayFields(routecontrols, customers,
					departments, distributionPoints, null);			
			makeDialog.setWorkOrder(workOrder);
			makeDialog.pack();
			makeDialog.setResizable(false);
			// Modal and made visible last, so setVisible blocks until the dialog closes;
			// APPLICATION_EXCLUDE keeps it from being blocked by other application-modal dialogs.
			makeDialog.setModal(true);
			makeDialog
					.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			makeDialog.setLocationRelativeTo(getParentFrame());
			makeDialog.setVisible(true);
		}
    }
    
   /**
    * Customer of the order in the search field; it decides the instruction button's state and
    * which instructions are shown.
    */
   protected Customer getSelectedCustomer() {
        PersistentObject po = ((JSNIssueGarments) this.absPresentationObject).getWorkOrderSearchField().getPersistentObject();
        return ((WorkOrder) po).getCustomer();
    }

    
    public void enableInstructionButton() {
			this.btnUserInstruction.setEnabled(this.btnUserInstruction.hasUserInstruction(this.getSelectedCustomer()));
    }

    protected class UserInstructionAction extends AbstractAction {
		// user instructions
		public void actionPerformed(ActionEvent e) {
			btnUserInstruction.showManualInfo(getSelectedCustomer());	
		}
	}
    
    /**
     * Returns false without the TRADE module, since the button then does not exist.
     */
    public boolean hasUserInstructions(Customer cust) {
    	boolean b = false;
    	if (btnUserInstruction != null) {
    		b = btnUserInstruction.hasUserInstruction(cust);
    	}
    	return b;
    }
    
	/**
	 * Bound to F8 and to the delivery-note button in the constructor.
	 */
	protected class GenerateDeliveryNotesAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			generateDeliveryNotes();
		}
	}
}
