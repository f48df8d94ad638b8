/*
 * Backs an editable Swing table of delivery variations. The constructor registers fifty columns in
 * a fixed order and reads server settings and plant modules once into flags. mapObjectToRow then
 * turns each DeliveryVariations object into a row list whose positions must match that column
 * order. The flags decide which localized columns isColumnSuposeToShow hides and which values the
 * mapper leaves null. isCellEditable reads the stored row list by position, so it depends on the
 * same layout: only Quantity and Reference can open, and no cell can on rows linked to a product
 * conversion.
 */
package obvatia.models.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.product.ProductSize;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSEditableTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.forms.customer.IGenericPriceColors;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class DeliveryVariationsTableModel extends ABSEditableTableModel{
	/**
	 * Captions from this bundle serve as column names, so every findColumn lookup below must use
	 * the same keys that the constructor used when registering the column.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryVariations_Res");
	
    // We need show the avg Delivered quantity
	boolean showAvgDelQty;
	
	// Show Price info
	private boolean isDvShowPriceInfo;
	// Internal calculation module on
	private boolean hasModuleInternalCalc;
	// DeliveryVariationReasonCode
	private int deliveryVarReasonCode;
	// Maintain delivery variation
	private int maintainDeliveryVariation;
	// Scrutiny module
	private boolean hasScrutiny;
	// Show DelVar Billing Method
	private boolean isShowDelVarBillingMethod;
	//ORS Module
	private boolean hasORS;

 	/**
	 * constructor
	 */
	public DeliveryVariationsTableModel(){
		// Columns 0 to 4 carry IDs and the processed flag under fixed English names;
		// mapObjectToRow fills them first, in this same order.
		this.addColumn( "COLUMN_0", "ID", Long.class, false, false);				//0
		this.addColumn( "COLUMN_1", "product_id", Long.class, false, false);			//1
		this.addColumn( "COLUMN_2", "size_id", Long.class, false, false);			//2
		this.addColumn( "COLUMN_3", "fin_id", Long.class, false, false);			//3
		this.addColumn( "COLUMN_4", "Processed", Long.class, false, false);			//4	
		this.addColumn( "COLUMN_5", res.getString("Code"), String.class, false, true);								// Product Code
		this.addColumn( "COLUMN_6", res.getString("Description"), String.class, false, true);						// Product Description
		this.addColumn( "COLUMN_7", res.getString("Size_Code"), String.class, false, true);							// Product size
		this.addColumn( "COLUMN_8", res.getString("Fin_Method"), String.class, false, true);						// Finishing Method
		this.addColumn( "COLUMN_9", res.getString("DeliveryDate"), Date.class, false, true);						// Deliveryvariation date
		// Quantity and Reference are the only columns registered with the fourth argument true,
		// and they are also the only two that isCellEditable can open.
		this.addColumn( "COLUMN_10", res.getString("Quantity"), Integer.class, true, true);							// Quantity
		this.addColumn( "COLUMN_11", res.getString("Fixed"), Boolean.class, false, true);							// Fixed
		this.addColumn( "COLUMN_12", res.getString("Origin"), String.class, false, true);							// Origin
		this.addColumn( "COLUMN_13", res.getString("Reference"), String.class, true, true);							// Reference
		this.addColumn( "COLUMN_14", res.getString("Causenote"), String.class, false, true);							// Cause note
		this.addColumn( "COLUMN_15", res.getString("Update_Rental_Qty"), Boolean.class, false, true);				// Update rental quantity
		this.addColumn( "COLUMN_16", res.getString("Adjustment_reason"), String.class, false, true);				// Adjustment reason
		this.addColumn( "COLUMN_17", res.getString("System_user"), String.class, false, true);						// System user
		this.addColumn( "COLUMN_18", res.getString("Timestamp"), Timestamp.class, false, true);						// Timestamp
		this.addColumn( "COLUMN_19",res.getString("Size_Desc"), String.class, false, true);							// Size description
		this.addColumn( "COLUMN_20",res.getString("lblEndDate"), Date.class, false, true);							// end date
				
		this.addColumn( "COLUMN_21",res.getString("lblProductSequence"), Integer.class, false, true);				// ProductSequence
		this.addColumn( "COLUMN_22",res.getString("lblSequences_Text"), Integer.class, false, true);	// Size Sequence
		
		// Settings are read once, here. If any call throws, the handler reports it and every flag
		// not yet set keeps its default of false or 0. Those defaults hide the related columns,
		// and a maintainDeliveryVariation of 0 leaves Quantity editable on every row.
		try{
		// We need show the avg Delivered quantity
		showAvgDelQty = ProxyAppServer.getInstance().getBooleanSettingValue("SHOWAVGDELQTY");
		// Show Price info
		isDvShowPriceInfo = ProxyAppServer.getInstance().getBooleanSettingValue("DVSHOWPRICEINFO");
		// Internal calculation module on
	    hasModuleInternalCalc = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"INTERNALCALC");
	    // DeliveryVariationReasonCode
	    deliveryVarReasonCode = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYVARREASONCODE");
	    // Maintain delivery variation
	    maintainDeliveryVariation = ProxyAppServer.getInstance().getIntegerSettingValue("MAINTAINDELIVERYVARIATION");
	    // Scrutiny module
	    hasScrutiny = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SCRUTINY");
	    // Show DelVar Billing method
	    isShowDelVarBillingMethod = (ProxyAppServer.getInstance().getIntegerSettingValue("SHOWDELVARBILLINGMETHOD") == 1);
	    //ORS-Module
	    hasORS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ORS");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		// The remaining columns are added whatever the settings block did, so the column count and
		// the indexes never change; hiding is left to isColumnSuposeToShow rather than to skipping
		// registration.
		this.addColumn( "COLUMN_23",res.getString("AvgDelQty"), Integer.class, false, true);	// Average delivered quantity
		this.addColumn( "COLUMN_24",res.getString("Fin_Method_Desc"), String.class, false, true);	// Finishing Method
		this.addColumn( "COLUMN_25",res.getString("lblCountSequence"), Integer.class, false, true);	// Count Sequence
		this.addColumn( "COLUMN_26",res.getString("lblPrice"), Double.class, false, true);	// Price DV-line
		this.addColumn( "COLUMN_27",res.getString("lblAmount"), Double.class, false, true);	// Amount
		this.addColumn( "COLUMN_28",res.getString("columnWebordernumber"), Long.class, false, true);	// Web order number
		this.addColumn( "COLUMN_29",res.getString("PlantDepartmentCode"), Long.class, false, true);	//Plant department
		this.addColumn( "COLUMN_30",res.getString("PlantDepartmentDescr"), Long.class, false, true);	//Plant department
		this.addColumn( "COLUMN_31",res.getString("OldPlantDepartmentCode"), Long.class, false, true);	//Old plant department
		this.addColumn( "COLUMN_32",res.getString("OldPlantDepartmentDescr"), Long.class, false, true);	//Old plant department
		this.addColumn( "COLUMN_33",res.getString("ReasonCode"), String.class, false, true);	//Reason code
		this.addColumn( "COLUMN_34",res.getString("ReasonCodeDesc"), String.class, false, true);	// Value descr: reason code
		// Columns 35 to 37 and 41 to 43 hold values used by program logic: reason-code IDs, the
		// workstation plant match, the raw scrutiny value, the original amount and the
		// multiple-line flag.
		this.addColumn( "COLUMN_35","reasonCodeID", Long.class, false, false);	// ID: reason code
		this.addColumn( "COLUMN_36","samePlantAsPlantDepartmentFromWorkstation", Boolean.class, false, false);
		this.addColumn( "COLUMN_37","adjustmentReasonCodeID", Long.class, false, false);  // ID: ADJUSTMENT reason code
		this.addColumn( "COLUMN_38",res.getString("scrutinyStatus"), String.class, false, true); // SCRUTINY STATUS
		this.addColumn( "COLUMN_39",res.getString("averageLastWeeks"), Long.class, false, true); // Average Delivered Quantity Last x Weeks
		this.addColumn( "COLUMN_40",res.getString("permanentCircInventory"), Long.class, false, true); // Permanent Circulation Inventory
		this.addColumn( "COLUMN_41",res.getString("scrutinyStatusValue"), Integer.class, false, false);// SCRUTINY STATUS-VALUE
		this.addColumn( "COLUMN_42","originalAmount", Integer.class, false, false);// original amount
		this.addColumn( "COLUMN_43","multipleLines", Boolean.class, false, false);// multiple lines
		this.addColumn( "COLUMN_44",res.getString("billingMethod"), Integer.class, false, true); // Billing Method
		this.addColumn( "COLUMN_45","rcInventoryTriggerID", Integer.class, false, false);// Inventory trigger of the adjustment reason
		this.addColumn( "COLUMN_46",res.getString("lblCirculationInventory"), Integer.class, false, true); // Circulation Inventory
		this.addColumn( "COLUMN_47",res.getString("lblAddToExistingPN"), Boolean.class, false, true);
		// The product conversion columns use fixed names because isColumnSuposeToShow looks them
		// up by those names and always hides them; isCellEditable reads column 48 by index.
		this.addColumn( "COLUMN_48", "productConversionCPLID", Long.class, false, true);
		this.addColumn( "COLUMN_49", "productConversionStatus", Integer.class, false, true);
	}

	/**
	 * Maps a delivery variation to a table row.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		
		// The cast requires every row object to be a DeliveryVariations. Product, size definition
		// and finishing method are dereferenced without null checks, so all three must be set.
		DeliveryVariations dv = (DeliveryVariations) obj;
		// Values are appended strictly in column order. Each branch below adds exactly one value
		// per column, even if that value is null or empty, so every later value stays at its
		// index.
		ArrayList<Object> row = new ArrayList<Object>(47);
		row.add(Long.valueOf(dv.getID()));
		row.add(Long.valueOf(dv.getProduct().getID()));
		row.add(Long.valueOf(dv.getSizeDefinition().getID()));
		row.add(Long.valueOf(dv.getFinishingMethod().getID()));
		row.add(Boolean.valueOf(dv.isProcessed()));	
		row.add(dv.getProduct().getCode());
		// Gives the product description in the current language, or null when the product has none
		// in that language.
		row.add(dv.getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null?dv.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription() :null);
		row.add(dv.getSizeDefinition().getCode());
		row.add(dv.getFinishingMethod().getCode());
		row.add(dv.getDeliveryDate());
		row.add(Integer.valueOf(dv.getAmount()));
		row.add(Boolean.valueOf(dv.isFixedAmount()));
		// Origin
		String origin = "";
		// Origin codes map to localized captions. For example, origin 1 with soil count subtype 3
		// gives the Rejected caption, and any subtype other than 2, 3, 4, 5 or 7 falls back to
		// Soil_Count. An unlisted origin code leaves the empty string.
		switch (dv.getOrigin()) {

			case 1:
				if (dv.getSoilCountSubType() == 2 ){
					origin = res.getString("Shortage");
				}else if (dv.getSoilCountSubType() == 3){
					origin = res.getString("Rejected");
				}else if (dv.getSoilCountSubType() == 4){
					origin = res.getString("HeavySoil");
				}else if (dv.getSoilCountSubType() == 5){
					origin = res.getString("CleanReturn");
				}else if (dv.getSoilCountSubType() == 7){
					origin = res.getString("Inscan");
				}else{
					origin = res.getString("Soil_Count");
				}
				break;
			case 2:
				origin = res.getString("Stock_Count");
				break;
			case 3:
				origin = res.getString("Manual");
				break;
			case 4:
				origin = res.getString("Packing_Note");
				break;
			case 5:
				origin = res.getString("Delivery_Note");
				break;
			case 6:
				origin = res.getString("Electronic_Order");
				break;
			// Origin 7 sets a caption only for subtypes 0 and 6; any other subtype leaves the
			// column empty.
			case 7:
				if (dv.getSoilCountSubType() == 0){
					origin = res.getString("Replacement_abuse");
				}else if(dv.getSoilCountSubType() == 6){
					origin = res.getString("Replacement_loss");
				}
				break;
			case 8:
				origin = res.getString("Settlement");
			 	break; 
		}
		
		row.add(origin);
		row.add(dv.getReference());
		// A saved single-line variation (ID zero or more) shows its cause note number, or an empty
		// string if it has no note. A negative ID or a multi-line entry shows the literal
		// Multiple.
		if(dv.getID() >= 0 && !dv.isMultipleDVLines())
		{
			if(dv.getCauseNote() != null){
				row.add(String.valueOf(dv.getCauseNote().getNoteNumber()));}
			else{
				row.add("");}
		}
		else{
			row.add("Multiple");	
		}
		
		row.add(Boolean.valueOf(dv.isUpdateRentQty()));
		if(dv.getAdjustmentReason()!= null){
			row.add(dv.getAdjustmentReason().getCode());}
		else{
			row.add("");}
		// The user name is fetched from the application server at this line, once for each mapped
		// row.
		row.add(ProxyAppServer.getInstance().getSysUserName(dv.getSystemUserID()));
		row.add(dv.getTimestamp());
		row.add( dv.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()));
		
		row.add(dv.getEndDate());
		
		row.add(Integer.valueOf(dv.getProduct().getPackingSequence()));
		// The cast requires the size definition to be a ProductSize; any other type throws
		// ClassCastException.
		row.add(Integer.valueOf(((ProductSize)dv.getSizeDefinition()).getSequenceNumber()));
	     
		// When the setting is off, a null is added instead so the average column keeps its
		// position.
		if (showAvgDelQty){
			
		row.add(Integer.valueOf(dv.getAvgDeliveredQty()));	
		
		}else{
			row.add(null);
		}
	    // Finishing Method 
		if (dv.getFinishingMethod().
	    		  getDescription(ABSSettings.getCurrentLanguage()) != null) {
	    	  row.add(dv.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()));
	    } else {
	    	  row.add("");
	    }
	     
		row.add(Integer.valueOf(dv.getCountSequence()));
		
		// With price info on, a price of -1 shows the MULTIPLE_PRICE marker and a null price shows
		// nothing. The amount is computed only for a positive price: quantity 12 at price 2.5
		// gives 30.0. With price info off, two nulls keep Price and Amount in place.
		if(isDvShowPriceInfo){
		if (dv.getPrice() != null) {
			if (dv.getPrice() == -1) {
				row.add(IGenericPriceColors.MULTIPLE_PRICE);// 'MULTIPLE
															// PRICES'
			} else {
				row.add(Double.valueOf(dv.getPrice())); // normal
														// price
			}
		} else {
			row.add(null); // NON-ARTICLES (example: PACKINGS ?)
		}
		if (dv.getPrice() != null && dv.getPrice() > 0) {
			 row.add(Double.valueOf(dv.getAmount() * dv.getPrice())); // amount	
		} else {
			row.add(null); // NON-ARTICLES (example: PACKINGS ?)		
		}
	}else{
		row.add(null);
		row.add(null);
	}
		
		// Both the order line and its order are checked before the web order number is read.
		if (dv.getWebOrderLine() != null &&dv.getWebOrderLine().getWebOrder() != null ) {
			row.add(Long.valueOf(dv.getWebOrderLine().getWebOrder().getWebOrderNumber()));
		} else {
			row.add(null);
		}
		
		row.add(dv.getPlantDepartment() != null ? dv.getPlantDepartment().getCode() : null);
		row.add(dv.getPlantDepartment() != null ? dv.getPlantDepartment().getDescription() : null);
		row.add(dv.getOldPlantDepartment() != null ? dv.getOldPlantDepartment().getCode() : null);
		row.add(dv.getOldPlantDepartment() != null ? dv.getOldPlantDepartment().getDescription() : null);
		row.add(dv.getReasonCode() != null ? dv.getReasonCode().getCode() : null);
		row.add(dv.getReasonCode() != null ? dv.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()) : null);
		// With the -1 fallback, the reason-code ID column always holds a Long and is never null;
		// the adjustment reason ID below follows the same rule.
		if (dv.getReasonCode() != null) {
			row.add(Long.valueOf(dv.getReasonCode().getID()));
		} else {
			// -1 -> no reason code
			row.add(Long.valueOf(-1));
		}
		row.add(Boolean.valueOf(dv.isSamePlantAsPlantDepartmentFromWorkstation()));
		if (dv.getAdjustmentReason() != null) {
			row.add(Long.valueOf(dv.getAdjustmentReason().getID()));
		} else {
			// -1 -> no adjustment reason code
			row.add(Long.valueOf(-1));
		}

		String scrutinyStatus = "";
		// Only statuses 10, 11, 21 and 30 have captions, and any other value shows an empty
		// status. The raw number still goes to column 41 either way.
		switch (dv.getScrutinyStatus()) {

			case 10 :
				scrutinyStatus = res.getString("statusNotApplicable");
				break;
			case 11 :
				scrutinyStatus = res.getString("statusNotChecked");
				break;
			case 21 :
				scrutinyStatus = res.getString("statusNotApproved");
				break;
			case 30 :
				scrutinyStatus = res.getString("statusApproved");
				break;
		}
		
		row.add(scrutinyStatus);
		row.add(Integer.valueOf(dv.getAverageLastXWeeks()));
		row.add(Integer.valueOf(dv.getPermanentCircInv()));
		row.add(Integer.valueOf(dv.getScrutinyStatus()));
		row.add(Integer.valueOf(dv.getOriginalAmount()));
		row.add(Boolean.valueOf(dv.isMultipleDVLines()));
		// The billing method is shown only when the setting is on and the value is positive; zero
		// or a negative value gives null.
		if (isShowDelVarBillingMethod && dv.getBillingMethod() > 0){
			row.add(Integer.valueOf(dv.getBillingMethod()));
		}else{
			row.add(null);
		}
		
		if(dv.getAdjustmentReason() != null){
			row.add(Integer.valueOf(dv.getAdjustmentReason().getInventoryTrigger()));}// inventory trigger of the adjustment reason
		else {
			row.add(null);
		}
		// The circulation inventory column is filled from getRqaDTO, boxed as an Integer.
		row.add(Integer.valueOf(dv.getRqaDTO()));
		row.add(Boolean.valueOf(dv.isAddToExistingPN()));
		// Without a product conversion link, both conversion columns get null. With a link but no
		// conversion, only the status is null. A non-null value in column 48 is what
		// isCellEditable uses to lock the row.
		if(dv.getProductConversionCPL() != null) {
			row.add(dv.getProductConversionCPL().getID());
			if(dv.getProductConversionCPL().getProductConversion() != null) {
				row.add(dv.getProductConversionCPL().getProductConversion().getStatus());
			}
			else {
				row.add(null);
			}
		}
		else {
			row.add(null);
			row.add(null);
		}
		return row;
	}

	/**
	 * Returns true if column should be shown on table in System
	 * 
	 * Depending on settings columns should/shouldn't be visible
	 * 
	 */
	public boolean isColumnSuposeToShow(int columnIndex) {

		
		// Each check compares the index with findColumn for the caption used at registration. Any
		// match on a column to be hidden returns false; otherwise the column is shown. For
		// example, with DVSHOWPRICEINFO off, both the Price and Amount columns return false.
		if (!isDvShowPriceInfo
				&& (columnIndex == findColumn(res.getString("lblPrice")) || columnIndex == findColumn(res
									.getString("lblAmount")))) {
					return false;
		}
		if (!showAvgDelQty && columnIndex == findColumn(res.getString("AvgDelQty"))) {
			return false;
		}
		if (!hasModuleInternalCalc
				&& (columnIndex == findColumn(res.getString("OldPlantDepartmentCode")) || 
						columnIndex == findColumn(res.getString("OldPlantDepartmentDescr")))) {
					return false;
		}
		if (deliveryVarReasonCode == 0
				&& (columnIndex == findColumn(res.getString("ReasonCode")) || columnIndex == findColumn(res
								.getString("ReasonCodeDesc")))) {
					return false;
		}
		
		// The scrutiny status value, original amount and multiple-lines columns are always hidden,
		// whatever the settings say.
		if (columnIndex == findColumn(res.getString("scrutinyStatusValue"))
								|| columnIndex == findColumn("originalAmount")
								|| columnIndex == findColumn("multipleLines")) {
					return false;
		}		

		if (!isShowDelVarBillingMethod && columnIndex == findColumn(res.getString("billingMethod"))) {
			return false;
		}
		
		if (!hasScrutiny
				&& (columnIndex == findColumn(res.getString("scrutinyStatus")) || columnIndex == findColumn(res
						.getString("averageLastWeeks")) || columnIndex == findColumn(res.getString("permanentCircInventory")))) {
			return false;
		}

		if(!hasORS && columnIndex == findColumn(res.getString("lblAddToExistingPN"))) {
			return false;
		}
		
		// The conversion columns are always hidden; their values are used only by isCellEditable.
		if(columnIndex == findColumn("productConversionCPLID") || columnIndex == findColumn("productConversionStatus")) {
			return false;
		}
		
		return true;
	}

	/**
	 * Determine if specified cell is editable
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// getObjectAt returns the stored row list, so values are read by column position: 48 is
		// productConversionCPLID and 12 is Origin.
		ArrayList dv = (ArrayList)getObjectAt(rowIndex) ;
		boolean isCreatedByProductConversion = dv.get(48) != null;
		//do not allow to change/delete delivery variations, created by Product conversion
		if(isCreatedByProductConversion) {
			return false;
		}
		if (columnIndex == findColumn(res.getString("Quantity"))) {
			// When the maintenance setting is 0, Quantity is editable on every row. Otherwise it
			// is editable only on rows whose origin caption equals the localized Manual text,
			// which mapObjectToRow sets for origin code 3.
			if (maintainDeliveryVariation == 0 || res.getString("Manual").equals((String)dv.get(12))) {
				return true;
			}
		}
		else if (columnIndex == findColumn(res.getString("Reference"))) {
			// Reference is editable on every row not created by a product conversion.
			return true;
		}
		return false;
	}
}
