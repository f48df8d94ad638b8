/*
 * Provides the undo-out-scan dialog for pool and non-pool items. At construction it reads whether
 * the plant has the CUSTOMERPACKINGNOTE module. Combined with the packing note's origin, that
 * decides whether an ID is validated against linked customer packing notes or by the base
 * validation. The same origin flag goes to the scanned-item lookup and to undoOutscan. Scans and
 * the toolbar disconnect button both end in actionScanOk.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.PackingNote;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

import javax.swing.JTextPane;

public class UndoOutScanPoolAndNonPoolDialog extends UndoOutScanDialog
{	
    private boolean hasCustomerPackingNote;
	
    public UndoOutScanPoolAndNonPoolDialog(Frame frame)
    {
        this(frame, null, null);
    }

	public UndoOutScanPoolAndNonPoolDialog(Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote pn)
	{
		super(frame, parentDataEntryForm, pn);	
		
		// Runs after the superclass constructor; a failed module check is handled and leaves the
		// flag false.
		initializeModules();
	}
	
	private void initializeModules()
	{
		hasCustomerPackingNote = false;
        try
		{
			hasCustomerPackingNote = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"CUSTOMERPACKINGNOTE");
		}
		catch (Exception e)
		{
        	ExceptionHandler.handle(e);		
		}
	}
	
    public void jbInit() throws Exception
    {
        super.jbInit();
        
        setTitleDialog(res.getString("titleUndoOutScanPoolAndNonPool"));
    }
    
	public DTOUniqueItemForUndoOutScan loadScannedItem(ScanEvent se) throws ServerArchipelException
	{
		return ProxyAppServer.getInstance().getScanMgr().getDTOUniqueItemForUndoOutScanByIDCode(se.getIDCode(), pn.getID(), false, isCustomerPackingNoteOrigin());		
	}
	
	private boolean isCustomerPackingNoteOrigin()
	{
		// Requires a non-null pn, and loadScannedItem, validateIDCode and actionScanOk all call
		// it; true only when the origin code equals 16.
		return pn.getOrigin() == 16;
	}
	
	public boolean validateIDCode(String idCode, JTextPane txtMessageArea) throws Exception
    {
		//Caso a BU tenha o modulo customer packing note e a packing note tenha origem em customer packing note, 
		//então será verificado se o ID digitado existe nas customer packing notes utilizadas e não nos linked DNs.
		if(hasCustomerPackingNote && isCustomerPackingNoteOrigin())
		{
			// Any server failure is handled and leaves this false, which then shows the
			// not-scanned message.
			boolean existsDeliveryScanForLinkedCustomerPackingNotes = false;
			
			try
			{
				existsDeliveryScanForLinkedCustomerPackingNotes = ProxyAppServer.getInstance().getScanMgr().existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem(pn.getID(), idCode);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handle(ex);
			}
			if(!existsDeliveryScanForLinkedCustomerPackingNotes)
			{
				txtMessageArea.setText(res.getString("msgErrorNotScannedOnLinkedNotes"));
				return false;
			}
			// Only reached when the scan exists, so this returns true.
			return existsDeliveryScanForLinkedCustomerPackingNotes;
		}
		
		// Without the module, or for other origins, the inherited validation applies.
		return super.validateIDCode(idCode, txtMessageArea);
	}

	public boolean checkIDCodeExists(String idCode, JTextPane txtMessageArea) throws ServerArchipelException, Exception
    {
		boolean existsUniqueItemWithIDCode = false;
		try
		{
			// Scoped to the packing note ID, whereas the OR-pack variant checks the whole business
			// unit.
			existsUniqueItemWithIDCode = ProxyAppServer.getInstance().getScanMgr().existsUIforPoolNonPool(idCode,pn.getID());
		}
		catch (WarningException we)
		{
			throw new Exception(we.getMessage());
		}
		catch (ExhaustedResultSetException ex)
		{
			txtMessageArea.setText(ex.getOriginalMessage());	
			txtMessageArea.setBackground(ABSScanSettings.COLOR_ERROR);
			return false;
		}
		if(!existsUniqueItemWithIDCode)
		{
			// The text changes but the background does not, unlike the exhausted-result case
			// above.
			txtMessageArea.setText(res.getString("errorPoolNonPoolNotExistsInBU"));
			return false;
		}
		return existsUniqueItemWithIDCode;
	}
	
    public boolean actionScanOk(DTOUniqueItemForUndoOutScan dtoUniqueItem)
    {
		try
		{
			ProxyAppServer.getInstance().getDeliveryMgr().undoOutscan(dtoUniqueItem.getPackingNoteLine(), dtoUniqueItem.getID(), pn.getID(), isCustomerPackingNoteOrigin());
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}       
        // Always true; server errors are only reported through the handler.
        return true;
    }

    public void actionButtonDisconnect()
	{
        try
        {
	        // Restores the ID field for the next scan before undoing the row; a failure to restart
	        // reading is shown in a dialog and the undo still runs.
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
	  		
        // Undoes the selected table row, or receives null when no row is selected.
        actionScanOk(uniqueORPackTable.getSelectedDTOUniqueItem());
	}
	
	/**
     * Carrega as configurações da unique ID para utilização pela tela.
     */
	public void setUniqueIdConfigurations() throws Exception
	{
		IDCodeField.setUniqueIdConfigurations(ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(ABSSettings.getCurrentBusinessUnit().getID(), 1));
	}
}
