/*
 * Provides the data entry dialog for work orders, built around a JWorkOrder presentation object.
 * The constructors pass startedFrom and the status control tab number to that object.
 * createFormToolBar adds a split sales note button and an F8 generate delivery notes button, and
 * reads whether the current plant has the TRADE module. Before the user moves to another record,
 * checkCompletedLines offers to mark the order completed when every line is filled or cancelled.
 * The toolbar must be built before the button setters run, because they use the buttons it
 * creates.
 */
package obvatia.forms.garment;

import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.forms.MainFrame;
import obvatia.forms.scan.GenerateDeliveryNotesAction;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

 /*
  *
  * Presentation Layer - Work Order Dialog
  */
public class WorkOrderDialog extends JDataEntryDialog
{

    /**
     * The constructors load this bundle, and createFormToolBar loads it itself when it is still
     * null, so the toolbar does not depend on the constructors having run first.
     */
    transient ABSResourceBundle res;

    /**
     * Passed on to JWorkOrder and returned by getStartedFrom.
     */
    public int startedFrom;

    public int workOrderStatusControlTabNo;

    /**
     * Loaded by checkCompletedLines as status type "WO" code "30"; it is assigned to the work
     * order only after the server update succeeds.
     */
    private Status statusCompleted;

    JABSButton splitBtn;
   
    private JABSButton btnGenerateDeliveryNotes;
    private GenerateDeliveryNotesAction generateDeliveryNotesAction;
    /**
     * Set in createFormToolBar from the TRADE module check; it stays false if that check fails,
     * and the delivery notes button is only shown when it is true.
     */
    boolean hasTrade;

    /*
    ********************************************************************
    * Description: Constructs work order data entry dialog
    ********************************************************************
    */

