/*
 * Shows rental quantity adjustments as a read-only table of 26 columns and checks when a change
 * would drive the running rental quantity below zero. The constructor asks the application server
 * once for four module flags and one setting. Those flags then decide which columns are shown and
 * which header column 24 gets. A constraint object compares adjustment pairs by date, reason code
 * and delivery variation. getFirstDateWithNegativeRentalAmount either replays the table's own rows
 * in date order or, for origins 0 and 2, asks the delivery manager on the server.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.Status;
import obvatia.dto.DTONumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSActiveRowTableModel;
import obvatia.swing.table.IABSTableModelConstraint;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class RentalQuantityAdjustmentTableModel extends ABSPOChildTableModel implements IABSActiveRowTableModel{
	/**
	 * Supplies the column headers and the conversions text that column 16 shows for rows of origin
	 * 1.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
	
	//module and setting flags
	boolean hasWashroomModule;
	boolean hasSampleModule;
	private boolean settingKeepSalesPerson;
	private boolean hasZipSalesEmployee;
	private boolean hasRelatedLoanBilling;
	
	/**
	 * Constructor
	 */
	public RentalQuantityAdjustmentTableModel(){
		// Registered at construction, so every row the base model checks goes through the date,
		// reason and delivery variation comparison.
		addTableModelConstraint(new MyTableModelConstraint());
		
		//modules
		try{
			// Both lookups share one try block, so if the second call throws, both flags end up
			// false even if the first succeeded, and the related columns are hidden rather than
			// construction failing.
			hasWashroomModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "WASHROOM");
			hasSampleModule = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SAMPLE");
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
			hasWashroomModule = false;
			hasSampleModule = false;
		}
		// Unlike the module lookups, this setting read is not wrapped in a try block.
		settingKeepSalesPerson = ProxyAppServer.getInstance().getBooleanSettingValue("KEEPSALESPERSONCPL");
		try {
			hasZipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ZIPSALESEMPLOYEE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			hasZipSalesEmployee = false;
		}
		// Column 25 only shows with the zip module, so forcing this flag keeps column 24 visible
		// whenever column 25 is.
		if (hasZipSalesEmployee)
			settingKeepSalesPerson = true;
		
		//Check if loan item billing module is active
		try{
			// When this module is active, isColumnSuposeToShow hides columns 11 to 25, leaving
			// only columns 0 to 10.
			hasRelatedLoanBilling = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"RELATEDLOANBILLING");
		} catch (Exception ex){
			ExceptionHandler.handle(ex);
			hasRelatedLoanBilling = false;
		}
	}
	
	/**
	 * Maps a column index to one getter of the adjustment, guarding the optional reason code,
	 * delivery variation, mounting order and sales people against null. Indexes outside 0 to 25
	 * return null.
	 */
	public Object getValueAtColumn(IPOChild po, int col)
	{
		RentalQuantityAdjustment rentalQuantityAdjustment = (RentalQuantityAdjustment)po;
		
		switch(col)
		{
		case 0:
			return rentalQuantityAdjustment.getAdjustmentDate();

		case 1:
			// Description reason
			return (rentalQuantityAdjustment.getReasonCode() == null || rentalQuantityAdjustment.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()) == null) ? null : rentalQuantityAdjustment.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()).getDescription();

		case 2:
			// Quantity
			return rentalQuantityAdjustment.getQuantity();

		case 3:
			// Remark
			return rentalQuantityAdjustment.getRemark();

		case 4:
			// System User name
			return ProxyAppServer.getInstance().getSysUserName(rentalQuantityAdjustment.getSystemUserID());

		case 5:
			// Timestamp of last edition
			return rentalQuantityAdjustment.getTimestamp();

		case 6:
			// Adjustment Reason Code
			return (rentalQuantityAdjustment.getReasonCode() == null) ? null : rentalQuantityAdjustment.getReasonCode().getCode();

		case 7:
			// Sample Item Indicator
			return rentalQuantityAdjustment.isSampleItem();

		case 8:
			// Delivery Date DV
			return (rentalQuantityAdjustment.getDeliveryVariation() == null) ? null : rentalQuantityAdjustment.getDeliveryVariation().getDeliveryDate();

		case 9:
			// Expected Return Date DV
			return (rentalQuantityAdjustment.getDeliveryVariation() == null) ? null : rentalQuantityAdjustment.getDeliveryVariation().getEndDate();

		case 10:
			// charge start date of PN item
			return (rentalQuantityAdjustment.getDeliveryVariation() == null) ? null : rentalQuantityAdjustment.getDeliveryVariation().getChargeStartDate();
			
		case 11:
			//qty mats to be flagged
			return rentalQuantityAdjustment.getQuitMatsToBeFlagged();
			
		case 12:
			//qty mats flagged
			return rentalQuantityAdjustment.getQuitMatsFlagged();
			
		case 13:
			return rentalQuantityAdjustment.getDesiredMountingDate();
			
		case 14:
			return rentalQuantityAdjustment.getActualMountingDate();
			
		case 15:
			// Gives 0L without a mounting order, so this Long column always has a number.
			return (rentalQuantityAdjustment.getMountingOrder() == null) ? 0L : rentalQuantityAdjustment.getMountingOrder().getWorkOrderNumber();
			
		case 16:
			// With a mounting order, shows its status description in the current language, or ""
			// if it has none. Without one, only rows of origin 1 get a text.
			if (rentalQuantityAdjustment.getMountingOrder() != null)
				return (rentalQuantityAdjustment.getMountingOrder().getStatus() == null || rentalQuantityAdjustment.getMountingOrder().getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null) ? 
						"" : rentalQuantityAdjustment.getMountingOrder().getStatus().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			if (rentalQuantityAdjustment.getOrigin() == 1)
				return res.getString("originConversions");
			return "";
			
		case 17:
			return rentalQuantityAdjustment.isSalesItem();
			
		case 18:
			return rentalQuantityAdjustment.getSalesPrice();
			
		case 19:
			return rentalQuantityAdjustment.getQuantityFirstDelivery();
			
		case 20:
			return rentalQuantityAdjustment.isToBeMounted();
			
		case 21:
			return rentalQuantityAdjustment.isStartService();
			
		case 22:
			return rentalQuantityAdjustment.getExpirationDate();
			
		case 23:
			return rentalQuantityAdjustment.isAutoBillOnExpirationDate();
			
		case 24:
			// Gives an empty string instead of null when no sales person is set; column 25 does
			// the same.
			return rentalQuantityAdjustment.getSalesPerson() != null ? rentalQuantityAdjustment.getSalesPerson().getName() : "";
			
		case 25:
			return rentalQuantityAdjustment.getSalesEmployee2() != null ? rentalQuantityAdjustment.getSalesEmployee2().getName() : "";
		}

		return null;
	}

	/**
	 * Edits are ignored and isCellEditable is always false, so the table is read-only.
	 */
	public void setValueAt(Object value, int row, int col) {
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public int getColumnCount() {
		// This must stay equal to the number of cases handled by getValueAtColumn, getColumnName
		// and getColumnClass.
		return 26;
	}
	
	@Override
	public boolean isColumnSuposeToShow(int columnIndex) {
		// Example: with related loan billing off, washroom off and sample on, columns 11 to 23 are
		// shown, while 24 and 25 depend on the sales person flags. With related loan billing on,
		// only columns 0 to 10 are shown.
		if (columnIndex == 11)
			return !hasRelatedLoanBilling;
		if (columnIndex == 12)
			return !hasRelatedLoanBilling;
		if (columnIndex >= 13 && columnIndex <= 23)
			return !hasRelatedLoanBilling && (hasWashroomModule || hasSampleModule);
		if (columnIndex == 24)
			return !hasRelatedLoanBilling && settingKeepSalesPerson;
		if (columnIndex == 25)
			return !hasRelatedLoanBilling && hasZipSalesEmployee;
		return true;
	}

	public String getColumnName(int col) {
		switch (col)
		{
			case 0:
				return res.getString("colStartDateRent");
	
			case 1:
				return res.getString("Adjustment_Reason");
	
			case 2:
				return res.getString("colRQAQuantity");
	
			case 3:
				return res.getString("Remark");
	
			case 4:
				return res.getString("System_User");
	
			case 5:
				return res.getString("Timestamp");
			
			case 6:
				return res.getString("Adjustment_Reason1");
				
			case 7:
				// Sample Item Indicator
				return res.getString("SampleItem");
				
			case 8:
				// Delivery Date DV
				return res.getString("colDeliveryDateDV");
	
			case 9:
				// Expected Return Date DV
				return res.getString("colExpectedReturnDate");
	
			case 10:
				// charge start date of PN item
				return res.getString("colDeliveryDatePN");
				
			case 11:
				//qty mats to be flagged
				return res.getString("QuitMatsToBeFlagged");
				
			case 12:
				//qty mats flagged
				return res.getString("QuitMatsFlagged");
				
			case 13:
				return res.getString("DesiredMountingdate");
				
			case 14:
				return res.getString("ActualMountingdate");
				
			case 15:
				return res.getString("WoNumber");
				
			case 16:
				return res.getString("WoStatus");
				
			case 17:
				return res.getString("SalesItem");
				
			case 18:
				return res.getString("SalesPrice");
				
			case 19:
				return res.getString("QuantityFirstDelivery");
				
			case 20:
				return res.getString("ToBeMounted");
				
			case 21:
				return res.getString("StartService");
				
			case 22:				
				return res.getString("ExpirationDate");
				
			case 23:
				return res.getString("AutoBilling");
				
			case 24:
				// The same column gets a different header depending on whether the zip sales
				// employee module is active.
				return hasZipSalesEmployee ? res.getString("colSalesEmployee1") : res.getString("lblSalesPerson_Text");
				
			case 25:
				return res.getString("colSalesEmployee2");
		}
		return "";
	}

	/**
	 * Column 6 has no case and falls through to String.class, which matches the reason code string
	 * it returns.
	 */
	public Class getColumnClass(int col) {
		switch (col)
		{
		case 0:
			return Date.class;

		case 1:
			return String.class;

		case 2:
			return Integer.class;

		case 3:
			return String.class;

		case 4:
			return String.class;

		case 5:
			return Timestamp.class;
			
		case 7:
			return Boolean.class;
			
		case 8:
			return Date.class;

		case 9:
			return Date.class;

		case 10:
			// charge start date
			return Date.class;
			
		case 11:
			return Integer.class;
			
		case 12:
			return Integer.class;
			
		case 13:
			return Date.class;
			
		case 14:
			return Date.class;
			
		case 15:
			return Long.class;
			
		case 16:
			return String.class;
			
		case 17:
			return Boolean.class;
			
		case 18:
			return Double.class;
			
		case 19:
			return Integer.class;
			
		case 20:
			return Boolean.class;
			
		case 21:
			return Boolean.class;
			
		case 22:
			return Date.class;
			
		case 23:
			return Boolean.class;
			
		case 24:
			return String.class;
			
		case 25:
			return String.class;
		}
		return String.class;
	}

	/**
	 * Only columns 0 to 3 name a property; every other column returns null.
	 */
	public String getColumnProperty(int col) {
		switch (col)
		{
		case 0:
			return "adjustmentDate";

		case 1:
			return "reasonCode.code";

		case 2:
			return "quantity";

		case 3:
			return "remark";

		case 4:
			return null;

		case 5:
			return null;
		}
		return null;
	}
	
	protected void checkConstraintsOk(Object po, int withoutRow) throws TableModelConstraintException {
		super.checkConstraintsOk(po, withoutRow);
	}
	
	/**
	 * Returns the first adjustment date at which the running total would turn negative, or null.
	 * Action 5 flips the sign, so only adjustments that lower the quantity get checked.
	 * typeOfFieldChecked 1 skips origin 2 and 3 keeps only origin 2. The value 4 takes all
	 * origins, but only in the table replay.
	 */
	public Date getFirstDateWithNegativeRentalAmount(RentalQuantityAdjustment rqaSelected, int typeOfAction, int typeOfFieldChecked){
		
		Date wrongDate = null; 
		if(rqaSelected == null)
			return null;
		
		//action 5 reverses the sign of the adjustment
		if(typeOfAction == 5){
			if(rqaSelected.getQuantity() < 0)
				return null;
		}
		else{
			if(rqaSelected.getQuantity() > 0)
				return null;
		}
		
		if((typeOfFieldChecked == 1 && rqaSelected.getOrigin() == 2) ||
		   (typeOfFieldChecked == 3 && rqaSelected.getOrigin() != 2))
			return null;
		
		//positive adjustment for action 1 or 4: no need to go to the database
		if ((typeOfAction == 1 || typeOfAction == 4) && rqaSelected.getQuantity() > 0)				
			return null;
		
		//origins other than 0 and 2: only the table data is checked, not the database
		if(rqaSelected.getOrigin() != 0 && rqaSelected.getOrigin() != 2){
		
			//create an array
			ArrayList tempData = new ArrayList();
			
			Iterator iDataArray = getDataArray().iterator();
			RentalQuantityAdjustment rqa = null;
			Status status = null;
			
			//collect the adjustments relevant for the checked field;
			//the selected one is skipped unless the action is 1 or 4
			while(iDataArray.hasNext()){
				rqa = (RentalQuantityAdjustment)iDataArray.next();
				status = null;
				
				// If loading the status fails, the status stays null, and the filter below then
				// drops that row.
				if(rqa.getMountingOrder() != null){
					try {
						status = (Status)(ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(rqa.getMountingOrder().getStatus().getID(),Status.class));
					} catch (Exception ex){
						status = null;
					}
				}
				
				//with a mounting order, only status type MO with a code other than 40 is taken
				if( (typeOfAction == 1 || typeOfAction == 4 || (rqa.getID() != rqaSelected.getID())) && 
						(rqa.getMountingOrder() == null || (status != null && status.getStatusType().equals("MO") && !status.getCode().equals("40")))
						&& ((typeOfFieldChecked == 1 && rqa.getOrigin() != 2) ||
							(typeOfFieldChecked == 3 && rqa.getOrigin() == 2) ||
							(typeOfFieldChecked == 4)))
						//add this one
						tempData.add(rqa);
			}
			
			//finally add the selected one unless the action is 5; for action 2 only without a mounting order
			//or with a mounting order status of type MO and a code other than 40
			if (typeOfAction != 5){
				// For action 2, the selected row passes the same mounting order test as the table
				// rows before it is added. Action 5 never adds it.
				if (typeOfAction == 2){
					status = null;
					if(rqaSelected.getMountingOrder() != null){
						try {
							status = (Status)(ProxyAppServer.getInstance().getDeliveryMgr().genericLoad(rqaSelected.getMountingOrder().getStatus().getID(),Status.class));
						} catch (Exception ex){
							status = null;
						}
					}
					if (rqaSelected.getMountingOrder() == null || (status != null && status.getStatusType().equals("MO") && !status.getCode().equals("40"))){
						//and the selected one at the end
						tempData.add(rqaSelected);
					}
				}
				else
					//and the selected one at the end
					tempData.add(rqaSelected);
			}
			
			//in date order, the first date whose running total, with all adjustments of that date, is negative
			MyDateComparator byDate = new MyDateComparator();
			// Collections.sort is stable, so rows with the same date keep their table order and
			// the selected row stays after them.
			Collections.sort(tempData, byDate);
			int total = 0;
			// The total is only tested after the last row of each date. Example: D1 -2 then D1 +3
			// gives -2 and then 1, so no date is returned. D1 +5, D2 -3, D2 -4 gives 2 and then
			// -2, so D2 is returned.
			for(int i = 0; i < tempData.size() && wrongDate == null; i++){
				rqa = (RentalQuantityAdjustment)tempData.get(i);
				total += rqa.getQuantity();
				if(total < 0 && (i == tempData.size() - 1 || byDate.compare(rqa, tempData.get(i + 1)) != 0))
					wrongDate = rqa.getAdjustmentDate();
			}
		}
		else//go to the database
			try{
				// This date stays null when it is converted and passed along. The quantity is
				// negated for action 5, and the row ID and action go together in a DTONumber.
				Date date = null;
				wrongDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getDeliveryMgr().checkCirculatingInvLimit(
						rqaSelected.getProductListPerDistributionPoint().getDistributionPoint().getID(),
						rqaSelected.getProductListPerDistributionPoint().getProduct().getID(),
						rqaSelected.getProductListPerDistributionPoint().getSizeDefinition().getID(),
						rqaSelected.getProductListPerDistributionPoint().getFinishingMethod().getID(),
						((typeOfAction == 5) ? -rqaSelected.getQuantity() : rqaSelected.getQuantity()),
						ABSUtil.fromDateToLong(rqaSelected.getAdjustmentDate()),ABSUtil.fromDateToLong(date),
						true,new DTONumber(rqaSelected.getID(),typeOfAction),
						typeOfFieldChecked, rqaSelected.isSampleItem()));
			}catch(Exception e){
				// On a server error the exception is handled and wrongDate stays null, so the
				// caller sees no negative date.
				ExceptionHandler.handle(e);
			}
		
		return wrongDate;
	}


	public boolean isRowActive(int row) {
		RentalQuantityAdjustment rqa = (RentalQuantityAdjustment)this.getObjectAt(row);
		// Compares today's date with the adjustment date and counts the row as active when the
		// result is zero or positive.
		return (ABSUtil.compareSQLDates(new Date(System.currentTimeMillis()), rqa.getAdjustmentDate()) >= 0);
	}
	
	/**
	 * Orders by adjustment date only and returns 0 for the same instant. A null date would throw.
	 */
	private static class MyDateComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			RentalQuantityAdjustment rqa1 = (RentalQuantityAdjustment)o1;
			RentalQuantityAdjustment rqa2 = (RentalQuantityAdjustment)o2;
			if(rqa1.getAdjustmentDate().before(rqa2.getAdjustmentDate()))
				return -1;
			else
				if(rqa2.getAdjustmentDate().before(rqa1.getAdjustmentDate()))
					return 1;
				else
					return 0;
		}
	}
	
	/**
	 * Finds adjustments that duplicate another on date, reason code and delivery variation.
	 */
	private class MyTableModelConstraint implements IABSTableModelConstraint 
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		
		/**
		 * Checks for constraints between inserted and/or modified object and all 
		 * the other objects added as child
		 */
        public boolean check(Object po1, Object po2) 
        {
       	 	RentalQuantityAdjustment rentalQuantityAdjustment1 = (RentalQuantityAdjustment)po1;
       	 	RentalQuantityAdjustment rentalQuantityAdjustment2 = (RentalQuantityAdjustment)po2;
       	 
       	 	//Same Date check
			if(ABSUtil.compareSQLDates(rentalQuantityAdjustment1.getAdjustmentDate(), rentalQuantityAdjustment2.getAdjustmentDate()) != 0)
				return true;
			
			//Same Reason check
			if((rentalQuantityAdjustment1.getReasonCode() != null) ^ (rentalQuantityAdjustment2.getReasonCode() != null))
				return true;
			if(rentalQuantityAdjustment1.getReasonCode() != null && rentalQuantityAdjustment2.getReasonCode() != null &&
				rentalQuantityAdjustment1.getReasonCode().getID() != rentalQuantityAdjustment2.getReasonCode().getID())
				return true;
			
			//Same Delivery Variation
			if((rentalQuantityAdjustment1.getDeliveryVariation() != null) ^ (rentalQuantityAdjustment2.getDeliveryVariation() != null))
				return true;
			if(	rentalQuantityAdjustment1.getDeliveryVariation() != null && 
				rentalQuantityAdjustment2.getDeliveryVariation() != null &&
				rentalQuantityAdjustment1.getDeliveryVariation().getID() != rentalQuantityAdjustment2.getDeliveryVariation().getID())
				return true;
			
			return false;
        }
       
       /**
        * Returns the error message
        */
        public String getErrorMessage() 
        {
            // Text from this constraint's own bundle, which it loads itself rather than using the
            // outer res.
            return res.getString("Rental_quantity");
        }		
	}	
}
