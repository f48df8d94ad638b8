/*
 * Presents wearer inventory lines as a Swing table. The constructor asks the application server
 * which plant modules are present. It then registers a hidden ID column and 70 data columns,
 * taking each header, class and property from the three index switches. Rows come from the row
 * helper, which turns a view object into a model object and then into a list of cell values.
 * isColumnSuposeToShow reads the module flags set in the constructor to hide fixed indexes and to
 * gate the invoice-category and EasyCare columns.
 */
package obvatia.models.garment;

import obvatia.bl.garment.WearersInventoryTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.ArrayList;

public class WearersInventoryTableModel extends ABSDefaultTableModel
{
	/**
	 * Localized header texts for getMyColumnName; field initializers run before the constructor
	 * body, so the bundle is already loaded when the column loop calls it.
	 */
	transient ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
	transient WearersInventoryTableRowHelper tableRowHelper;
    /**
     * Both flags keep their default false if the module lookup throws, which hides the columns
     * they gate.
     */
    private boolean hasWearerInvoiceCategory;
    private boolean hasEasyCare;

    public WearersInventoryTableModel()
	{
		try
		{
			// The module check is keyed by the plant code of the current business unit; on any
			// exception the error goes to ExceptionHandler.handle and hasWearerInvoiceCategory
			// stays false.
			hasWearerInvoiceCategory = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"WEARERINVOICECATEGORY");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}

