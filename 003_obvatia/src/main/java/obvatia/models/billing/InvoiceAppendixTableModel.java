/*
 * Presents a list of invoice appendix records as a seven-column table. getValueAt casts each row
 * object from getObjectAt to InvoiceAppendix and reads one field per column. It turns the numeric
 * appendix type into a localized label through getDescriptionForInvoiceAppendixType, and the
 * system user ID into a user name through the application server proxy. getColumnName,
 * getColumnClass and getColumnProperty switch on the same indices 0 to 6 as getValueAt, so adding
 * or moving a column means changing all four switches and getColumnCount. The report type column
 * is typed as the nested radio-button group model, whose option values are 0, 1 and 2.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

public class InvoiceAppendixTableModel extends ABSPOTableModel
{
	/**
	 * Resource bundle used for both the column headers and the appendix type labels; it is ready
	 * before the label fields below read from it because Java runs field initialisers in
	 * declaration order.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceAppendix_Res");

	/**
	 * Each label is looked up once per model instance, when the model is created, so
	 * getDescriptionForInvoiceAppendixType only returns these cached strings and never reads the
	 * bundle again.
	 */
	private final String APPENDIX_TYPE_COST = res.getString("Cost_Report");
	private final String APPENDIX_TYPE_COND_COST = res.getString("Condensed_Cost_Report");
	private final String APPENDIX_TYPE_NOTE_NR = res.getString("Note_Numbers");
	private final String APPENDIX_TYPE_GARMENT_CHARGES = res.getString("Garment_Charges");
	private final String APPENDIX_TYPE_PERIOD_RPT_PCS = res.getString("Period_Report_Pieces");
	private final String APPENDIX_TYPE_PERIOD_RPT_SOIL_WGHT = res.getString("Period_Report_Soil");
	private final String APPENDIX_TYPE_PERIOD_RPT_CLEAN_WGHT = res.getString("Period_Report_Clean");
	private final String APPENDIX_TYPE_MONTH_RPT_PCS = res.getString("Month_Report_Pieces");
	private final String APPENDIX_TYPE_MONTH_RPT_SOIL_WGHT = res.getString("Month_Report_Soil");
	private final String APPENDIX_TYPE_MONTH_RPT_CLEAN_WGHT = res.getString("Month_Report_Clean");
	private final String APPENDIX_TYPE_DELIVERYNOTE_NO_PRICES = res.getString("Delivery_Note_no_Prices");
	private final String APPENDIX_TYPE_DELIVERYNOTE_WITH_PRICES = res.getString("Delivery_Note_with_Prices");
	private final String APPENDIX_TYPE_TO_BE_RETURNED_GARMENTS = res.getString("To_Be_Returned_Garments");
	private final String APPENDIX_TYPE_WEEK_PIECES_PER_CUSTOMER = res.getString("WeekPiecesPerCustomer");
	private final String APPENDIX_TYPE_WEEK_PCS_PER_DISTRIBPOINT = res.getString("WeekPiecesPerDistribPoint");
	private final String APPENDIX_TYPE_DETAILED_STOCKROOM_TRANSACTIONS = res.getString("DetailedStockroomTransactions");
	private final String APPENDIX_TYPE_COSTS_PER_KONTONUMBER = res.getString("CostsPerKontoNumber");
	private final String APPENDIX_TYPE_ACCEPT_GIRO = res.getString("AcceptGiro");
	private final String APPENDIX_TYPE_ADDITIONAL_SPECIFICATION = res.getString("AdditionalSpecification");
	private final String APPENDIX_TYPE_COMPRESSED_COST = res.getString("Compressed_Cost_Report");
	private final String APPENDIX_TYPE_UN_EMPLOYEED_WEARERS = res.getString("UnemployedWearers");
	private final String APPENDIX_TYPE_COSTS_SPECS_PER_WEARER = res.getString("CostsSpecificationPerWearer");
	private final String APPENDIX_TYPE_COMPRESSED_DELIVNOTE_WITH_PRICES = res.getString("CompressedDeliveryNotesWithPrices");
	private final String APPENDIX_TYPE_WEEKLY_SUMMARY_DELIVERY_ANG = res.getString("WeeklySummaryDelivery");
	private final String APPENDIX_TYPE_COSTS_SPECIFICATIONS_PER_CLIENT = res.getString("CostsSpecificationPerClient");
	private final String APPENDIX_TYPE_SALES_ORDER_DISCOUNT = res.getString("SalesOrderDiscount");
	private final String APPENDIX_TYPE_CONSIGNMENT_NOTES = res.getString("ConsignmentNotes");
	private final String APPENDIX_TYPE_GARMENT_CHARGES_COST_CENTER = res.getString("Garment_Charges_Cost_Center");
	private final String APPENDIX_TYPE_GARMENT_CHARGES_WEARER_PRODUCT = res.getString("Garment_Charges_Wearer_Product");
	private final String APPENDIX_TYPE_WEIGHING_DETAILS = res.getString("Weighing_Details");
	private final String APPENDIX_TYPE_COST_SPECIFICATION_PER_COST_CENTER = res.getString("Cost_Specification_Per_Cost_Center");
	private final String APPENDIX_TYPE_COST_SPEC_PER_CUSTOMER_PER_COST_SPEC = res.getString("Cost_Spec_Per_Customer_Per_Cost_Spec");
	private final String APPENDIX_TYPE_INVOICE_CSV_EXPORT_FILE = res.getString("CSV_Export_File");
	private final String APPENDIX_TYPE_CLIENT_CSV_EXPORT_FILE = res.getString("CSV_Client");
	private final String APPENDIX_TYPE_COSTS_PER_WEARER_CSV_EXPORT_FILE = res.getString("CSV_CostsPerWearer");
	private final String APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT =  res.getString("Invoice_Appendix_Loss_For_Pool_Per_Product"); 
	private final String APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT_DEPT =  res.getString("Invoice_Appendix-Loss_For_Pool_Per_Product_Dept"); 
	private final String APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT_CONS =  res.getString("Invoice_Appendix_Loss_For_Pool_Per_Product_Cons"); 


	//********************************************************************************************
	/**
	 * getValueAt.
	 * 
	 * @param iRow
	 * @param iCol
	 * @return Object
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int iRow, int iCol)
	{
		// Every row object is cast to InvoiceAppendix, so any other object in the model's list
		// makes this cast throw ClassCastException.
		InvoiceAppendix invoiceappendix = (InvoiceAppendix)getObjectAt(iRow);

		switch (iCol)
		{
			case 0:
				return invoiceappendix.getCode();
			case 1:
				return invoiceappendix.getDescription();
			case 2:
				// Type codes that getDescriptionForInvoiceAppendixType does not map come back as
				// null, so such a row gets a null cell value here rather than its number.
				return getDescriptionForInvoiceAppendixType(invoiceappendix.getInvoiceAppendixType()); 
			case 3:
				return invoiceappendix.getReportName();
			case 4:
				// The user name is fetched through ProxyAppServer on each getValueAt call for this
				// column rather than being stored with the row.
				return ProxyAppServer.getInstance().getSysUserName(invoiceappendix.getSystemUserID());
			case 5:
				return invoiceappendix.getTimestamp();
			case 6:
				return invoiceappendix.getReportType();
		}

		// Reached for any column index outside 0 to 6.
		return null;
	}

	//********************************************************************************************
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		// Must equal the seven cases handled in getValueAt, getColumnName and getColumnClass.
		return 7;
	}

	//********************************************************************************************
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	@Override
	public String getColumnName(int index)
	{
		switch (index)
		{
			case 0:
				return res.getString("colCode");
			case 1:
				return res.getString("colDescription");
			case 2:
				return res.getString("colType");
			case 3:
				return res.getString("colReport_Layout");
			case 4:
				return res.getString("colSystem_User_ID");
			case 5:
				return res.getString("colTimestamp");
			case 6:
				return res.getString("colReportType");
		}

		// An unknown index gets an empty header rather than null.
		return "";
	}

	//********************************************************************************************
	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public Class<?> getColumnClass(int index)
	{
		switch (index)
		{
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
				return java.sql.Timestamp.class;
			case 6:
				// Column 6 is typed as ReportTypeRBGroup rather than a plain number, which ties it
				// to the three report type options defined in the nested class below.
				return ReportTypeRBGroup.class;
		}

		// Indices outside 0 to 6 fall back to String.
		return String.class;
	}

	//********************************************************************************************
	@Override
	public String getColumnProperty(int index)
	{
		// Maps columns to bean property names. Columns 4, 5 and 6 return null, as does any other
		// index, so only the code, description, type and report name columns have a property.
		switch (index)
		{
			case 0:
				return "code";
			case 1:
				return "description";
			case 2:
				return "invoiceAppendixType";
			case 3:
				return "reportName";
			case 4:
				return null;
			case 5:
				return null;
			default:
				return null;
		}
	}

	//********************************************************************************************
	public static ReportTypeRBGroup createReportTypeRBGroup()
	{
		// Each call builds a new group instance, which loads its own resource bundle and fills its
		// own option arrays.
		return new ReportTypeRBGroup();
	}

	//********************************************************************************************
	//								classes
	//********************************************************************************************
	public static class ReportTypeRBGroup extends ABSRBBtnGroupModel
	{
		/**
		 * The nested class keeps its own bundle because it is static and cannot reach the outer
		 * model's instance field res.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceAppendix_Res");

		public ReportTypeRBGroup()
		{
			// The option arrays are inherited from ABSRBBtnGroupModel. Both are sized 3 and filled
			// by index, so optionValues[i] and optionText[i] must stay paired, for example value 2
			// with the typeCSV label.
			optionValues = new int[3];
			optionText = new String[3];

			optionValues[0] = 0;
			optionText[0] = res.getString("typePredefined");

			optionValues[1] = 1;
			optionText[1] = res.getString("typeUserDef");
			
			optionValues[2] = 2;
			optionText[2] = res.getString("typeCSV");
		}
	}

	//********************************************************************************************
	//								methods
	//********************************************************************************************
	public String getDescriptionForInvoiceAppendixType(int appendixType)
	{
		// Maps a numeric appendix type to its cached label. Codes 1 to 32 each have a case,
		// followed by 36, 37 and 41 to 44. Codes 33 to 35 and 38 to 40, zero, negatives and
		// anything above 44 reach the default and return null. Case order does not follow field
		// declaration order: 29 is weighing details, while the wearer-product garment charges
		// field declared beside it maps to 44.
		switch (appendixType)
		{
			case 1: 
				return APPENDIX_TYPE_COST; 
			case 2: 
				return APPENDIX_TYPE_COND_COST; 
			case 3: 
				return APPENDIX_TYPE_NOTE_NR; 
			case 4: 
				return APPENDIX_TYPE_GARMENT_CHARGES; 
			case 5: 
				return APPENDIX_TYPE_PERIOD_RPT_PCS; 
			case 6: 
				return APPENDIX_TYPE_PERIOD_RPT_SOIL_WGHT; 
			case 7: 
				return APPENDIX_TYPE_PERIOD_RPT_CLEAN_WGHT; 
			case 8: 
				return APPENDIX_TYPE_MONTH_RPT_PCS; 
			case 9: 
				return APPENDIX_TYPE_MONTH_RPT_SOIL_WGHT; 
			case 10: 
				return APPENDIX_TYPE_MONTH_RPT_CLEAN_WGHT; 
			case 11: 
				return APPENDIX_TYPE_DELIVERYNOTE_NO_PRICES; 
			case 12: 
				return APPENDIX_TYPE_DELIVERYNOTE_WITH_PRICES; 
			case 13: 
				return APPENDIX_TYPE_TO_BE_RETURNED_GARMENTS; 
			case 14: 
				return APPENDIX_TYPE_WEEK_PIECES_PER_CUSTOMER; 
			case 15: 
				return APPENDIX_TYPE_WEEK_PCS_PER_DISTRIBPOINT; 
			case 16: 
				return APPENDIX_TYPE_DETAILED_STOCKROOM_TRANSACTIONS; 
			case 17: 
				return APPENDIX_TYPE_COSTS_PER_KONTONUMBER; 
			case 18: 
				return APPENDIX_TYPE_ACCEPT_GIRO; 
			case 19:
				return APPENDIX_TYPE_ADDITIONAL_SPECIFICATION;
			case 20: 
				return APPENDIX_TYPE_COMPRESSED_COST; 
			case 21: 
				return APPENDIX_TYPE_UN_EMPLOYEED_WEARERS; 
			case 22: 
				return APPENDIX_TYPE_COSTS_SPECS_PER_WEARER;
			case 23: 
				return APPENDIX_TYPE_COMPRESSED_DELIVNOTE_WITH_PRICES; 
			case 24: 
				return APPENDIX_TYPE_WEEKLY_SUMMARY_DELIVERY_ANG; 
			case 25: 
				return APPENDIX_TYPE_COSTS_SPECIFICATIONS_PER_CLIENT; 
			case 26: 
				return APPENDIX_TYPE_SALES_ORDER_DISCOUNT; 
			case 27: 
				return APPENDIX_TYPE_CONSIGNMENT_NOTES; 
			case 28: 
				return APPENDIX_TYPE_GARMENT_CHARGES_COST_CENTER; 
			case 29:
				return APPENDIX_TYPE_WEIGHING_DETAILS;
			case 30: 
				return APPENDIX_TYPE_INVOICE_CSV_EXPORT_FILE;
			case 31: 
				return APPENDIX_TYPE_COST_SPECIFICATION_PER_COST_CENTER;
			case 32:
				return APPENDIX_TYPE_COST_SPEC_PER_CUSTOMER_PER_COST_SPEC;
			case 36: 
				return APPENDIX_TYPE_CLIENT_CSV_EXPORT_FILE;
			case 37: 
				return APPENDIX_TYPE_COSTS_PER_WEARER_CSV_EXPORT_FILE;
			case 41: 
				return APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT;
			case 42: 
				return APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT_DEPT;
			case 43: 
				return APPENDIX_TYPE_LOSS_FOR_POOL_PER_PRODUCT_CONS;	
			case 44: 
				return APPENDIX_TYPE_GARMENT_CHARGES_WEARER_PRODUCT;

			default:
				return null;
		}
	}
	
}
