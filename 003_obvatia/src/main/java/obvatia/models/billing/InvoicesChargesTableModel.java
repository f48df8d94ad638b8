/*
 * Read-only table model that lists a customer's invoice and charge transactions (ARTransaction) in
 * 27 columns, including aging amounts. The constructor reads the aging method setting and the Day
 * list once. getValueAt then computes every cell on demand from the transaction at that row. The
 * five aging columns all go through AgingControl.getAmount with the same method, open amount,
 * transaction date and due date, and differ only in the offset 0, 30, 60, 90 or 120.
 * getColumnCount, getColumnName and getColumnClass describe the same 27 indexes.
 * isColumnSuposeToShow always hides 26 and shows 25 only for the UNI database code, which isUNI
 * reads once and caches.
 */
package obvatia.models.billing;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.forms.billing.AgingControl;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class InvoicesChargesTableModel extends ABSPOTableModel {

    ABSResourceBundle res = ABSResourceBundle.getBundle(
	                "CustomerFinDetails_Res");
    /**
     * Read from the ARAGINGMETHOD setting and passed to every AgingControl.getAmount call.
     */
    int settingAragingMethod;
    
    /**
     * Loaded once in the constructor and searched in order by findDay.
     */
    ArrayList days = new ArrayList();
    
    /**
     * These are set only when the aging method is 2 and stay null otherwise.
     */
    Date startDate=null, startDate30 = null, startDate60 = null, startDate90= null;
    
    public InvoicesChargesTableModel() {
    	try {
    		// If this read fails, settingAragingMethod stays 0 and days stays empty, so findDay
    		// returns "" for every day.
    		settingAragingMethod = ProxyAppServer.getInstance().getIntegerSettingValue("ARAGINGMETHOD");
    		days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
    	} catch (Exception e) {
    		ExceptionHandler.handle(e);
    	}
    	// For method 2, the four start dates come from the current month and year, with period
    	// numbers 1 to 4 passed to AgingControl.getStartDate.
    	if(settingAragingMethod == 2){
    		int currentMonth = ABSUtil.getMonthNumber(new Date(System.currentTimeMillis()));
    		int currentYear = ABSUtil.getYearNumber(new Date(System.currentTimeMillis()));

    		startDate = AgingControl.getStartDate(1, currentMonth,currentYear);
    		startDate30 = AgingControl.getStartDate(2, currentMonth,currentYear);
    		startDate60 = AgingControl.getStartDate(3, currentMonth,currentYear);
    		startDate90 = AgingControl.getStartDate(4, currentMonth,currentYear);
    	}
    }

    /**
     * Returns the description of the matching day's code in the current language. Returns "??"
     * when that lookup throws a NullPointerException, for example when there is no code for the
     * language.
     */
    private String findDay(long day_id) {
    	Iterator it = days.iterator();
    	while(it.hasNext()){
    		Day day = (Day)it.next();
    		// The if has no braces, so the whole try block is its body and the loop continues only
    		// for IDs that do not match.
    		if(day.getID() == day_id)
    			try {
    				return day.getCode(ABSSettings.getCurrentLanguage()).getDescription();
    			} catch(NullPointerException npe) {
    				return "??";
    			}
    	}
    	return "";
    }
    
    public Object getValueAt(int row, int col) {
        ARTransaction at = (ARTransaction) getObjectAt(row);
        at.getAge();
        // Read once and used only by the aging columns 6 to 10.
        Double amount = at.getAmountOpen();
        switch (col) {
        case 0 :
            return at.getArtransactionDate();
        case 1 :
            return at.getInvoiceNumber();
        case 2 :
        	// Uses the type's description in the current language. If that chain hits a null, it
        	// falls back to the type code.
        	try {
        		return at.getARTransactionType().getDescription(ABSSettings.
	                    getCurrentLanguage()).getDescription();
        	} catch (NullPointerException e) {
        		return at.getARTransactionType().getCode();
        	}
        case 3:
        	// A payment type of 0 shows the COD label. Every other value shows Charge.
        	if(at.getPaymenttype() == 0)
        		return res.getString("COD");
        	else
        		return res.getString("Charge");
        case 4 :
            return at.getAmount();
        case 5 :
            // Paid is the applied total minus the discount, for example 100 applied and 5 discount
            // show 95.
            return at.getTotalAppliedAmount()-at.getDiscount();
        case 6 :
            
        	// The due date comes first from the invoice header fetched with false, then from the
        	// DTO header, and is null when neither exists. Columns 7 to 10 repeat this expression
        	// and change only the last argument.
        	return AgingControl.getAmount(settingAragingMethod, amount, at.getArtransactionDate(), 
        			at.getInvoiceHeader(false) != null ?
					at.getInvoiceHeader(false).getPaymentTermsDueDate() :
                    ((at.getDTOInvoiceHeader() != null ?
                            at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
                            null)), 0);
            
        case 7 :
            
            return AgingControl.getAmount(settingAragingMethod, amount,
                    at.getArtransactionDate(),
                    at.getInvoiceHeader(false) != null ?
                    at.getInvoiceHeader(false).getPaymentTermsDueDate() :
                    ((at.getDTOInvoiceHeader() != null ?
                            at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
                            null)),					
                            30);
        case 8 :
            
            return AgingControl.getAmount(settingAragingMethod, amount,
                    at.getArtransactionDate(),
                    at.getInvoiceHeader(false) != null ?
                    at.getInvoiceHeader(false).getPaymentTermsDueDate() :
                    ((at.getDTOInvoiceHeader() != null ?
                            at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
                            null)),
                            60);
        case 9 :
            
            return AgingControl.getAmount(settingAragingMethod, amount,
                    at.getArtransactionDate(),
                    at.getInvoiceHeader(false) != null ?
                    at.getInvoiceHeader(false).getPaymentTermsDueDate() :
                    ((at.getDTOInvoiceHeader() != null ?
                            at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
                            null)),
                            90);
        case 10:
        	
            return AgingControl.getAmount(settingAragingMethod, amount,
                    at.getArtransactionDate(),
                    at.getInvoiceHeader(false) != null ?
                    at.getInvoiceHeader(false).getPaymentTermsDueDate() :
                    ((at.getDTOInvoiceHeader() != null ?
                            at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
                            null)),
                            120);
        case 11 :
            return at.getDiscount();
        case 12 :
            return ProxyAppServer.getInstance().getSysUserName(at.
                        getSystemUserID());
        case 13 :
            return at.getTimestamp();
        case 14 :
        	// Route columns 14 to 16 prefer the route returned by getRoute(false), then the DTO
        	// route, and give null when both are absent.
        	return (at.getRoute(false) != null ?
        			at.getRoute().getRouteNumber() :
        			(at.getDTORoute() != null ?
        			at.getDTORoute().getRouteNumber() : null));
        case 15 :
        	return (at.getRoute(false) != null ?
        			at.getRoute().getDescription() :
        			(at.getDTORoute() != null ?
        			at.getDTORoute().getDescription() : null));
        case 16 :
        	return (at.getRoute(false) != null ?
        			findDay(at.getRoute().getDrivingDay().getID()) :
        			(at.getDTORoute() != null ?
        			findDay(at.getDTORoute().getDrivingDay().getID()) :  null));
        case 17:
        	// Unlike the aging columns, the due date shown here checks the DTO header first and
        	// then getInvoiceHeader() with no argument.
        	return at.getDTOInvoiceHeader() != null ?
        			at.getDTOInvoiceHeader().getPaymentTermsDueDate() :
        			at.getInvoiceHeader() != null ?
        			at.getInvoiceHeader().getPaymentTermsDueDate() : null;
        case 18:
        	// Counted only from the DTO header and only when its due date is before today.
        	// Otherwise the cell is 0, even when only the non-DTO header exists.
        	return at.getDTOInvoiceHeader() != null &&
        		ABSUtil.compareSQLDates(at.getDTOInvoiceHeader().getPaymentTermsDueDate(), 
        				new Date(System.currentTimeMillis())) < 0 ?  
        				ABSUtil.getNoDaysInBetween(new Date(System.currentTimeMillis()), at.getDTOInvoiceHeader().getPaymentTermsDueDate()) : 0;
        case 19: 
    		return at.getDTODelToCustomerLink() != null ? at.getDTODelToCustomerLink().getNumber() : null;
    	case 20:
    		// The number comes from the DTO bill-to link first, then from the full link's customer
    		// number, and is null when neither exists.
    		if(at.getDTOBillToCustomerLinK() != null)
    			return at.getDTOBillToCustomerLinK().getNumber();
    		if(at.getBillToCustomerLinK() != null)
    			return at.getBillToCustomerLinK().getCustomerNumber();
    		return null;
    	case 21: 
    		return at.getDTOBillToCustomerLinK() != null ? at.getDTOBillToCustomerLinK().getName() :  at.getBillToCustomerLinK() != null ?
        			at.getBillToCustomerLinK().getName() : null;
        case 22:
        	// Columns 22 and 23 need both the process business unit and its plant, otherwise they
        	// show null.
        	return at.getProcessBusinessUnit() != null &&  at.getProcessBusinessUnit().getPlant() != null ? 
        			at.getProcessBusinessUnit().getPlant().getCode() : null;
        case 23:
        	return at.getProcessBusinessUnit() != null &&  at.getProcessBusinessUnit().getPlant() != null ? 
        			at.getProcessBusinessUnit().getPlant().getName() : null;
        case 24:
        	return at.getBalanceForward();
        case 25:
        	return at.getMonthTotal();
        case 26:
        	return at.getDTOInvoiceHeader() != null ? Integer.valueOf(at.getDTOInvoiceHeader().getDocumentType()) : at.getInvoiceHeader() != null ? Integer.valueOf(at.getInvoiceHeader().getDocumentType()) : null;
        	
        }

        // Any column outside 0 to 26 gives null.
        return null;
    }

    /**
     * Edits are ignored, which matches isCellEditable returning false for every cell.
     */
    public void setValueAt(Object value, int row, int col) {
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public int getColumnCount() {
        // This must stay equal to the number of cases in getValueAt, getColumnName and
        // getColumnClass.
        return 27;
    }

    public String getColumnName(int col) {
    	// Reloads the bundle if the field is still null, so a call that arrives before field
    	// initialization does not throw.
    	if(res == null) res = ABSResourceBundle.getBundle("CustomerFinDetails_Res");
        switch (col) {
        case 	0: return res.getString("Date");
        case 	1: return res.getString("Invoice_");
        case 	2: return res.getString("Type");
        case 	3: return res.getString("Terms");
        case 	4: return res.getString("Billed");
        case 	5: return res.getString("Paid");
        case 	6: return res.getString("Current");
        case 	7: return res.getString("30_Days");
        case 	8: return res.getString("60_Days");
        case 	9: return res.getString("90_Days");
        case 	10: return res.getString("120_Days");
        case 	11: return res.getString("Discount");
        case 	12: return res.getString("System_user");
        case 	13: return res.getString("Timestamp");
        case 	14: return res.getString("lblRouteNumber");
        case 	15: return res.getString("lblRouteDescription");
        case 	16: return res.getString("lblDrivingDay");
        case 	17: return res.getString("DueDate");
        case 	18: return res.getString("DaysPastDue");
        case 	19: return res.getString("DelToCustNumber");
    	case 	20: return res.getString("colBillToCustNumber");
    	case 	21:	return res.getString("colBillToCustName");
    	case 	22:	return res.getString("colPlantCode");
    	case 	23:	return res.getString("colPlantName");
    	case 	24:	return res.getString("colBalanceForward");
    	case 	25:	return res.getString("colMonthTotal");
    	// Column 26 has no header. isColumnSuposeToShow never shows it.
    	case 	26:	return null;
        }
        return "";
    }

    public Class getColumnClass(int col) {
        // String is the default, so columns 21 to 23 and unknown indexes report String.
        Class clazz = String.class;

        switch (col) {
        case 0 :
            clazz = Date.class;
            break;
        case 1 :
            clazz = Long.class;
            break;
        case 2 :
        	clazz = String.class;
        	break;
        case 3 :
        	clazz = String.class;
        	break;
        case 4 :
        case 5 :
            clazz = Double.class;
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10 : clazz = Double.class;break;
        case 11 : clazz = Double.class;break;
        case 12 : clazz = String.class;break;
        case 13	: clazz = Timestamp.class;break;
        case 14 : clazz = Long.class;break;
        case 15 : clazz = String.class;break;
        case 16 : clazz = String.class;break;
        case 17 : clazz = Date.class;break;
        case 18 : clazz = Integer.class;break;
        case 19 : clazz = Long.class;break;
    	case 20 : clazz = Long.class;break;
        case 24 : clazz = Double.class; break;
        case 25 : clazz = Double.class; break;
        case 26: clazz = Integer.class; break;
        }
        return clazz;
    }

    /**
     * Column 26 is always hidden, column 25 depends on isUNI, and columns 0 to 24 are always
     * shown.
     */
    public boolean isColumnSuposeToShow(int columnIndex) {
    	if(columnIndex == 26)
    		return false;
    	else if(columnIndex > 24) 
    		return isUNI(); 
    	else
    		return true;
    }

	/**
	 * No column is tied to a property name.
	 */
	@Override
	public String getColumnProperty(int col) {
		return null;
	}

	/**
	 * Once set, the database code is never read again. A failed read still sets this flag, so
	 * isUNI stays false and the read is not retried.
	 */
	private boolean settingRead;
	private boolean isUNI;
	
	public boolean isUNI() {
		
		if(!settingRead){
			try {
				// Compares the UNI customer code with the server's database code, ignoring case.
				isUNI = CustomerCode.UNI.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			}catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex,  "");
			}
			settingRead = true;
		}
		
		return isUNI;
	}

}
