/*
 * Presents a list of InvoiceHeader objects as rows of a 104-column table, with one switch per
 * concern keyed by the same column index: cell values, headers, column classes and property names.
 * The constructor reads settings, invoice status IDs and installed modules from the application
 * server once. It keeps the results in boolean flags that isColumnSuposeToShow uses to decide
 * which columns appear. getValueAt mostly prefers the DTO form of a related object and falls back
 * to the loaded business object, then to null or an empty string. Only the paid amount column (65)
 * and the show-on-web column (80) accept edits, and a show-on-web toggle notifies the registered
 * InvoiceHeaderModelListeners. Adding or moving a column means changing every switch, and
 * getColumnCount, together.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.dto.billing.DTOInvoiceHeader;
import obvatia.dto.billing.DTORouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSBackColoredRowTableModel;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows come from the superclass through getObjectAt and are cast to InvoiceHeader in getValueAt
 * and setValueAt, so every row object must be an InvoiceHeader.
 */
public class InvoiceHeaderNoContainerTableModel extends ABSPOTableModel implements IABSBackColoredRowTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resource bundle for most headers and value labels. res2 below supplies the client headers 92
	 * to 96 and 99 to 103 and the send-to and client-type descriptions, while 97 and 98 still read
	 * from res.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

	ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");
	
	/**
	 * Controls whether columns 15, 16, 20, 38 to 41 and 47 are shown. setValueAt also requires it,
	 * besides the two paid-amount flags, before it stores an edit of column 65.
	 */
	protected boolean isSettlementActive;
	
	private boolean hasContractPo;
	
	private boolean hasCostCenterGroup;
	
	private boolean hasHUTaxExportSettings;
	
	/**
	 * Read from the SEPARATEHOUSENR setting in the constructor and set to false when that lookup
	 * throws. It chooses between plain street column 29 and combined street-and-house-number
	 * column 74, so exactly one of the two is visible.
	 */
	private boolean separateHouseNr;
	
	/**
	 * Column 65 is editable in isCellEditable only when this flag and showPAIDAMOUNT are both
	 * true.
	 */
	private boolean isEDITPAIDAMOUNT;
	
	/**
	 * Starts false, so the paid amount column stays hidden and read-only until
	 * setShowPAIDAMOUNT(true) is called.
	 */
	private boolean showPAIDAMOUNT = false;
	
	/**
	 * Only controls the visibility of the under-use column 66.
	 */
	private boolean isUNDERUSEPerWeek;
	
	/**
	 * Shows columns 80 to 82. isCellEditable lets column 80 be edited whatever this flag holds.
	 */
	private boolean isShowInvoicesOnWeb;
	
	/**
	 * True only when the INVOICEDATEASSIGNMENT integer setting equals 1. It controls the
	 * visibility of original invoice date column 86.
	 */
	private boolean invoiceDateAssignmentSystemSetting = false;
	
	/**
	 * Set only by the six-argument constructor and false for the other two. It shows columns 92 to
	 * 103 and also gates the values of most of them, but not of 97 and 98.
	 */
	private boolean forPWBClientInvoice;
	
	/**
	 * Controls only the visibility of missing-price column 73. It starts true, so the column shows
	 * unless a caller turns it off.
	 */
	protected boolean returnMissingPriceColumn = true;
	
	public boolean isReturnMissingPriceColumn() {
		return returnMissingPriceColumn;
	}

	public void setReturnMissingPriceColumn(boolean returnMissingPriceColumn) {
		this.returnMissingPriceColumn = returnMissingPriceColumn;
	}

	/**
	 * Filled by addInvoiceHeaderModelListener and walked by notifyInvoiceHeaderModelListeners,
	 * which setValueAt calls after each show-on-web toggle.
	 */
	private ArrayList<InvoiceHeaderModelListener> invoiceHeaderModelListeners = new ArrayList<InvoiceHeaderModelListener>();
	
	/**
	 * Both IDs are fetched once in the constructor. If the lookup throws they stay 0, and columns
	 * 70 and 71 then compare the header status against 0.
	 */
	private long invoiceStatusUnsettled;
	private long invoiceStatusSettled;
	
	/**
	 * Columns 77 and 78 are hidden when this equals "1". Null or any other value shows them.
	 */
	private String type;
	
	/**
	 * Delegates to the five-argument constructor, so every server lookup runs first.
	 * forPWBClientInvoice is assigned afterwards, which works because that constructor never reads
	 * the flag.
	 */
	public InvoiceHeaderNoContainerTableModel(boolean isSettlementActive, boolean isEDITPAIDAMOUNT, boolean isUNDERUSEPerWeek, String type, boolean isShowInvoicesOnWeb,
			boolean forPWBClientInvoice) {
		this(isSettlementActive, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, type, isShowInvoicesOnWeb);
		this.forPWBClientInvoice = forPWBClientInvoice;
	}
	
	/**
	 * Same as the five-argument form with show-on-web off, so columns 80 to 82 are hidden.
	 */
	public InvoiceHeaderNoContainerTableModel(boolean isSettlementActive, boolean isEDITPAIDAMOUNT, boolean isUNDERUSEPerWeek, String type) {
		this(isSettlementActive, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, type, false);
	}
	
	
	/**
	 * Each server lookup sits in its own try block, so one failure leaves the rest intact. They
	 * fail in different ways: the house number setting falls back to false silently, the status
	 * IDs are reported and left at 0, the date setting is reported and set false, and the module
	 * checks are only logged and set false.
	 */
	public InvoiceHeaderNoContainerTableModel(boolean isSettlementActive, boolean isEDITPAIDAMOUNT, boolean isUNDERUSEPerWeek, String type, boolean isShowInvoicesOnWeb) {
		super();
		this.isSettlementActive = isSettlementActive;
		this.isShowInvoicesOnWeb = isShowInvoicesOnWeb;
		try{
			separateHouseNr = ProxyAppServer.getInstance().getBooleanSettingValue("SEPARATEHOUSENR");
		}catch(Exception e){ separateHouseNr = false;}
		this.isEDITPAIDAMOUNT = isEDITPAIDAMOUNT;
		this.isUNDERUSEPerWeek = isUNDERUSEPerWeek;
		this.type = type;
		
		try {
			// Both IDs come from the "IN" status group, keyed "1" for unsettled and "2" for
			// settled, resolved with the default locale.
			invoiceStatusUnsettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
			invoiceStatusSettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "2", Locale.getDefault());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		
		try{
			// Any value other than 1, for example 0 or 2, leaves the setting false.
			invoiceDateAssignmentSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("INVOICEDATEASSIGNMENT") == 1;
		}catch(Exception e){
			ExceptionHandler.handle(e);
			invoiceDateAssignmentSystemSetting = false;
		}
		
		//check if the CONTRACTPO module is installed
		try {
			// Modules are checked against the plant code of the current business unit, read from
			// ABSSettings at construction time. Switching units later does not refresh these
			// flags.
			hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
			hasContractPo = false;
		}
		//check if the COSTCENTERGROUP module is installed
	    try {
			hasCostCenterGroup = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
			hasCostCenterGroup = false;
		}  
		
	    //check if the HU Tax Export module is installed
	    try {
	    	hasHUTaxExportSettings = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "HUNTAXEXPORT");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e,"");
			hasHUTaxExportSettings = false;
		}
	}

	public void setShowPAIDAMOUNT(boolean showPAIDAMOUNT) {
		this.showPAIDAMOUNT = showPAIDAMOUNT;
	}
	
	/**
	 * Both the DTO route stop and the RouteStop are fetched before the switch on every call,
	 * though only columns 20 and 35 use them. A column index outside 0 to 103 reaches the final
	 * return and gives null.
	 */
	public Object getValueAt(int row, int col) {
		InvoiceHeader invoiceheader = (InvoiceHeader)getObjectAt(row);
		DTORouteStop dtoRS = invoiceheader.getDTORouteStop();
		RouteStop rs = invoiceheader.getRouteStop(false);
		switch (col) {
		case 0:
			try{
				// Any exception along this chain, such as a missing frequency or description,
				// turns the cell into an empty string instead of failing the render.
				return invoiceheader.getInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
			}catch(Exception e){
				return "";
			}
		case 1:
			// The special flag is checked first, then the sign. A special invoice with pay amount
			// -12.5 shows 0, a non-special one with -12.5 shows 3, and a non-special one with 40.0
			// shows its own invoice type.
			return invoiceheader.isSpecial() ? 0 : (invoiceheader.getPayThisAmount() < 0 ? 3 : invoiceheader.getInvoiceType());
		case 2:
			return invoiceheader.getInvoiceNumber();
		case 3:
			return invoiceheader.getInvoiceDate();
		case 4:
			return invoiceheader.getStartMonth();
		case 5:
			return invoiceheader.getEndMonth();
		case 6:
			return invoiceheader.getStartWeek();
		case 7:
			return invoiceheader.getEndWeek();
		case 8:
			// Returns null without a contact person, like column 37.
			return invoiceheader.getContactPerson() == null ? null : invoiceheader.getContactPerson().getEMail();
		case 9:
			return invoiceheader.getEmailStatus();
		case 10:
			return invoiceheader.getOriginalCollectionType();
		case 11:
			return invoiceheader.getRealCollectionType();
		case 12:
			// Amount columns wrap the raw double in ABSDouble using the decimal count of the
			// invoice currency. Columns 12 to 14 pass false as the third argument, while 15, 16,
			// 44 and 45 pass true.
			return new ABSDouble(invoiceheader.getPreBilledAmount(), invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), false);
		case 13:
			return new ABSDouble(invoiceheader.getPayThisAmount(), invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), false);
		case 14:
			return new ABSDouble(invoiceheader.getCashCollected(), invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), false);
		case 15:
			return new ABSDouble(invoiceheader.getTotalPlusAdjustment(), invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), true);
		case 16:
			return new ABSDouble(invoiceheader.getTotalMinusAdjustment(), invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), true);
		case 17:
			return invoiceheader.getInvoiceComments();
		case 18:
			return invoiceheader.getPurchaseOrder();
		case 19:
			return invoiceheader.isExported();
		case 20:
			// With neither route stop present, this cell is empty.
			if (dtoRS != null) {
				// The DTO route stop wins even when its route is null, in which case the RouteStop
				// is not consulted and the cell is null.
				return dtoRS.getDTORoute() == null ? null : dtoRS.getDTORoute().getRouteNumber();
			} else if (rs != null) {
				return rs.getRoute() == null ? null : rs.getRoute().getRouteNumber();
			}
			return null;
		case 21:
			return invoiceheader.getSumInvoiceLineAmounts();
		case 22:
			// Resolves the user name through the application server on every call for this cell,
			// with no caching here.
			return ProxyAppServer.getInstance().getSysUserName(
					invoiceheader.getSystemUserID());
		case 23:
			return invoiceheader.getTimestamp();
		case 24:
			if (invoiceheader.getDTOInvBU() != null) {
				return invoiceheader.getDTOInvBU().getCode();
			} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
				return invoiceheader.getInvoiceBusinessUnit().getCode();
			}
			return null;
		case 25:
			if (invoiceheader.getDTODebtor() != null) {
				return invoiceheader.getDTODebtor().getNumber();
			} else if (invoiceheader.getDebtor() != null) {
				return invoiceheader.getDebtor().getNumber();
			}
			return null;
		case 26:
			if (invoiceheader.getDTODebtor() != null) {
				return invoiceheader.getDTODebtor().getLegalName();
			} else if (invoiceheader.getDebtor() != null) {
				return invoiceheader.getDebtor().getLegalName();
			}
			return null;
		case 27:
			if (invoiceheader.getDTOCustomer() != null) {
				return invoiceheader.getDTOCustomer().getNumber();
			} else if (invoiceheader.getCustomer() != null) {
				return invoiceheader.getCustomer().getNumber();
			}
			return null;
		case 28:
			if (invoiceheader.getDTOCustomer() != null) {
				return invoiceheader.getDTOCustomer().getLegalName();
			} else if (invoiceheader.getCustomer() != null) {
				return invoiceheader.getCustomer().getLegalName();
			}
			return null;
		case 29:
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet();
		case 30:
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet2();
		case 31:
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getCity();
		case 32:
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getState();
		case 33:
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getCounty();
		case 34:
			return invoiceheader.getCurrency() == null ? null : invoiceheader.getCurrency().getCode();
		case 35:
			if (dtoRS != null) {
				// A stop number of -1 is shown as an empty cell rather than as -1.
				return dtoRS.getStopNumber() == -1 ? null : dtoRS.getStopNumber();
			} else if (rs != null) {
				return rs.getStopNumber() == -1 ? null : rs.getStopNumber();
			}
			return null;
		case 36:
			if (invoiceheader.getDTOInvBU() != null) {
				// The description in the current language is preferred. When that lookup is null,
				// the DTO's plain description is used instead.
				if (invoiceheader.getDTOInvBU().getDescription(ABSSettings.getCurrentLanguage()) != null) {
					return invoiceheader.getDTOInvBU().getDescription(ABSSettings.getCurrentLanguage())
						.getDescription();
				}
				return invoiceheader.getDTOInvBU().getDescription();
			} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
				return invoiceheader.getInvoiceBusinessUnit().getDescription();
			}
			return null;
		case 37:
			return invoiceheader.getContactPerson() == null ? null : invoiceheader.getContactPerson().getName();
		case 38:
			if (invoiceheader.getDTOAdjustmentReason() != null) {
				return invoiceheader.getDTOAdjustmentReason().getCode();
			} else if (invoiceheader.getAdjustmentReason() != null) {
				return invoiceheader.getAdjustmentReason().getCode();
			}
			return null;
		case 39:
			if (invoiceheader.getDTOAdjustmentReason() != null) {
				return invoiceheader.getDTOAdjustmentReason().getDescription();
			} else if (invoiceheader.getAdjustmentReason() != null) {
				// Unlike the DTO branch above, the business object path dereferences the
				// language-specific description directly.
				return invoiceheader.getAdjustmentReason().getDescription(ABSSettings.getCurrentLanguage())
					.getDescription();
			}
			return null;
		case 40:
			if (invoiceheader.getDTOAdjustmentReason() != null) {
				// True when an adjustment reason exists in either form. Column 41 applies the same
				// rule to route control.
				return true;
			} else if (invoiceheader.getAdjustmentReason() != null) {
				return true;
			}
			return false;
		case 41:
			if (invoiceheader.getDTORouteControl() != null) {
				return true;
			} else if (invoiceheader.getRouteControl(false) != null) {
				return true;
			}
			return false;
		case 42:
			return invoiceheader.getStartYear();
		case 43:
			return invoiceheader.getEndYear();
		case 44:
			return new ABSDouble(invoiceheader.getTotalAmountExclVAT(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
		case 45:
			return new ABSDouble(invoiceheader.getCreditLimitAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
		case 46:
			return invoiceheader.getCreditLimitPerc();			
		case 47:
			// Computed on each call rather than stored. A pay amount of 100.0 with 60.0 collected
			// gives 40.0, matching the Double class declared for column 47.
			return invoiceheader.getPayThisAmount() - invoiceheader.getCashCollected();
		case 48:
			return invoiceheader.getSplitUpCode();
		case 49:
			return invoiceheader.getSplitUpDesc();
		case 50:
			return invoiceheader.getCredited();
		case 51:
			return invoiceheader.getNextPeriodStartDate();
		case 52:
			return invoiceheader.getNextPeriodEndDate();
		case 53:
			return invoiceheader.getNextPeriodNoWeeks();
		case 54:
			return invoiceheader.getStartDate();
		case 55:
			return invoiceheader.getEndDate();
		case 56:
		    return invoiceheader.getFaxStatus();
		case 57:
		    InvoiceHeader ih = invoiceheader.getCreditedInvoiceHeader(false);
		    DTOInvoiceHeader dtoIH = invoiceheader.getDTOCreditedInvoiceHeader();
		    if (dtoIH != null) {
		    	return dtoIH.getInvoiceNumber();
		    } else if (ih != null) {
		    	return ih.getInvoiceNumber(); 
		    }
		    // With no credited invoice in either form this gives 0L rather than null, so the Long
		    // column shows zero.
		    return 0L;
		case 58:
			if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
				return invoiceheader.getDTOCustomer().getDTOServiceTeam().getCode();
			}else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
				return invoiceheader.getCustomer().getServiceTeam().getCode();
			}
			// Columns 58 to 61 and 63 yield an empty string, not null, when the customer, service
			// team, default unit or cluster is missing.
			return "";
		case 59:
			if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
				return invoiceheader.getDTOCustomer().getDTOServiceTeam().getDescription();
			}else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
				return invoiceheader.getCustomer().getServiceTeam().getDescription();
			}
			return "";
		case 60:
			if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
				return invoiceheader.getDTOCustomer().getDTODefaultBU().getCode();
			}else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
				return invoiceheader.getCustomer().getDefaultBU().getCode();
			}
			return "";
		case 61:
			if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
				// The plain DTO description comes first. When it is null, the result of the
				// current-language lookup is returned as it is.
				return invoiceheader.getDTOCustomer().getDTODefaultBU().getDescription() != null ? invoiceheader.getDTOCustomer().getDTODefaultBU().getDescription() 
						: invoiceheader.getDTOCustomer().getDTODefaultBU().getDescription(ABSSettings.getCurrentLanguage());
			}else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
				return invoiceheader.getCustomer().getDefaultBU().getDescription();
			}
			return "";
		case 62:
			return invoiceheader.getContainResidentialService();
		case 63:
			if (invoiceheader.getDTOCluster() != null) {
				return invoiceheader.getDTOCluster().getCode();
			} else if (invoiceheader.getCluster() != null) {
				return invoiceheader.getCluster().getCode();
			}
			return "";
		case 64:
			return invoiceheader.isConvertedFromLegacy();
		case 65:
			// A null paid amount is shown as 0 with the currency's decimals, so the cell never
			// appears empty.
			return new ABSDouble(invoiceheader.getPaidAmount() != null ? invoiceheader.getPaidAmount() : 0d, invoiceheader.getCurrency()
					.getInvoiceAmountDecimals(), false);
		case 66:
			return invoiceheader.getUnderUseAmount();
		case 67:
			return invoiceheader.getPrintDate() == null ? null : invoiceheader.getPrintDate();
		case 68:
			return invoiceheader.getPaymentTermsDueDate() == null ? null : invoiceheader.getPaymentTermsDueDate();
		case 69:
			// 1 when a next period start date exists and 0 otherwise. Column 69 declares
			// InvoiceRentComboModel as its class.
			return invoiceheader.getNextPeriodStartDate() == null ? 0 : 1;
		case 70:
			try {
				// For an unsettled invoice this shows the debtor's consolidate setting, DTO first.
				// For a settled one it is true whenever the parent header ID is anything other
				// than -999. Any other status, or a reported exception, gives false.
				if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
					if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
						return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice();
					} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
						return invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
					}
					return false;
				} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {
					if (invoiceheader.getParentInvoiceHeaderID() != -999) {
						return true;
					}
					return false;
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
			return false;
		case 71:
			try {
				if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
					// For an unsettled invoice the DTO layout code is used when present. Otherwise
					// the business debtor's layout code is used when that debtor consolidates and
					// the code is non-null, and failing both the header's own form layout code is
					// used.
					if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getConsolidatedInvoiceLayoutCode() != null) {
						return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getConsolidatedInvoiceLayoutCode();
					} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null
							&& invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice()
							&& invoiceheader.getDebtor().getCustomerBillingInfo().getConsolidatedInvoiceLayout().getCode() != null) {
						return invoiceheader.getDebtor().getCustomerBillingInfo().getConsolidatedInvoiceLayout().getCode();
					}
					return invoiceheader.getFormLayoutCode();
				} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {
					return invoiceheader.getFormLayoutCode();
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				// A failed lookup is reported and the cell becomes null, so the fall-through into
				// column 72 is reached only for statuses that match neither ID.
				return null;
			}
			// any other status falls through to the print invoice value
		case 72:
			// The print-invoice value comes from the debtor's billing information, DTO first, and
			// is null when neither form has any.
			if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
				return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getPrintInvoice();
			} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
				return invoiceheader.getDebtor().getCustomerBillingInfo().getPrintInvoice();
			}
			return null;
		case 73:
			return invoiceheader.isAnyMissingPrice();
		case 74:
		{
			// A house number of 0 counts as absent. Street "Main" with number 12 and no extension
			// gives "Main 12 " with a trailing space, while number 0 with extension "A" gives
			// "Main  A" with two spaces.
			String houseNr = invoiceheader.getHouseNumber() == 0 ? "" : String.valueOf(invoiceheader.getHouseNumber());
			String houseNrExt = invoiceheader.getHouseNumberExt() == null ? "" : invoiceheader.getHouseNumberExt();
			// Returns null without an address, like columns 29 to 33.
			return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet() + " " + houseNr + " " + houseNrExt;
		}
		case 75:
			return invoiceheader.getCreationTimestamp();
		case 76:
			// Uses getUserName, which returns an empty string for user ID 0 instead of asking the
			// server.
			return getUserName(invoiceheader.getCreationSystemUserID());
		case 77:
			return invoiceheader.getFinalizationTimestamp();
		case 78:
			return getUserName(invoiceheader.getFinalizationSystemUserID());
		case 79:
			return invoiceheader.getInternalRemark();
		case 80:
			// A stored value of 0 is shown as checked and any other value as unchecked. setValueAt
			// flips between exactly these two states.
			return invoiceheader.getShowOnWeb() == 0 ? true : false;
		case 81:			
			try {
				// A failed lookup shows an empty cell instead of being reported.
				return ProxyAppServer.getInstance().getSysUserName(invoiceheader.getShowOnWebSystemUserId());				
			} catch (Exception e) {
				return null;
			}
		case 82:
			return invoiceheader.getShowOnWebTimestamp();
		case 83:
			return invoiceheader.getMasterAccountNumber();
		case 84:
			return invoiceheader.getMasterAccountSearchName();
		case 85:
			return invoiceheader.getChainCode();
		case 86:
			return invoiceheader.getOriginalInvoiceDate();
		case 87:
			return null; // hidden column
		case 88:
			return invoiceheader.getSumInvoiceLineAmountWithoutPO();
		case 89:
			return getSettlementRejectReason(invoiceheader.getSettlementRejectReason());
		case 90:
			return getSplitLevel(invoiceheader.getSplitLevel());
		case 91:
			// HUTaxExportStatuses translates the header's tax export status into the displayed
			// text.
			return HUTaxExportStatuses.getStatusForExportType(invoiceheader.getTaxExportStatus());
		case 92:
			// Columns 92 to 96 and 99 to 103 read client data only when the model was built for
			// client invoices and the header has a client. Columns 97 and 98 check only for the
			// client.
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getClientNumber() : null; 
		case 93:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getName() : "";
		case 94:
			// Without a client, the type stays 0 and the description for code 0 is shown rather
			// than an empty cell. Column 96 defaults its send-to code the same way.
			long clientType = 0;
			if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
				clientType = invoiceheader.getInvoiceHeaderClient().getClientType();
			}
			return getClientTypeDescription(clientType);
		case 95:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getRoomNumber() : "";
		case 96:
			long sentInvTo = 0;
			if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
				sentInvTo = invoiceheader.getInvoiceHeaderClient().getSendInvoiceTo();
			}
			return getSendToDescription(sentInvTo);
		case 97:
			return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getPaidDate() : null;
		case 98:
			return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClientInvoiceType() : null;
		case 99:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getDateInactive() : null;
		case 100:
			if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
				Client client = invoiceheader.getInvoiceHeaderClient().getClient();
				// Only ClientResident carries a deceased date, so any other client kind gives
				// null.
				if (client instanceof ClientResident) {
					ClientResident cr = (ClientResident) client;
					return cr.getDeceseadDate();
				}
			}
			return null;
		case 101:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null && invoiceheader.getInvoiceHeaderClient().getClient().getFlag() != null ? invoiceheader
					.getInvoiceHeaderClient().getClient().getFlag().getCode() : null;
		case 102:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null && invoiceheader.getInvoiceHeaderClient().getClient().getFlag() != null ? invoiceheader
					.getInvoiceHeaderClient().getClient().getFlag().getDescription(ABSSettings.getCurrentLanguage()) : null;
		case 103:
			return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getRemark() : null;
		}
		return null;
	}

	/**
	 * The value for column 80 is ignored, and each call simply toggles the stored flag. The two
	 * branches test different columns, so at most one of them runs per call.
	 */
	public void setValueAt(Object value, int row, int col) {
		InvoiceHeader invoiceheader = (InvoiceHeader) getObjectAt(row);
		// Besides the two flags checked in isCellEditable, an edit here also needs settlement to
		// be active. Without it the row is left untouched.
		if (showPAIDAMOUNT && isEDITPAIDAMOUNT && isSettlementActive && col == 65) {
			// The row is marked with DB flag 'U' before the amount is set. The inherited
			// isAnythingEdited flag is raised so the surrounding code can tell something changed.
			invoiceheader.setDbFlag('U');
			if (value == null) {
				invoiceheader.setPaidAmount(null);
			} else {
				invoiceheader.setPaidAmount((Double)value);
			}
			isAnythingEdited = true;
		}
		// Example: a stored showOnWeb of 0 (shown checked) becomes 1, and 1 or any higher value
		// becomes 0. Each toggle also stamps the current user and time, marks the row 'U', and
		// notifies listeners synchronously.
		if (col == 80 && invoiceheader != null) {
			if (invoiceheader.getShowOnWeb() > 0) {
				invoiceheader.setShowOnWeb(0);
			} else {
				invoiceheader.setShowOnWeb(1);
			}
			invoiceheader.setShowOnWebSystemUserId(ProxyAppServer.getInstance().getCurrentSysUserID());
			invoiceheader.setShowOnWebTimestamp(new Timestamp(System.currentTimeMillis()));
			invoiceheader.setDbFlag('U');
			notifyInvoiceHeaderModelListeners();
		}
	}

	/**
	 * Column 80 is editable for every row even when isShowInvoicesOnWeb hides it. Column 65 needs
	 * both paid-amount flags, and every other column is read-only.
	 */
	public boolean isCellEditable(int row, int col) {
		boolean edit = false;
		if (showPAIDAMOUNT && isEDITPAIDAMOUNT) {
			edit = col == 65;
		}
		if (col == 80) {
			return true;
		}
		return edit;
	}

	/**
	 * Columns with no case here are always visible. Column 87 is always hidden, and 29 and 74 can
	 * never be visible together because they test opposite values of separateHouseNr.
	 */
	public boolean isColumnSuposeToShow(int columnIndex) {
		switch (columnIndex) {
		case 15:
			// The flags read in this switch are fixed at construction, apart from showPAIDAMOUNT,
			// returnMissingPriceColumn and type, which have setters and take effect on the next
			// call.
			return isSettlementActive;
		case 16:
			return isSettlementActive;
		case 20:
			return isSettlementActive;
		case 29:
			return !separateHouseNr;
		case 74:
			return separateHouseNr;
		case 38:
			return isSettlementActive;
		case 39:
			return isSettlementActive;
		case 40:
			return isSettlementActive;
		case 41:
			return isSettlementActive;
		case 65:
			return showPAIDAMOUNT;
		case 47:
			return isSettlementActive;
		case 66:
			return isUNDERUSEPerWeek;
		case 73:
			return returnMissingPriceColumn;
		case 77:
			return type == null || !type.equals("1");
		case 78:
			return type == null || !type.equals("1");
		case 80:
			return isShowInvoicesOnWeb;
		case 81:
			return isShowInvoicesOnWeb;
		case 82:
			return isShowInvoicesOnWeb;
		case 86:
			return invoiceDateAssignmentSystemSetting;
		case 87:
			return false;
		case 88:
			return hasContractPo;
		case 89:
			return hasContractPo;
		case 90:
			return hasCostCenterGroup;
		case 91:
			return hasHUTaxExportSettings;
		case 92:
			return forPWBClientInvoice;
		case 93:
			return forPWBClientInvoice;
		case 94:
			return forPWBClientInvoice;
		case 95:
			return forPWBClientInvoice;
		case 96:
			return forPWBClientInvoice;
		case 97:
			return forPWBClientInvoice;
		case 98:
			return forPWBClientInvoice;
		case 99:
			return forPWBClientInvoice;
		case 100:
			return forPWBClientInvoice;
		case 101:
			return forPWBClientInvoice;
		case 102:
			return forPWBClientInvoice;
		case 103:
			return forPWBClientInvoice;
		}
		return true;
	}

	/**
	 * Valid indices are 0 to 103, and every switch in this class covers that range, with column 87
	 * as the only gap in the name and class switches.
	 */
	public int getColumnCount() {
		return 104;
	}

	/**
	 * Column 87 has no case and falls to the empty default. Columns 29 and 74 share the "Street"
	 * key, which is harmless because only one of them is visible at a time.
	 */
	public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("Frequency");
		case 1:
			return res.getString("Invoice_Type");
		case 2:
			return res.getString("Invoice_");
		case 3:
			return res.getString("Date");
		case 4:
			return res.getString("Start_Month");
		case 5:
			return res.getString("End_Month1");
		case 6:
			return res.getString("Start_Week");
		case 7:
			return res.getString("End_Week");
		case 8:
			return res.getString("Email_Address");
		case 9:
			return res.getString("Email_Status");
		case 10:
			return res.getString("Charge_COD");
		case 11:
			return res.getString("RealCharge_COD");
		case 12:
			return res.getString("Prebill_Amt_");
		case 13:
			return res.getString("Pay_This_Amt_");
		case 14:
			return res.getString("Cash_Collected");
		case 15:
			return res.getString("_Adj_");
		case 16:
			return res.getString("_Adj_1");
		case 17:
			return res.getString("Invoice_Comments");
		case 18:
			return res.getString("Purchase_Order");
		case 19:
			return res.getString("Exported");
		case 20:
			return res.getString("Route_");
		case 21:
			return res.getString("Amounts");
		case 22:
			return res.getString("System_User");
		case 23:
			return res.getString("Timestamp");
		case 24:
			return res.getString("Invoice_Business_Unit");
		case 25:
			return res.getString("Debtor_");
		case 26:
			return res.getString("Debtor_Name");
		case 27:
			return res.getString("Customer_");
		case 28:
			return res.getString("Customer_Name");
		case 29:
			return res.getString("Street");
		case 30:
			return res.getString("Street2");
		case 31:
			return res.getString("City");
		case 32:
			return res.getString("State");
		case 33:
			return res.getString("County");
		case 34:
			return res.getString("Currency_Code");
		case 35:
			return res.getString("Stop_");
		case 36:
			return res.getString("Invoice_Business_Unit1");
		case 37:
			return res.getString("Contact_Person");
		case 38:
			return res.getString("Reason_Code");
		case 39:
			return res.getString("Reason_Description");
		case 40:
			return res.getString("Undel_");
		case 41:
			return res.getString("Assigned");
		case 42:
			return res.getString("Start_Year");
		case 43:
			return res.getString("End_Year");
		case 44:
			return res.getString("TotAmtExclVAT");
		case 45:
			return res.getString("CreditAmount");
		case 46:
			return res.getString("CreditPerc");
		case 47:
			return res.getString("CashDelay");
		case 48:
			return res.getString("SplitUpCode");
		case 49:
			return res.getString("SplitUpDesc");
		case 50:
		    return res.getString("Credited");
		case 51:
		    return res.getString("NextStartDate");
		case 52:
		    return res.getString("NextEndDate");
		case 53:
		    return res.getString("NextNoWeeks");
		case 54:
		    return res.getString("StartDate");
		case 55:
		    return res.getString("EndDate");
		case 56:
			return res.getString("FaxStatus");
		case 57:
		    return res.getString("lblCreditedInvoiceNo");
		case 58:
			return res.getString("lblServiceTeam");
		case 59:
			return res.getString("lblServiceTeamD");
		case 60:
			return res.getString("lblDefaultBU");
		case 61:
			return res.getString("lblDefaultBUD");
		case 62:
			return res.getString("lblContainResidentialService");
		case 63:
			return res.getString("lblCluster");
		case 64:
			return res.getString("lblconvertedFromLegacy");
		case 65:
			return res.getString("lblPaidAmount");
		case 66:
			return res.getString("lblUnderuse");
		case 67:
			return res.getString("lblPrintDate");
		case 68:
			return res.getString("lblPaymentTermsDueDate");
		case 69:
			return res.getString("lblInvoiceRent");
		case 70:
			return res.getString("lblConsolidatedInvoice");
		case 71:
			return res.getString("lblLayoutCode");
		case 72:
			return res.getString("lblPrintInvoice");
		case 73:
			return res.getString("lblMissingPrices");
		case 74:
			return res.getString("Street");
		case 75:
			return res.getString("lblCreationTimestamp");
		case 76:
			return res.getString("lblCreationSystemUserID");
		case 77:
			return res.getString("lblFinalizationTimestamp");
		case 78:
			return res.getString("lblFinalizationSystemUserID");
		case 79:
			return res.getString("lblInternalRemark");
		case 80:
			return res.getString("btnShowOnWeb");
		case 81:
			return res.getString("btnShowOnWebSystemUser");
		case 82:
			return res.getString("btnShowOnWebTimestamp");
		case 83:
			return res.getString("lblMasterAccountNumber");
		case 84:
			return res.getString("lblMasterAccountSearchName");
		case 85:
			return res.getString("lblChainCode");
		case 86:
			return res.getString("lblOriginalInvoiceDate");
		case 88:
			return res.getString("lblPONeeded");
		case 89:
			return res.getString("lblSettlementRejectReason");
		case 90:
			return res.getString("lblSplitLevel");
		case 91:
			return res.getString("lblTaxExport");
		case 92:
			return res2.getString("lblClientNumber");
		case 93:
			return res2.getString("lblClientName");
		case 94:
			return res2.getString("lblClientType");
		case 95:
			return res2.getString("lblRoomNo");
		case 96:
			return res2.getString("lblSendInvTo");
		case 97:
			return res.getString("lblPaidDate");
		case 98:
			return res.getString("lblClientInvoiceType");
		case 99:
			return res2.getString("lblClientDateInactive");
		case 100:
			return res2.getString("lblClientResidentDeceasedDate");
		case 101:
			return res2.getString("lblClientFlagCode");
		case 102:
			return res2.getString("lblClientFlagDescription");
		case 103:
			return res2.getString("lblClientRemark");
		default:
			return "";
		}
	}

	/**
	 * Columns 1, 9 to 11, 50, 56, 62, 69 and 72 declare nested types of InvoiceHeaderTableModel
	 * rather than the type of the value getValueAt returns. Column 87 and any unknown index fall
	 * to String.
	 */
	public Class getColumnClass(int col) {
		switch (col) {
		case 0:
			return String.class;
		case 1:
			return InvoiceHeaderTableModel.InvoiceTypeRBBtnGroup.class;
		case 2:
			return Long.class;
		case 3:
			return Date.class;
		case 4:
			return Integer.class;
		case 5:
			return Integer.class;
		case 6:
			return Integer.class;
		case 7:
			return Integer.class;
		case 8:
			return String.class;
		case 9:
			return InvoiceHeaderTableModel.EmailFaxStatusRBBtnGroup.class;
		case 10:
			return InvoiceHeaderTableModel.CollectionTypeRBBtnGroup.class;
		case 11:
			return InvoiceHeaderTableModel.CollectionTypeRBBtnGroup.class;
		case 12:
			return ABSDouble.class;
		case 13:
			return ABSDouble.class;
		case 14:
			return ABSDouble.class;
		case 15:
			return ABSDouble.class;
		case 16:
			return ABSDouble.class;
		case 17:
			return String.class;
		case 18:
			return String.class;
		case 19:
			return Boolean.class;
		case 20:
			return Long.class;
		case 21:
			return Double.class;
		case 22:
			return String.class;
		case 23:
			return Timestamp.class;
		case 24:
			return String.class;
		case 25:
			return Long.class;
		case 26:
			return String.class;
		case 27:
			return Long.class;
		case 28:
			return String.class;
		case 29:
			return String.class;
		case 30:
			return String.class;
		case 31:
			return String.class;
		case 32:
			return String.class;
		case 33:
			return String.class;
		case 34:
			return String.class;
		case 35:
			return Integer.class;
		case 36:
			return String.class;
		case 37:
			return String.class;
		case 38:
			return String.class;
		case 39:
			return String.class;
		case 40:
			return Boolean.class;
		case 41:
			return Boolean.class;
		case 42:
			return Integer.class;
		case 43:
			return Integer.class;
		case 44:
			return ABSDouble.class;
		case 45:
			return ABSDouble.class;
		case 46:
			return Double.class;
		case 47:
			return Double.class;
		case 48:
			return String.class;
		case 49:
			return String.class;
		case 50:
			return InvoiceHeaderTableModel.CreditedRBBtnGroup.class;
		case 51:
		    return Date.class;
		case 52:
		    return Date.class;
		case 53:
		    return Integer.class;
		case 54:
		    return Date.class;
		case 55:
		    return Date.class;
		case 56:
			return InvoiceHeaderTableModel.EmailFaxStatusRBBtnGroup.class;
		case 57:
		    return Long.class;
		case 58:
			return String.class;
		case 59:
			return String.class;
		case 60:
			return String.class;
		case 61:
			return String.class;
		case 62:
			return InvoiceHeaderTableModel.ContainsResidentialServiceRBBtnGroup.class;
		case 63:
			return String.class;
		case 64:
			return Boolean.class;
		case 65:
			return ABSDouble.class;
		case 66:
			return Double.class;
		case 67:
			return Date.class;
		case 68:
			return Date.class;
		case 69:
			return InvoiceHeaderTableModel.InvoiceRentComboModel.class;
		case 70:
			return Boolean.class;
		case 71:
			return String.class;
		case 72:
			return InvoiceHeaderTableModel.PrintInvoiceComboModel.class;
		case 73:
			return Boolean.class;
		case 74:
			return String.class;
		case 75:
			return Timestamp.class;
		case 76:
			return String.class;
		case 77:
			return Timestamp.class;
		case 78:
			return String.class;
		case 79:
			return String.class;
		case 80:
			return Boolean.class;
		case 81:
			return String.class;
		case 82:
			return Timestamp.class;
		case 83:
			return Long.class;
		case 84:
			return String.class;
		case 85:
			return String.class;
		case 86:
			return Date.class;
		case 88:
			return Double.class;
		case 89:
			return String.class;
		case 90:
			return String.class;
		case 91:
			return String.class;
		case 92:
			return Long.class; 
		case 93:
			return String.class;
		case 94:
			return String.class;
		case 95:
			return String.class;
		case 96:
			return String.class;
		case 97:
			return Date.class;
		case 98:
			return Integer.class;
		case 99:
			return Date.class;
		case 100:
			return Date.class;
		case 101:
			return String.class;
		case 102:
			return String.class;
		case 103:
			return String.class;
		default:
			return String.class;
		}
	}

	/**
	 * Gives a property name for each column or null where none is mapped. The names mix camelCase,
	 * lowercase and upper-case forms, so each must be kept exactly as written.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
		case 0:
			return null;
		case 1:
			return null;
		case 2:
			return "invoiceNumber";
		case 3:
			return "invoiceDate";
		case 4:
			return "startMonth";
		case 5:
			return "endMonth";
		case 6:
			return "startWeek";
		case 7:
			return "endWeek";
		case 8:
			return null;
		case 9:
			return "emailStatus";
		case 10:
			return "originalCollectionType";
		case 11:
			return "realCollectionType";
		case 12:
			return null;
		case 13:
			return "payThisAmount";
		case 14:
			return "cashCollected";
		case 15:
			return "totalPlusAdjustment";
		case 16:
			return "totalMinusAdjustment";
		case 17:
			return "invoiceComments";
		case 18:
			return "purchaseOrder";
		case 19:
			return "exported";
		case 20:
			return "routenr";
		case 21:
			return null;
		case 22:
			return null;
		case 23:
			return null;
		case 24:
			return "invoicebucode";
		case 25:
			return "billtocustomernumber";
		case 26:
			return "billtocustomername";
		case 27:
			return "deltocustomernumber";
		case 28:
			return "deltocustomername";
		case 29:
			return "address";
		case 30:
			return null;
		case 31:
			return null;
		case 32:
			return null;
		case 33:
			return null;
		case 34:
			return "currency";
		case 35:
			return null;
		case 36:
			return null;
		case 37:
			return "contactPerson";
		case 38:
			return null;
		case 39:
			return null;
		case 40:
			return null;
		case 41:
			return null;
		case 42:
			return "startyear";
		case 43:
			return "endyear";
		case 44:
			return null;
		case 45:
			return null;
		case 46:
			return null;
		case 47:
			return null;			
		case 48:
			return "splitupcode";
		case 49:
			return null;
		case 50:
			return null;
		case 51:
		    return null;
		case 52:
		    return null;
		case 53:
		    return null;
		case 54:
		    return "startdate";
		case 55:
		    return "enddate";
		case 56:
			return null;
		case 57:
			return "creditedinvoiceno";
		case 58:
			return "serviceteamcode";
		case 59:
			return null;
		case 60:
			return "custdefbu";
		case 61:
			return null;
		case 62:
			return "containresidentialservice";
		case 63:
			return "cluster";
		case 64:
			return null;
		case 65:
			return "paidAmount";
		case 66:
			return null;
		case 67:
			return "printDate";
		case 68:
			return "paymentTermsDueDate";
		case 69:
			return "invoiceRent";
		case 70:
			return "consolidatedInvoice";
		case 71:
			return "layoutCode";
			case 72:
			return "printInvoice";
		case 73:
			return "missingPrice";
		case 74:
			return null;
		case 75:
			return null;
		case 76:
			return null;
		case 77:
			return null;
		case 78:
			return null;
		case 79:
			return "internalremark";
		case 80:
			return "showonweb";
		case 81:
			return "showonwebsystemuser_id";
		case 82:
			return "showonwebtimestamp";
		case 83:
			return "EXTENDED_MASTERACC_NUMBER";
		case 84:
			return "EXTENDED_MASTERACC_SEARCHANAME";
		case 85:
			return "EXTENDED_CHAIN_CODE";
		case 86:
			return "originalinvoicedate";
		case 87:
			return null; // hidden column
		case 88:
			return null;
		case 89:
			return null;
		case 90:
			return "splitlevel";
		case 91:
			return "exportStatus";
		case 92:
			return null;
		case 93:
			return null;
		case 94:
			return null;
		case 95:
			return null;
		case 96:
			return null;
		case 97:
			return null;
		case 98:
			return null;
		case 99:
			return null;
		case 100:
			return null;
		case 101:
			return null;
		case 102:
			return null;
		case 103:
			return null;
		}
		return null;
	}
	
	/**
	 * Codes 0, 1 and 2 map to labels and anything else gives the literal "XX". The long is
	 * narrowed to int first, so 4294967296L narrows to 0 and shows the label for code 0.
	 */
	protected String getSendToDescription(long sentTo) {
		switch ((int)sentTo) {
		case 0:
			return res2.getString("lblCustomer");
		case 1:
			return res2.getString("lblContactPerson");
		case 2:
			return res2.getString("lblClient");
		}
		return "XX";
	}
	
	/**
	 * Codes 0, 1 and 2 map to labels and any other code gives the literal "YY", after the same
	 * narrowing to int as getSendToDescription.
	 */
	protected String getClientTypeDescription(long clientType) {
		switch ((int)clientType) {
		case 0:
			return res2.getString("lblResident");
		case 1:
			return res2.getString("lblPrivateP");
		case 2:
			return res2.getString("lblPrivatePasserBy");
		}
		return "YY";
	}

	/**
	 * Returns null for every row, so the interface is satisfied without colouring any row.
	 */
	public Color getBackgroundColorForRow(int modelRow) {
		return null;
	}

	/**
	 * Maps 0 and 1 to their labels and gives null for any other value.
	 */
	protected String getInvoiceRent(int invoiceRent) {
		switch(invoiceRent) {
		case 0:
			return res.getString("In_Arrear");
		case 1:
			return res.getString("In_Advance");
		}
		return null;
	}

	/**
	 * ID 0 short-circuits to an empty string, so no server call is made for rows without a
	 * recorded creator or finalizer.
	 */
	private String getUserName(long systemUserID) {
		if (systemUserID == 0) {
			return "";
		} else {
			return ProxyAppServer.getInstance().getSysUserName(systemUserID);
		}
	}

	/**
	 * Changes only what isColumnSuposeToShow reports for columns 77 and 78. No table event is
	 * fired, so the caller must refresh the columns itself.
	 */
	public void setType(String type) {
		this.type = type;
		
	}

	public String getType() {
		return type;
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice per toggle, and
	 * there is no removal method.
	 */
	public void addInvoiceHeaderModelListener(InvoiceHeaderModelListener ihml) {
		invoiceHeaderModelListeners.add(ihml);
	}

	/**
	 * Listeners are called in the order they were added, on the caller's thread. An exception from
	 * one stops the rest from being called.
	 */
	public void notifyInvoiceHeaderModelListeners() {
		for (InvoiceHeaderModelListener ihml : invoiceHeaderModelListeners)
			ihml.invoiceTableModelChanged();
	}
	
	/**
	 * Reasons 0 to 3 map to labels and any other value gives an empty string.
	 */
	protected String getSettlementRejectReason(int settReason) {
		switch (settReason) {
		case 0:
			return res.getString("settlementRejectReasonNotSpecified");
		case 1:
			return res.getString("settlementRejectReasonNoValidPO");
		case 2:
			return res.getString("settlementRejectReasonPriceNotMatch");
		case 3:
			return res.getString("settlementRejectReasonPriceNoTurnoverGroup");
		}
		return "";
	}
	
	/**
	 * Split levels 0 to 4 map to labels and any other value gives an empty string, for column 90.
	 */
	protected String getSplitLevel(int splitLevel) {
		switch (splitLevel) {
		case 0:
			return res.getString("noSplitUp");
		case 1:
			return res.getString("splitPerProductGroupingCode");
		case 2:
			return res.getString("splitPerCostCenter");
		case 3:
			return res.getString("splitPerRentOther");
		case 4:
			return res.getString("splitPerCostCenterGroup");
		}
		return "";
	}
}
