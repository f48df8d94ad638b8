/*
 * Lists the business units a stock room services, each row giving the unit's code and name,
 * priority, last user and timestamp, customs settings and service days. The constructor declares
 * nine columns, and mapObjectToRow must add values in the same order. Two flags passed to the
 * constructor hide the user, timestamp and customs declaration columns. A static helper builds an
 * employee combo box for the current business unit's plant.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.Employee;
import obvatia.models.plant.EmployeeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;

public class StockRoomBUTableModel extends ABSDefaultTableModel {
    /**
     * Transient, so it is not serialized. It is also used by isCellEditable to find columns by
     * their translated titles.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
    ArrayList employeeList;
    
    boolean hasEXTENDEDCUSTOMERSERVICE;
	boolean hasSHIPMENTLIST;


    public StockRoomBUTableModel(boolean hasEXTENDEDCUSTOMERSERVICE, boolean hasSHIPMENTLIST) {
    	
    	this.hasEXTENDEDCUSTOMERSERVICE = hasEXTENDEDCUSTOMERSERVICE;
    	this.hasSHIPMENTLIST = hasSHIPMENTLIST;
    	
        
        // Column order here must match the order of values added in mapObjectToRow. The ID column
        // uses a literal title rather than a bundle key.
        addColumn("COLUMN_0", "ID", Long.class , false, null);
        addColumn("COLUMN_1", res.getString("Code"), String.class, true, null);
        addColumn("COLUMN_2", res.getString("Name"), String.class, true, null);
        addColumn("COLUMN_3", res.getString("Priority"), Integer.class, true, null);
        addColumn("COLUMN_4", res.getString("System_user"), String.class, true, null);
        addColumn("COLUMN_5", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("COLUMN_6", res.getString("CustomsDeclaration"), Boolean.class, true, null);
        addColumn("COLUMN_7", res.getString("CustomsEmployee"), Employee.class, true, null);
        addColumn("COLUMN_8", res.getString("ServiceDays"), Integer.class, true, null);
    }

    @Override
	public boolean isColumnSuposeToShow(int columnIndex) {
    	
        // Columns 4 and 5 (system user, timestamp) depend on the shipment list flag and column 6
        // on the extended customer service flag. Every other column defers to the superclass.
        if (columnIndex == 4) {
            return hasSHIPMENTLIST;
        }
        else if(columnIndex == 5) {
            return hasSHIPMENTLIST;
        }
        else if(columnIndex == 6) {
            return hasEXTENDEDCUSTOMERSERVICE;
        }

		return super.isColumnSuposeToShow(columnIndex);
	}

	@Override
    protected ArrayList mapObjectToRow(Object obj) {
        StockRoomServicingBU c = (StockRoomServicingBU) obj;
        ArrayList row = new ArrayList();
        row.add(c.getID());
        row.add(c.getBusinessUnit().getCode());
        row.add(c.getBusinessUnit().getDescription());
        row.add(c.getPriority());
        row.add(ProxyAppServer.getInstance().getSysUserName(c.getSystemUserID()));
        row.add(c.getTimestamp());
        row.add(c.isCustomsDeclaration());
        row.add(c.getCustomsEmployee());
        row.add(c.getServiceDays());
        return row;
    }
    
    /**
     * The three customs and service columns are editable whatever the superclass says. They are
     * located by their translated titles, not by index.
     */
    public boolean isCellEditable(int row, int col) {
       if ((col == findColumn(res.getString("CustomsDeclaration"))) || 
    		   (col == findColumn(res.getString("CustomsEmployee")))|| 
    		   (col == findColumn(res.getString("ServiceDays"))))
    	   	return true;
    
       return super.isCellEditable(row,col);
    }
    
    /**
     * Loads the employees whose plant matches the current business unit's plant. If the query
     * throws, the error is handled and the combo model receives a null list.
     */
    public static JABSComboBox createEmployeeComboBox() {
        EmployeeComboModel cmbModel = new EmployeeComboModel();
        ArrayList employeeList = null;
        try{
            SelectionCriteria  sc = new SelectionCriteria();
            sc.addCondition("plant_id", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);
            employeeList = (ArrayList)ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc,Employee.class);
        }catch (Exception ex){
            ExceptionHandler.handle(ex);
        }

        cmbModel.setDataArray(employeeList);

        return new JABSComboBox (cmbModel);
    }
}
