/*
 * Lists a customer's missing prices for one price type and reference date, loaded from the
 * customer manager. Each of the three setters reloads the table only when its value really
 * changes, while setInitialParameters assigns all three and reloads once. getCollection yields
 * null while no customer is set or when the server call fails. The print header is built from the
 * customer of the parent JMissingPrices object.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.models.customer.MissingPricesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MissingPricesTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListPerCustomer_Res");

	/**
	 * -1 means no customer is chosen yet; getCollection returns null while it holds.
	 */
	private long customerID = -1;
	/**
	 * Defaults to 0; the print header shows the option text only for values above 0.
	 */
	private int priceType;
	private Date referenceDate;
	
	public MissingPricesTable(JABSPresentationObject parentPresObject) {
		super(false, 96, true);
		setParentPresentationObject(parentPresObject);
		setTitle(res.getString("titleMissingPrices"));
	}
	/**
	 * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
	 * Returns null while no customer is set.
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception{
		try {
			if (customerID == -1) {
				return null;
			}
			// The reference date is sent as a long through ABSUtil.fromDateToLong.
			return (ProxyAppServer.getInstance().getCustomerMgr().getCollectionForMissingPrices(customerID, priceType, ABSUtil.fromDateToLong(referenceDate)));			
		} catch (Exception e) {
			// Failures are reported and turned into null, the same result as having no customer.
			ExceptionHandler.handle(e);
			return null;
		}
	}		
	public void setCustomerID(long newCustomerID) {
		// Reloads only on a real change, so setting customer 42 twice populates once.
		if (customerID != newCustomerID) {
			customerID = newCustomerID;
			populate();
		}
	}
	public void setPriceType(int newPriceType) {
		if (priceType != newPriceType) {
			priceType = newPriceType;
			populate();
		}
	}
	public void setReferenceDate(Date newReferenceDate) {
		// Counts as a change when exactly one date is null, or both are set and compareSQLDates is
		// not 0; two nulls or equal dates leave the table as it is.
		if (referenceDate == null && newReferenceDate != null
			|| referenceDate != null && newReferenceDate == null
				|| referenceDate != null && newReferenceDate != null
					&& ABSUtil.compareSQLDates(referenceDate, newReferenceDate) != 0) {
			referenceDate = newReferenceDate;
			populate();
		}
	}
	/**
	 * Assigns the fields directly rather than through the setters, so one populate replaces up to
	 * three.
	 */
	public void setInitialParameters(long customerID, int priceType, Date referenceDate) {
		this.customerID = customerID;
		this.priceType = priceType;
		this.referenceDate = referenceDate;
		table.requestFocus();
		populate();
	}
	/**
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	public void deleteRecord(long id) throws Exception {
	}
	
	protected DataEntryFormIC createDataEntryDialog() throws Exception{
		return null;
	}
	protected IABSTableModel initTableModel() {
		return new MissingPricesTableModel();
	}
	protected TableColumnModel initTableColumnModel() {
		// Model columns 3 and 5 get no view column and are not shown.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(6, 100));
		tcm.addColumn(new TableColumn(7, 80));
		tcm.addColumn(new TableColumn(8, 80));
		return tcm;
	}	
	public ArrayList getHeaderForPrint() {
		//Generate a header for the report, reflecting the parameters of the report
		JABSPresentationObject parent = getParentPresentationObject();
		Customer cust = null;
		if (parent != null && parent instanceof JMissingPrices)
			cust = ((JMissingPrices)parent).getCustomer();
		
		// Without a JMissingPrices parent that has a customer, the base header is used.
		if (cust == null)
			return super.getHeaderForPrint();
		
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"), Long.valueOf(cust.getNumber()), cust.getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblReferenceDate_Text"), referenceDate));
		// A price type of 0 or below prints the lblMultiple text instead of an option name.
		String priceStr = priceType > 0 ? new JMissingPrices.PriceTypeForMissingPricesRBBtnGroup().getOptionText(priceType) : res.getString("lblMultiple");
		header.add(new ABSPrintGridHeaderRow(res.getString("lblPriceType_Text"), priceStr));
		return header;		
	}	
}
