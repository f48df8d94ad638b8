/*
 * Drives a direct pool-garment issue screen in which a work order is picked, checked and loaded
 * into a JIssuePoolItem presentation object, or its multi-read subclass when a UHF reader or
 * multi-read scanner is present. createPresentationObject builds the presentation, limits the
 * work-order field with selection criteria and routes its enter, focus-lost and return events to
 * actionEnterPressed. That method releases the previously held work order on the server, validates
 * the new one and marks it as in issue at this workstation, keeping it in lastWorkOrder so
 * actionDestroy can release it again. COM-port methods recompute the reader mode and touch the
 * ID-code panel only in single-scan mode.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class IssuePoolGarmentsDirectForm extends JDataEntryPanel
{
    /**
     * Read in getButtonsToolBar, so it must be assigned before that call in the constructor for
     * the exit button to appear.
     */
    private boolean openedAsDialog = false;
    private JABSExitButton btnExit;
    ABSResourceBundle res = ABSResourceBundle.getBundle("IssuePoolItem_Res");
    ABSResourceBundle res2 = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
    /**
     * Work order last passed to updateIssueAtWorkstation with false; released with true on the
     * next Enter and in actionDestroy.
     */
    private WorkOrder lastWorkOrder;
    /**
     * True when the UHFREADER module is licensed and reader configuration 1 exists, or a
     * multi-read scanner is attached; recomputed in createPresentationObject and both COM-port
     * open methods.
     */
    boolean isMultiScanRFID;
    boolean hasUHFREADER;
    long workOrderLineId;
    long pickListId;
    PickListLineOrigin pickListLineOrigin;

    public IssuePoolGarmentsDirectForm(Frame f)
    {
        this(f, false);
    }

    public IssuePoolGarmentsDirectForm(Frame f, boolean openedAsDialog)
    {
        // The presentation object is cast and used right after this call, so it must already exist
        // once the superclass constructor returns.
        super(f, 0);
        this.openedAsDialog = openedAsDialog;
        toolBar.addButtonsToolBar(getButtonsToolBar());
        setTitle(res.getString("titleDirect_Issue_Pool"));
        JPanel panelCom = null;
        // Uses whatever isMultiScanRFID holds at this point to choose which presentation class
        // supplies the COM device panel.
        if(isMultiScanRFID)
            panelCom = ((JIssuePoolItemMultiRead)absPresentationObject).getCOMDevicesPanel();
        else
        {
            panelCom = ((JIssuePoolItem)absPresentationObject).getCOMDevicesPanel();
        }
        if(panelCom != null)
            titleLabel.add(panelCom, BorderLayout.EAST);

        // Outside dialog mode, the customer field shows its issue instructions.
        if(!openedAsDialog)
            ((JIssuePoolItem)absPresentationObject).srfCustomer.setShowInstructions(true, "Issue");
    }

    @Override
    public void openComports() throws Exception 
    {
        WorkstationUHFReader reader = ABSSettings.getUhfReaderConfiguration(1);
        // Recomputed here because the reader configuration or scanner setting may differ from when
        // the form was built; in multi-read mode no COM ports are opened.
        isMultiScanRFID = (hasUHFREADER && reader != null) || ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();

        if(!isMultiScanRFID)
        {
            if(absPresentationObject != null && (((JIssuePoolItem)absPresentationObject).idCodesPanel != null ))
                ((JIssuePoolItem)absPresentationObject).idCodesPanel.openCOMPorts();
        }
    }
    
    public void closeComports()
    {
        if(absPresentationObject != null && (((JIssuePoolItem)absPresentationObject).idCodesPanel != null ))
                ((JIssuePoolItem)absPresentationObject).idCodesPanel.closeCOMPorts();
    }
    

    protected ArrayList getButtonsToolBar()
    {
        ArrayList toolBarBtns = ((JIssuePoolItem)absPresentationObject).getToolBarButtons();
        // In dialog mode an exit button is put first in the toolbar, and its action calls
        // actionExit(true).
        if (openedAsDialog)
        {
            btnExit = new JABSExitButton(true);
            btnExit.setTABTraverseable(false);
            btnExit.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    actionExit(true);
                }
            });
            btnExit.setVisible(true);
            btnExit.setEnabled(true);
            toolBarBtns.add(0, btnExit);
        }

        return toolBarBtns;
    }


    public void actionExit(boolean stopIssue)
    {
    }

    public void actionExit()
    {
        actionExit(false);
    }

    public void firstModifiableFieldGetFocus()
    {
    }

    public PersistentObject getParentObject()
    {
        return null;
    }

    public void firstKeyFieldGetFocus()
    {
    }

    public boolean actionOpen(int parm1, JABSTable parm2, PersistentObject parm3)
    {
        return false;
    }

    protected void actionEnterPressed()
    {

        // Only acts when a presentation object exists and it is in mode 3.
        if(!(absPresentationObject == null) && (absPresentationObject.getMode() == 3))
        {
            try
            {
                // The previously held work order is released before anything else, so a rejected
                // or empty selection still frees it.
                if(lastWorkOrder!= null)
                    ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
                
                PersistentObject po = ((JIssuePoolItem)absPresentationObject).srfWorkOrder.getPersistentObject();
                // An empty selection resets the screen to a blank WorkOrder with defaults and
                // disables the modifying buttons.
                if(po == null)
                {
                    absPresentationObject.setCurrentObject(new WorkOrder());
                    absPresentationObject.fillDefaultValues();
                    disableModifyingButtons();
                    return;
                }

                // Reloads the work order from the server by ID so status, delivery source and
                // processing workstation are current.
                po = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(po.getID());
                Status statusWO = ((WorkOrder)po).getStatus();
                // Outside direct-issue mode only deliverFrom 2 is accepted; for example
                // isDirectIssue false with deliverFrom 1 shows the error, refocuses the field and
                // stops.
                if(((!((JIssuePoolItem)absPresentationObject).isDirectIssue) && (((WorkOrder)po).getDeliverFrom() != 2L)))
                {
                    JOptionPane.showMessageDialog(this, res.getString("msgThis_is_not_a"), res.getString("msgError2"), javax.swing.JOptionPane.ERROR_MESSAGE);
                    ((JIssuePoolItem)absPresentationObject).srfWorkOrder.requestFocus();
                    absPresentationObject.fillDefaultValues();
                    return;
                }

                // Status codes "30" and "40" skip the workstation check and the lock, so
                // lastWorkOrder keeps its earlier value in that case.
                if(!(statusWO.getCode().equals("30") ||
                    statusWO.getCode().equals("40") ))
                {
                    // If another workstation is processing the order, the user is told which one
                    // and po becomes null, so a null current object is loaded.
                    Workstation wsProcessing = ((WorkOrder)po).getInProcessAtWorkStation();
                    if(wsProcessing != null)
                        if(wsProcessing.getID() != ABSSettings.getWorkstationSettings().getID())
                        {
                            JOptionPane.showMessageDialog(this, res2.getString("lblWorkOrder_Text") + " " + 
                                    ((WorkOrder)po).getWorkOrderNumber() + " " + res2.getString("msgWork_order_is21") + " " +
                                    wsProcessing.getCode() + " " + wsProcessing.getDescription() + "." + res2.getString("msgWork_order_is31") ,
                                    res2.getString("msgError1"), javax.swing.JOptionPane.ERROR_MESSAGE);

                            po = null;
                        }

                    lastWorkOrder = ((WorkOrder)po);
                    // Marks the loaded order as being issued at this workstation;
                    // actionEnterPressed or actionDestroy later releases it.
                    ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(((WorkOrder)po), false); 
                }

                absPresentationObject.setCurrentObject(po);
                actionAfterLoad();
            }
            catch(Exception e)
            {
                // Any failure, including a lookup that throws, is reported as not found and focus
                // goes back to the work-order field.
                ExceptionHandler.handle(e, res.getString("msgWork_order_not_found_"), true);
                if(((JIssuePoolItem)absPresentationObject).srfWorkOrder != null)
                    ((JIssuePoolItem)absPresentationObject).srfWorkOrder.requestFocus();
            }
        }

    }

    protected JABSPresentationObject createPresentationObject()
    {
        try
        {
            // If the module check throws, the error is handled and hasUHFREADER keeps its current
            // value, false unless set earlier.
            hasUHFREADER = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"UHFREADER");
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        WorkstationUHFReader reader = ABSSettings.getUhfReaderConfiguration(1);
        isMultiScanRFID = (hasUHFREADER && reader != null) || ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();
        JABSPresentationObject presentation = null;

        // The multi-read variant adds the ID-code panel to its grid but hides it and its scan
        // label and text field.
        if(isMultiScanRFID)
        {
            presentation = new JIssuePoolItemMultiRead(this)
            {
                @Override
                protected void jbInitDetails()
                {
                    super.jbInitDetails();
                    gridBagPanel.addAnchoredComponent(idCodesPanel, lineNo, 4, 6, 1, 13);
                    idCodesPanel.setVisible(false);
                    idCodesPanel.setVisibleInnerComponents(false);
                    idCodesPanel.lblScanIDCode.setVisible(false);
                    idCodesPanel.txtIDCode.setVisible(false);
                }
            };
        }
        else
        {
            presentation = new JIssuePoolItem(this);
        }

        ((JIssuePoolItem)presentation).setIssueType(1);

        ((JIssuePoolItem)presentation).setParentForm(this);

        //set the WorkOrder selection criteria
        SelectionCriteria sc = new SelectionCriteria();
        // Restricts the work-order lookup with two conditions, on deliverFrom and on code, so only
        // matching orders are offered.
        sc.addCondition("deliverFrom", 1, Long.valueOf(1L),
            9);
        sc.addCondition("code", 2, "05",
            9);
        
        ((JIssuePoolItem)presentation).srfWorkOrder.setAdditionalSelectionCriteria(sc);
        
        presentation.setParentPresentationObject(this);
        ((JIssuePoolItem)presentation).srfWorkOrder.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter, focus loss and return-to-field on the work-order field all run the same
                // load and validation.
                if ((e.getActionCommand() == "enterPressed") ||
                    (e.getActionCommand() == "focusLost") ||
                    (e.getActionCommand() == "returnToField"))
                    actionEnterPressed();
            }
        });
        // Starts with an empty WorkOrder so the presentation has a current object before any
        // selection.
        presentation.setCurrentObject(new WorkOrder());
        return presentation;
    }

    protected PersistentObject getPersistentObject()
    {
        return null;
    }

    public void setTitle(String title)
    {
        super.setTitle(title);
        titleLabel.setText(title);
    }

    public void setParentTabbedPane(JTabbedPane tabPane, int index)
    {
        // The label text is captured before the superclass call so it can be restored when the
        // form is taken out of a tabbed pane.
        String titleTemp =  titleLabel.getText();
        super.setParentTabbedPane(tabPane, index);
        if (tabPane != null)
        {
            // Inside a tab, the tab title copies the label and the label switches to the
            // fading-label font.
            tabPane.setTitleAt(index, titleLabel.getText());
            titleLabel.setFont(UIManager.getFont("FaddingLabel.font"));
        }
        else
        {
            titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
            titleLabel.setText(titleTemp);
        }

    }

    /**
     * Loads the given order directly and disables the work-order field so the caller's choice
     * cannot be replaced.
     */
    public void setWorkOrder(WorkOrder wo)
    {
        ((JIssuePoolItem)absPresentationObject).srfWorkOrder.setPersistentObject(wo);
        absPresentationObject.setCurrentObject(wo);
        ((JIssuePoolItem)absPresentationObject).srfWorkOrder.setEnabled(false);
    }

    public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO, long qualityGradeID)
    {
        ((JIssuePoolItem)absPresentationObject).setCalledFromReceiveItemsFromPO(calledFromReceiveItemsFromPO, qualityGradeID);
    }

    public void closeCOMPorts()
    {
        // Same effect as closeComports: only the ID-code panel's ports are closed, and only if the
        // panel exists.
        if(absPresentationObject != null && (((JIssuePoolItem)absPresentationObject).idCodesPanel != null ))
            ((JIssuePoolItem)absPresentationObject).idCodesPanel.closeCOMPorts();
    }

    public void openCOMPorts()
    {
        WorkstationUHFReader reader = ABSSettings.getUhfReaderConfiguration(1);
        isMultiScanRFID = (hasUHFREADER && reader != null) || ABSSettings.getWorkstationSettings().isMultiReadScannerAttached();
        // Opens ports only in single-scan mode and only when the presentation object and its
        // ID-code panel exist.
        if(absPresentationObject != null && !isMultiScanRFID && (((JIssuePoolItem)absPresentationObject).idCodesPanel != null  ))
            ((JIssuePoolItem)absPresentationObject).idCodesPanel.openCOMPorts();
    }

    public void enableKeyFields()
    {
        // Any exception, such as calling this before the presentation object exists, is ignored so
        // the call is harmless early on.
        try
        {
            ((JIssuePoolItem)absPresentationObject).srfWorkOrder.setEnabled(true);
        }
        catch(Exception e)
        {
            //Do nothing : nullpointerexcpetion thrown when presentationobject has not yet been retrieved
        }
    }

    public void setAccessLevel(int accessLevel)
    {
        // Only access level 0 is accepted; any other value throws, and getAccessLevel always
        // reports 0.
        if(accessLevel != 0)
            throw new UnsupportedOperationException("Issue forms cannot have READONLY access !");
        super.setAccessLevel(accessLevel);
    }

    public int getAccessLevel()
    {
        return 0;
    }

    public boolean actionDestroy()
    {
        // The held work order is released only after the superclass agrees to destroy; a release
        // failure is handled and destroy still succeeds.
        if(!super.actionDestroy())
            return false;
        
        try
        {
            if(lastWorkOrder!= null)
                ProxyAppServer.getInstance().getGarmentMgr().updateIssueAtWorkstation(lastWorkOrder, true);
        }
        catch(Exception e)
        {
            ExceptionHandler.handle(e);
        }
        return true;
    }

    public boolean actionClose()
    {
        // In multi-read mode, unprocessed ID codes require confirmation before closing.
        if(isMultiScanRFID && ((JIssuePoolItemMultiRead)absPresentationObject).areIDCodesNotProcessed())
        {
            int answer = JOptionPane.showConfirmDialog(this, "There are not yet processed IDCodes, do you want to exit?", res.getString("msgWarning2"),  JOptionPane.YES_NO_OPTION);
            // JOptionPane returns 1 for No, which cancels the close; Yes or closing the dialog
            // (-1) goes on to close the reader.
            if(answer == 1)//NO
                return false;
            
            ((JIssuePoolItemMultiRead)getPresentationObject()).closeReader();
        }
        return super.actionClose();
    }

    /**
     * Stores the pick-list context and clears the presentation's pick-list line origin to -1 and
     * its line to null so a stale line is not reused.
     */
    public void setPickListParameters(long workOrderLineId, long pickListId, PickListLineOrigin pickListLineOrigin)
    {
        this.workOrderLineId = workOrderLineId;
        this.pickListId = pickListId;
        this.pickListLineOrigin = pickListLineOrigin;
        ((JIssuePoolItem)absPresentationObject).pickListLineOriginID = -1;
        ((JIssuePoolItem)absPresentationObject).pll = null;
    }

}
