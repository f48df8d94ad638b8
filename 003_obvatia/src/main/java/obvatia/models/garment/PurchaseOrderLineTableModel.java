/*
 * Lists the lines of a purchase order in a 39-column table in which getValueAtColumn,
 * getColumnName and getColumnClass share the same indices and must change together. The
 * constructor reads four module flags for the current plant and the SHOWWORESERVEDUPONRECEIPT
 * setting once; isColumnSuposeToShow then hides groups of columns based on those values.
 * isCellEditable gates edits by the order header status, falling back to the status passed to
 * setStatus. setValueAt turns a radio-button choice into the line's tax code. The nested classes
 * supply the radio-button options for the tax code and packing columns.
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;

public class PurchaseOrderLineTableModel extends ABSPOActiveChildTableModel {
	ABSResourceBundle res;
	/**
	 * Exposed through getFININTERFACEPOSModule; without it, columns 21 to 26 are hidden.
	 */
	boolean moduleFININTERFACEPOS;
	private boolean moduleERPINTEGRATION;
	/**
	 * Controls whether the out-of-service columns 31 and 32 are shown.
	 */
	boolean modulePSPOOS;
	/**
	 * A value of 1 shows the reserved quantity columns 28 to 30; any other value hides them.
	 */
	private int settingSHOWWORESERVEDUPONRECEIPT;
	/**
	 * When true, column 20 is never editable.
	 */
	protected boolean moduleADVANCEDPURCHASING;
	/**
	 * Fallback status that isCellEditable writes into a header that has none.
	 */
	Status status;
	
	public PurchaseOrderLineTableModel() {
		super();
		try {
			moduleFININTERFACEPOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FININTERFACEPOS");
			moduleERPINTEGRATION = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
			modulePSPOOS = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PSPOOS");
			moduleADVANCEDPURCHASING = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPURCHASING");
			// The default is set before the inner try, so a failed setting read leaves the
			// reserved quantity columns hidden.
			settingSHOWWORESERVEDUPONRECEIPT = 0;
			try {
				settingSHOWWORESERVEDUPONRECEIPT = ProxyAppServer.getInstance().getIntegerSettingValue("SHOWWORESERVEDUPONRECEIPT");
			}catch (Exception e) {
				// A failed setting read is only logged, and the module flags already read are
				// kept.
				ExceptionHandler.handleWithLogOnly(e, "Error retrieving system setting: SHOWWORESERVEDUPONRECEIPT");
			}
		}catch (Exception e) {
			// Only these two flags are reset here; modulePSPOOS and moduleADVANCEDPURCHASING keep
			// whatever was assigned before the failure, which is false if no value was assigned.
			moduleFININTERFACEPOS = false;
			moduleERPINTEGRATION = false;
		}
	}
	
	public boolean getFININTERFACEPOSModule(){
		return moduleFININTERFACEPOS;
	}
	
	@Override
	public Object getValueAtColumn(IPOChild obj, int col) {
		PurchaseOrderLine line = ((PurchaseOrderLine)obj);
		switch(col){
		case 0: return (String)line.getProduct().getCode();
		// The description is looked up in the current language; a missing description gives null.
		case 1: return (String)(line.getProduct().getDescription(ABSSettings.getCurrentLanguage())!=null ? (line.getProduct().getDescription(ABSSettings.getCurrentLanguage()).toString()):null);
		case 2: return (String)line.getSizeDefinition().getCode();
		case 3: return (Double)line.getPurchasePrice();
		case 4: return (Integer)line.getQuantityOrderedStock();
		case 5: return (Integer)line.getQuantityOrderedDirrectIssue();
		case 6: return (Integer)line.getQuantityOrdered();
		case 7: return (Integer)line.getQuantityCancelled();
		case 8: return (Integer)line.getQuantityConfirmed();
		case 9: return (Integer)line.getQuantityReceived();
		// Amount is (ordered - cancelled) * price; the integer difference is computed first, e.g.
		// 10 ordered, 2 cancelled at 3.5 gives 8 * 3.5 = 28.0.
		case 10: return (Double)((line.getQuantityOrdered()-line.getQuantityCancelled())*line.getPurchasePrice());
		// The user name is resolved by an app server call each time the cell is read.
		case 11: return (String)ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());
		case 12: return (Timestamp)line.getTimestamp();
		case 13: return (String)line.getSupplierProductCode();
		case 14: return (String)line.getSupplierSizeCode();
		case 15: return (Integer)line.getQuantityReceivedDirectIssue();
		case 16: return (Date) line.getConfirmedDate();
		case 17: return (String) ProxyAppServer.getInstance().getSysUserName(line.getConfirmationUser_id());
		case 18: return (Boolean)(line.isUniqueitem());
		case 19: return (String)line.getRemark();
		case 20: return (String)line.getQualityGrade().getCode(); //GRADE
		case 21: 
			// Maps the stored code to a radio-button value: null gives 0, which matches no option,
			// "T" gives 1 (tax) and any other code gives 2 (resale), matching
			// TaxCodeRBBtnGroupModel.
			if(line.getTaxCode() == null){
				return 0;
			}else{
				return line.getTaxCode().equals("T") ? 1 : 2;
			}
		// A missing turnover group shows as an empty string rather than null.
		case 22: return (String)(line.getTurnoverGroup()!=null ? line.getTurnoverGroup().getCode():""); //TURN_OVER_GROUP_CODE
		case 23: 
			if(line.getTurnoverGroup() == null){
				return "";
			}else{
				return (String)(line.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage())!=null ? line.getTurnoverGroup().getDescription(ABSSettings.getCurrentLanguage()).getDescription():"");
			}
		// Returns the raw packing number; getPackingValue turns it into text.
		case 24: return line.getPacking(); //PACKING
		case 25: return (Timestamp)(line.getFinExpDate()); //FIN_EXP_DATE
		case 26: return (String)((line.getMarketSegment()!=null) ? line.getMarketSegment().getCode(): null);
		case 27: return (line.getMarketSegment()!=null) ? line.getMarketSegment().getDescription(ABSSettings.getCurrentLanguage()) : null;
		case 28: return (Integer)line.getFinExpQtyOrdered();
		case 29: return (Integer)line.getFinExpQtyCancelled();
		// Total reserved is new plus used, e.g. 5 + 3 gives 8; the cast applies only to the first
		// operand and the int sum is boxed on return.
		case 30: return (Integer)line.getFinExpQtyOrdered() + line.getFinExpQtyCancelled();
		case 31: return line.isOutOfService();
		case 32: return line.getOutOfServiceRemark();
		// Each modification code is null when that modification is absent, and its description in
		// columns 36 to 38 is null as well.
		case 33: return (String)(line.getModification1()!=null ? line.getModification1().getCode():null); //MODIFICATION_CODE_1
		case 34: return (String)(line.getModification2()!=null ? line.getModification2().getCode():null); //MODIFICATION_CODE_2
		case 35: return (String)(line.getModification3()!=null ? line.getModification3().getCode():null); //MODIFICATION_CODE_3
		case 36: return line.getModification1()!=null ? line.getModification1().getDescription(ABSSettings.getCurrentLanguage()):null; //MODIFICATION_CODE_1 desc
		case 37: return line.getModification2()!=null ? line.getModification2().getDescription(ABSSettings.getCurrentLanguage()):null; //MODIFICATION_CODE_2 desc
		case 38: return line.getModification3()!=null ? line.getModification3().getDescription(ABSSettings.getCurrentLanguage()):null; //MODIFICATION_CODE_3 desc
		}
		return null;
	}
	/**
	 * Maps packing 0 to 3 to Each, Box, Case and Dozen, the same values as PackingRBBtnGroupModel;
	 * any other number falls back to Each.
	 */
	public String getPackingValue(int valPacking) {
		if(res==null)
			res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		switch (valPacking) {
		case 0:
			return res.getString("lblEach");
		case 1:
			return res.getString("lblBox");
		case 2:
			return res.getString("lblCase");
		case 3:
			return res.getString("lblDozen");
		default:
			return res.getString("lblEach");
		}
	}
	@Override
	public void setValueAt(Object value, int row, int col) {
		PurchaseOrderLine pol = (PurchaseOrderLine)getObjectAt(row);
		// A null value leaves the line unchanged and fires no update.
		if(value==null)
			return;
		// Only the tax code column is written back; every other column returns before the line is
		// touched.
		switch(col){
		case 21:
			// Tax code
			break;
		default:
			return;
		}
		// Flags the line for update before its tax code changes.
		pol.setDbFlag('U');
		// The value must be an Integer; 1 stores "T" and any other number stores "R", e.g.
		// choosing resale (2) stores "R", which getValueAtColumn reads back as 2.
		if(((Integer)value).intValue() == 1){
			pol.setTaxCode("T");
		}else{
			pol.setTaxCode("R");
		}
		// Records that the model has edits and repaints only the changed cell.
		isAnythingEdited = true;
		fireTableCellUpdated(row, col);
	}

	@Override
	public int getColumnCount() {
		// The count is always 39; columns are hidden through isColumnSuposeToShow, not by
		// shrinking this count.
		return 39;
	}

	@Override
	public String getColumnName(int col) {
		if(res==null)
			res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		switch(col){
		case 0:
			return (String)res.getString("Code");
		case 1:
			return (String)res.getString("Description");
		case 2:
			return (String)res.getString("Size");
		case 3:
			return (String)res.getString("Purchase_Price");
		case 4:
			return (String)res.getString("Stock_Ordered");
		case 5:
			return (String)res.getString("Direct_Issue_Ordered");
		case 6:
			return (String)res.getString("Total_Ordered");
		case 7:
			return (String)res.getString("Cancelled");
		case 8:
			return (String)res.getString("Confirmed");
		case 9:
			return (String)res.getString("Received");
		case 10:
			return (String)res.getString("Amount");
		case 11:
			return (String)res.getString("System_User");
		case 12:
			return (String)res.getString("Timestamp");
		case 13:
			return (String)res.getString("Supplier_Product_Code");
		case 14:
			return (String)res.getString("Supplier_Size_Code");
		case 15:
			return (String)res.getString("Received_Direct_Issue");
		case 16:
			return (String)res.getString("Confirmed_Date");
		case 17:
			return (String)res.getString("Confirm_User");
		case 18:
			return (String) res.getString("Unique");
		case 19:
			return (String) res.getString("Remark");
		case 20:
			return (String) res.getString("lblGrade");
		case 21:
			return (String) res.getString("lblTaxCode");
		case 22:
			return (String) res.getString("lblTurnOverGrpCode");
		case 23:
			return (String) res.getString("lblTurnOverGrpDesc");
		case 24: return res.getString("lblPacking"); //PACKING
		case 25: return res.getString("lblFinExpDate"); //FIN_EXP_DATE
		case 26: return res.getString("colMarketSegmentCode");
		case 27: return res.getString("colMarketSegmentDesc");
		case 28: return res.getString("Reserved_Qty_New");
		case 29: return res.getString("Reserved_Qty_Used");
		case 30: return res.getString("Reserved_Qty_Total");
		case 31: return res.getString("colOOS");
		case 32: return res.getString("OOSRestriction");
		case 33: return res.getString("Modif1");
		case 34: return res.getString("Modif2");
		case 35: return res.getString("Modif3");
		case 36: return res.getString("Modif1Desc");
		case 37: return res.getString("Modif2Desc");
		case 38: return res.getString("Modif3Desc");
		}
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
			return Double.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return Integer.class;
		case 9:
			return Integer.class;
		case 10:
			return Double.class;
		case 11:
			return String.class;
		case 12:
			return Timestamp.class;
		case 13:
			return String.class;
		case 14:
			return String.class;
		case 15:
			return Integer.class;
		case 16:
			return Date.class;
		case 17:
			return String.class;
		case 18:
			return Boolean.class;	
		case 19:
			return String.class;
		case 20:
			return String.class;
		case 21:
			// Columns 21 and 24 report the radio-button model classes rather than a data type,
			// while their values are plain ints.
			return TaxCodeRBBtnGroupModel.class;
		case 22:
			return String.class;
		case 23:
			return String.class;
		case 24:
			return PackingRBBtnGroupModel.class;
		case 25:
			return Timestamp.class; //FIN_EXP_DATE
		case 26:
			return String.class;
		case 27:
			return String.class;
		case 28:
			return Integer.class; //ReservedQty New
		case 29:
			return Integer.class; //ReservedQty Used
		case 30:
			return Integer.class; //ReservedQty Total
		case 31:
			return Boolean.class; // OOS checkbox
		// Column 32 has no case and falls through to the String default below.
		case 33:
			return String.class;
		case 34:
			return String.class;
		case 35:
			return String.class;
		case 36:
			return String.class;
		case 37:
			return String.class;
		case 38:
			return String.class;
		}
		return String.class;
	}

	/**
	 * Sets the fallback that isCellEditable writes into headers that have no status.
	 */
	public void setStatus(Status status){
		this.status = status;
	}
	@Override
	public String getColumnProperty(int col) {
		return null;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		PurchaseOrderLine pol = (PurchaseOrderLine)getObjectAt(row);
		// A line whose fin-exp date is set to anything but the max timestamp is locked; a null
		// date or the max timestamp counts as unset.
		if(pol.getFinExpDate()!=null && ABSUtil.compareTimestamps(pol.getFinExpDate(), ABSUtil.getABSMaxTimestamp(), false)!=0){
			return false;
		}
		// A header without a status takes this model's status, so the header itself is changed; if
		// both are null, the cell is read-only.
		if(pol.getPurchaseOrderHeader().getStatus() == null){
			pol.getPurchaseOrderHeader().setStatus(status);
			if(status==null){
				return false;
			}
		}
		// This local variable shadows the status field from here on.
		String status = pol.getPurchaseOrderHeader().getStatus().getCode();
		
		// The only editable cell is the grade column 20, and only when the header status code is
		// "05" and ADVANCEDPURCHASING is absent.
		if(status.equals("05") && !moduleADVANCEDPURCHASING && col == 20){
				return true;
		}
		return false;
	}

	@Override
	public boolean isColumnSuposeToShow(int colIdx) {
		// Without FININTERFACEPOS, columns 21 to 26 are hidden before any other check runs.
		if(!moduleFININTERFACEPOS && (colIdx==21 || colIdx==22 || colIdx==23 || colIdx==24 || colIdx==25 || colIdx==26)){
			return false;
		}
		// The company short name is fetched from the app server and compared with the SMG code
		// ignoring case, on every call.
		boolean isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
		// The three nested ifs act as one AND: columns 26 and 27 need ERPINTEGRATION and SMG,
		// columns 28 to 30 need the setting at 1, and columns 31 and 32 need PSPOOS. For example,
		// column 27 with ERPINTEGRATION for a non-SMG company returns false, while other columns
		// pass all three tests.
		if((moduleERPINTEGRATION && isSMG) || (colIdx!=26 && colIdx!=27))
		if(settingSHOWWORESERVEDUPONRECEIPT == 1 || (colIdx!=28 && colIdx!=29 && colIdx!=30))
			if(modulePSPOOS || (colIdx!=31 && colIdx!=32))
				return true;
		
		return false;
	}
	
	/**
	 * Options 1 (tax) and 2 (resale) match the values that getValueAtColumn returns for column 21
	 * and that setValueAt turns into "T" or "R".
	 */
	public static class TaxCodeRBBtnGroupModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		public TaxCodeRBBtnGroupModel(){
			optionValues = new int[2];
			optionText = new String[2];
			
			optionValues[0] = 1;
			optionText[0] = res.getString("lblTax");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblResale");
			
		}
	}
	
	/**
	 * Options 0 to 3 match the packing numbers that getPackingValue translates.
	 */
	public static class PackingRBBtnGroupModel extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("PurchaseOrder_Res");
		public PackingRBBtnGroupModel(){
			optionValues = new int[4];
			optionText = new String[4];
			
			optionValues[0] = 0;
			optionText[0] = res.getString("lblEach");
			optionValues[1] = 1;
			optionText[1] = res.getString("lblBox");
			optionValues[2] = 2;
			optionText[2] = res.getString("lblCase");
			optionValues[3] = 3;
			optionText[3] = res.getString("lblDozen");
			
		}
	}
}