    public WorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom) throws Exception    {
        // Delegates to the four-argument constructor with no work order.
        this(accessLevel, myModel, startedFrom, null);

    }

    /**
     * Unlike the constructor that takes a tab number, this one grows only the height by 125 and
     * keeps the tab number at -1.
     */
    public WorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom, WorkOrder wo) throws Exception
    {    super(accessLevel, myModel);
        res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

        setTitleForm(res.getString("titleWork_Order"));
        this.setSize(this.getWidth(), this.getHeight() + 125);
        this.startedFrom = startedFrom;
        // -1 is kept when no status control tab is given; the same value is then passed to the
        // presentation object.
        ( (JWorkOrder) this.getPresentationObject()).setStartedFrom(startedFrom);
        workOrderStatusControlTabNo = -1;
        ( (JWorkOrder) this.getPresentationObject()).setWorkOrderStatusControlTabNo(workOrderStatusControlTabNo);


    }

    /**
     * Used when a status control tab number is known; both width and height grow by 125.
     */
    public WorkOrderDialog(int accessLevel, IABSTableModel myModel, int startedFrom, int workOrderStatusControlTabNo) throws Exception
    {

        super(accessLevel, myModel);
        res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");

        setTitleForm(res.getString("titleWork_Order"));

        this.setSize(this.getWidth() + 125, this.getHeight() + 125);
        this.startedFrom = startedFrom;

        ( (JWorkOrder) this.getPresentationObject()).setStartedFrom(startedFrom);
        this.workOrderStatusControlTabNo = workOrderStatusControlTabNo;
        ( (JWorkOrder) this.getPresentationObject()).setWorkOrderStatusControlTabNo(workOrderStatusControlTabNo);

    }

    /**
     * The method uses to create instance of {@link JWorkOrder} - Presentation Object
     * of current dialog. Can be overridden in order to use a sub - class.
     *
     * @return  JWorkOrder - Presentation Object instance
     */
    @Override
    protected JABSPresentationObject createPresentationObject()
    {
        // This can run from the parent constructor before startedFrom and
        // workOrderStatusControlTabNo are set, in which case both are still 0; the constructors
        // therefore pass both values to the presentation object again afterwards.
        return new JWorkOrder(startedFrom,workOrderStatusControlTabNo);
    }

    /*
    ********************************************************************
    * public void  checkCompletedLines(WorkOrder wo) throws Exception;
    *
    * Description: checks if all lines completed and updates status
    *              of work order to completed.
    *
    *  @exception Exception on failure
    ********************************************************************
    */
    public void checkCompletedLines(WorkOrder wo) throws Exception
    {
        // Returns early for a missing order or status, or for codes "40" and "30"; "30" is the
        // code loaded below as the completed status, so an order that is already completed is not
        // offered again.
        if (wo == null || wo.getStatus() == null || wo.getStatus().getCode().equals("40") || wo.getStatus().getCode().equals("30")) return;

        // The lines are read from the lines table model of the presentation object, not from wo; a
        // null or empty list ends the check without a server call.
        ArrayList lines = ( (JWorkOrder) absPresentationObject).linesTable.getTableModel().getDataArray();
        if (lines == null || lines.size() == 0) return;
        try
        {
            // The status is fetched before the lines are checked; if the call fails the error is
            // handled and the check stops without changing anything.
            statusCompleted =  (Status)
                                ( ProxyAppServer.getInstance().getDeliveryMgr().getStatus("WO", "30"));
        }
        catch (Exception e)
        {
            ExceptionHandler.handle(e);
            return;
        }

        Iterator it = lines.iterator();
        WorkOrderLine wol;
        boolean allCompleted = true;
        // The loop stops at the first open line. For example, ordered 10, filled 6 and cancelled 3
        // gives 10 > 9, so the order is still open; with 4 cancelled, 10 > 10 is false and the
        // line counts as complete, and so does any overfilled line.
        while (it.hasNext() && allCompleted)
        {
            wol = (WorkOrderLine) it.next();
            if (wol.getQuantityOrdered() > wol.getQuantityFilled() + wol.getQuantityCancelled())
                allCompleted = false;
        }

        if (allCompleted)
        {
           int op = JOptionPane.showConfirmDialog(this,res.getString("msgAllLinesCompleted"),
                                                  res.getString("Question"), JOptionPane.YES_NO_OPTION);

           if (op == JOptionPane.YES_OPTION)
           {
               // When the server reports substitutes, a second confirmation is required; answering
               // No returns before any status change.
               boolean hasSubstitutes = ProxyAppServer.getInstance().getGarmentMgr().hasWorkOrderSubstitutes(wo.getID());

               if (hasSubstitutes && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(this, res.getString("msgCompletingThisWorkOrder"),
                                                                                     res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION))
                   return;

               // The server is updated first; then the local object and the table row at the
               // iterator's current index are updated, so the grid shows the new status without a
               // reload.
               ProxyAppServer.getInstance().getGarmentMgr().updateWorkOrderStatusToCompleted(wo.getID());
               wo.setStatus(statusCompleted);
               tableModel.updateObject(iterator.getCurrentIndex(), wo);
           }
        }

    }

    /*
    ********************************************************************
    * protected boolean canChangeRecord();
    *
    * Description: checks if all lines completed and updates status
    *              of work order to completed before moving
    *              to another record.
    *
    *  @return True is record can be changed
    ********************************************************************
    */
    @Override
    protected boolean canChangeRecord()
    {
        try
        {
            // Any exception from the completion check is discarded, so whether the record can
            // change is always decided by the parent.
            checkCompletedLines(
                (WorkOrder) getPresentationObject().getCurrentObject());
        }
        catch (Exception e)
        {}
        return super.canChangeRecord();
    }


    /*
    ********************************************************************
    * protected void createFormToolBar();
    *
    * Description: create split sales note button and
    *              generate delivery notes button
    ********************************************************************
    */
    @Override
    protected void createFormToolBar(){
        // The parent creates toolBar first, and both new buttons are added to its east side.
        super.createFormToolBar();

        if (res == null)
            res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        splitBtn = new JABSButton();
        splitBtn.setText(res.getString("lblSplitSalesNote"));
        Border emptyBorder = BorderFactory.createEmptyBorder(4,2,3,4);
        splitBtn.setBorder(emptyBorder);
        splitBtn.setWithinToolBar(true);
        splitBtn.setTABTraverseable(false);
        splitBtn.setIcon(ABSIconProvider.getInstance().getImageIcon(
                      "/obvatia/icons/Copy.gif"));
        splitBtn.addActionListener(new ActionListener() //add listener
        {
              public void actionPerformed(ActionEvent e) {
                  actionSplitSalesNote();
              }
         });
         toolBar.add(splitBtn , BorderLayout.EAST);

         
         // Starts hidden and disabled; the setGenerateDeliveryNotesBtn methods turn it on for a
         // suitable current work order.
         btnGenerateDeliveryNotes = new JABSButton(true);
         btnGenerateDeliveryNotes.setText("F8 " + res.getString("btnGenerateDeliveryNotes"));
         btnGenerateDeliveryNotes.setABSText();
         btnGenerateDeliveryNotes.setToolTipText("F8 " + res.getString("btnGenerateDeliveryNotes"));
         btnGenerateDeliveryNotes.setIcon(ABSIconProvider.getInstance().getImageIcon(
         "/obvatia/icons/printinvoice.gif"));
         btnGenerateDeliveryNotes.setEnabled(false);
         btnGenerateDeliveryNotes.setWithinToolBar(true);
         btnGenerateDeliveryNotes.setTABTraverseable(false);
         btnGenerateDeliveryNotes.setVisible(false); 
         // Generates delivery notes for the current work order, and does nothing when there is no
         // presentation object.
         generateDeliveryNotesAction = new GenerateDeliveryNotesAction(MainFrame.getInstance())		 {
		        public void actionPerformed(ActionEvent e) {
		        	if (WorkOrderDialog.this.getPresentationObject()!=null)
		        		generateDeliveryNotes((WorkOrder)WorkOrderDialog.this.getPresentationObject().getCurrentObject());
		 }
		 };
		 // The true argument makes the F8 binding fire on key release.
		 JABSTablePanel.linkActionToButton(generateDeliveryNotesAction, btnGenerateDeliveryNotes, KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true)); 
		 toolBar.add(btnGenerateDeliveryNotes, BorderLayout.EAST);
         // A failed module check is only logged; hasTrade keeps its value, false unless already
         // set, so the delivery notes button stays hidden.
         try{
 			hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE");
         }catch (Exception ex){

        	 ExceptionHandler.handleWithLogOnly(ex,"Fail to check TRADE module!");
        	 
         }
    }


	    
    /**
     * Both setters use splitBtn, which is null until createFormToolBar has run.
     */
    public void setSplitButtonVisible(boolean visible){
    	splitBtn.setVisible(visible);
    }

    public void setSplitButtonEnabled(boolean enabled){
    	splitBtn.setEnabled(enabled);
    }
    
    /**
     * Enabled only when there is a current work order, the mode is not 1, and the action finds
     * delivery scans for its ID.
     */
    public void setGenerateDeliveryNotesBtnEnabled(){
   	 if (getPresentationObject()==null){
   		 btnGenerateDeliveryNotes.setEnabled(false);
   		 return;
   	 }
   	 WorkOrder wo = (WorkOrder)getPresentationObject().getCurrentObject();
   	 if (wo==null){
   		 btnGenerateDeliveryNotes.setEnabled(false);
   		 return;
   	 }
   	 btnGenerateDeliveryNotes.setEnabled((getMode()!=1 && generateDeliveryNotesAction.existsDeliveryScans(wo.getID())));
   }
    
    public void setGenerateDeliveryNotesBtnVisible(){
        if (getPresentationObject() == null) {
            btnGenerateDeliveryNotes.setVisible(false);
            return;
        }
        WorkOrder wo = (WorkOrder)getPresentationObject().getCurrentObject();
        if (wo == null) {
            btnGenerateDeliveryNotes.setVisible(false);
            return;
        }

        // Each status test requires status type "WO", so an order whose status is null or of
        // another type is not hidden by these tests.
        boolean isWoStatusWaitingForApproval = wo.getStatus() != null
                && "05".equals(wo.getStatus().getCode())
                && "WO".equals(wo.getStatus().getStatusType());
        boolean isWoStatusCancelled = wo.getStatus() != null 
                && "40".equals(wo.getStatus().getCode())
                && "WO".equals(wo.getStatus().getStatusType());
        // Origin 6 qualifies only when the order is not a driver sale; origin 7 qualifies on its
        // own, as the final condition shows.
        boolean isSalesWo = wo.getOrigin() == 6
                && !wo.isDriverSales();
        boolean isWoStatusNew = wo.getStatus() != null
                && "10".equals(wo.getStatus().getCode())
                && "WO".equals(wo.getStatus().getStatusType());
        // Visible only with TRADE, a status other than "05", "40" or "10", and a qualifying
        // origin. For example, an origin 6 driver sale stays hidden even when hasTrade is true.
        btnGenerateDeliveryNotes.setVisible(hasTrade
                && !isWoStatusWaitingForApproval
                && !isWoStatusCancelled
                && !isWoStatusNew
                && (isSalesWo
                    || wo.getOrigin() == 7));
    }

    /**
     * The work order is taken before the split form opens, and its ID is used later to reload the
     * order after the split.
     */
    public void actionSplitSalesNote(){
    	WorkOrder wo = (WorkOrder)getPresentationObject().getCurrentObject();

        try{
			SplitSalesNoteForm dialogSplit = new SplitSalesNoteForm(this,
					true, true){
				public void actionAfterSplit(){
					WorkOrder wo1 = (WorkOrder)WorkOrderDialog.this.getPresentationObject().getCurrentObject();
					
					try
					{
						// If the reload throws, wo1 keeps the current object read just above, and
						// that object is still made current and saved.
						wo1 = (WorkOrder)WorkOrderDialog.this.getPresentationObject().load(wo.getID());
					} catch (Exception e) {}

					WorkOrderDialog.this.getPresentationObject().setCurrentObject(wo1);
					// Saving after the object is replaced writes the reloaded work order back
					// through the dialog's normal save path.
					WorkOrderDialog.this.saveCurrentRecord();
				}
			};

			dialogSplit.setCallParameters(wo);
			dialogSplit.setVisible(true);

			}catch (Exception e1){
				ExceptionHandler.handle(e1);
			}
    }

    public int getStartedFrom(){
        return startedFrom;
    }

	@Override
	public void actionRecordUnblock() {
		WorkOrder wo = (WorkOrder)absPresentationObject.getCurrentObject();
        // The workstation issue is updated only in mode 2.
        if (getMode()==2){
        	JSalesOrder.updateIssueAtWorkstation(wo,true);
        }
	}
	
	
	/**
	 * @param enabled to set enabled/disabled
	 * @param woID work order to check for delivery scans or garment sales history
	 */
	public void setGenerateDeliveryNotesBtnEnabled(boolean enabled, long woID ){
		// This overload also counts garment sales history, and it ignores the dialog mode; the
		// caller's flag must be true as well.
		btnGenerateDeliveryNotes.setEnabled(enabled && (generateDeliveryNotesAction.existsDeliveryScans(woID) || generateDeliveryNotesAction.existsGarmentSalesHistory(woID)));
	}
	
	/**
	 * @param visible
	 */
	public void setGenerateDeliveryNotesBtnVisible(boolean visible){
		// Sets visibility directly, bypassing the TRADE, status and origin rules of the overload
		// without arguments.
		btnGenerateDeliveryNotes.setVisible(visible);
	}
}
