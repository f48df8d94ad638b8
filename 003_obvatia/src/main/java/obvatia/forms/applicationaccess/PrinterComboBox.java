/*
 * A combo box over a PrinterComboModel that loads the printers of the current business unit's
 * plant from the application server. refresh() loads all Printer records of that plant.
 * refresh(long) asks for the printers together with their per-workstation data for the given id.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Printer;
import obvatia.models.applicationaccess.PrinterComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public class PrinterComboBox extends JABSComboBox {

    ABSResourceBundle res = ABSResourceBundle.getBundle("Printers_Res");
    PrinterComboModel cmbModel;
     public PrinterComboBox(PrinterComboModel cmbModel) {
         super(cmbModel);
         this.cmbModel = cmbModel;
     }
    
    public static PrinterComboBox createComboBox() {
          PrinterComboModel model = new PrinterComboModel();
          return new PrinterComboBox(model);
    }
    
    
    public void refresh(long id) {
      ArrayList printers = null;
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, 
        Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
       
        printers = ProxyAppServer.getInstance().getApplicationAccessMgr().getPrinterAndPrinterPerWorkstation(sc, id);   
      }
      catch(Exception ex) {
        ExceptionHandler.handle(ex);
        return;
      }
      finally {
        // The finally block runs even after the catch returns, so a failed load hands null to the
        // model instead of keeping the old list.
        cmbModel.setDataArray(printers);
      }
    }
    
    
    public void refresh() {
      ArrayList printers = null;
      try {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("plant", 1, 
        Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
          
        // Same plant filter as refresh(long), but it fetches every Printer of the plant, without
        // workstation data.
        printers = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc,  Printer.class);   
      }
      catch(Exception ex) {
        ExceptionHandler.handle(ex);
        return;
      }
      finally {
        cmbModel.setDataArray(printers);
      }
    }
}
