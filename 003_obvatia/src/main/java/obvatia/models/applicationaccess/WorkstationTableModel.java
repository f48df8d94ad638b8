/*
 * Maps Workstation objects to rows of a 60-column table and decides which columns are shown for
 * the current plant. The constructor adds every column in a fixed order and, between the addColumn
 * calls, sets one flag from the database code and others from module checks for the plant of the
 * current business unit. isColumnSuposeToShow turns those flags into column visibility, while
 * mapObjectToRow uses them to fill module-specific values or placeholders, always adding one value
 * per column in the constructor's order. Two nested button-group models list the options for the
 * delivery-note inquiry and webcam image size columns.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.CustomerCode;
import obvatia.forms.applicationaccess.JWorkstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public class WorkstationTableModel extends ABSDefaultTableModel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
	
	/**
	 * These flags are set once in the constructor and then read by isColumnSuposeToShow and
	 * mapObjectToRow, so a module switched on or off later is not seen by an existing instance.
	 */
	private boolean batchInscan;
	private boolean hasPrintCrSticker;
	private boolean hasSignalLights;
	private boolean hasImageViewer;
	private boolean hasUHFReader;
	private boolean hasUHFBuffer;
	private boolean hasContainer;
	/**
	 * True only when the database code equals the RFL customer code, ignoring case.
	 */
	private boolean rfl;
	
	/**
	 * Constructor WorkstationTableModel.
	 */
	public WorkstationTableModel() {
		// All 60 columns are added whatever the flags turn out to be, so column indices never
		// move; the flags only hide columns or blank values. The order of these calls must match
		// the order of row.add calls in mapObjectToRow.
		super();

		addColumn("Column_0", "ID", Long.class, false, null);
		addColumn("Column_1", res.getString("lblCode"), StringAsNumber.class, true, "code");
		addColumn("Column_2", res.getString("lblDescription"), String.class, true, "description");
		addColumn("Column_3", res.getString("lblBusiness_Unit"), String.class, true, null);
		addColumn("Column_4", res.getString("lblLast_Used"), Date.class, true, null);
		addColumn("Column_5", res.getString("lblDeliveryNote_printprocessing"), String.class, true, null);
		addColumn("Column_6", res.getString("lblDeliveryNote_rec"), Boolean.class, true, null); // "Require employee number"
		addColumn("Column_7", res.getString("lblDeliveryNote_history"), Integer.class, true, null);
		addColumn("Column_8", res.getString("lblDeliveryNote_allow"), JWorkstation.DNAllowAddProductsComboModel.class, true, null);
		addColumn("Column_9", res.getString("lblDeliveryNote_allowoutstanding"), Boolean.class, true, null);
		addColumn("Column_10", res.getString("lblDeliveryNote_add_for"), Boolean.class, true, null);
		addColumn("Column_11", res.getString("lblDeliveryNote_add_from"), Boolean.class, true, null);
		addColumn("Column_12", res.getString("lblDeliveryNote"), Boolean.class, true, null);
		addColumn("Column_13", res.getString("lblDeliveryNote_record"), Boolean.class, true, null);
		addColumn("Column_14", res.getString("lblWeight_change_past"), Boolean.class, true, null);
		addColumn("Column_15", res.getString("lblWeight_change_date"), Boolean.class, true, null);
		addColumn("Column_16", res.getString("lblWeight_create_in_past"), Boolean.class, true, null);
		addColumn("Column_17", res.getString("lblWeight_rec_employee"), Boolean.class, true, null);
		addColumn("Column_18", res.getString("lblWeight_soil"), Boolean.class, true, null);
		addColumn("Column_19", res.getString("lblWeight_only"), Boolean.class, true, null);
		addColumn("Column_20", res.getString("lblSystem_user"), String.class, true, null);
		addColumn("Column_21", res.getString("lblTimestamp"), Timestamp.class, true, null);
		addColumn("Column_22", res.getString("cbAutomaticAddPrefix_Text"), Boolean.class, true, null);
		addColumn("Column_23", res.getString("cbTouchScreenConnected_Text"), Boolean.class, true, null);
		addColumn("Column_24", res.getString("cbStartClientMaximized_Text"), Boolean.class, true, null);
		addColumn("Column_25", res.getString("cbConfirmClosingClient_Text"), Boolean.class, true, null);
		// mapObjectToRow puts the Integer from getDelNoteHistoryConsult here, the same value as in
		// column 7.
		addColumn("Column_26", res.getString("lblInquiryDeliveryNotes_Text"), DeliveryNotesRBBtnGroup.class, true, null);
		addColumn("Column_27", res.getString("lblPackingDepartment_Text"), String.class, true, null);
		addColumn("Column_28", res.getString("lblAddForCounting"), String.class, true, null);
		addColumn("Column_29", res.getString("lblAddOutscans"), String.class, true, null);
		addColumn("Column_30", res.getString("lblOutscanPoolItems"), String.class, true, null);
		addColumn("Column_31", res.getString("lblPrintOrderForm"), String.class, true, null);
		addColumn("Column_32", res.getString("lblDeliveryNote_allowFree"), Boolean.class, true, null);
        // scanners settings
        addColumn("Column_33", res.getString("cbKeyboardScannerAttached"), Boolean.class, true, null);
        addColumn("Column_34", res.getString("cbMultiReadScannerAttached"), Boolean.class, true, null);
        addColumn("Column_35", res.getString("cbPrintContainerStickers"), Boolean.class, true, null);
		addColumn("Column_36", res.getString("lblPlant"), String.class, true, "plant_name");
		addColumn("Column_37", res.getString("lblBusiness_Unit_Code"), String.class, true, "bu_code");
        addColumn("Column_38", res.getString("lblTimezone"), String.class, true, null);

		rfl = false;
		// If the server call throws, the error is reported and rfl stays false.
		try {
			rfl = CustomerCode.RFL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
		}
		catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		addColumn("Column_39", res.getString("lblDefDept_Text"), String.class, true, null);
		addColumn("Column_40", res.getString("lblDefWeighingCatCode"), String.class, true, null);

		batchInscan = false;
		// The module checks that follow share one pattern: default to false, ask hasModule for the
		// plant of the current business unit, and on any exception report it and keep false.
		try {
			batchInscan = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "BATCHINSCAN");
		}
		catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		addColumn("Column_41", res.getString("lblCreateDelScanAtInscan"), Boolean.class, true, null);
		hasPrintCrSticker = false;
		try {
			hasPrintCrSticker = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTCRSTICKER");
		}
		catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		addColumn("Column_42", res.getString("lblPrintCrSticker"), Boolean.class, true, null);
		hasSignalLights = false;
		try {
			hasSignalLights = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "SIGNALLIGHTS");
		}
		catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		hasImageViewer = false;
		try {
			hasImageViewer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "IMAGEVIEWER");
		}
		catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		
		hasUHFReader = false;
		try {
			hasUHFReader = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFREADER");
		}
		catch (Exception e) {
			obvatia.util.ExceptionHandler.handle(e);
		}
		try {
			// This check alone sets false on failure without passing the exception to
			// ExceptionHandler.
			hasContainer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT");
		}
		catch (Exception e) {
			hasContainer = false;
		}

            hasUHFBuffer = false;
            try {
                hasUHFBuffer = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFBUFFER");
            }
            catch (Exception e) {
                obvatia.util.ExceptionHandler.handle(e);
            }
		addColumn("Column_43", res.getString("cbSignalLightsSet"), String.class, true, null);
		addColumn("Column_44", res.getString("colSignalLightsSetDesc"), String.class, true, null);
		
		addColumn("Column_45", res.getString("colReportServer"), String.class, true, null);
		addColumn("Column_46", res.getString("colWebCamImageSize"), ImageSizeRBBtnGroup.class, true, null);
		addColumn("Column_47", res.getString("colWebCamDriverName"), String.class, true, null);
		addColumn("Column_48", res.getString("colWebCamDeviceName"), String.class, true, null);
		addColumn("Column_49", res.getString("cbPreferenceOpenLastUsed"), Boolean.class, true, null);

		addColumn("Column_50", res.getString("lblUnattendedUHFScanStation"), Boolean.class, true, null);
		addColumn("Column_51", res.getString("lblUHFConcentrator"), String.class, true, null);
		addColumn("Column_52", res.getString("lblTransactionType"), String.class, true, null);
		addColumn("Column_53", res.getString("lblShowatUHFMonitor"), Boolean.class, true, null);

		addColumn("Column_54", res.getString("lblProductionProcessBuffer"), String.class, true, null);		
        addColumn("Column_55", res.getString("colAutoCloseReportSelection"), Boolean.class, true, null);
		addColumn("Column_56", res.getString("colOperatingSystem"), String.class, true, null);
		addColumn("Column_57", res.getString("colOSArchitecture"), String.class, true, null);          
		addColumn("Column_58", res.getString("colMaxMemory"), Long.class, true, null);
            
		addColumn("Column_59", res.getString("lblTransactionType_TextKnt"), String.class, true, null); // only used with the KNT module

	}
	
	/**
	 * Tests the index against fixed sets in order and returns the flag of the first set that
	 * contains it; for example 40 returns batchInscan, 58 needs both hasUHFReader and
	 * hasContainer, and an index in no set, such as 0 or 59, returns true.
	 */
	public boolean isColumnSuposeToShow(int columnIndex) {
		if (columnIndex == 38 || columnIndex==39)
			return rfl;
		else
		if (columnIndex == 40)
			return batchInscan;
		else if (columnIndex == 41)
			return hasPrintCrSticker;
		else 
        if (columnIndex == 42 || columnIndex == 43)
            return hasSignalLights;
        else 
		if (columnIndex == 45 || columnIndex == 46 || columnIndex == 47)
            return hasImageViewer;
        else 
            if (columnIndex == 49 || columnIndex == 50 || columnIndex == 51 || columnIndex==52)
                return hasUHFReader;
            else 
                if (columnIndex == 53)
                    return hasUHFBuffer;
                else 
                    if (columnIndex == 58)
                        return hasUHFReader && hasContainer; // only used with the KNT module
                    else
			return true;
	}
	
	/**
	 * Every branch below adds the same number of values as its alternative, so the row always ends
	 * up with 60 entries in column order; a new column needs its row.add at the matching position
	 * or every later value shifts by one.
	 */
	protected ArrayList mapObjectToRow(Object obj) {
		Workstation ws = (Workstation) obj;
		ArrayList<Object> row = new ArrayList();

		row.add(Long.valueOf(ws.getID()));
		// Wrapped to match the StringAsNumber class declared for column 1.
		row.add(new StringAsNumber(ws.getCode()));
		row.add(ws.getDescription());
		// A workstation without a business unit shows an empty string rather than null.
		row.add(ws.getBusinessUnit() != null ? ws.getBusinessUnit().getDescription() : "");
		row.add(ws.getDateLastUsed());
		// print DeliveryNote_printprocessing
		switch (ws.getDelNotePrintAndProcessing()) {
			case 1:		row.add(res.getString("lblPrintProcess")); break;
			case 2:		row.add(res.getString("lblOnlyProcess")); break;
			case 3:		row.add(res.getString("lblOnlyPrint")); break;
			case 4:		row.add(res.getString("lblOnlyGenerate")); break;
			// The assert only fires with assertions enabled; otherwise an unknown code such as 0
			// yields an empty string so the row keeps its length.
			default:	assert(false); row.add(""); break;
		}
		row.add(ws.isDelNoteReqEmployeeNumber());
		row.add(Integer.valueOf(ws.getDelNoteHistoryConsult()));
		row.add(Integer.valueOf(ws.getDelNoteAllowAddProducts().intValue()));
		
		row.add(ws.isDelNoteAllowDeliveryVariations());
		row.add(ws.isDelNoteAddForCounting());
		row.add(ws.isDelNoteAddFromDelStd());

        row.add(ws.isAllowScanContainers());
			
		row.add(ws.isDelNoteRecordWeight());
		
		row.add(ws.isWeightChangePast());
		row.add(ws.isWeightChangeDate());
		row.add(ws.isWeightCreateInPastWeek());
		// Column 17 reads the same getter as column 6.
		row.add(ws.isDelNoteReqEmployeeNumber());
		row.add(ws.isWeightSoil());
		row.add(ws.isWeightOnlyProcessing());

		// One server lookup per row to turn the user ID into a name.
		row.add(ProxyAppServer.getInstance().getSysUserName(ws.getSystemUserID()));
		row.add(ws.getTimestamp());
		
		row.add(ws.isAutomaticAddPrefix());
		
		row.add(ws.isTouchScreenConnected());

		row.add(ws.isStartClientMaximized());
		
		row.add(ws.isConfirmClosingClient());
		
		// Column 26 gets the same history-consult value as column 7, matched against the values of
		// DeliveryNotesRBBtnGroup.
		row.add(Integer.valueOf(ws.getDelNoteHistoryConsult()));
		
		
		if (ws.getPlantDepartment() != null) {
			row.add(ws.getPlantDepartment().getDescription());
		}
		else {
			row.add("");
		}
		
		
		// Counting and from-standard both on gives Enabled_add_from2; counting alone gives
		// Enabled_add_from3; counting off gives Disabled whatever the other flag is.
		if (ws.isDelNoteAddForCounting() && ws.isDelNoteAddFromDelStd())
		{
			row.add(res.getString("Enabled_add_from2"));
		} 
		else if(ws.isDelNoteAddForCounting() && !ws.isDelNoteAddFromDelStd())
		{
			row.add(res.getString("Enabled_add_from3"));
		} 
		else
		{
			row.add(res.getString("Disabled"));
		}
		
		// Value 1 needs a plant department: 1 without one shows Disabled, 1 with one shows
		// Only_for_this_packing, 0 is always Disabled, and any other value such as 2 shows
		// For_all_packing even without a department.
		if(ws.getPlantDepartment()== null && ws.getAddOutscans()==1)
		{
			row.add(res.getString("Disabled"));
		}
		else if(ws.getAddOutscans()==0)
		{
			row.add(res.getString("Disabled"));
		}
	    else if (ws.getAddOutscans()==1)
	    {
	    	row.add(res.getString("Only_for_this_packing"));
	    }
		 else 
		 {
	    	row.add(res.getString("For_all_packing"));
		 }
		
		
		// Any nonzero value, such as 2, counts as enabled.
		if (ws.getOutscanPoolItems() != 0)
			row.add(res.getString("Enabled"));
		else
			row.add(res.getString("Disabled"));
		
		
	     // 0 means never, 1 means upon confirmation, and any other value, for example 2 or -1,
	     // means always automatically.
	     if(ws.getPrintOrderForm() == 0)
         {
             row.add(res.getString("never"));
         } else		
         if(ws.getPrintOrderForm() == 1)
         {
             row.add(res.getString("uponConfirmation"));
         } else
         {
             row.add(res.getString("alwaysAutomatically"));
         }		
	     row.add(ws.isAllowFreeOfChargeDeliv());

        row.add(ws.isKeyboardScannerAttached());	
        row.add(ws.isMultiReadScannerAttached());	
        
        row.add(ws.isPrintContainerSticker());
		
		row.add(ws.getPlant().getName());
		row.add(ws.getBusinessUnit() != null ? ws.getBusinessUnit().getCode() : "");
        row.add(ws.getTimezone());
		
        // Without RFL both entries are null placeholders so the later values keep their indices.
        if (rfl) {
            row.add(Long.valueOf(ws.getDefaultDeptNo()));
            row.add(ws.getDefaultWeighingCategCode());
        }
        else {
            row.add(null);
            row.add(null);
        }        
		// With the module off, FALSE is shown instead of the workstation's own setting.
		if (batchInscan)
			row.add(ws.isCreateDelScanAtInscan());
		else
			row.add(Boolean.FALSE);
		
		if (hasPrintCrSticker)
			row.add(ws.isPrintCrSticker());
		else
			row.add(Boolean.FALSE);

		// No signal light set, or the module off, gives nulls for both code and description.
		if (hasSignalLights && ws.getSignalLightsSet() != null) {
			row.add(ws.getSignalLightsSet().getCode());
			row.add(ws.getSignalLightsSet().getDescription());
		} else {
			row.add(null);
			row.add(null);
        }
		// The report server is not tied to a module; only a missing cluster gives null.
		if (ws.getReportServerCluster() != null)
			row.add(ws.getReportServerCluster().getDescription());
		else
			row.add(null);
        // Three entries, size, driver and device, filled together or replaced by three nulls.
        if (hasImageViewer) {
            row.add(Integer.valueOf(ws.getImageSize()));
            row.add(ws.getWebCamDriverName());
            row.add(ws.getWebCamDeviceName());
        } else {
            row.add(null);
            row.add(null);
            row.add(null);
        }
		
		row.add(ws.isPreferenceOpenLastUsed());
        // Four entries; with the reader module off the two flags show FALSE and the two lookups
        // null.
        if(hasUHFReader) {
            row.add(ws.isUnattendedUHFScanStation());

            if (ws.getUhfConcentrator() != null)
                row.add(ws.getUhfConcentrator().getCode());
            else
                row.add(null);

            if (ws.getUnattendedScanTransactType() != null)
                row.add(ws.getUnattendedScanTransactType().getFactoryDescription());
            else
                row.add(null);

                row.add(ws.isShowAtUHFMonitor());
        } else {
            row.add(Boolean.FALSE);
            row.add(null);
            row.add(null);
            row.add(Boolean.FALSE);
        }			
		
        // A single entry is added whether or not the buffer module is on or a buffer is set.
        if(hasUHFBuffer) {
            if (ws.getProductionProcessBuffer() != null)
                row.add(ws.getProductionProcessBuffer().getCode());
            else
                row.add(null);
        } 
        else 
            row.add(null);
            
        row.add(ws.isAutoCloseReportScr());
        
        row.add(ws.getOperatingSystem());
            
        // 1 gives the 32bit text, 2 the 64bit text, and any other value, such as 0, an empty
        // string.
        if(ws.getOsArchitecture() == 1)
        {
            row.add(res.getString("32bit"));
        }
        else if(ws.getOsArchitecture() == 2)
        {
            row.add(res.getString("64bit"));
        }
        else
        {
            row.add("");
        }            
        
        // Zero or a negative value is shown as an empty cell.
        if(ws.getMaxMemory() > 0) {
            row.add(ws.getMaxMemory());
        }
        else {
            row.add(null);
        }
        // This last value is filled only when both UHF reader and KNT are on. Otherwise a null
        // placeholder keeps the row at the column count.
        if (hasUHFReader && hasContainer) {
            if (ws.getUnattendedScanTransactTypeKnt() != null)
                row.add(ws.getUnattendedScanTransactTypeKnt().getFactoryDescription());
            else
                row.add(null);
        }
        else
            row.add(null);
            
		return row;
	}

	/**
	 * Options for how far back delivery notes can be inquired.
	 */
	public static class DeliveryNotesRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Shared by all instances and loaded once when the class is first used.
		 */
		static ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
		
        /**
         * Constructor DeliveryNotesRBBtnGroup.
         */
        public DeliveryNotesRBBtnGroup() {
            // optionValues and optionText are parallel arrays: index i pairs stored value i+1 with
            // its label.
            optionValues = new int[3];
            optionText = new String[3];
            
            optionValues[0] = 1;
            optionText[0] = res.getString("lbl1Not_in_past_today_s");
            
            optionValues[1] = 2;
            optionText[1] = res.getString("lbl2One_week_back");
            
            optionValues[2] = 3;
            optionText[2] = res.getString("lbl3All_weeks");
        }
    }
		
	/**
	 * Image Sizes
	 */
	public static class ImageSizeRBBtnGroup extends ABSRBBtnGroupModel {

		private static ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");

		/**
		 * Constructor for ImageSizeRBBtnGroup with all values.
		 */
		public ImageSizeRBBtnGroup() {
			// The no-arg form includes the no-webcam option.
			this(true);
		}

		/**
		 * Constructor for ImageSizeRBBtnGroup.
		 * 
		 * @param allValues whether the "no webcam" option is included
		 */
		public ImageSizeRBBtnGroup(boolean allValues) {
			// Six slots with allValues, five without, so index 5 exists only when the no-webcam
			// entry is wanted.
			optionValues = new int[allValues ? 6 : 5];
			optionText = new String[allValues ? 6 : 5];

			optionValues[0] = 1;
			optionText[0] = "320 x 240";

			optionValues[1] = 2;
			optionText[1] = "640 x 480";

			optionValues[2] = 3;
			optionText[2] = "800 x 600";

			optionValues[3] = 4;
			optionText[3] = "1024 x 768";

			optionValues[4] = 5;
			optionText[4] = "1366 x 768";

			if (allValues) {
				// Stored value 0 stands for no webcam; it is listed last although its value is the
				// lowest.
				optionValues[5] = 0;
				optionText[5] = res.getString("noWebCam");
			}
		}
	}
}
