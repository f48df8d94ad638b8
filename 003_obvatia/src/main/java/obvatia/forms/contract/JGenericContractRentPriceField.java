/*
 * A Swing field shows and edits the rent price of a contract product line whose parent is a
 * ProductListPerCustomer. For rent types 1, 5, 6 and 7 it hands one current price to the base
 * class. For types 2, 4 and 8 it keeps a list of prices on the parent and shows either one price
 * or a "multiple" marker with an HTML tooltip that lists every price. setParentPO checks whether
 * the price applies, sets the price table's columns for the rent type and redisplays the price.
 * saveChanges and refresh then rebuild the parent's list, from the server or from the saved rows,
 * and call setGenericPrice again.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.forms.customer.RentPriceComboBox;
import obvatia.models.customer.GenericRentPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.DateCellEditor;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.swing.table.NumberCellEditor;
import obvatia.swing.table.NumberOrStarCellEditor;
import obvatia.swing.table.RealCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.forms.customer.IGenericPriceColors;

import java.awt.Component;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JGenericContractRentPriceField extends JGenericContractPriceField 
{
	/**
	 * Bundle for the tooltip, label and warning texts. The inner table class holds its own
	 * instance of the same bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
	/**
	 * True only when the module check in initializeSettings succeeds. The table shows model column
	 * 10 for rent type 8 only when this is set.
	 */
	private boolean hasInvoicePerActivity;
	// selected invoice frequency
	private long invoiceFreq = -1L;
	/**
	 * When true, the tooltip also lists prices whose changes per week is -1. It stays false if the
	 * setting cannot be read.
	 */
	private boolean setPricePerChange;

	/**
	 * Passes 2 to the base class, the same value this class passes to setAllPrices and
	 * isPriceApplicable. It then reads both server settings once, for the life of the field.
	 */
	public JGenericContractRentPriceField()
	{
		super(2);
		initializeSettings();
	}
	
	/**
	 * The two lookups fail on their own. A failed module check is only logged and gives false,
	 * while a failed setting read goes through ExceptionHandler.handle and keeps the default
	 * false.
	 */
	private void initializeSettings() {
		try {
			this.hasInvoicePerActivity = ProxyAppServer.getInstance()
					.hasModule(ABSSettings.getCurrentBusinessUnit()
								.getPlant().getCode(), 
					            		"INVOICEPERACTIVITY");
		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Cannot check module " +
					"INVOICEPERACTIVITY");
			this.hasInvoicePerActivity = false;
		}
		
		try {
			setPricePerChange = ProxyAppServer.getInstance().getBooleanSettingValue("SETPRICEPERCHANGE");
		} catch (Exception e1) {
			ExceptionHandler.handle(e1);
		}
	}
	/**
	 * Factory used to build the dialog table. The inner class gets this field, so it can read the
	 * rent type helpers and the module flag.
	 */
	public GenericPriceTable createPriceTable(JDialog dialog)
	{
		return new GenericContractRentPriceTable(dialog, this);
	}
	
	
	/**
	 * Stores the number that initializeToolTipText compares with each price's invoice frequency
	 * number. With the default -1, or any value of 0 or below, no price matches.
	 */
	public void changeRentPriceFrequency(long invoiceFreq) {
		this.invoiceFreq = invoiceFreq;
	}


	/**
	 * Returns the base class's current price only for rent types 1, 5, 6, 7 and 8. Types 2 and 4,
	 * and any other value, give null. Unlike setGenericPrice, type 8 is in this list.
	 */
	public GenericPrice getGenericPrice() 
	{		
		int rentType = getParentPLPC().getRentType(hasUnderUse);
		
		if( isRentCircInventory(rentType) || isRentUnderuse(rentType) || isRentLease(rentType) ||
			isRentSplitPrice(rentType) || isRentPerInvoiceFrequency(rentType) )
		{																		  			
			return super.getGenericPrice();
		}

		return null;
	}
	
	/**
	 * Deletes through the base class with this field's type. Then, for a price whose db flag is
	 * 'I', it clears the parent's change-per-week list once no rows are left in dataArray, and
	 * shows an empty price.
	 */
	public void deletePrice(GenericPrice price) throws Exception {
		int priceType = this.type;
		super.deletePrice(price, priceType);
		
		if (price.getDbFlag() == 'I') {
			ArrayList allChangePerWeekPrices = getParentPLPC().getAllChangePerWeekCurrentPrices();
			if ((dataArray == null) || dataArray.isEmpty()) {
				if ((allChangePerWeekPrices != null)) {
					allChangePerWeekPrices.clear();
				}
				setGenericPrice((GenericPrice)null);
			}
		}
	}
	/**
	 * Every caller assumes the parent is a ProductListPerCustomer. Any other IPriceParent makes
	 * this cast throw ClassCastException.
	 */
	private ProductListPerCustomer getParentPLPC() {
		return (ProductListPerCustomer) parentPO;
	}
	/**
	 * Uses the argument only for rent types 1, 5, 6 and 7. Every other type ignores it and takes
	 * the displayed price from the parent's change-per-week list.
	 */
	public void setGenericPrice(GenericPrice genericPrice) 
	{
		// With no parent there is no rent type to read, so the method does nothing.
		if( parentPO == null )
			return;
		// Set once the special-size tooltip is built, so the plain tooltip at the end does not
		// overwrite it.
		boolean specialPricesCalculated = false;
		int rentType = getParentPLPC().getRentType(hasUnderUse);
		
		if( isRentCircInventory(rentType) || isRentUnderuse(rentType) || isRentLease(rentType) ||
			isRentSplitPrice(rentType) )
		{
			super.setGenericPrice(genericPrice);
		}
		else
		{
			ArrayList<GenericPrice> allChangePerWeekPrices;
			// used for both CH_PER_WEEK and FREQUENCY and INVOICE FREG.
			allChangePerWeekPrices = getParentPLPC().getAllChangePerWeekCurrentPrices();
			// The same list object becomes allCustomerPrices and the parent's type-2 prices, so
			// the base class and the parent both see later edits.
			allCustomerPrices = allChangePerWeekPrices;					
			getParentPLPC().setAllPrices(2, allCustomerPrices );
			// A null or empty list shows no price and clears nothing else.
			if (allChangePerWeekPrices == null || allChangePerWeekPrices.isEmpty()) {
				super.setGenericPrice((GenericPrice)null);
				return;
			}
			// check for multiple price or one single price
			else if (allChangePerWeekPrices.size() == 1) {
				// One price is shown as it is, with no tooltip.
				super.setGenericPrice((GenericRentPrice)allChangePerWeekPrices.get(0));
				return;
			}
			else {
				// Gives one price or the MULTIPLE_PRICE marker. For example, with special size
				// charging, a "*" size code and three prices of which just one has a standard size
				// group, that one price is shown.
				Object price = getRentPriceChPerWeek(getParentPLPC());
				if (price != null && price != IGenericPriceColors.MULTIPLE_PRICE) {
					genericPrice = (GenericPrice) price;
					super.setGenericPrice(genericPrice);
				}
				else {
					genericPrice = null;
					super.setGenericPrice((GenericPrice)null);
					// The marker state paints the BK_MULTIPLE background and the "_multiple_1"
					// text in place of an amount.
					setBackground(BK_MULTIPLE);
					setText(res.getString("_multiple_1"));
					// For a special-charge line with size code "*", the tooltip lists the prices
					// from calculatePriceListsForToolTip for each listed price, not the raw list.
					if (isSpecialChargePLPC() && getParentPLPC().getSizeDefinition().getCode().equals("*")) {
						ArrayList<GenericPrice> specialPrices = new ArrayList<GenericPrice>();
						Iterator<GenericPrice> it = allChangePerWeekPrices.iterator();
						while (it.hasNext()) {
							GenericPrice cwPrice = it.next();
							specialPrices.addAll(calculatePriceListsForToolTip(cwPrice));
							// The list has more than one entry here, so the flag is always set
							// whenever this branch runs.
							specialPricesCalculated = true;
						}
						buildToolTip(rentType, specialPrices);
					}

				}

				// The raw list is also used for the tooltip when one price was picked at 152.
				if (!specialPricesCalculated) {
					buildToolTip(rentType, allChangePerWeekPrices);
				}
			}
		}
	}
	
	/**
	 * The base class saves first. For types 2, 4 and 8 the parent's list is then rebuilt and the
	 * display refreshed. A saved parent (ID not -1) reloads its list from the server, while an
	 * unsaved one merges the saved rows into the local list.
	 */
	public void saveChanges(ArrayList pricesToSave) throws Exception 
	{	
		super.saveChanges(pricesToSave);
		
		ProductListPerCustomer plpc = getParentPLPC();
		int rentType = plpc.getRentType(hasUnderUse);
		ArrayList<CustomerRentPrice> prices = pricesToSave;
		if( ((PersistentObject)parentPO).getID() != -1 &&
			isRentChangesPerWeekOrFrequencyOrInvoiceFreq(rentType) )
		{
			// The server gets a copy made by makeCopy, and the returned list replaces the parent's
			// change-per-week prices.
			ProductListPerCustomer plpcCopy = (ProductListPerCustomer) getParentPLPC().makeCopy();
			plpc.setAllChangePerWeekCurrentPrices(ProxyAppServer.getInstance().getContractMgr().getCurrentCWRentPrices(plpcCopy, false));
			setGenericPrice(null);
		}
		// used for both CH_PER_WEEK and FREQUENCY
		else if( isRentChangesPerWeekOrFrequencyOrInvoiceFreq(rentType))
		{
			// An unsaved parent keeps the saved rows as its type prices, since nothing was
			// reloaded from the server.
			parentPO.setAllPrices(type, pricesToSave);
			
			// With nothing saved, the current list and the display stay as they are.
			if( pricesToSave != null && !pricesToSave.isEmpty() )
			{
				ArrayList actualCWPrices = plpc.getAllChangePerWeekCurrentPrices();
				plpc.setAllChangePerWeekCurrentPrices(buildActualCWPricesList(actualCWPrices, pricesToSave));
				setGenericPrice(null);
			}
		}
	}
	
	
	/**
	 * Rent types 2, 4 and 8 all use the list of prices instead of a single current price.
	 */
	private boolean isRentChangesPerWeekOrFrequencyOrInvoiceFreq(int rentType) {
		return isRentChangesPerWeek(rentType) || isRentFrequency(rentType) || isRentPerInvoiceFrequency(rentType);
	}


	
	/**
	 * Sorts the given list in place. This is often the parent's own list, so the parent's order
	 * changes too.
	 */
	protected  void buildToolTip(int rentType, ArrayList allChangePerWeekPrices)
	{
		Collections.sort(allChangePerWeekPrices,new MyChangesPerWeekComparator());
		String tooltipText = initializeToolTipText(rentType, allChangePerWeekPrices);
			
		setToolTipText(tooltipText);
	}


	/**
	 * Builds the HTML table with a header row for price list, count label, size group and price.
	 * The size group cell in the data rows comes from addSizeGroupColumn.
	 */
	private String initializeToolTipText(int rentType, ArrayList allChangePerWeekPrices) {
		String priceList = res.getString("Price_List");
		String noOfChanges = setNoOfChangesLabel(rentType);
		String price = res.getString("Price1");
		String sizeGroup = res.getString("colSizeGroup");
		String tooltipText = "<HTML>"+
				"<head><title></title><style type=\"text/css\"><!-- td { font-size : 10pt;font-family : Arial;}//--></style></head>"+
				"<body>   <table border=\"0\" width=\"100%\">"+
				"<tr>\t<td>"+priceList+
				"</td><td align=\"right\">"+noOfChanges+
				"</td><td align=\"left\">"+sizeGroup+
				"</td><td align=\"right\">"+price+"</td></tr>";
				
		
		GenericRentPrice grp;		
		Iterator it = allChangePerWeekPrices.iterator();
		while( it.hasNext() )
		{
			grp = (GenericRentPrice)it.next();
			String priceListDesc = "";
			// A price with no general price list is labelled with the customer-specific text.
			// Otherwise its code and description are shown.
			if(grp.getGeneralPriceList() == null) {
			  priceListDesc = res.getString("Customer_specific");
			}
			else {
				priceListDesc = grp.getGeneralPriceList().getCode() + " "+grp.getGeneralPriceList().getDescription();
			
			}
			// Prices with changes per week -1 get no row unless setPricePerChange is on. For type
			// 8 the second cell is the option text of the invoice frequency number. For type 2
			// with -1 it is "*", and otherwise the number, so 3 gives "3".
			if( grp.getChangesPerWeek() != -1 || setPricePerChange )
			{
				tooltipText +=
				"<tr>\t<td>"+priceListDesc+
	
				"</td><td align=\"right\">"+
				((isRentPerInvoiceFrequency(rentType)) ? GenericRentPriceTableModel.createRBPriceFrequencyNumber().getOptionText(grp.getInvoiceFrequencyNumber()) :
				(grp.getChangesPerWeek() == -1 && rentType == 2) ? "*" : Integer.toString(grp.getChangesPerWeek()))+
				addSizeGroupColumn(grp) +
				"</td><td align=\"right\">"+numberFormat.format(grp.getPrice())+
				
				res.getString("_td_tr_");
				// This has a side effect: each matching price becomes the displayed price, so
				// among several matches the last one in sorted order wins.
				if( isRentPerInvoiceFrequency(rentType) && invoiceFreq > 0 && invoiceFreq == grp.getInvoiceFrequencyNumber() ) {
					super.setGenericPrice(grp);
				}
			}
		}
		
		
		tooltipText += "</table></body></html>";
		return tooltipText;
	}
	
	
	
	/**
	 * Adds a size group cell only when special size charging is on and the customer uses product
	 * size surcharge pricing. A missing group gives an empty cell.
	 */
	private String addSizeGroupColumn(GenericRentPrice grp) {
		if( super.hasChargeSpecialSize && getParentPLPC().getCustomer().isUseProdSizeSurchargePricing() ){
			return "</td><td align=\"left\">"+(grp.getSizeBillingGroup()!= null ? grp.getSizeBillingGroup().getDescription(): "");
		}
		return "";
	}


	private boolean isRentPerInvoiceFrequency(int rentType) {
		return rentType == 8;
	}


	/**
	 * Rent type 2 gets the No_of_Changes label, type 4 gets Frequency, and any other type gets
	 * Invoice_Frequency.
	 */
	private String setNoOfChangesLabel(int rentType) {
		return isRentChangesPerWeek(rentType) ? res.getString("No_of_Changes") :
				isRentFrequency(rentType) ? res.getString("Frequency") :
				res.getString("Invoice_Frequency");
	}


	private boolean isRentFrequency(int rentType) {
		return rentType == 4;
	}


	private boolean isRentChangesPerWeek(int rentType) {
		return rentType == 2;
	}


	/**
	 * For each invoice frequency number, keeps the price with the latest start date on or before
	 * today. For start dates d1 < d2 <= today < d3 in one group, d1 is entered, d2 replaces it and
	 * d3 is skipped. Null or empty input is returned as it is, and the input list is sorted in
	 * place.
	 */
	public ArrayList<GenericRentPrice> getRENTActivePriceListPerInvFreq(ArrayList<GenericRentPrice> prices, Date today) {		
		if( prices == null || prices.size() < 1 )
		{
			return prices;
		}
		prices.sort(
				
				Comparator.comparing(GenericRentPrice::getInvoiceFrequencyNumber)
				.thenComparing(GenericRentPrice::getStartDate));			
			

		GenericRentPrice dest = null;
		HashMap<Integer, GenericRentPrice> hm = new HashMap<Integer, GenericRentPrice>();
		for (GenericRentPrice source : prices) {
			dest = (GenericRentPrice) hm.get(source.getInvoiceFrequencyNumber());					
			
			// The first price of a group that has already started creates that group's entry.
			if (dest == null && ABSUtil.compareSQLDates(source.getStartDate(), today) <= 0) {				
				hm.put(source.getInvoiceFrequencyNumber(), source);
			}

			// Because of the sort, later started prices replace the entry. With equal start dates,
			// the later one in the list wins because the test is <= 0.
			if (dest != null && ABSUtil.compareSQLDates(
					source.getStartDate(), today) <= 0
					&& ABSUtil.compareSQLDates(dest.getStartDate(),
							source.getStartDate()) <= 0) {
				hm.put(source.getInvoiceFrequencyNumber(), source);
			}
		}
		
	
		ArrayList<GenericRentPrice> activePrices=null;
		if(hm.values() != null) {
			 // The result follows HashMap order, so it is not sorted by frequency or date.
			 activePrices = hm.values().stream()
			  	  .collect(
			  	    Collectors.toCollection(ArrayList::new));
			
		}
		
		return activePrices;
	}
	
	/**
	 * Only rent type 8 uses the per-invoice-frequency selection. With no parent the rent type is
	 * -1, so the base class rule applies.
	 */
	public ArrayList<GenericRentPrice> getRENTActivePriceList(ArrayList prices,Date today)
	{
		int rentType = (parentPO != null) ? getParentPLPC().getRentType(hasUnderUse) : -1;
		if (isRentPerInvoiceFrequency(rentType)) {
			return getRENTActivePriceListPerInvFreq(prices, today); 
		}
		else {
			return super.getRENTActivePriceList(prices, today);
		}
	}

	
	/**
	 * Returns false when neither argument is a GenericRentPrice. It also returns false for pairs
	 * with the same start date, changes per week and invoice frequency number, unless size
	 * surcharge pricing applies. In that case such a pair gives false only when both share the
	 * same non-null size billing group, and every other pair gives true.
	 */
	public boolean checkOverlap(GenericPrice price1, GenericPrice price2)
	{
		if (!((price1 instanceof GenericRentPrice) || (price2 instanceof GenericRentPrice))) {
			return false;
		}
		
		
		GenericRentPrice grp1 = (GenericRentPrice) price1;
		GenericRentPrice grp2 = (GenericRentPrice) price2;
		
		if( ABSUtil.compareSQLDates(price1.getStartDate(), price2.getStartDate()) == 0 &&
			grp1.getChangesPerWeek() == grp2.getChangesPerWeek()&&
			grp1.getInvoiceFrequencyNumber() == grp2.getInvoiceFrequencyNumber())
		{
			if( !hasChargeSpecialSize || !isContractProdSizeSurchargePricing() )
			{
				return false;
			}
			
			if( grp1.getSizeBillingGroup() != null &&
				grp2.getSizeBillingGroup() != null &&
				grp1.getSizeBillingGroup().equals(grp2.getSizeBillingGroup()) )
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * A null line is not applicable. Otherwise the result comes from the line's isPriceApplicable
	 * check for price type 2.
	 */
	private boolean isApplicable(ProductListPerCustomer plpc)
	{
		if( plpc == null )
		{
			return false;
		}
		
		if( !plpc.isPriceApplicable(2, hasUnderUse, cogEnabled) )
		{
			return false;
		}
		
		if( plpc.getRentType(hasUnderUse) == 2 )
		{
			return true;
		}
		
		return true;
	}
	
	/**
	 * After the base class builds the dialogs, the current rent type is passed to the table so
	 * that its columns match.
	 */
	protected void initDialogs()
	{
		super.initDialogs();
		
		if( parentPO != null )
		{
			int rentType = getParentPLPC().getRentType(hasUnderUse);
			((GenericContractRentPriceTable)priceTable).setRentType(rentType);
		}
	}

	/**
	 * Closes any open dialog before the parent changes, so it never edits the old parent.
	 * shouldRefresh is true only when the price applies.
	 */
	public void setParentPO(IPriceParent parentPO) throws Exception 
	{
		closeDialog();
		this.parentPO = parentPO;
		
		if( priceTable != null )
		{
		  priceTable.setParentPO(parentPO);
		}
		
		// A line where the price does not apply gets a disabled, empty field.
		if( !isApplicable(getParentPLPC()) )
		{
			setNotApplicable();
			setDataArray(null);
			setEnabled(false);
			shouldRefresh = false;			
		}
		else
		{
			int rentType = getParentPLPC().getRentType(hasUnderUse);
			if( priceTable != null )
			{
				((GenericContractRentPriceTable)priceTable).setRentType(rentType);
			}
			
			// For type 8, setGenericPrice ignores this argument and reads the parent's
			// change-per-week list.
			if( isRentCircInventory(rentType) || isRentUnderuse(rentType) || isRentLease(rentType) ||
				isRentSplitPrice(rentType) || isRentPerInvoiceFrequency(rentType))
			{
				setGenericPrice(parentPO.getCurrentPrice(type));
			}
			// used for both CH_PER_WEEK and FREQUENCY
			else
			{
				ArrayList allChangePerWeekPrices = getParentPLPC().getAllChangePerWeekCurrentPrices();
				
				// Copies prices only when copying is on, the list is not empty and the parent is
				// not yet saved (ID -1).
				if( copyPrices && allChangePerWeekPrices != null && !allChangePerWeekPrices.isEmpty() &&
					parentPO.getID() == -1 )
				{
					// Copying needs specificPriority 1. Otherwise the warning shows once, and
					// clearing showCopyMsg stops it on later calls.
					if( specificPriority != 1 )
					{
						if (showCopyMsg) {
							JOptionPane.showMessageDialog(this,
									res.getString("Cannot_copy1") + getPriceText() +
									" price.\n There is no customer specific price list with priority 1 !",
										res.getString("Warning"), 
										JOptionPane.WARNING_MESSAGE);
							showCopyMsg = false;
						}
					}
					else
					{
						// Each copy gets the price, the start date and the changes per week. A
						// start date earlier than the parent's active date is moved forward to
						// that date.
						ArrayList copiedPrices = new ArrayList(allChangePerWeekPrices.size());
						
						GenericRentPrice gp;
						GenericRentPrice copy;
						Iterator it = allChangePerWeekPrices.iterator();
						while( it.hasNext() )
						{
							gp = (GenericRentPrice)it.next();
							copy = (GenericRentPrice)super.createPriceObject();
							copy.setPrice(gp.getPrice());
							copy.setStartDate(gp.getStartDate());
							if( ABSUtil.compareSQLDates(gp.getStartDate(),
									parentPO.getDateActive()) < 0 )
							{
								copy.setStartDate(parentPO.getDateActive());
							}
							copy.setChangesPerWeek(gp.getChangesPerWeek());
							copiedPrices.add(copy);
						}
						
						// The parent's list and its type prices then refer to the same copied
						// list.
						getParentPLPC().setAllChangePerWeekCurrentPrices(copiedPrices);
		
						parentPO.setAllPrices(type, copiedPrices);
					}
				}
				// The display always comes from the parent's list at this point, whether copied or
				// original.
				setGenericPrice(null);
			}

			shouldRefresh = true;
		}
	}
	
	
	/**
	 * With 1, 5 and 6 below, these codes pick the single-price path, while 2, 4 and 8 pick the
	 * list path.
	 */
	private boolean isRentSplitPrice(int rentType) {
		
		return rentType == 7;
	}


	private boolean isRentLease(int rentType) {
		return rentType == 6;
	}


	private boolean isRentUnderuse(int rentType) {
		return rentType == 5;
	}


	private boolean isRentCircInventory(int rentType) {
		return rentType == 1;
	}


	/**
	 * Merges the saved rows into the current list. For each current price, saved rows that have
	 * started and have the same changes per week get specificPriority, and the first one whose
	 * priority is lower replaces the entry. Later matches with equal priority do not. Saved rows
	 * with a new changes-per-week value are appended, and rows that start after today are dropped.
	 * For example, current {cpw 2, priority 3} plus saved cpw 2 and cpw 5 with specificPriority 1
	 * gives saved cpw 2, then saved cpw 5.
	 */
	private ArrayList buildActualCWPricesList(ArrayList actualCWPrices, ArrayList pricesToSave)
	{		
		ArrayList result = new ArrayList();
		boolean found;
		Date currDate = new Date(System.currentTimeMillis());
		if(actualCWPrices == null) {
			actualCWPrices = new ArrayList();
		}
		
		GenericRentPrice grp;
		Iterator it = actualCWPrices.iterator();
		while( it.hasNext() )
		{
			grp = (GenericRentPrice)it.next();
			
			Iterator itInner = pricesToSave.iterator();
			while( itInner.hasNext() )
			{
				GenericRentPrice custRentPrice = (GenericRentPrice)itInner.next();					
				// A comparison result below 1 means the start date is on or before now.
				if (ABSUtil.compareSQLDates(custRentPrice.getStartDate(), currDate) < 1) {
					if( custRentPrice.getChangesPerWeek() == grp.getChangesPerWeek() )
					{					
						// Sets the priority on the saved row objects themselves, so the caller's
						// rows change too.
						custRentPrice.setPriority(specificPriority);
						if (custRentPrice.getPriority() < grp.getPriority()) {
							grp = custRentPrice;					
						}
					}
				}
			}
			
			result.add(grp);
		}
		
		
		// A saved row is added only when no entry in the result already has its changes per week.
		it = pricesToSave.iterator();
		while( it.hasNext() )
		{
			GenericRentPrice custRentPrice = (GenericRentPrice)it.next();
			
			// check if already added, otherwise add
			Iterator itInner = result.iterator();
			found = false;
			while( itInner.hasNext() && !found )
			{
				grp = (GenericRentPrice)itInner.next();
				found = (grp.getChangesPerWeek() == custRentPrice.getChangesPerWeek());				
			}
			if( !found&& ABSUtil.compareSQLDates(custRentPrice.getStartDate(), currDate) < 1) {
				result.add(custRentPrice);					
			}
		}
		
		return result;		
	}
	
	
	/**
	 * Uses the same factory as setParentPO, cast to GeneralRentPrice. Any other returned type
	 * throws ClassCastException.
	 */
	public GenericPrice createGeneralPriceObject()
	{
		return (GeneralRentPrice)super.createPriceObject();
	}
	
	
	/**
	 * Starts with every model column in the column model. setRentType then removes or restores
	 * columns 9 to 12 for each rent type.
	 */
	protected class GenericContractRentPriceTable extends GenericPriceTable
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("Prices_Res");
		GenericContractRentPriceTable(JDialog f, JGenericContractPriceField field)
		{
			super(f, field);
		}
		
		/**
		 * Validates the selected row.
		 * @return true if the selected row is valid.
		 */
		protected boolean validateRows()
		{
			// Checks only the selected row, not every row in the table.
			return super.validateRow(table.getSelectedRow());
		}
		
		/**
		 * Types 1, 5, 6 and 7 hide columns 9 and 10. Type 8 with the module shows column 10 at
		 * view position 1 and hides 9. Every other case, including type 8 without the module,
		 * shows 9 and hides 10. convertColumnIndexToView gives -1 for a column not in the view, so
		 * each add or remove runs only when needed.
		 */
		public void setRentType(int rentType)
		{
			if( isRentCircInventory(rentType) || isRentUnderuse(rentType) || isRentLease(rentType) ||
				isRentSplitPrice(rentType) )
			{
				// hide column 
				if( table.convertColumnIndexToView(9) != -1 )
			    {
					table.getColumnModel().removeColumn(table.getDataModelColumn(9));
				}
				// hide column
				if( table.convertColumnIndexToView(10) != -1 )
				{
				  table.getColumnModel().removeColumn(table.getDataModelColumn(10));
				}
			}
			else if( rentType == 8 &&
					 JGenericContractRentPriceField.this.hasInvoicePerActivity )
			{
				((GenericRentPriceTableModel)tableModel).setRentType(rentType);
				
				if (table.convertColumnIndexToView(10) == -1) {
					table.getColumnModel().addColumn(
							table.getDataModelColumn(10));
					// The newly added column is moved to view position 1, right after the start
					// date. The source index is its current view position.
					table.getColumnModel().moveColumn(
							table.convertColumnIndexToView(10), 1);
				}
				// The header text is read after the model's rent type is set, so it reflects that
				// type.
				table.setColumnHeaderText(10, tableModel.getColumnName(10));
				if (table.convertColumnIndexToView(9) != -1) {
					table.getColumnModel().removeColumn(
							table.getDataModelColumn(9));
				}
			}
			else
			{
				((GenericRentPriceTableModel)tableModel).setRentType(rentType);
				// Restored columns are appended and then moved to position 1, right after column
				// 0.
				if( table.convertColumnIndexToView(9) == -1 )
				{
					table.getColumnModel().addColumn(
							table.getDataModelColumn(9));
					table.getColumnModel().moveColumn(
							table.convertColumnIndexToView(9), 1);
				}
				table.setColumnHeaderText(9, tableModel.getColumnName(9));
				if( table.convertColumnIndexToView(10) != -1 )
				{
				  table.getColumnModel().removeColumn(table.getDataModelColumn(10));
				}										
			}
			
			// Columns 11 and 12 are kept only when the customer uses the contract coefficient and
			// its invoice frequency ID is 112. Otherwise they are removed, and when added they are
			// appended at the end.
			if (parentPO instanceof ProductListPerCustomer) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
				if (plpc.getCustomer().isUseContractCoefficient() && 
						plpc.getCustomer().getInvoiceFrequency().getID() == 112L ){
					
					if (table.convertColumnIndexToView(11) == -1) {
						table.getColumnModel().addColumn(
								table.getDataModelColumn(11));
					}
					if (table.convertColumnIndexToView(12) == -1) {
						table.getColumnModel().addColumn(
								table.getDataModelColumn(12));
					}				
				} else {
					if (table.convertColumnIndexToView(11) != -1) {
						table.getColumnModel().removeColumn(
								table.getDataModelColumn(11));
					}
					if (table.convertColumnIndexToView(12) != -1) {
						table.getColumnModel().removeColumn(
								table.getDataModelColumn(12));
					}				
				}
			}
		}
		
		
		/**
		 * The column order is 0, then 9 to 12, then 1 to 5. Columns 6 to 8 are added only with
		 * price ratification, and 13 only with special size charging.
		 */
		public TableColumnModel initTableColumnModel()
		{
			TableColumnModel tcm = new DefaultTableColumnModel();
						
			// There is no column model. So, we create one
			tcm.addColumn (new TableColumn( 0, 100));
			
			TableColumn col;
			col = new TableColumn(9, 75);								
			tcm.addColumn(col);
			col = new TableColumn(10, 75);								
			tcm.addColumn(col);
			col = new TableColumn(11, 75);								
			tcm.addColumn(col);
			col = new TableColumn(12, 75);								
			tcm.addColumn(col);

			col = new TableColumn(1, 115);
			tcm.addColumn(col);
			col = new TableColumn(2, 135);
			tcm.addColumn(col);						
			col = new TableColumn(3, 150);
			tcm.addColumn(col);
			col = new TableColumn(4, 100);
		  tcm.addColumn(col);
      col = new TableColumn(5, 150);
		  tcm.addColumn(col);
			
		
			if( hasPriceRatification )
			{
			  col = new TableColumn(6, 130);
				tcm.addColumn(col);
								
				col = new TableColumn(7, 135);
				tcm.addColumn(col);
				
				col = new TableColumn(8, 210);
	      tcm.addColumn(col);

			}
			
			if( hasChargeSpecialSize )
			{				
	      col = new TableColumn(13, 130);
	      tcm.addColumn(col);
			}
			
			return tcm;
		}
		
		
		public IABSTableModel initTableModel(int priceType)
		{
			return new GenericRentPriceTableModel(priceType);
		}
		
		
		/**
		 * Editing is not ended when focus leaves the table. Column 0 gets a date editor, and
		 * editors are set by class for NumberOrStar, Integer and Double. Column 11 gets an amount
		 * renderer with 3 fraction digits.
		 */
		public void configureTable()
		{
			table.putClientProperty("terminateEditOnFocusLost", false);
			
			DateCellEditor dateEditor = new DateCellEditor(new JABSDateField());
			table.setCellEditor(0, dateEditor);
			
			RealCellEditor.createRealCellEditor(10,2);
			AmountCellRenderer renderer = new AmountCellRenderer(7,false);
            renderer.setFractionDigits(3);
					
			table.setDefaultEditor(GenericRentPriceTableModel.NumberOrStar.class, 
					NumberOrStarCellEditor.createStringCellEditor(3));
			table.setDefaultEditor(Integer.class,
					NumberCellEditor.createNumberCellEditor(4));
			table.setDefaultEditor(Double.class, RealCellEditor.createRealCellEditor(7, 3));
			table.setCellRenderer(11, renderer);
			
			JABSComboBox rentComboBox = RentPriceComboBox.createRentPriceComboBox();						
			// Column 10 edits through the rent price combo box, and its renderer shows the text
			// for each integer code.
			TableColumn tc = table.getDataModelColumn(10);	
			if( tc != null )
			{
				MyComboBoxCellEditor editor1 = new MyComboBoxCellEditor(rentComboBox);
				tc.setCellEditor(editor1);
				tc.setCellRenderer(JGenericContractRentPriceField.createRentPriceRenderer());				
			}
			
			if( hasPriceRatification )
			{
			  DateCellEditor ratificationDateEditor = new DateCellEditor(new JABSDateField());
			  table.setCellEditor(6, ratificationDateEditor);
			}
		}		
	}
	
	
	/**
	 * Maps codes 10, 110 and 40 to the Weekly, Monthly and 4Weekly texts. Any other code gives an
	 * empty string, and the bundle is looked up on each call.
	 */
	public static String getRentPriceDescription(int type)
	{
				
		ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceFrequency_Res");

		String value = "";
		switch (type) {
		case 10:
			value = res.getString("Weekly");
			break;

		case 110:
			value = res.getString("Monthly");
			break;

		case 40:
			value = res.getString("4Weekly");
			break;

		default:
			break;
		}
		return value;
	}
	
	
	public static RentPriceRenderer createRentPriceRenderer()
	{
		return new RentPriceRenderer();
	}	
	
	
	/**
	 * Sorts by ascending changes per week, then by start date. For equal start dates where both
	 * prices have size groups, a non-standard group sorts before a standard one. Anything that is
	 * not a GenericRentPrice throws ClassCastException.
	 */
	private static class MyChangesPerWeekComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			GenericRentPrice grp1 = (GenericRentPrice) o1;
			GenericRentPrice grp2 = (GenericRentPrice) o2;
			if( grp1.getChangesPerWeek() != grp2.getChangesPerWeek())
			{
				return Integer.compare(grp1.getChangesPerWeek(), grp2.getChangesPerWeek());
			}
			else if (grp1.getStartDate().equals(grp2.getStartDate()) && grp1.getSizeBillingGroup() != null && grp2.getSizeBillingGroup() != null) {
				return Boolean.compare(grp1.getSizeBillingGroup().isStandard(), grp2.getSizeBillingGroup().isStandard());
			}
			return grp1.getStartDate().compareTo(grp2.getStartDate());
		}
	}
	
	
	/**
	 * Turns Integer codes into the getRentPriceDescription text, and a null value into an empty
	 * cell. A value of any other type throws ClassCastException.
	 */
	private final static class RentPriceRenderer extends DefaultTableCellRenderer
	{		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, int row, int col)
		{
			if (value != null) {
				int type = ((Integer)value).intValue();
				
				return super.getTableCellRendererComponent(table,
						JGenericContractRentPriceField
								.getRentPriceDescription(type), isSelected,
						hasFocus, row, col);
			}				
			else {
				return super
				.getTableCellRendererComponent(table,
						null, isSelected, hasFocus, row,
						col);
			}			
		}		
	}
	
	/**
	 * Returns null for a null or empty list and the element for a one-item list. Otherwise it
	 * returns setMultiplePricesForChPerWeek's choice.
	 */
	protected Object getRentPriceChPerWeek(ProductListPerCustomer productlistpercustomer) {
        Object price = null;
        ArrayList<GenericRentPrice> allPrices = productlistpercustomer.getAllChangePerWeekCurrentPrices();
        if (allPrices != null) {
            if (allPrices.size() > 1)
                price = setMultiplePricesForChPerWeek(productlistpercustomer, allPrices);
            else if (allPrices.size() == 1) {
                price = allPrices.get(0);
            }
        }
        return price;
    }

    /**
     * Returns the marker unless special size charging applies with size code "*". Then exactly one
     * standard-size price is returned as itself. Zero or two such prices give the marker, for
     * example {standard, special, standard} becomes MULTIPLE_PRICE.
     */
    private Object setMultiplePricesForChPerWeek(ProductListPerCustomer productlistpercustomer, ArrayList<GenericRentPrice> allPrices) {
        Object price = IGenericPriceColors.MULTIPLE_PRICE;
        if (hasChargeSpecialSize && productlistpercustomer.getSizeDefinition().getCode().equals("*")) {
            int i = 0;
            for (GenericRentPrice rentPrice : allPrices) {
                SizeBillingGroup sizeBG = rentPrice.getSizeBillingGroup();
                if (sizeBG != null && sizeBG.isStandard()) {
                    price = rentPrice;
                    // more than one standard size price counts as multiple
                    if (++i > 1) {
                        price = IGenericPriceColors.MULTIPLE_PRICE;
                        break;
                    }
                }
            }
        }
        return price; 
    }
    
    /**
     * For types 2, 4 and 8, reloads the contract's prices by contract ID, end date and code. If
     * the call fails it is only logged, and the previous allCustomerPrices is still written to the
     * parent and the table. Other types use the base refresh.
     */
    public void refresh()
	{
		if (isRentChangesPerWeekOrFrequencyOrInvoiceFreq(getParentPLPC()
				.getRentType(hasUnderUse)))  {
			try {
				allCustomerPrices = ProxyAppServer
						.getInstance()
						.getContractMgr()
						.findContractChangesPerWeekPrices(
								parentContractPriceContainer.getContract()
										.getID(),
								ABSUtil.fromDateToLong(parentContractPriceContainer
										.getContract().getEndDate()),
								(ProductListPerCustomer) parentPO, true, false,parentContractPriceContainer
										.getContract().getCode());
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
			getParentPLPC().setAllChangePerWeekCurrentPrices(allCustomerPrices);
			
			setDataArray(allCustomerPrices);
		}
		else
		    super.refresh();
	}
}
