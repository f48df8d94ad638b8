/*
 * Combo box listing the predefined reports for one dialog, which refresh loads through the
 * application access manager. refresh skips the reload when the dialog ID equals the last one
 * loaded, which starts at -2, so the first call loads data. When a dialog code is given and the
 * database is not BDE, the container stickers report is removed from the work order status dialog.
 * The model always receives the fetched list at the end, and that list is null if the fetch
 * throws.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.bl.customer.CustomerCode;
import obvatia.models.applicationaccess.ReportComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class ReportComboBox extends JABSComboBox {

    ReportComboModel model;
    long lastDialogID;
    private boolean isBDE;

    /** Creates a new instance of ReportComboBox */
    public ReportComboBox(ReportComboModel model) {
        super(model);
        this.model = model;
        // -2 makes the first refresh load data for any real dialog ID.
        lastDialogID = -2;
        
        //Only BDE databases keep the container stickers report in the work order status dialog
        try {
			// If the database code cannot be read, isBDE keeps its default of false, so the filter
			// below still removes the report.
			isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
    }
    
    public static ReportComboBox createComboBox(){
        ReportComboModel reportModel = new ReportComboModel();
        ReportComboBox rcb = new ReportComboBox(reportModel);
        return rcb;
    }

    
    public void refresh (long dialogID){
        refresh(dialogID, null);    	
    }
    
    public void refresh(long dialogID, String dialogCode) {
        // The cache key is the ID alone, so a repeat call with a different dialogCode does not
        // refilter.
        if( lastDialogID == dialogID ) {
            return;
        }
        // The model is emptied here, but the fetch below still runs for this ID.
        if( dialogID <= 0 ) {
            model.setDataArray(null);
        }
        
        ArrayList data = null;
        try{
            data = ProxyAppServer.getInstance().getApplicationAccessMgr().getAllPredefinedReportForDialog(dialogID);
            
            // Without a dialog code, no report is removed from the list.
            if (dialogCode != null) {
            	for (Iterator iterator = data.iterator(); iterator.hasNext();) {
            		PredefinedReport report = (PredefinedReport) iterator.next();
					if (!isBDE && report.getRptFileName().equals("ContainerStickersInAdvance") && dialogCode.equals("WorkOrderStatusControl")) {
						iterator.remove();
					}
				}
            }
        }
        catch(Exception ex){
            ExceptionHandler.handle(ex);
            return;
        }
        finally {
            // This runs even after the catch returns, so a failed fetch still records the ID and
            // puts a null list into the model.
            lastDialogID = dialogID;
            model.setDataArray(data);
        }
    }
}
