/*
 * Lists stock rooms with their identifiers, owning business unit, service flags, last user,
 * password and delivery address. The constructor checks whether the current plant holds the
 * WASHROOM module and then declares twenty-one columns. mapObjectToRow fills a row with values in
 * exactly that column order. The module check decides whether the business unit name column is
 * shown and whether the grade category defect column carries the stock room's real value.
 */
package obvatia.models.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.util.ArrayList;

public class StockRoomTableModel extends ABSDefaultTableModel {
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
	/**
	 * False when the plant lacks the WASHROOM module and also when the module check throws, since
	 * the catch sets it to false.
	 */
	boolean hasWashRoomLicense =false;
	public StockRoomTableModel() {
	
	    try{
            hasWashRoomLicense = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"WASHROOM");
        }catch (Exception ex){
                hasWashRoomLicense = false;
        }
		// The order of these columns must match the values added in mapObjectToRow. Column 0 holds
		// the ID under a literal title.
		addColumn("COLUMN_0", "ID", Long.class , false, null);
		addColumn("COLUMN_1", res.getString("Code"), String.class, true, null);
		addColumn("COLUMN_2", res.getString("Name"), String.class, true, null);
		addColumn("COLUMN_3", res.getString("Business_Unit_Name"), String.class, true, null);
		addColumn("COLUMN_4", res.getString("Use_Grade_Category_Defect"), Boolean.class, true, null);
		addColumn("COLUMN_5", res.getString("Volume_Check"), Boolean.class, true, null);
		addColumn("COLUMN_6", res.getString("Remark"), String.class, true, null);
		addColumn("COLUMN_7", res.getString("Responsible_Employee"), String.class, true, null);
        addColumn("COLUMN_8", res.getString("Service_to_other_BU"), Boolean.class, true, null);
        addColumn("COLUMN_9", res.getString("Service_Garment"), Boolean.class, true, null);
        addColumn("COLUMN_10", res.getString("Service_Non_Garment"), Boolean.class, true, null);
        addColumn("COLUMN_11", res.getString("Service_Emblem"), Boolean.class, true, null);
        addColumn("COLUMN_12", res.getString("Service_disposible"), Boolean.class, true, null);
		addColumn("COLUMN_13", res.getString("System_user"), String.class, true, null);
		addColumn("COLUMN_14", res.getString("Timestamp"), Timestamp.class, true, null);
        addColumn("COLUMN_15", res.getString("Password"), String.class, true, null);
        addColumn("COLUMN_16", res.getString("Street"), String.class, true, null);
        addColumn("COLUMN_17", res.getString("City"), String.class, true, null);
        addColumn("COLUMN_18", res.getString("Zipcode"), String.class, true, null);
        addColumn("COLUMN_19", res.getString("Street2"), String.class, true, null);
        addColumn("COLUMN_20", res.getString("County"), String.class, true, null);
	}
	
	 @Override
	    public boolean isColumnSuposeToShow(int columnIndex) {
	        // The business unit name column appears only with the WASHROOM module. Other columns
	        // use the superclass rule.
	        if (columnIndex == 3) {
	            return hasWashRoomLicense;
	        }
	        return super.isColumnSuposeToShow(columnIndex);
	    }
	 
	/**
	 * Each call resolves the system user name through the server, so mapping many stock rooms
	 * makes one call per row.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		StockRoom sr = (StockRoom) obj;
		ArrayList row = new ArrayList();
		row.add(sr.getID());
		row.add(sr.getCode());
		row.add(sr.getName());
		row.add(sr.getManagedByBU().getDescription());
		 // Without the WASHROOM module the grade category defect column shows false whatever the
		 // stock room holds.
		 if(hasWashRoomLicense){
	            row.add(sr.isUseGradecategoryDefect());
	       }else{
	            row.add(false);
	       }
		row.add(sr.isVolumeCheck());
		row.add(sr.getRemark());
		row.add(sr.getResponsibleEmployee().getName());
        row.add(sr.isServiceToOtherBU());
        row.add(sr.isServiceGarment());
        row.add(sr.isServiceNonGarment());
        row.add(sr.isServiceEmblem());
        row.add(sr.isServiceDisposible());
        row.add(ProxyAppServer.getInstance().getSysUserName(sr.getSystemUserID()));
        row.add(sr.getTimestamp());
        // The approve PO password goes into column 15, the Password column.
        row.add(sr.getPasswordApprovePo());
        // The five address values fill columns 16 to 20 in street, city, zipcode, street2, county
        // order.
        row.add(sr.getDeliveryAddress().getStreet());
        row.add(sr.getDeliveryAddress().getCity());
        row.add(sr.getDeliveryAddress().getZipCode());
        row.add(sr.getDeliveryAddress().getStreet2());
        row.add(sr.getDeliveryAddress().getCounty());

		return row;
	}


}
