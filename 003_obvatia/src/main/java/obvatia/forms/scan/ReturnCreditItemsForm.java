/*
 * Runs the screen for returning and crediting items against a work order, scanned or typed into
 * the presentation's credit note field. The constructor builds the toolbar through
 * getButtonsToolBar, opens the COM ports of the primary ID field, and binds F8 to delivery note
 * generation when the plant has the TRADE module. Each entry in the credit note field runs
 * actionEnterPressed. That method reloads the work order from the app server, rejects status codes
 * "30" and "40", checks that no other workstation holds the order, and then shows it and binds it
 * to the print button. prevPo remembers the last order taken, so switching orders clears the lines
 * and releases the old order through JSalesOrder.updateIssueAtWorkstation. Exit, save, close and
 * cancel make the same release call.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WorkOrder;
import obvatia.forms.garment.JABSPrintWOButton;
import obvatia.forms.garment.JSalesOrder;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSUserInstructionButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ReturnCreditItemsForm extends JDataEntryPanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ReturnCreditItems_Res");
    /**
     * Has no initializer, so a value assigned to it while the superclass constructor runs is kept;
     * giving it an initializer would reset it to null after super returns.
     */
    private JReturnCreditItems presentation;
    Frame parentFrame;
    private boolean openedAsDialog = false;
    private JABSExitButton btnExit;
    private JDialog parentDialog;
    private JABSPrintWOButton btnPrint;
    private JABSButton btnGenerateDeliveryNotes;
    protected AbstractAction actionUserInstruction = null;
    protected JABSUserInstructionButton btnUserInstruction;
    /**
     * Set only in getButtonsToolBar; when false, btnGenerateDeliveryNotes and btnUserInstruction
     * stay null.
     */
    protected boolean hasTradeModule;
    /**
     * The last order taken by actionEnterPressed, including one rejected with status "30". It is
     * compared by ID on the next entry so the old order can be cleared and released.
     */
    private PersistentObject prevPo = null;

    /**
     * Creates a new ReturnCreditItemsForm instance
     */
    public ReturnCreditItemsForm(Frame f) {
        this(f, false);
    }

    public ReturnCreditItemsForm(Frame f, boolean openedAsDialog) {
        super(f, 0);
        // Must be set before getButtonsToolBar runs on the next line, because that call decides
        // whether an exit button is added.
        this.openedAsDialog = openedAsDialog;
        // Must come before the lines below, because getButtonsToolBar creates btnPrint and
        // btnGenerateDeliveryNotes and sets hasTradeModule.
        toolBar.addButtonsToolBar(getButtonsToolBar());
        parentFrame = f;
        try
        {
            // Any failure here, including the ports not opening, is shown in a dialog and
            // construction goes on without the COM devices panel in the title.
            openCOMPorts();
            titleLabel.add(presentation.txtPrimaryID.getCOMDevicesPanel(),
                           BorderLayout.EAST);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex,res.getString("Cannot_open_comports_"));
        }
        // btnGenerateDeliveryNotes exists only in this case, since getButtonsToolBar creates it
        // only when the TRADE module is found.
        if (hasTradeModule)
        {
            btnGenerateDeliveryNotes.setText("F8 " +
                                             res.getString("btnGenerateDeliveryNotes"));
            btnGenerateDeliveryNotes.setABSText();
            btnGenerateDeliveryNotes.setToolTipText("F8 " +
                    res.getString("btnGenerateDeliveryNotes"));
            btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().
                                             getImageIcon(
                    "/obvatia/icons/printinvoice.gif"));
            btnGenerateDeliveryNotes.setEnabled(true);
            // The last argument true fires the action on key release of F8, with no modifiers.
            JABSTablePanel.linkActionToButton(new GenerateDeliveryNotesAction(),
                                              btnGenerateDeliveryNotes,
                                              KeyStroke.getKeyStroke(KeyEvent.
                    VK_F8, 0, true));
        }
        // Printing stays off until actionEnterPressed loads an order and binds it to the button.
        btnPrint.setEnabled(false);
    }

    public void closeCOMPorts()
    {
        presentation.txtPrimaryID.closeComPorts();
    }

    public void openCOMPorts()
    {
        presentation.txtPrimaryID.openComPorts();
    }

    /**
     * The exit button goes at index 0 only for dialogs, then print, then the trade-only buttons,
     * so the toolbar order follows this list. If the module check throws, the screen is treated as
     * having no TRADE module.
     */
    protected ArrayList getButtonsToolBar()
    {
        ArrayList toolBarBtns = new ArrayList();
        if (openedAsDialog)
        {
            btnExit = new JABSExitButton(true);
            btnExit.setTABTraverseable(false);
            btnExit.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionExit();
                }

            });
            btnExit.setVisible(true);
            btnExit.setEnabled(true);
            toolBarBtns.add(0, btnExit);
        }
        hasTradeModule = false;
        try {
            hasTradeModule =
                    ProxyAppServer.getInstance().
                    hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant().
                            getCode(),
                            "TRADE");
        }
        catch (Exception ex) {
            hasTradeModule = false;
        }
        res = ABSResourceBundle.getBundle("ReturnCreditItems_Res");

        btnPrint = new JABSPrintWOButton(true);
        btnPrint.setText(res.getString("lblCreditNote_Text"));
        toolBarBtns.add(btnPrint);
        if (hasTradeModule)
        {
            btnGenerateDeliveryNotes = new JABSButton(true);
            btnUserInstruction = new JABSUserInstructionButton(getParentFrame(),
                    "ReturnCreditItems");
            btnUserInstruction.setEnabled(false);
            actionUserInstruction = new UserInstructionAction();
            JABSTablePanel.linkActionToButton(actionUserInstruction,
                                              btnUserInstruction,
                                              KeyStroke.getKeyStroke(KeyEvent.
                    VK_I, 2, true));

            toolBarBtns.add(btnGenerateDeliveryNotes);
            toolBarBtns.add(btnUserInstruction);
        }
        return toolBarBtns;
    }

    /**
     * Runs the normal entry path for wo and then locks the search field so the order can't be
     * changed. The print button is bound to wo even if the load was rejected.
     */
    public void setWorkOrder(WorkOrder wo)
    {
        ( (JReturnCreditItems) absPresentationObject).
                getWorkOrderSearchField().setPersistentObject( (PersistentObject) wo);
        actionEnterPressed();
        ( (JReturnCreditItems) absPresentationObject).
                getWorkOrderSearchField().setEnabled(false);
        ( (JReturnCreditItems) absPresentationObject).btnAction.setEnabled(true);
        btnPrint.setWorkOrder(wo);
    }

    /**
     * Releases the current order's workstation mark before hiding the dialog; parentDialog is null
     * unless setParentDialog was called, and then nothing is hidden.
     */
    public void actionExit()
    {
        WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
        JSalesOrder.updateIssueAtWorkstation(wo, true);
        if (parentDialog != null)
            parentDialog.setVisible(false);
    }

    public void firstModifiableFieldGetFocus()
    {
        presentation.selectAction();
    }

    public PersistentObject getParentObject()
    {
        return null;
    }

    public void firstKeyFieldGetFocus()
    {
        presentation.selectAction();
    }

    public boolean actionOpen(int mode, JABSTable table, PersistentObject po)
    {
        return false;
    }

    /**
     * Persists nothing itself; it only releases the current order's workstation mark and reports
     * success.
     */
    public boolean actionSave()
    {
        WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
        JSalesOrder.updateIssueAtWorkstation(wo, true);
        return true;
    }

    public boolean actionClose()
    {
        WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
        JSalesOrder.updateIssueAtWorkstation(wo, true);
        return super.actionClose();
    }

    public void actionCancel()
    {
        WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
        JSalesOrder.updateIssueAtWorkstation(wo, true);
        super.actionCancel();
    }

    /**
     * For example, entering order A sets prevPo to A. Entering B, whose ID differs, empties the
     * lines table and releases A before B is loaded. Clearing the field instead releases A and
     * disables printing. Any exception is reported as credit note not found.
     */
    public void actionEnterPressed()
    {
          try
          {
            // A null object clears the presentation's order but still goes through the prevPo
            // release below.
            PersistentObject po = presentation.srfCreditNote.getPersistentObject();
            if (po == null)
              this.presentation.setWo(null);
            if (prevPo != null)
            {
              if (po == null || po.getID() != prevPo.getID())
              {
                presentation.linesTable.getTableModel().removeAllRows();
                JSalesOrder.updateIssueAtWorkstation( (WorkOrder) prevPo, true);
              }
            }

            if (po == null)
            {
              btnPrint.setEnabled(false);
              return;
            }
            // The field's object is replaced by a fresh copy loaded by ID, and the status checks
            // and display use that copy.
            po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(po.
                    getID());
            Status statusWO = ( (WorkOrder) po).getStatus();
            // Status "30" still makes the order current and remembers it in prevPo, but it
            // disables the panel apart from the credit note field, so it can only be viewed.
            if (statusWO.getCode().equals("30"))
            {
              JOptionPane.showMessageDialog(this, res.getString("msgWork_order_is2"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
              this.absPresentationObject.setCurrentObject(po);
              ( (JReturnCreditItems) absPresentationObject).setEnabled(false);
              ( (JReturnCreditItems) absPresentationObject).
                      srfCreditNote.setEnabled(true);

              ( (JReturnCreditItems) absPresentationObject).
                      getWorkOrderSearchField().requestFocus();
              prevPo = po;

              return;

            }

            // Status "40" empties the current object and leaves prevPo unchanged, so the order
            // already held is not released.
            if (statusWO.getCode().equals("40"))
            {
              JOptionPane.showMessageDialog(this, res.getString("msgWork_order_is3"),res.getString("Error"), JOptionPane.ERROR_MESSAGE);
              this.absPresentationObject.setCurrentObject(null);
              ( (JReturnCreditItems) absPresentationObject).setEnabled(false);
              ( (JReturnCreditItems) absPresentationObject).
                      srfCreditNote.setEnabled(true);
              ( (JReturnCreditItems) absPresentationObject).
                      getWorkOrderSearchField().requestFocus();
              return;



            }

            // When another workstation holds the order, every field is cleared and prevPo keeps
            // its old value.
            if (! (checkIssueAtWorkstation( (WorkOrder) po)))
            {
              clearAllFields();
              return;
            }



            setAccessLevel(0);
            presentation.setCurrentObject(po);
            btnPrint.setWorkOrder( (WorkOrder) po);
            actionAfterLoad();
            prevPo = po;
          }

          catch (Exception e)
          {
              ExceptionHandler.handle(e, res.getString("Credit_Note_not_found"), true);
          }
    }

    /**
     * Returns false only for a null order or one held by a different workstation. An ID of 0 or
     * less, or a lookup that throws, lets the order through. For example, a stored ID of 7 on a
     * workstation whose ID is 3 shows the warning and returns false.
     */
    private boolean checkIssueAtWorkstation(WorkOrder workOrder)
    {

        boolean updateOK = true;
        try
        {
          if (workOrder == null)
            return false;
          // Reads the holding workstation's ID straight from the workorder table by work order
          // number, not from the loaded object.
          long inProcessatworkstationID = ProxyAppServer.getInstance().
                                          getHelperMgr().getIDByCode("workorder",
              "workordernumber", "inprocessatworkstation_id", new Long(workOrder.
              getWorkOrderNumber()));

          if (inProcessatworkstationID <= 0)
            return updateOK;
          // The Workstation is loaded onto the order so that the warning below can show its code
          // and description.
          workOrder.setInProcessAtWorkStation( (Workstation)ProxyAppServer.
                                              getInstance().
                                              getDeliveryMgr().genericLoad(
              inProcessatworkstationID,
              Workstation.class));
          if (inProcessatworkstationID ==
                      ABSSettings.getWorkstationSettings().getID())
            return updateOK;
          JOptionPane.showMessageDialog(this,
                                        res.getString("msgWorkOrderBeingProcessed1") + " " +
                                        workOrder.getWorkOrderNumber() + " " +
                                        res.getString("msgWorkOrderBeingProcessed2") + " " +
                                        workOrder.getInProcessAtWorkStation().
                                        getCode() + " " +
                                        workOrder.getInProcessAtWorkStation().
                                        getDescription() + "\n" +
                                        res.getString("msgWorkOrderBeingProcessed3"),
                                        res.getString("msgWarning"),
                                        JOptionPane.WARNING_MESSAGE);
          return false;
        }
        catch (Exception e)
        {
          return updateOK;
        }
    }

    public void enableKeyFields()
    {}

    public void enableAllFields()
    {
        super.enableAllFields();
    }

    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JReturnCreditItems();
        // After each entry, the instruction button (present only with TRADE) is enabled according
        // to whether the selected customer has instructions, and only when the search field holds
        // an order.
        presentation.srfCreditNote.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            actionEnterPressed();
            if (btnUserInstruction != null) {
                if (((JReturnCreditItems)absPresentationObject).
                                       getWorkOrderSearchField().
                                       getPersistentObject() != null) {

                  enableInstructionButton();
                }
              }
            }

        });
        return presentation;

    }

    protected PersistentObject getPersistentObject()
    {
        return null;
    }

    /**
     * The ports are closed only after the superclass allows the destroy. A failure to close is
     * shown but still counts as success.
     */
    public boolean actionDestroy()
    {
        if (!super.actionDestroy())
        {
            return false;
        }
        try
        {
            presentation.txtPrimaryID.closeComPorts();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString("Cannot_close_comports"));
        }
        return true;
    }

    public void actionModify()
    {
        //modification not allowed
    }

    /**
     * Sets the title of the form
     * @param title String
     */
    public void setTitle(String title)
    {
        super.setTitle(title);
        // Mirrors the title into the panel's own title label, which also holds the COM devices
        // panel.
        titleLabel.setText(title);
    }

    public void setParentDialog(JDialog d)
    {
        parentDialog = d;
    }

    /**
     * Reads the order from the work order search field, not from the current object, and returns
     * its customer.
     */
    protected Customer getSelectedCustomer()
    {

        PersistentObject po = ( (JReturnCreditItems) super.absPresentationObject).
                getWorkOrderSearchField().getPersistentObject();
        return ( (WorkOrder) po).getCustomer();

    }

    /**
     * Runs on F8 and is reachable only with the TRADE module.
     */
    private void generateDeliveryNotes()
    {
        WorkOrder workOrder = (WorkOrder) ( (JReturnCreditItems)
                                           absPresentationObject).
                              getWorkOrderSearchField().getPersistentObject();
        // An order passes this check if it allows phased delivery or has status "30". Any other
        // order is refused here.
        if ((workOrder != null) && (!workOrder.isAllowPhasedDelivery()) && !(workOrder.getStatus().getCode().equals("30")))
        {
           JOptionPane.showMessageDialog(this, res.getString("msgNotDNGeneration"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
           ((JReturnCreditItems)absPresentationObject).getWorkOrderSearchField().requestFocus();
           return ;
        }

        boolean areIssuedItems = false;
        try {
          // If the query throws, the error is handled and areIssuedItems stays false, so the "no
          // issued items" message follows.
          areIssuedItems = ProxyAppServer.getInstance().getGarmentMgr().areIssuedItemsforSalesOrder(workOrder.getID());

        }
        catch (Exception ex) {
           ExceptionHandler.handle(ex);
        }
        if (!areIssuedItems)
        {
           JOptionPane.showMessageDialog(this, res.getString("msgNotIssuedItems"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
           ((JReturnCreditItems)absPresentationObject).getWorkOrderSearchField().requestFocus();
           return ;

        }
        if (workOrder != null) {
            // The anonymous subclass makes the dialog run in sales order mode.
            MakeDeliveryNoteDialog makeDialog = new MakeDeliveryNoteDialog(
                    getParentFrame(), null, 0,
                    false)
            {
              protected boolean isForSalesOrder()
              {
                return true;
              }

            };
            makeDialog.setTitle(res.getString("btnGenerateDeliveryNotes"));

            // Routing is turned off, and routecontrols below holds a single RouteControl(-1).
            makeDialog.setWithRoute(false);

            ArrayList customers = new ArrayList();
            customers.add(workOrder.getCustomer().makeCustomerLink());

            ArrayList departments = new ArrayList();
            // Customer, department and distribution point all come from the work order in the
            // search field, reloaded because the field holds only its links.
            workOrder = (WorkOrder) ProxyAppServer.getInstance().getGarmentMgr().getWorkOrder(workOrder.getID());
            departments.add(workOrder.
                            getDistributionPoint().getDepartment().
                            makeDepartmentLink());

            ArrayList distributionPoints = new ArrayList();
            distributionPoints.add(workOrder.
                                   getDistributionPoint().makeDistributionPointLink());

            ArrayList routecontrols = new ArrayList();
            routecontrols.add(new RouteControl( -1));

            // Each list holds exactly one entry taken from this order, so the dialog is limited to
            // its customer, department and distribution point.
            makeDialog.setRedisplayFields(routecontrols, customers, departments,
                                          distributionPoints, null);
            makeDialog.setWorkOrder(workOrder);
            makeDialog.pack();
            makeDialog.setResizable(false);
            // The dialog is modal, so setVisible below blocks until the user closes it.
            makeDialog.setModal(true);
            makeDialog.setLocationRelativeTo(getParentFrame());
            makeDialog.setVisible(true);
        }
    }

    /**
     * Needs btnUserInstruction to exist, which is only the case with TRADE; the caller in
     * createPresentationObject checks this first.
     */
    public void enableInstructionButton()
    {
        btnUserInstruction.setEnabled(btnUserInstruction.hasUserInstruction(
                getSelectedCustomer()));
    }

    public void actionRecordUnblock()
    {
      WorkOrder wo = (WorkOrder) absPresentationObject.getCurrentObject();
      // Releases the workstation mark only when the form is in mode 2.
      if (getMode() == 2)
        JSalesOrder.updateIssueAtWorkstation(wo, true);
    }

    protected class UserInstructionAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e)
        {
          btnUserInstruction.showManualInfo(getSelectedCustomer());
        }

    }

    /**
     * Returns false when there is no instruction button, which is the case when the TRADE module
     * is absent.
     */
    public boolean hasUserInstructions(Customer cust){
      boolean b=false;
      if (btnUserInstruction != null)
        b = btnUserInstruction.hasUserInstruction(cust);
      return b;
    }


    /**
     * Bound to F8 in the constructor when the TRADE module is present; it runs
     * generateDeliveryNotes.
     */
    protected class GenerateDeliveryNotesAction
            extends AbstractAction
    {

        public GenerateDeliveryNotesAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
             generateDeliveryNotes();
        }
    }
}
