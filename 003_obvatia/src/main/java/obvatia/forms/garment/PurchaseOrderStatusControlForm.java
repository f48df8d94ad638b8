/*
 * Runs a purchase-order status screen for one stockroom. It builds the advanced-purchasing
 * presentation when the current plant has the ADVANCEDPURCHASING module, and the standard one
 * otherwise. It reloads that presentation whenever the stockroom combo fires an action. Status
 * tables call setStockroomSelectionEnabled as their dialogs open and close, and the form keeps one
 * flag per dialog kind so the combo is re-enabled only after every dialog has closed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PurchaseOrderStatusControlForm extends JDataEntryPanel {

	JPurchaseOrderStatusControl presentation;
	/**
	 * There is one flag per status dialog kind, true while that dialog is open; only
	 * setStockroomSelectionEnabled changes them after construction.
	 */
	private boolean dialogNewOpenned = false;
	private boolean dialogInProgressOpenned = false;
	private boolean dialogCompletedOpenned = false;
	private boolean dialogCancelledOpenned = false;

	private boolean hasADVANCEDPURCHASING;
	
	public PurchaseOrderStatusControlForm(Frame f) {
		this (0,f);
		dialogNewOpenned = false;
		dialogInProgressOpenned = false;
		dialogCompletedOpenned = false;
		dialogCancelledOpenned = false;		
	}
	

	public PurchaseOrderStatusControlForm(int accessType,Frame f) {
        super ( accessType,f, "", false);        
                
        // With exactly one stockroom in the combo, that stockroom is loaded at once instead of
        // waiting for an action event.
        if (presentation.cmbStockroom.getItemCount() == 1)//ni nje aktiv
        	actionEnterPressed();
                  
    }
	    
	protected void actionEnterPressed() {
		try {
            StockRoom po = (StockRoom)presentation.cmbStockroom.getSelectedItem();
            // With no selection the presentation is cleared, and the load and button refresh are
            // skipped.
            if (po==null) {
        		presentation.setCurrentObject(null);
        		return;
        	}
            
            presentation.setCurrentObject(po);
            actionAfterLoad();
            presentation.refreshButtonsForNewTable();
        }
        catch (Exception e) {
        	// Any failure while loading resets the presentation to default values instead of
        	// propagating.
        	presentation.fillDefaultValues();
        }
	}	
	
	protected JABSPresentationObject createPresentationObject() {
	    try {
            hasADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ADVANCEDPURCHASING");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
		if (hasADVANCEDPURCHASING)
		     presentation = new JPurchaseOrderStatusControlADVPurchasing();
		else 
		     presentation = new JPurchaseOrderStatusControl();
        presentation.setParentPresentationObject(this);
        presentation.cmbStockroom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	actionEnterPressed();
           
            }
        });
        return presentation;

    }

    public void firstKeyFieldGetFocus() {
        presentation.cmbStockroom.requestFocus();
        
    }

    public void enableKeyFields() {
        presentation.cmbStockroom.setEnabled(true);        
    }

    public void firstModifiableFieldGetFocus() {
        
        
    }

    protected boolean canChangeRecord() {
        return true;
    }

    public JABSTablePanel getTableToExport() {
        // Tab order differs from the dialogType numbering: tab 0 is in progress and tab 1 is new,
        // and an unknown tab exports nothing.
        switch (presentation.mainPanel.getSelectedIndex()) {
		case 0:
			return presentation.inProgressTable;
		case 1:
			return presentation.newTable;
		case 2:
			return presentation.completedTable;
		case 3:
			return presentation.cancelledTable;
		default:
			return null;
		}
    }
    
    // dialogType: 1 = new, 2 = in progress, 3 = completed, 4 = cancelled
    public void setStockroomSelectionEnabled(boolean enabled,int dialogType) {
		if (presentation!=null) {
			switch (dialogType) {
				case 1:
					dialogNewOpenned = !enabled;
					break;
					
				case 2:
						dialogInProgressOpenned = !enabled;
						break;
				case 3:
					dialogCompletedOpenned = !enabled;
					break;
				case 4:
					dialogCancelledOpenned = !enabled;					
					break;
				default:
					break;
			}
			// Because && binds tighter than ||, disabling always applies, but enabling applies
			// only when all four flags are clear. For example, cancelled opens (false,4),
			// completed opens (false,3), then cancelled closes (true,4); completed's flag is still
			// set, so the combo stays disabled.
			if (!enabled || enabled && !dialogNewOpenned && !dialogInProgressOpenned && !dialogCompletedOpenned && !dialogCancelledOpenned)				
				presentation.cmbStockroom.setEnabled(enabled);
			
		}
	}

    

}
