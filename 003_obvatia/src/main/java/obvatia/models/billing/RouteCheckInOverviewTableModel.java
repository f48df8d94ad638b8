package obvatia.models.billing;

import obvatia.bl.billing.Stop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Time;
import java.sql.Timestamp;

/**
 * Table model for the route check-in overview, one Stop per row and 41 columns. getValueAt,
 * getColumnName, getColumnClass and getColumnProperty all key on the same column index, so a
 * column added or moved must be changed in all four and in getColumnCount.
 */
public class RouteCheckInOverviewTableModel extends ABSPOTableModel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");

	/* (non-Javadoc)
	 * @see obvatia.swing.table.ABSPOTableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		// Must match the highest case in the switches plus one; indexes 0 to 40 are used.
		return 41;
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		// Every row is cast to Stop, so the model must only hold Stop objects. Several columns
		// also read getCustomer() with no null check, so each Stop needs a customer.
		Stop stop = (Stop)getObjectAt(row);
		switch (col) {
			case 0:
				return stop.getStopNumber();	//column Stop No.
			case 1:
				return stop.getCustomer().getNumber();		//column Customer No.
			case 2:
				return stop.getCustomer().getName();		//column Customer Name
			case 3:
				return getStopVisitStatus(stop);		//column Stop Visit Status
			case 4:
				return stop.getArrivalTime();	//column Arrival Time
			case 5:
				return stop.getDepartureTime();	//column Departure Time
			case 6:
				return stop.getNoOfTransactionsForApproval();	//column Nr of Transactions for approval
			case 7:
				// Sum of the COD and charge prebilled parts, e.g. 12.50 COD plus 7.50 charge shows
				// 20.00. Columns 27 and 28 show the two parts on their own.
				return stop.getPrebilledAmountCOD() + stop.getPrebilledAmountCharge();	//column Total Prebilled Amount
			case 8:
				return stop.getLossAndRuinAmnt();	//column Loss & Ruin Amount
			case 9:
				// Net adjustment is plus minus minus, e.g. plus 10.00 and minus 4.00 shows 6.00.
				// Columns 29 and 30 show the two parts.
				return stop.getTotalPlusAdjustments()-stop.getTotalMinusAdjustments(); //column Total Adjustment Amount
			case 10:
				// Delivered total is COD plus charge; columns 31 and 32 show the parts.
				return stop.getTotalAmountCOD() + stop.getTotalAmountCharge(); //column Total Amount
			case 11:
				return stop.getCashCollected();	//column Cash Collected
			case 12:
				return stop.getNoOfOrderTransactions();	//column Orders
			case 13:
				// A stop without a reason code shows an empty cell. The reason code also decides
				// the visit status in column 3.
				return stop.getReasonCode()!=null?stop.getReasonCode().getDescription():null;	//column Reason Code
			case 14:
				return stop.getDeliveryPoint()!=null?stop.getDeliveryPoint().getCode():null;	//column Delivery Point Code
			case 15:
				return stop.getDeliveryPoint()!=null?stop.getDeliveryPoint().getDescription():null;	//column Delivery Point Description
			case 16:
				return stop.getStopType(); //column Stop Type
			case 17:
				return stop.getCustomer().getPaymentMethod();	//column Type of Payment
			case 18:
				return stop.getStatus();	//column Stop Status
			case 19:
				return stop.getDeliveryFee();
			case 20:
				return stop.getTravelMinutes();	//column Travel Minutes
			case 21:
				return stop.getVisitMinutes();	//column Visit Minutes
			case 22:
				return stop.getCustomer().getVisitAddress()!=null?stop.getCustomer().getVisitAddress().getStreet():null;
			case 23:
				return stop.getCustomer().getVisitAddress()!=null?stop.getCustomer().getVisitAddress().getStreet2():null;
			case 24:
				return stop.getCustomer().getVisitAddress()!=null?stop.getCustomer().getVisitAddress().getCity():null;
			case 25:
				return stop.getCustomer().getVisitAddress()!=null?stop.getCustomer().getVisitAddress().getZipCode():null;
			case 26:
				return stop.getCustomer().getVisitAddress()!=null?stop.getCustomer().getVisitAddress().getState():null;
			case 27:
				return stop.getPrebilledAmountCOD();
			case 28:
				return stop.getPrebilledAmountCharge();
			case 29:
				return stop.getTotalPlusAdjustments();
			case 30:
				return stop.getTotalMinusAdjustments();
			case 31:
				return stop.getTotalAmountCOD();
			case 32:
				return stop.getTotalAmountCharge();	
			case 33: 
				// Undelivered total is COD plus charge; columns 34 and 35 show the parts.
				return stop.getTotalAmountUndeliveredCOD() + stop.getTotalAmountUndeliveredCharge();
			case 34:
				return stop.getTotalAmountUndeliveredCOD();
			case 35:
				return stop.getTotalAmountUndeliveredCharge();
			case 36:
				return stop.getNoOfTotalTransactions();
			case 37:
				return stop.getNoOfRejectedTransactions();
			case 38:
				return stop.getNoOfInvoiceLineAdjTransactions();
			case 39:
				// Looks up the user name through the app server each time the cell is read, so
				// painting or summing this column makes one lookup per row.
				return ProxyAppServer.getInstance().getSysUserName(stop.getSystemUserID()); //column create/modified by
			case 40:
				return stop.getTimestamp();
         default:
        	 	return null;
		}
	}
	@Override
	public String getColumnName(int col) {
		switch (col) {
         case 0:
            return res.getString("colStopNumber");
         case 1:
            return res.getString("colCustomerNumber");
         case 2:
            return res.getString("colCustomerName");
         case 3:
            return res.getString("colStopVisitStatus");
         case 4:
            return res.getString("colArrivalTime");
         case 5:
            return res.getString("colDepartureTime");
			case 6:
				return res.getString("colTransactionsForApproval");
			case 7:
				return res.getString("colPrebilledAmt");
			case 8:
				return res.getString("colLossAndRuinAmnt");
			case 9:
				return res.getString("colTotalAdj");
			case 10:
				return res.getString("colTotalAmount");
			case 11:
				return res.getString("colCashCollected");
			case 12:
				return res.getString("colOrderTransactions");
			case 13:
				return res.getString("colReasonCode");
			case 14:
				return res.getString("colDeliveryPointCode");
			case 15:
				return res.getString("colDeliveryPointDesc");
			case 16:
				return res.getString("colStopType");
			case 17:
				return res.getString("colPaymentMethod");
			case 18:
				return res.getString("colStopStatus");
			case 19:
				return res.getString("colStopChargedeliveryFee");
			case 20:
				return res.getString("colTravelMinutes");
			case 21:
				return res.getString("colVisitMinutes");
			case 22:
				return res.getString("colStreet");
			case 23:
				return res.getString("colStreet2");
			case 24:
				return res.getString("colCity");
			case 25:
				return res.getString("colZipCode");
			case 26:
				return res.getString("colState");
			case 27:
				return res.getString("colPrebilledAmtCOD");
			case 28:
				return res.getString("colPrebilledAmtCharge");
			case 29:
				return res.getString("colTotalPlusAdj");
			case 30:
				return res.getString("colTotalMinusAdj");
			case 31:
				return res.getString("colTotalAmountCOD");
			case 32:
				return res.getString("colTotalAmountCharge");
			case 33:
				return res.getString("colAmountUndelivered");	
			case 34:
				return res.getString("colTotalCODUndelivered");
			case 35:
				return res.getString("colTotalChargeUndelivered");
			case 36:
				return res.getString("colTotalTransactions");
			case 37:
				return res.getString("colTransactionsRejected");
			case 38:
				return res.getString("colInvoiceLineAdjTrans");
         case 39:
            return res.getString("colSystemUser");
         case 40:
            return res.getString("colTimestamp");
         default:
            return "";
      }
	}
	
	@Override
	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				// These classes drive the renderers and must match what getValueAt returns. The
				// footer casts columns 7 to 11 and 27 to 35 to Double and columns 6, 12 and 36 to
				// Integer.
				return Integer.class; //Column stop No
			case 1:
				return Long.class; //Column customer No.
			case 2:
				return String.class; //Column Customer Name
			case 3:
				return String.class; //Column Customer Visit Status
			case 4:
				return Time.class; //Column arrivalTime
			case 5:
				return Time.class; //Column departureTime
			case 6:
				return Integer.class; //Column No of Transaction for Approval
			case 7:
				return Double.class; //Column Prebilled Amount
			case 8:
				return Double.class; //Column Loss and Ruin Amount
        	case 9:
				return Double.class; //Column Total Adjustment Amount
			case 10:
				return Double.class; //Column Total Amount
         case 11:
        	 	return Double.class; //Column Cash Collected
         case 12:
				return Integer.class; //Column No of Orders
			case 13:
				return String.class; //Column Reason Code
			case 14:
				return String.class; //Column Delivery Point Code
			case 15:
				return String.class; //Column Delivery Point Description
         case 16:
        	 	// Columns 16 to 19 render through the nested option groups below, which map the
        	 	// stored int value to a localized label.
        	 	return StopTypeRBBtnGroup.class; //Column Stop Type
         case 17:
        	 	return CustomerPaymentMethodRBBtnGroup.class; //Column paymentMethod
         case 18:
        	 	return StopStatusRBBtnGroup.class; //Column status
			case 19:
				return StopChargeDeliveryFeeRBBtnGroup.class; //Column Charge Delivery Fee		 
			case 20:
				return Integer.class; //Column travelMinutes
			case 21:
				return Integer.class; //Column visitMinutes
			case 22:
				return String.class; //column Street
			case 23:
				return String.class; //column Street2
			case 24:
				return String.class; //column City
			case 25:
				return String.class; //column ZipCode
			case 26:
				return String.class; //column State
			case 27:
				return Double.class; //Column TotalPrebilledCOD
			case 28:
				return Double.class; //Column TotalPrebilledCharge
			case 29:
				return Double.class; //Column TotalPlusAdjustments;
			case 30:
				return Double.class; //Column TotalMinusAdjustment
			case 31:
				return Double.class; //Column Total Delivered COD
			case 32:
				return Double.class; //Column Total Delivered Charge
			case 33:
				return Double.class; //Column TotalAmountUndelivered
			case 34:
				return Double.class; //column totalAmountUndeliveredCOD
			case 35:
				return Double.class; //Column totalAmountUndeliveredCharge
			case 36:
				return Integer.class;
			case 37:
				return Integer.class;
			case 38:
				return Integer.class;
         // Column 39 has no case and takes the String default, which matches the user name
         // returned by getValueAt.
         case 40:
            return Timestamp.class; //columnTimestamp;
			default:
				return String.class;
		}
	}
	@Override
	public String getColumnProperty(int col) {
		switch (col) {
			case 0:
				// Property names follow the column order: column 4 maps to arrivalTime and
				// column 5 to departureTime. Only the columns that return a
				// name here have a property; all other columns return null.
				return "stopNumber"; //Column stop No
			case 1:
				return "customer"; //Column customer No.
			case 2:
				return null; //Column Customer Name
			case 3:
				return null; //Column Customer Visit Status
			case 4:
				return "arrivalTime"; //Column arrivalTime
			case 5:
				return "departureTime"; //Column departureTime
			case 6:
				return null; //Column No of Transaction for Approval
			case 7:
				return null; //Column Prebilled Amount
			case 8:
				return null; //Column Loss and Ruin Amount
			case 9:
				return null; //Column Total Adjustment Amount
			case 10:
				return null; //Column Total Amount
         case 11:
        	 	return null; //Column Cash Collected
         case 12:
				return null; //Column No of Orders
			case 13:
				return null; //Column Reason Code
			case 14:
				return null; //Column Delivery Point Code
			case 15:
				return null; //Column Delivery Point Description
         case 16:
        	 	return null; //Column Stop Type
         case 17:
        	 	return null; //Column paymentMethod
         case 18:
        	 	return "status"; //Column status
			case 19:
				return null; //Column Charge Delivery Fee		
			case 20:
				return "travelMinutes"; //Column travelMinutes
			case 21:
				return "visitMinutes"; //Column visitMinutes
			case 22:
				return null; //column Street
			case 23:
				return null; //column Street2
			case 24:
				return null; //column City
			case 25:
				return null; //column ZipCode
			case 26:
				return null; //column State
         case 27:
				return null; //Column TotalPrebilledCOD
			case 28:
				return null; //Column TotalPrebilledCharge
			case 29:
				return null; //Column TotalPlusAdjustments;
			case 30:
				return null; //Column TotalMinusAdjustment
			case 31:
				return null; //Column Total Delivered COD
			case 32:
				return null; //Column Total Delivered Charge
			case 33:
				return null; //Column TotalAmountUndelivered
			case 34:
				return null; //Column TotalAmountUndeliveredCOD
			case 35:
				return null; //Column TotalAmountUndeliveredCharge
			case 36:
				return null;
			case 37:
				return null;
			case 38:
				return null;
			case 39:
				return null;
			default:
				return null;
		}
	}
	
	@Override
	public Object getColumnFooterValue(int columnIndex) {
		if (columnIndex==0) {
			return res.getString("TotalAmounts");
		}
		// Each value is unboxed with no null check, so one null amount in any row throws while the
		// footer is built. An empty table gives 0.0.
		if (columnIndex>=7 && columnIndex <=11 || columnIndex>=27 && columnIndex<=35) {
			double s = 0;
			for (int i = 0, r = getRowCount() ; i < r ; i++ ) {
				s = s + (Double)getValueAt(i,columnIndex);
			}
			return Double.valueOf(s);
		}
		// Only these three count columns are summed. Columns 20, 21, 37 and 38 are Integer too but
		// show no total.
		if (columnIndex==6 || columnIndex==12 || columnIndex==36) {
			int s = 0;
			for (int i = 0, r = getRowCount() ; i < r ; i++ ) {
				s = s + (Integer)getValueAt(i,columnIndex);
			}
			return Integer.valueOf(s);
		}
		
		return "";
	}
	
	/**
	 * A reason code wins over the arrival time: a stop with both shows undeliverable. With no
	 * reason code, a missing arrival time means the stop is still to be visited.
	 */
	private String getStopVisitStatus(Stop s) {
		String cs = "";
		if (s.getReasonCode()!=null) {
			cs = res.getString("statusStopUndeliverable");	
		} else {
			if (s.getArrivalTime()==null) {
				cs = res.getString("statusStopToBeVisited");
			} else {
				cs = res.getString("statusStopVisited");
			}
		}	
		return cs;
	}

	/**
	 * Option values 1 to 4 are the stored stop type codes; each value is paired with the label at
	 * the same array index.
	 */
	public static class StopTypeRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Creates an instance of StopTypeRBBtnGroup.
		 */
		public StopTypeRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
			optionValues = new int[4];
			optionText = new String[4];
			optionValues[0] = 1; 
			optionText[0] = res.getString("stopTypeGet"); 
			optionValues[1] = 2;
			optionText[1] = res.getString("stopTypeBring"); 
			optionValues[2] = 3;
			optionText[2] = res.getString("stopTypeMixed"); 
			optionValues[3] = 4;
			optionText[3] = res.getString("stopTypeIncidental"); 
		}
	}
	
	/**
	 * Payment method codes are 1 for COD and 2 for charge.
	 */
	public static class CustomerPaymentMethodRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Creates an instance of CustomerPaymentMethodRBBtnGroup.
		 */
		public CustomerPaymentMethodRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1; 
			optionText[0] = res.getString("paymMthdCOD"); 
			optionValues[1] = 2;
			optionText[1] = res.getString("paymMthdCHARGE"); 
		}
	}
	
	/**
	 * Stop status codes start at 0 for normal and run up to 4 for inactive.
	 */
	public static class StopStatusRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Creates an instance of StopStatusRBBtnGroup.
		 */
		public StopStatusRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
			optionValues = new int[5];
			optionText = new String[5];
			optionValues[0] = 0; 
			optionText[0] = res.getString("stopStatusNormal"); 
			optionValues[1] = 1; 
			optionText[1] = res.getString("stopStatusCancelled"); 
			optionValues[2] = 2;
			optionText[2] = res.getString("stopStatusMovedOut"); 
			optionValues[3] = 3;
			optionText[3] = res.getString("stopStatusMovedIn"); 
			optionValues[4] = 4;
			optionText[4] = res.getString("stopStatusInactive"); 
		}
	}
	
	/**
	 * Delivery fee codes are 0 for no charge, 1 for the normal charge and 2 for the special
	 * charge.
	 */
	public static class StopChargeDeliveryFeeRBBtnGroup extends ABSRBBtnGroupModel {
		public StopChargeDeliveryFeeRBBtnGroup() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("RouteCheckIn_Res");
			optionValues = new int[3];
			optionText = new String[3];
			optionValues[0] = 0; 
			optionText[0] = res.getString("deliveryFeeNoCharge"); 
			optionValues[1] = 1; 
			optionText[1] = res.getString("deliveryFeeNormalDeliveryCharge"); 
			optionValues[2] = 2;
			optionText[2] = res.getString("deliveryFeeSpecialDeliveryCharge"); 
		}
	}
}
