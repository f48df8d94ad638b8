/*
 * Dialog for unique-item stock corrections whose content depends on the plant.
 * createPresentationObject asks the application server whether the current business unit's plant
 * has the STOCKINVENTORYSCAN module. It builds a JStockInventoryQuickScan if so, otherwise a
 * JStockCorrectionUnique. The COM devices panel of that presentation's primary ID field goes on
 * the east side of the title. Ports are opened, closed on close and closed again on destroy by
 * dispatching on the concrete presentation type.
 */
package obvatia.forms.garment;

import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;

public class StockCorrectionUniqueDialog extends JDataEntryDialog {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");

	/**
	 * Typed as the common base because either of two presentation classes may be stored; methods
	 * cast only after instanceof checks. With no initializer, it keeps any value
	 * createPresentationObject assigns during superclass construction.
	 */
	JABSPresentationObject presentation;
	
	public StockCorrectionUniqueDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, false);
		setTitleForm(res.getString("titleStockCorrection_Text"));
		try {
		    // If presentation is neither type, for example still null, no panel is added.
		    if(presentation instanceof JStockCorrectionUnique){
		    	this.titleLabel.add(((JStockCorrectionUnique)presentation).txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
		    } else if (presentation instanceof JStockInventoryQuickScan) {
		    	this.titleLabel.add(((JStockInventoryQuickScan)presentation).txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
		    }
		}
		catch (Exception ex) {
			ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_open_comports"));
		}
	}
	
	@Override
	public void closeComports(){
        if (presentation==null){
            return;
        }
        if(presentation instanceof JStockCorrectionUnique){
        	 ((JStockCorrectionUnique)presentation).closeComports();
        } else if (presentation instanceof JStockInventoryQuickScan) {
        	 ((JStockInventoryQuickScan)presentation).closeComports();
        }
	}
	
	@Override
	public synchronized boolean actionClose() {
		// Ports are released before the superclass closes the dialog.
		if(presentation!=null){
			if(presentation instanceof JStockCorrectionUnique){
				((JStockCorrectionUnique)presentation).closeComports();
			} else if (presentation instanceof JStockInventoryQuickScan) {
				((JStockInventoryQuickScan)presentation).closeComports();
			}
		}
		return super.actionClose();
	}
	
    @Override
    public void openComports() throws Exception {
        if (presentation != null) {
			if (presentation instanceof JStockCorrectionUnique) {
				// Only this branch adds the device panel to the title before opening; the
				// quick-scan branch just opens its ports.
				this.titleLabel.add(((JStockCorrectionUnique) presentation).txtPrimaryID.getCOMDevicesPanel(), BorderLayout.EAST);
				((JStockCorrectionUnique) presentation).openComports();
			} else if (presentation instanceof JStockInventoryQuickScan) {
				((JStockInventoryQuickScan) presentation).openComports();
			}
        }
    }
    
	@Override
	protected JABSPresentationObject createPresentationObject() {
		boolean useSTOCKINVENTORYSCAN = false;
		try {
			useSTOCKINVENTORYSCAN = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "STOCKINVENTORYSCAN");
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		if(!useSTOCKINVENTORYSCAN) {
			presentation = new JStockCorrectionUnique(this);
		} else {
			presentation = new JStockInventoryQuickScan(this);
		}
		return presentation;
	}

	@Override
	public void setMode(int dialogMode) {
		super.setMode(dialogMode);
		// res can still be null if this runs from the superclass constructor before field
		// initializers, so the bundle is loaded here on demand.
		if (res == null) {
			res = ABSResourceBundle.getBundle("StockCorrectionUnique_Res");
		}
		if (dialogMode == 2) {
			this.titleLabel.setText(res.getString("titleStockCorrection_Text"));
		}
	}


	@Override
	public boolean actionSave() {
		// Returns true whenever the superclass save succeeds, even if reading the parent's mode
		// throws.
		if (super.actionSave()) {
			try {
				boolean parentInModifyMode = true;
				if (tablePanel.getParentPresentationObject() != null) {
					parentInModifyMode = tablePanel.getParentPresentationObject().getMode() == 2;
				}
			}
			catch (Exception e) {
				ExceptionHandler.handle(e);
			}
			return true;
		}
		else {
			return false;
		}
	}
	
    @Override
    public boolean actionDestroy() {
        // Ports are closed only after the superclass agrees to destroy; a refused destroy leaves
        // them open and returns false.
        if (!super.actionDestroy()) {
            return false;
        }

        try {
        	if(presentation instanceof JStockCorrectionUnique){
	            ((JStockCorrectionUnique)presentation).closeComports();
        	} else if (presentation instanceof JStockInventoryQuickScan){
        		((JStockInventoryQuickScan)presentation).closeComports();
        	}
        }
        catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, res.getString("msgCannot_close_comports"));
        }

        return true;
    }
}
