/*
 * Presents stock-per-grade rows as a read-only table in which getValueAt, getColumnName and
 * getColumnClass all switch on the same column index, so a column added to one must be added to
 * the other two at the same position. The constructor asks the app server once whether the current
 * plant has the PSPOOS module. getColumnCount uses that answer to show either 24 columns or only
 * the first 19, which hides indices 19 to 23 (the out-of-service data). getValueAt reads rows as
 * DTOStockReservationPerGradeForProductsInStock, while getRowID also accepts
 * StockReservationPerGrade rows.
 */
package obvatia.models.garment;

import obvatia.bl.garment.DTOStockReservationPerGradeForProductsInStock;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;

public class ProductsInStockTableModel extends ABSPOTableModel{
	ABSResourceBundle res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
	/**
	 * Stays false when the module lookup throws, so the out-of-service columns are then hidden.
	 */
	boolean hasPSPOOS=false;
	/**
	 * Index of the out-of-service flag column; it equals the column count used without PSPOOS, so
	 * it is the first column cut off when the module is missing.
	 */
	public static final int colOOS = 19;
	
	public ProductsInStockTableModel() {
		try {
			// The lookup uses the plant code of the current business unit; any exception is only
			// printed and leaves hasPSPOOS false.
			hasPSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// The cast assumes the row is the DTO type; getRowID is the only method here that also
		// handles StockReservationPerGrade rows.
		DTOStockReservationPerGradeForProductsInStock srg = (DTOStockReservationPerGradeForProductsInStock)getObjectAt(row);
		ABSSettings.getCurrentLanguage();
		switch(col){
		case 0:
			return srg.getProductCode();
		case 1:
			// A missing product or size description shows as an empty string, while a missing
			// product group description (column 5) is returned as null.
			return srg.getProductDescription()==null?"":srg.getProductDescription().getDescription();
		case 2:
			return srg.getSizeCode();
		case 3:
			return srg.getSizeDescription()==null?"":srg.getSizeDescription().getDescription();
		case 4:
			return srg.getProductGroupCode();
		case 5:
			return srg.getProductGroupDescription()==null?null:srg.getProductGroupDescription().getDescription();
		case 6:
			return srg.getQualityGradeCode();
		case 7:
			return srg.getPlantCode();
		case 8:
			return srg.getPlantName();
		case 9:
			return srg.getStockRoomCode();
		case 10:
			return srg.getStockRoomName();
		case 11:
			return srg.isCustomerOwned();
		case 12:
			// A customer number of 0 becomes an empty cell; any other number is boxed as Long to
			// match the Long class that getColumnClass reports.
			return srg.getCustomerNumber()==0?null:Long.valueOf(srg.getCustomerNumber());
		case 13:
			return srg.getCustomerName();
		case 14:
			return srg.getQtyOnStock();
		case 15:
			return srg.getQtyAvailableOnStock();
		case 16:
			return srg.getQtyAvailableNonUnique();
		case 17:
			return srg.getQtyAvailableUnique();			
		case 18:
			return srg.getQtyAvailableUniqueWithModifications();
		case 19:
			// The checkbox is ticked only when an out-of-service record exists and its status is
			// 1; with no record it shows false rather than empty.
			return srg.getOutOfServiceProduct()!=null && srg.getOutOfServiceProduct().getStatus() == 1;
		case 20:
			return srg.getOutOfServiceProduct()!=null ? srg.getOutOfServiceProduct().getOutOfServiceDate() : null;
		case 21:
			return srg.getOutOfServiceProduct()!=null ? srg.getOutOfServiceProduct().getRemark() : null;
		case 22:
			// The user name is fetched from the app server on every call for this cell.
			return srg.getOutOfServiceProduct()!=null ? ProxyAppServer.getInstance().getSysUserName(srg.getOutOfServiceProduct().getSystemUserID()) : null;
		case 23:
			return srg.getOutOfServiceProduct()!=null ? srg.getOutOfServiceProduct().getTimestamp() : null;
		}
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public int getColumnCount() {
		// Columns 19 to 23 exist only with PSPOOS; without it the table stops at index 18.
		return hasPSPOOS ? 24 : 19;
	}

	@Override
	public String getColumnName(int col) {
		// The bundle is loaded again when the field is null, so header lookups do not fail on a
		// missing bundle reference.
		if(res==null){
			res = ABSResourceBundle.getBundle("ProductsInStockForm_Res");
		}
		
		switch(col){
		case 0:
			return res.getString("ProductCode_Text");
		case 1:
			return res.getString("ProductDescription_Text");
		case 2:
			return res.getString("SizeDefinitionCode_Text");
		case 3:
			return res.getString("SizeDefinitionDescription_Text");
		case 4:
			return res.getString("ProductGroupCode_Text");
		case 5:
			return res.getString("ProductGroupDescription_Text");
		case 6:
			return res.getString("QualityGradeCode_Text");
		case 7:
			return res.getString("PlantCode_Text");
		case 8:
			return res.getString("PlantName_Text");
		case 9:
			return res.getString("StockroomCode_Text");
		case 10:
			return res.getString("StockroomName_Text");
		case 11:
			return res.getString("CustomerOwned_Text");
		case 12:
			return res.getString("CustomerNumber_Text");
		case 13:
			return res.getString("CustomerName_Text");
		case 14:
			return res.getString("QtyOnStock_Text");
		case 15:
			return res.getString("QtyAvailableOnStock_Text");
		case 16:
			return res.getString("lblQtyAvailableNonUnique");
		case 17:
			return res.getString("lblQtyAvailableUnique");			
		case 18:
			return res.getString("lblQtyAvailableUniqueWithModifications");
		case 19:
			return res.getString("colOutOfService");
		case 20:
			return res.getString("colOutOfServiceDate");
		case 21:
			return res.getString("colOutOfServiceRemark");
		case 22:
			return res.getString("colOutOfServiceSysUser");
		case 23:
			return res.getString("colOutOfServiceSysTimestamp");
		}
		// Any index outside 0 to 23 gets an empty header.
		return "";
	}

	@Override
	public Class getColumnClass(int col) {
		switch(col){
		case 0:
			return String.class;
		case 1:
			return String.class;
		case 2:
			return String.class;
		case 3:
			return String.class;
		case 4:
			return String.class;
		case 5:
			return String.class;
		case 6:
			return String.class;
		case 7:
			return String.class;
		case 8:
			return String.class;
		case 9:
			return String.class;
		case 10:
			return String.class;
		case 11:
			return Boolean.class;
		case 12:
			return Long.class;
		case 13:
			return String.class;
		case 14:
			return Long.class;
		case 15:
			return Long.class;
		case 16:
			return Long.class;
		case 17:
			return Long.class;		
		case 18:
			return Long.class;
		case 19:
			return Boolean.class;
		case 20:
			return Date.class;
		case 21:
			return String.class;
		case 22:
			return String.class;
		case 23:
			return Timestamp.class;
		}
		// Unknown indices fall back to String.
		return String.class;
	}

	@Override
	public String getColumnProperty(int col) {
		return null;
	}

	@Override
	public long getRowID(int row) {
		try {
			Object obj = getObjectAt(row);
			if(obj instanceof DTOStockReservationPerGradeForProductsInStock){
				// DTO rows return their stored stock-definition-per-item id directly.
				return ((DTOStockReservationPerGradeForProductsInStock) obj).getStockDefinitionPerItemId();
			}else{
				// Any other row is treated as StockReservationPerGrade; if it is neither type, the
				// ClassCastException below turns into -1.
				return ((StockReservationPerGrade)obj).getStockDefinitionPerItem().getID();	
			}
		}catch (ClassCastException cce) {
			return -1;
		}
			
	}

	@Override
	public void updateObject(int row, Object obj) {
		// Rows of any other type are ignored. Only DTO rows are replaced through this method.
		if(!(obj instanceof DTOStockReservationPerGradeForProductsInStock)){
			return;
		}
		// Only rows that passed the type check reach the superclass, which keeps the cast in
		// getValueAt valid for replaced rows.
		super.updateObject(row, obj);
	}

	
}