		// Set before the lookup so a failed check leaves EasyCare columns hidden; that failure is
		// only logged, unlike the invoice-category check above.
		this.hasEasyCare = false;
		try
		{
			this.hasEasyCare = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
					"EASYCARE");
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module EASYCARE");
		}

		// mapObjectToRow depends on this helper, which is built with the server proxy and the
		// current language.
		tableRowHelper = new WearersInventoryTableRowHelper(ProxyAppServer.getInstance(), ABSSettings.getCurrentLanguage());
		res = ABSResourceBundle.getBundle("Wearer_Res");
		// The ID column is registered with false and no property, while every data column below
		// passes true and its property from getMyColumnProperty.
		addColumn("COLUMN_0", "ID" , Long.class, false, null);
		int cnt = 1;
		// The bounds are inclusive, so 70 data columns are added, with cnt always i + 1 (index 57
		// becomes COLUMN_58). Indexes 51 to 56 and 67 to 69 have no header case and get the empty
		// name; isColumnSuposeToShow hides them.
		for(int i = 0; i <= 69; i++)
		{
			addColumn("COLUMN_" + cnt, getMyColumnName(i), getMyColumnClass(i), true, getMyColumnProperty(i));
			cnt++;
		}
	}


	protected ArrayList mapObjectToRow(Object obj)
	{
		// Two steps: the view object is first converted to the model object, and that model object
		// is then mapped to the list of cell values.
		return tableRowHelper.mapObjectToRow(tableRowHelper.fromViewObjectToModelObject(obj));
	}


	/**
	 * Indexes 40, 51 to 56 and 67 to 69 are never shown; 57 and 58 follow
	 * hasWearerInvoiceCategory, 61 follows hasEasyCare, and any other index is shown. For example,
	 * on a plant without the EASYCARE module, index 61 returns false.
	 */
	public boolean isColumnSuposeToShow(int columnIndex)
	{
		if(columnIndex == 40 || columnIndex == 51 || columnIndex == 52
				|| columnIndex == 53 || columnIndex == 54 || columnIndex == 55 || columnIndex == 56
				|| columnIndex == 67 || columnIndex == 68 || columnIndex == 69)
		{
			return false;
		}
		if (columnIndex == 57 || columnIndex == 58)
		{
			return hasWearerInvoiceCategory;
		}
		if (columnIndex == 61)
		{
			return hasEasyCare;
		}
		return true;
	}

	/**
	 * Maps a data index to its header; index 40 returns a fixed, unlocalized text. Any index
	 * without a case, including any outside 0 to 69, returns "".
	 */
	public String getMyColumnName(int col)
    {
        switch(col)
        {
        case 0: return res.getString("Wearer_");
        case 1: return res.getString("Name");
        case 2: return res.getString("Seq_");
        case 3: return res.getString("Product");
        case 4: return res.getString("Size1");
        case 5: return res.getString("Description1");
        case 6: return res.getString("Circ_Inv_1");
        case 7: return res.getString("Changes_wk");
        case 8: return res.getString("Size_Description1");
        case 9: return res.getString("Finishing_Method");
        case 10: return res.getString("Finishing_Method1");
        case 11: return res.getString("Modification12");
        case 12: return res.getString("Modification13");
        case 13: return res.getString("Modification22");
        case 14: return res.getString("Modification23");
        case 15: return res.getString("Max_Inv_1");
        case 16: return res.getString("lblFree_Qty");
        case 17: return res.getString("lblMaxFreeInv");
        case 18: return res.getString("Special_Grade2");
        case 19: return res.getString("Special_Grade3");
        case 20: return res.getString("Emblem_Template2");
        case 21: return res.getString("Emblem_Template3");
        case 22: return res.getString("lblWearerDateActive");
        case 23: return res.getString("lblWearerDateInactive");
        case 24: return res.getString("SystemUser1");
        case 25: return res.getString("Timestamp1");
        case 26: return res.getString("Modification3");
        case 27: return res.getString("lblModification31");
        case 28: return res.getString("Date_Active");
        case 29: return res.getString("Date_Inactive");
        case 30: return res.getString("lblSeason");
        case 31: return res.getString("lblTemporary1");
        case 32: return res.getString("lblTemporary2");
        case 33: return res.getString("Search_Name");
        case 34: return res.getString("lblRemark_Text");
        case 35: return res.getString("lblCredit");
        case 36: return res.getString("lblPersonalized");
        case 37: return res.getString("lblSeasonDescr");
        case 38: return res.getString("lblTotalMax");
        case 39: return res.getString("lblTotalCirc");
        case 40: return "weareremployment_id";
        case 41: return res.getString("Price");
        case 42: return res.getString("Delivery_Point2");
        case 43: return res.getString("Delivery_Point1");
        case 44: return res.getString("colDepartmentNumber");
        case 45: return res.getString("Department");
        case 46: return res.getString("lblDistributionPoint_Text");
        case 47: return res.getString("msgDistrib_Point_Desc");
        case 48: return res.getString("CostCenterCode");
        case 49: return res.getString("CostCenterDesc");
        case 50: return res.getString("lblIssuedQuit");
        case 57: return res.getString("colInvoiceCategoryCode");
        case 58: return res.getString("colInvoiceCategoryDesc");
        case 59: return res.getString("Bank");
        case 60: return res.getString("Locker");
        case 61: return res.getString("EasyCarePrice");
        case 62: return res.getString("lblContractPurchaseOrderNumber");
        case 63: return res.getString("lblContractPurchaseOrderExpDate");
        case 64: return res.getString("lblContractPurchaseOrderValue");
        case 65: return res.getString("lblContractPurchaseOrderInvoicedAmount");
        case 66: return res.getString("lblContractPurchaseOrderLineNumber");
            default: return "";
        }
    }

    /**
     * Unlisted indexes default to String; for example, 25 gives Timestamp, 36 gives Boolean and 61
     * gives Double.
     */
    public Class getMyColumnClass(int col)
    {
        switch(col)
        {
        case 0: return Long.class;
        case 2: return Integer.class;
        case 6: return Integer.class;
        case 7: return Integer.class;
        case 15: return Integer.class;
        case 16: return Integer.class;
        case 17: return Integer.class;
        case 22: return java.sql.Date.class;
        case 23: return java.sql.Date.class;
        case 25: return Timestamp.class;
        case 28: return java.sql.Date.class;
        case 29: return java.sql.Date.class;
        case 31: return java.sql.Date.class;
        case 32: return java.sql.Date.class;
        case 35: return Integer.class;
        case 36: return Boolean.class;
        case 38: return Integer.class;
        case 39: return Integer.class;
        case 40: return Long.class;
        case 41: return Long.class;
        case 44: return Long.class;
        case 46: return Long.class;
        case 50: return Integer.class;
        case 51: return Boolean.class;
        case 52: return Boolean.class;
        case 53: return Boolean.class;
        case 54: return Long.class;
        case 55: return Long.class;
        case 56: return Long.class;
        case 61: return Double.class;
        case 63: return java.sql.Date.class;
        case 64: return Double.class;
        case 65: return Double.class;
        case 66: return Integer.class;
        case 67: return Long.class;
        case 68: return Long.class;
        case 69: return Long.class;
            default: return String.class;
        }
    }

    /**
     * Returns the property name handed to addColumn; indexes without a case, such as 5, 8 or 10,
     * return null.
     */
    public String getMyColumnProperty(int col)
    {
        switch(col)
        {
            case 0: return "wearerNumber";//employee number
            case 1: return "fullName";
            case 2: return "sequenceNumber";
            case 3: return "product.code";//product
            case 4: return "sizedefinition.code";
            case 6: return "circInventory";
            case 7: return "changesPerWeek";
            case 9: return "finishingmethod.code";
            case 11: return  "modification1";
            case 15: return "maxInventory";
            case 16: return "freeOfChargerQty";
            case 17: return "maxFreeOfCharge";
            case 18: return "qualitygrade.code";
            case 20: return "emblemtemplate.code";
            case  22: return "wearer.dateactive";
            case 23: return "wearer.dateinactive";
            case 28: return "dateActive";
            case 29: return "dateInactive";
            case  30: return "season.code";
             case 31: return   "temporaryRentStopStartDate"  ;
             case 32: return	"temporaryRentStopEndDate"  ;
             case 33: return   "searchName";
             case 38: return    "totalmaxInventory";
            case  39:       return "totalcircInventory";
            case 50: return   "issuedQuit";
            default: return null;
        }


    }
}
