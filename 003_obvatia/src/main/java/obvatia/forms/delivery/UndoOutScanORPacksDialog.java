/*
 * Provides the undo-out-scan dialog for OR packs. It adds a two-option radio group (disconnect or
 * cancel) to the header, puts the shared item table into OR-pack mode before loading, and looks
 * scanned items up with the OR-pack flag set. A scan and the table's disconnect button both reach
 * the same decision. When the cancel option is chosen and the user profile has no employee, the
 * item's ID and batch number are handed to a lazily created cancel-packs dialog. Otherwise the
 * delivery manager disconnects the pack, using the selected option value as the mode. That dialog
 * lives in a field between uses and is disposed in actionDestroy.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Employee;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.forms.MainFrame;
import obvatia.forms.ors.ORPackStatusControlCancelPacksDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;

public class UndoOutScanORPacksDialog extends UndoOutScanDialog
{
    private JABSFaddingLabel lblUndoOutScanOptions;
    private ABSRBBtnGroup btnGroupDisconnectCancelPacks;
    /**
     * Created on first need by either action and then reused, so the criteria and arguments from
     * whichever action created it stay in force; actionScanOk passes IDCodeField,
     * actionButtonDisconnect does not.
     */
    private ORPackStatusControlCancelPacksDlg cancelPacksDlg;  
    
    public UndoOutScanORPacksDialog(Frame frame)
    {
        this(frame, null, null);
    }

	public UndoOutScanORPacksDialog(Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote pn)
	{
		super(frame, parentDataEntryForm, pn);
	}
	
    public void jbInit() throws Exception
    {
        super.jbInit();

        setTitleDialog(res.getString("titleUndoOutScanORPacks"));
    }
    
    protected int addExtraHeaderControls( ABSGridBagPanel northPanel, int line ) throws ServerArchipelException
    {
        lblUndoOutScanOptions = new JABSFaddingLabel();
        lblUndoOutScanOptions.setText(res.getString("lblUndoOutScanOptions"));
        
        btnGroupDisconnectCancelPacks = new DisconnectCancelPacksRBBtnGroup().createABSRBBtnGroup();                            
        // Starts on option value 0, the disconnect choice.
        btnGroupDisconnectCancelPacks.setSelectedValue(0);
        // The group can be changed only when the server returns a non-null reason code for
        // cancelling OR packs; otherwise it stays disabled on disconnect.
        boolean isBtnGroupDisconnectCancelPacks = ProxyAppServer.getInstance().getDeliveryMgr().getReasonCodeForCancelORPacksForDN(false) != null;
        btnGroupDisconnectCancelPacks.setEnabled(isBtnGroupDisconnectCancelPacks);

        northPanel.addFilledComponent(lblUndoOutScanOptions, line++, 1, 10, 1, 2 );
        northPanel.addFilledComponent(btnGroupDisconnectCancelPacks.getRBButton(0), line, 1 );
        northPanel.addFilledComponent(btnGroupDisconnectCancelPacks.getRBButton(1), line++, 2 );

    	return line;
    }
    
    public void populateTable()
	{	
    	// Must be set before super.populateTable so the table's getCollection and column
    	// visibility switch to OR-pack behaviour.
    	uniqueORPackTable.setForORPacks(true);
		super.populateTable();
	}
		
    protected class DisconnectCancelPacksRBBtnGroup extends ABSRBBtnGroupModel
    {   
        DisconnectCancelPacksRBBtnGroup()
        {
            // Each option's value equals its index (0 disconnect, 1 cancel), and that value is
            // later sent to the server as the undo mode.
            optionValues = new int[2];
            optionText = new String[2];
            
            optionValues[0] = 0;
            optionText[0] = res.getString("rbItemDisconnectPacks_Text");
            optionValues[1] = 1;                            
            optionText[1] = res.getString("rbItemCancelPacks_Text");
        }
    }
    
	public DTOUniqueItemForUndoOutScan loadScannedItem(ScanEvent se) throws ServerArchipelException
	{
		// The pool/non-pool variant calls the same lookup with false as the third argument and the
		// customer-packing-note origin flag as the fourth.
		return ProxyAppServer.getInstance().getScanMgr().getDTOUniqueItemForUndoOutScanByIDCode(se.getIDCode(), pn.getID(), true, false);		
	}

	public boolean checkIDCodeExists(String idCode, JTextPane txtMessageArea) throws ServerArchipelException, Exception
    {
		boolean existsUniqueItemWithIDCode = false;
		try
		{
			// Existence is checked against the current business unit, not against the packing note
			// as the pool/non-pool variant does.
			existsUniqueItemWithIDCode = ProxyAppServer.getInstance().getScanMgr().existsUIforDisconnectORPacks(idCode,ABSSettings.getCurrentBusinessUnit().getID());
		}
		catch (WarningException we)
		{
			// Only the warning's message survives; the caller receives a plain Exception.
			throw new Exception(we.getMessage());
		}
		catch (ExhaustedResultSetException ex)
		{
			// The server's message is shown with the error background and the code is reported as
			// not existing.
			txtMessageArea.setText(ex.getOriginalMessage());	
			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
			return false;
		}
		if(!existsUniqueItemWithIDCode)
		{
			// Unlike the exhausted-result case, only the text is set and the background is left
			// unchanged.
			txtMessageArea.setText(res.getString("errorORPackNotExistsInBU"));
			return false;
		}
		// Reached only when the item exists, so this always returns true.
		return existsUniqueItemWithIDCode;
	}
	
    public boolean actionScanOk(DTOUniqueItemForUndoOutScan dtoUniqueItem)
    {
    	// Stays true unless the cancel dialog is opened, in which case the method returns false.
    	boolean hasEmployee = true;
		Employee employee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();

		// The dialog route is taken only for option 1 with no employee on the profile; option 1
		// with an employee falls through to disconnectORPack with mode 1.
		if (btnGroupDisconnectCancelPacks.getSelectedValue() == 1 && employee == null)
		{
            if(cancelPacksDlg == null)
            {    
                SelectionCriteria sc = new SelectionCriteria();
                
                // Criteria are restricted to this packing note only when pn and its customer are
                // both present; otherwise the dialog gets empty criteria.
                if (pn != null && pn.getCustomer() != null)
                	sc.addCondition("packingnote_id", 1, pn.getID(), 9);
                
            	// Inside this branch the selected value is 1, so the boolean argument evaluates to
            	// false.
            	cancelPacksDlg = new ORPackStatusControlCancelPacksDlg(MainFrame.getInstance(), res.getString("titleCancelPacks"), false, 
                														uniqueORPackTable, (btnGroupDisconnectCancelPacks.getSelectedValue() == 0 ), sc, IDCodeField);
            }
            //Cheio o 'vector' para preencher o 'cancelPacksDlg'
            List<List<Object>> IDsToCancel = new ArrayList<List<Object>>();
            // Each entry is a two-element list of ID then batch number; one scanned item gives
            // exactly one pair.
            List<Object> pair = new ArrayList<Object>();
            pair.add(dtoUniqueItem.getID());
            pair.add(dtoUniqueItem.getBatchNumber());
            IDsToCancel.add(pair);            

            cancelPacksDlg.setIDsToCancel(IDsToCancel);
            cancelPacksDlg.setProductInfoToCancel(dtoUniqueItem.getProduct().getCode(), dtoUniqueItem.getProduct().getDescription());
            cancelPacksDlg.setVisible(true);
            hasEmployee = false;
		}	      
		else
		{
			try
			{
				// Failures are passed to the handler and not rethrown, so the method still returns
				// true.
				ProxyAppServer.getInstance().getDeliveryMgr().disconnectORPack(dtoUniqueItem.getPackingNoteLine(), dtoUniqueItem.getID(), btnGroupDisconnectCancelPacks.getSelectedValue(), dtoUniqueItem.getBatchNumber());
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}       
        return hasEmployee;
    }
    
    /**
     * Applies the same option and employee rule as actionScanOk, but to the row selected in the
     * table instead of a scanned item.
     */
    public void actionButtonDisconnect()
	{
    	Employee employee = ProxyAppServer.getInstance().getSysUserProfile().getEmployee();
    	
		if(btnGroupDisconnectCancelPacks.getSelectedValue() == 1 	&& employee == null)
		{	    
			if(cancelPacksDlg == null)
			{ 			 			 
				SelectionCriteria sc = new SelectionCriteria();
				
				if (pn != null && pn.getCustomer() != null)
				 	sc.addCondition("packingnote_id", 1, pn.getID(), 9);
				
				cancelPacksDlg = new ORPackStatusControlCancelPacksDlg(MainFrame.getInstance(), res.getString("titleCancelPacks"), false, uniqueORPackTable, (btnGroupDisconnectCancelPacks.getSelectedValue() == 0 ), sc);			 			
			}			 			 
			
			//Cheio o 'vector' para preencher o 'cancelPacksDlg'
			List<List<Object>> IDsToCancel = new ArrayList<List<Object>>();
			// Returns null when no row is selected; the toolbar button is enabled only while a row
			// is selected (see valueChanged).
			DTOUniqueItemForUndoOutScan dtoUniqueItem = uniqueORPackTable.getSelectedDTOUniqueItem();
			
			List<Object> pair = new ArrayList<Object>();
			pair.add(dtoUniqueItem.getID());
			pair.add(dtoUniqueItem.getBatchNumber());
			IDsToCancel.add(pair);
			
			cancelPacksDlg.setIDsToCancel(IDsToCancel);
			cancelPacksDlg.setProductInfoToCancel(dtoUniqueItem.getProduct().getCode(), dtoUniqueItem.getProduct().getDescription());
			cancelPacksDlg.setVisible(true);
		}	
		else
    	    actionDisconnectORPacks(uniqueORPackTable.getSelectedDTOUniqueItem(), btnGroupDisconnectCancelPacks.getSelectedValue());					
	}
    
	/**
	 * Before calling the server, this re-arms the ID field: it makes it editable, restores the
	 * saved colours, clears it and restarts reading. A failure to restart reading is reported in a
	 * dialog and does not stop the disconnect.
	 */
	public void actionDisconnectORPacks(DTOUniqueItemForUndoOutScan dtoUniqueItem, int undoMode)
	{
        try
        {
	        IDCodeField.setEditable(true);
	        headerPanel.setBackground(savIDColor);
			txtMessageArea.setBackground(savIDColor);
	        IDCodeField.setText("");
	        IDCodeField.startReading();
        }
        catch (Exception ex)
        {
    		ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
        }
        IDCodeField.grabFocus();		
		ABSSettings.enableEnterOnOptionPane(false);

		try 
        {
			// undoMode is the radio group value, 0 or 1; server errors go to the handler.
			ProxyAppServer.getInstance().getDeliveryMgr().disconnectORPack(dtoUniqueItem.getPackingNoteLine(), dtoUniqueItem.getID(), undoMode, dtoUniqueItem.getBatchNumber());
        }
        catch (Exception e)
        {
        	ExceptionHandler.handle(e);
        }
	}
	
	/**
     * Carrega as configurações da unique ID para utilização pela tela.
     */
	public void setUniqueIdConfigurations() throws Exception
	{
		// Loads the configurations for the current business unit with argument 6; the
		// pool/non-pool variant passes 1.
		IDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 6));
	}
	
    public void actionDestroy()
    {
    	super.actionDestroy();
    	
    	// The dialog exists only if the cancel route was taken at least once.
    	if(cancelPacksDlg != null)
    		cancelPacksDlg.dispose();    			
    }
}
