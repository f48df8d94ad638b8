/*
 * Turns one invoice header and a column index into the cell value of the client's invoice header
 * table, in one of two column layouts chosen once by isSettlementActive. The constructor reads the
 * SEPARATEHOUSENR setting and the unsettled and settled invoice status IDs from the application
 * server, and the street and consolidation columns compare against these stored values on every
 * call. Most columns prefer the DTO form of a related object (debtor, customer, business unit,
 * route stop) and fall back to the domain object, giving null or an empty string when neither
 * exists. Coded values such as client type, send-to target, settlement reject reason and split
 * level become text through the protected lookup methods at the end, which read two resource
 * bundles.
 */
package obvatia.bl.billing;

import java.io.Serializable;
import java.util.Locale;

import obvatia.bl.customer.Language;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.dto.billing.DTOInvoiceHeader;
import obvatia.dto.billing.DTORouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSDouble;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

/**
 * The cells of an invoice header row in the column layout of the client's invoice header table
 * (InvoiceHeaderTableModel: with or without settlement, for customer or residential client
 * invoices), for its short models.
 */
public class InvoiceHeaderTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Used for user name lookups and, in the constructor, for the setting and the status IDs.
	 * Being transient, it is not written with the helper's serialized form, so a deserialized
	 * helper holds null here.
	 */
	private final transient ProxyAppServer proxyAppServer;
	/**
	 * Language for the frequency, adjustment reason and client flag descriptions; the
	 * constructor's status lookups use the JVM default locale instead.
	 */
	private final Language language;
	/**
	 * Chooses the column layout for every call. The same index means different data in the two
	 * layouts: with settlement, column 15 is the plus adjustment and 17 the comments; without it,
	 * 15 is already the comments because the adjustment, route, stop and route control columns are
	 * absent.
	 */
	private final boolean isSettlementActive;
	/**
	 * Gates most client columns. When false, or when the header has no client part, the client
	 * number, inactive date, deceased date, flag and remark give null, name and room give an empty
	 * string, and the type and send-to columns show the text for code 0. The paid date and client
	 * invoice type columns check only that a client part exists.
	 */
	private final boolean forPWBClientInvoice;
	private final boolean isUNDERUSEPerWeek;
	private boolean showPAIDAMOUNT;
	/**
	 * Set from the SEPARATEHOUSENR setting; when true the street column appends the house number
	 * and its extension.
	 */
	private boolean separateHouseNr;
	/**
	 * invoiceStatusUnsettled and invoiceStatusSettled hold the IDs of the "IN" statuses "1" and
	 * "2", resolved once. They stay 0 when the lookup fails, and then only a header whose status
	 * ID is 0 matches them.
	 */
	private long invoiceStatusUnsettled;
	private long invoiceStatusSettled;
	/**
	 * Consulted only by column 64 of the layout without settlement.
	 */
	private boolean returnMissingPriceColumn = true;

	/**
	 * Shared by all instances: res gives the settlement reject reason and split level texts, res2
	 * the send-to and client type labels.
	 */
	private static final ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
	private static final ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");

	/**
	 * The settings are read once; a setting or status that cannot be read leaves its column as
	 * without it (as the table model does).
	 */
	public InvoiceHeaderTableRowHelper(ProxyAppServer proxyAppServer, Language language, boolean isSettlementActive, Plant plant,
			boolean forPWBClientInvoice, boolean isUNDERUSEPerWeek) {
		this.proxyAppServer = proxyAppServer;
		this.language = language;
		this.isSettlementActive = isSettlementActive;
		this.forPWBClientInvoice = forPWBClientInvoice;
		this.isUNDERUSEPerWeek = isUNDERUSEPerWeek;
		try {
			separateHouseNr = proxyAppServer.getBooleanSettingValue("SEPARATEHOUSENR");
		} catch (Exception ex) {
			// not found: false
		}
		// Both IDs share one try: if the first call throws, the second is not attempted and both
		// stay 0; if only the second throws, the unsettled ID keeps its value. The error goes to
		// ExceptionHandler instead of out of the constructor, so construction still completes.
		try {
			invoiceStatusUnsettled = proxyAppServer.getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
			invoiceStatusSettled = proxyAppServer.getAppServerMgr().getStatusID("IN", "2", Locale.getDefault());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void setShowPAIDAMOUNT(boolean showPAIDAMOUNT) {
		this.showPAIDAMOUNT = showPAIDAMOUNT;
	}

	/**
	 * The cell of the column: the layout with settlement, else the one without (where residential
	 * client invoices show their client's columns).
	 */
	public Object getValueAtColumn(InvoiceHeader invoiceheader, int c) {
		// Both route stop forms are fetched for every cell, whichever column is asked; only the
		// route number and stop number columns of the settlement layout use them, each preferring
		// dtoRS over rs.
		DTORouteStop dtoRS = invoiceheader.getDTORouteStop();
		RouteStop rs = invoiceheader.getRouteStop(false);
		// Each layout is one flat switch, so inserting a case in the middle of either shifts the
		// meaning of every later index.
		if (isSettlementActive) {
			switch (c) {
				case 0:
					// Any exception on the way from frequency to description text, such as a
					// header with no frequency, yields an empty cell rather than an error.
					try {
						return invoiceheader.getInvoiceFrequency().getDescription(language).getDescription();
					} catch (Exception ex) {
						return "";
					}
				case 1:
					// Column 1 derives the type code shown: a special invoice gives 0, otherwise a
					// negative amount to pay gives 3, and only then is the stored type used. For
					// example, a non-special header with payThisAmount -12.50 shows 3 whatever
					// type it stores.
					if (invoiceheader.isSpecial()) {
						return 0;
					} else if (invoiceheader.getPayThisAmount() < 0) {
						return 3;
					}
					return invoiceheader.getInvoiceType();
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
					return invoiceheader.getEmaiAddress();
				case 9:
					return invoiceheader.getEmailStatus();
				case 10:
					return invoiceheader.getOriginalCollectionType();
				case 11:
					return invoiceheader.getRealCollectionType();
				case 12:
					// Amount columns wrap the value with the currency's invoice amount decimals;
					// the third ABSDouble argument is false for the pre-billed, pay, cash and paid
					// amounts and true for the adjustments, total excluding VAT and credit limit.
					return new ABSDouble(invoiceheader.getPreBilledAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 13:
					return new ABSDouble(invoiceheader.getPayThisAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 14:
					return new ABSDouble(invoiceheader.getCashCollected(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 15:
					return new ABSDouble(invoiceheader.getTotalPlusAdjustment(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
				case 16:
					return new ABSDouble(invoiceheader.getTotalMinusAdjustment(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
				case 17:
					return invoiceheader.getInvoiceComments();
				case 18:
					return invoiceheader.getPurchaseOrder();
				case 19:
					return invoiceheader.isExported();
				case 20:
					if (dtoRS != null) {
						// The DTO route stop wins when present; a stop without a route gives a
						// null cell, as does a header with no route stop in either form.
						return dtoRS.getDTORoute() == null ? null : dtoRS.getDTORoute().getRouteNumber();
					} else if (rs != null) {
						return rs.getRoute() == null ? null : rs.getRoute().getRouteNumber();
					} else {
						return null;
					}
				case 21:
					return invoiceheader.getSumInvoiceLineAmounts();
				case 22:
					// Each call asks the application server for the name; exceptions from this
					// lookup are not caught here, while column 87 turns them into null.
					return proxyAppServer.getSysUserName(invoiceheader.getSystemUserID());
				case 23:
					return invoiceheader.getTimestamp();
				case 24:
					if (invoiceheader.getDTOInvBU() != null) {
						return invoiceheader.getDTOInvBU().getCode();
					} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
						return invoiceheader.getInvoiceBusinessUnit().getCode();
					} else {
						return null;
					}
				case 25:
					// Debtor, customer, business unit and adjustment reason columns follow one
					// rule: the DTO object is read when present, else the domain object, else the
					// cell is null.
					if (invoiceheader.getDTODebtor() != null) {
						return invoiceheader.getDTODebtor().getNumber();
					} else if (invoiceheader.getDebtor() != null) {
						return invoiceheader.getDebtor().getNumber();
					} else {
						return null;
					}
				case 26:
					if (invoiceheader.getDTODebtor() != null) {
						return invoiceheader.getDTODebtor().getLegalName();
					} else if (invoiceheader.getDebtor() != null) {
						return invoiceheader.getDebtor().getLegalName();
					} else {
						return null;
					}
				case 27:
					if (invoiceheader.getDTOCustomer() != null) {
						return invoiceheader.getDTOCustomer().getNumber();
					} else if (invoiceheader.getCustomer() != null) {
						return invoiceheader.getCustomer().getNumber();
					} else {
						return null;
					}
				case 28:
					if (invoiceheader.getDTOCustomer() != null) {
						return invoiceheader.getDTOCustomer().getLegalName();
					} else if (invoiceheader.getCustomer() != null) {
						return invoiceheader.getCustomer().getLegalName();
					} else {
						return null;
					}
				case 29:
					// Worked example with separateHouseNr true: street Main, house number 12 and
					// no extension give "Main 12 " with a trailing space, and house number 0 gives
					// "Main" followed by two spaces. With the setting false the cell is the street
					// alone, or null when there is no address.
					if (separateHouseNr && invoiceheader.getAddress() != null) {
						String houseNr = invoiceheader.getHouseNumber() == 0 ? "" : String.valueOf(invoiceheader.getHouseNumber());// NOI18N
						String houseNrExt = invoiceheader.getHouseNumberExt() == null ? "" : invoiceheader.getHouseNumberExt();// NOI18N
						return invoiceheader.getAddress().getStreet() + " " + houseNr + " " + houseNrExt;// NOI18N
					} else {
						return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet();
					}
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
						// A stop number of -1 is shown as an empty cell instead of the number.
						return dtoRS.getStopNumber() == -1 ? null : dtoRS.getStopNumber();
					} else if (rs != null) {
						return rs.getStopNumber() == -1 ? null : rs.getStopNumber();
					} else {
						return null;
					}
				case 36:
					if (invoiceheader.getDTOInvBU() != null) {
						return invoiceheader.getDTOInvBU().getDescription();
					} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
						return invoiceheader.getInvoiceBusinessUnit().getDescription();
					} else {
						return null;
					}
				case 37:
					return invoiceheader.getContactPerson() == null ? null : invoiceheader.getContactPerson().getName();
				case 38:
					if (invoiceheader.getDTOAdjustmentReason() != null) {
						return invoiceheader.getDTOAdjustmentReason().getCode();
					} else if (invoiceheader.getAdjustmentReason() != null) {
						return invoiceheader.getAdjustmentReason().getCode();
					} else {
						return null;
					}
				case 39:
					if (invoiceheader.getDTOAdjustmentReason() != null) {
						return invoiceheader.getDTOAdjustmentReason().getDescription();
					} else if (invoiceheader.getAdjustmentReason() != null) {
						// Only the domain reason's description is resolved through the helper's
						// language; the DTO form is read as it comes.
						return invoiceheader.getAdjustmentReason().getDescription(language).getDescription();
					} else {
						return null;
					}
				case 40:
					if (invoiceheader.getDTOAdjustmentReason() != null) {
						// True when an adjustment reason exists in either form; column 41 applies
						// the same test to the route control.
						return true;
					} else if (invoiceheader.getAdjustmentReason() != null) {
						return true;
					} else {
						return false;
					}
				case 41:
					if (invoiceheader.getDTORouteControl() != null) {
						return true;
					} else if (invoiceheader.getRouteControl(false) != null) {
						return true;
					} else {
						return false;
					}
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
					// Open amount as a plain double, not wrapped like the other amounts: an amount
					// to pay of 100.00 with 40.00 collected gives 60.0.
					return (invoiceheader.getPayThisAmount() - (invoiceheader.getCashCollected()));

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
				case 57://Credited Invoice Number
					// Both credited headers are fetched before choosing; the DTO invoice number
					// wins, and with neither the cell is 0 as a Long.
					InvoiceHeader ih = invoiceheader.getCreditedInvoiceHeader(false);
					DTOInvoiceHeader dtoIH = invoiceheader.getDTOCreditedInvoiceHeader();
					if (dtoIH != null) {
						return dtoIH.getInvoiceNumber();
					} else if (ih != null) {
						return ih.getInvoiceNumber();
					} else {
						return Long.valueOf(0);
					}

				case 58://Service Team Code
					// Service team, default business unit and cluster columns give an empty
					// string, not null, when neither form has the value; a form counts only when
					// the customer exists and carries the nested object.
					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
						return invoiceheader.getDTOCustomer().getDTOServiceTeam().getCode();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
						return invoiceheader.getCustomer().getServiceTeam().getCode();
					} else {
						return "";// NOI18N
					}

				case 59://Service Team Description
					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
						return invoiceheader.getDTOCustomer().getDTOServiceTeam().getDescription();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
						return invoiceheader.getCustomer().getServiceTeam().getDescription();
					} else {
						return "";// NOI18N
					}
				case 60://Customer DefaultBU code

					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
						return invoiceheader.getDTOCustomer().getDTODefaultBU().getCode();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
						return invoiceheader.getCustomer().getDefaultBU().getCode();
					} else {
						return "";// NOI18N

					}
				case 61://Customer DefaultBU description

					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
						return invoiceheader.getDTOCustomer().getDTODefaultBU().getDescription();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
						return invoiceheader.getCustomer().getDefaultBU().getDescription();
					} else {
						return "";// NOI18N
					}
				case 62:
					return invoiceheader.getContainResidentialService();
				case 63: //Cluster
					if (invoiceheader.getDTOCluster() != null) {
						return invoiceheader.getDTOCluster().getCode();
					} else if (invoiceheader.getCluster() != null) {
						return invoiceheader.getCluster().getCode();
					} else {
						return "";// NOI18N
					}
				case 64:
					return invoiceheader.isConvertedFromLegacy();
				case 65:
					// A null paid amount is shown as 0.0 in the currency's decimals.
					return new ABSDouble(invoiceheader.getPaidAmount() != null ? invoiceheader.getPaidAmount() : 0.0, invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 66:
					return invoiceheader.getUnderUseAmount();
				case 67:
					if (invoiceheader.getPrintDate() == null) {
						return null;
					} else {
						return invoiceheader.getPrintDate();
					}
				case 68:
					if (invoiceheader.getPaymentTermsDueDate() == null) {
						return null;
					} else {
						return invoiceheader.getPaymentTermsDueDate();
					}
				case 69:
					if (invoiceheader.getNextPeriodStartDate() == null) {
						// A 0 or 1 flag telling whether a next period start date is set.
						return 0;
					} else {
						return 1;
					}
				case 70:
					// any other status falls through to the next column
					try {
						// For an unsettled header the cell is the debtor's consolidation flag, DTO
						// billing info first, else domain billing info, else false. For a settled
						// header it is true unless the parent invoice header ID is -999.
						if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
							if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
								return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice();
							} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
								return invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
							} else {
								return false;
							}
						} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {
							return invoiceheader.getParentInvoiceHeaderID() != -999;
						}
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						return false;
					}
				case 71:
					try {
						// Unsettled headers show the consolidated layout code: the DTO code when
						// not null, else the domain layout code if that billing info is
						// consolidated and the code is not null, else the header's own form layout
						// code. Settled headers show the form layout code, and any exception is
						// reported and shown as null.
						if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
							if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getConsolidatedInvoiceLayoutCode() != null) {
								return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getConsolidatedInvoiceLayoutCode();
							} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null && invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice() && invoiceheader.getDebtor().getCustomerBillingInfo().getConsolidatedInvoiceLayout().getCode() != null) {
								return invoiceheader.getDebtor().getCustomerBillingInfo().getConsolidatedInvoiceLayout().getCode();
							} else {
								return invoiceheader.getFormLayoutCode();
							}
						} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {
							return invoiceheader.getFormLayoutCode();
						}
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						return null;
					}
				case 72:
					if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
						// Print invoice setting of the debtor's billing info, DTO first; null when
						// neither form has billing info.
						return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getPrintInvoice();
					} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
						return invoiceheader.getDebtor().getCustomerBillingInfo().getPrintInvoice();
					} else {
						return null;
					}
				case 73:
					return invoiceheader.isAnyMissingPrice();
				// pwb client columns
				case 74:
					// Client columns read the client through the header's client part;
					// forPWBClientInvoice decides what each gives when gated off.
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getClientNumber() : null;
				case 75:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getName() : "";
				case 76:
					// Defaults to code 0, so a header without a client part, or any header when
					// forPWBClientInvoice is false, shows the lblResident text rather than an
					// empty cell.
					long clientType = 0;
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						clientType = invoiceheader.getInvoiceHeaderClient().getClientType();
					}
					return getClientTypeDescription(clientType);
				case 77:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getRoomNumber() : "";
				case 78:
					// Same default as the client type: code 0 turns into the lblCustomer text.
					long sentInvTo = 0;
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						sentInvTo = invoiceheader.getInvoiceHeaderClient().getSendInvoiceTo();
					}
					return getSendToDescription(sentInvTo);
				case 79:
					// Paid date and client invoice type depend only on the client part existing,
					// not on forPWBClientInvoice.
					return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getPaidDate() : null;
				case 80:
					return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClientInvoiceType() : null;
				case 81:
					return invoiceheader.getCreationTimestamp();
				case 82:
					// Creation and finalization users go through getUserName, so an ID of 0 gives
					// an empty string without a server call.
					return getUserName(invoiceheader.getCreationSystemUserID());
				case 83:
					return invoiceheader.getFinalizationTimestamp();
				case 84:
					return getUserName(invoiceheader.getFinalizationSystemUserID());
				case 85:
					// The internal remark is shown through toString; a null remark gives an empty
					// string.
					return invoiceheader.getInternalRemark() != null ? invoiceheader.getInternalRemark().toString() : "";// NOI18N
				case 86:
					// True exactly when the stored show-on-web value is 0; any other value gives
					// false.
					return invoiceheader.getShowOnWeb() == 0;
				case 87:
					try {
						// Unlike column 22, a failed name lookup here gives null instead of an
						// exception.
						return proxyAppServer.getSysUserName(invoiceheader.getShowOnWebSystemUserId());
					} catch (Exception e) {
						return null;
					}
				case 88:
					return invoiceheader.getShowOnWebTimestamp();

				case 89:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getDateInactive() : null;
				case 90:
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						Client client = invoiceheader.getInvoiceHeaderClient().getClient();
						if (client instanceof ClientResident) {
							ClientResident cr = (ClientResident) client;
							// Only a ClientResident carries this date; any other kind of client
							// gives null.
							return cr.getDeceseadDate();
						}
					}
					return null;
				case 91:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getCode() : null;
				case 92:
					// The flag description is looked up twice, once to test for null and once to
					// read its text.
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null && invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(language) != null) {
						return invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(language).getDescription();
					}
					return null;
				case 93:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getRemark() : null;
				case 94://PO Total
					return invoiceheader.getSumInvoiceLineAmountWithoutPO();
				case 95:
					// The status ID is narrowed to int, so the column holds an Integer.
					return Long.valueOf(invoiceheader.getStatus().getID()).intValue();
				case 96:
					// Coded values become bundle texts; codes outside the known ranges give an
					// empty string.
					return getSettlementRejectReason(invoiceheader.getSettlementRejectReason());
				case 97://Split Level
					return getSplitLevel(invoiceheader.getSplitLevel());
				// Indices past 97, and negative ones, give null.
				default:
					return null;
			}
		} else {
			// Layout without settlement: same order, minus the adjustment amounts, route number,
			// stop number, adjustment reason code, description and flag, route control flag, open
			// amount, PO total and status ID columns, so later indices are smaller; for example
			// the paid amount is 65 above and 56 here. It ends at 87 with the tax export status,
			// which has no column in the settlement layout.
			switch (c) {
				case 0:
					try {
						return invoiceheader.getInvoiceFrequency().getDescription(language).getDescription();
					} catch (Exception ex) {
						return "";
					}
				case 1:
					if (invoiceheader.isSpecial()) {
						return 0;
					} else if (invoiceheader.getPayThisAmount() < 0) {
						return 3;
					}
					return invoiceheader.getInvoiceType();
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
					return invoiceheader.getEmaiAddress();
				case 9:
					return invoiceheader.getEmailStatus();
				case 10:
					return invoiceheader.getOriginalCollectionType();
				case 11:
					return invoiceheader.getRealCollectionType();
				case 12:
					return new ABSDouble(invoiceheader.getPreBilledAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 13:
					return new ABSDouble(invoiceheader.getPayThisAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 14:
					return new ABSDouble(invoiceheader.getCashCollected(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 15:
					return invoiceheader.getInvoiceComments();
				case 16:
					return invoiceheader.getPurchaseOrder();
				case 17:
					return invoiceheader.isExported();
				case 18:
					return invoiceheader.getSumInvoiceLineAmounts();
				case 19:
					return proxyAppServer.getSysUserName(invoiceheader.getSystemUserID());
				case 20:
					return invoiceheader.getTimestamp();
				case 21:
					if (invoiceheader.getDTOInvBU() != null) {
						return invoiceheader.getDTOInvBU().getCode();
					} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
						return invoiceheader.getInvoiceBusinessUnit().getCode();
					} else {
						return null;
					}
				case 22:
					if (invoiceheader.getDTODebtor() != null) {
						return invoiceheader.getDTODebtor().getNumber();
					} else if (invoiceheader.getDebtor() != null) {
						return invoiceheader.getDebtor().getNumber();
					} else {
						return null;
					}
				case 23:
					if (invoiceheader.getDTODebtor() != null) {
						return invoiceheader.getDTODebtor().getLegalName();
					} else if (invoiceheader.getDebtor() != null) {
						return invoiceheader.getDebtor().getLegalName();
					} else {
						return null;
					}
				case 24:
					if (invoiceheader.getDTOCustomer() != null) {
						return invoiceheader.getDTOCustomer().getNumber();
					} else if (invoiceheader.getCustomer() != null) {
						return invoiceheader.getCustomer().getNumber();
					} else {
						return null;
					}
				case 25:
					if (invoiceheader.getDTOCustomer() != null) {
						return invoiceheader.getDTOCustomer().getLegalName();
					} else if (invoiceheader.getCustomer() != null) {
						return invoiceheader.getCustomer().getLegalName();
					} else {
						return null;
					}
				case 26:
					if (separateHouseNr && invoiceheader.getAddress() != null) {
						String houseNr = invoiceheader.getHouseNumber() == 0 ? "" : String.valueOf(invoiceheader.getHouseNumber());// NOI18N
						String houseNrExt = invoiceheader.getHouseNumberExt() == null ? "" : invoiceheader.getHouseNumberExt();// NOI18N
						return invoiceheader.getAddress().getStreet() + " " + houseNr + " " + houseNrExt;// NOI18N
					} else {
						return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet();
					}
				case 27:
					return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getStreet2();
				case 28:
					return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getCity();
				case 29:
					return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getState();
				case 30:
					return invoiceheader.getAddress() == null ? null : invoiceheader.getAddress().getCounty();
				case 31:
					return invoiceheader.getCurrency() == null ? null : invoiceheader.getCurrency().getCode();
				case 32:
					if (invoiceheader.getDTOInvBU() != null) {
						return invoiceheader.getDTOInvBU().getDescription();
					} else if (invoiceheader.getInvoiceBusinessUnit() != null) {
						return invoiceheader.getInvoiceBusinessUnit().getDescription();
					} else {
						return null;
					}
				case 33:
					return invoiceheader.getContactPerson() == null ? null : invoiceheader.getContactPerson().getName();
				case 34:
					return invoiceheader.getStartYear();
				case 35:
					return invoiceheader.getEndYear();
				case 36:
					return new ABSDouble(invoiceheader.getTotalAmountExclVAT(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
				case 37:
					return new ABSDouble(invoiceheader.getCreditLimitAmount(), invoiceheader.getCurrency().getInvoiceAmountDecimals(), true);
				case 38:
					return invoiceheader.getCreditLimitPerc();
				case 39:
					return invoiceheader.getSplitUpCode();
				case 40:
					return invoiceheader.getSplitUpDesc();
				case 41:
					return invoiceheader.getCredited();
				case 42:
					return invoiceheader.getNextPeriodStartDate();
				case 43:
					return invoiceheader.getNextPeriodEndDate();
				case 44:
					return invoiceheader.getNextPeriodNoWeeks();
				case 45:
					return invoiceheader.getStartDate();
				case 46:
					return invoiceheader.getEndDate();
				case 47:
					return invoiceheader.getFaxStatus();
				case 48://Credited Invoice Number
					// Here only the domain credited header is consulted, through the no-argument
					// getter; the cell is 0 as a Long when there is none.
					return invoiceheader.getCreditedInvoiceHeader() != null ? invoiceheader.getCreditedInvoiceHeader().getInvoiceNumber() : Long.valueOf(0);
				case 49://Service Team Code
					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
						return invoiceheader.getDTOCustomer().getDTOServiceTeam().getCode();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
						return invoiceheader.getCustomer().getServiceTeam().getCode();
					} else {
						return "";// NOI18N
					}
				case 50://Service Team Description
					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTOServiceTeam() != null) {
						return invoiceheader.getDTOCustomer().getDTOServiceTeam().getDescription();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getServiceTeam() != null) {
						return invoiceheader.getCustomer().getServiceTeam().getDescription();
					} else {
						return "";// NOI18N
					}
				case 51://Customer DefaultBU code

					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
						return invoiceheader.getDTOCustomer().getDTODefaultBU().getCode();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
						return invoiceheader.getCustomer().getDefaultBU().getCode();
					} else {
						return "";// NOI18N

					}
				case 52://Customer DefaultBU description

					if (invoiceheader.getDTOCustomer() != null && invoiceheader.getDTOCustomer().getDTODefaultBU() != null) {
						return invoiceheader.getDTOCustomer().getDTODefaultBU().getDescription();
					} else if (invoiceheader.getCustomer() != null && invoiceheader.getCustomer().getDefaultBU() != null) {
						return invoiceheader.getCustomer().getDefaultBU().getDescription();
					} else {
						return "";// NOI18N
					}

				case 53:
					return invoiceheader.getContainResidentialService();
				case 54: //Cluster
					if (invoiceheader.getDTOCluster() != null) {
						return invoiceheader.getDTOCluster().getCode();
					} else if (invoiceheader.getCluster() != null) {
						return invoiceheader.getCluster().getCode();
					} else {
						return "";// NOI18N
					}
				case 55:
					return invoiceheader.isConvertedFromLegacy();
				case 56:
					return new ABSDouble(invoiceheader.getPaidAmount() != null ? invoiceheader.getPaidAmount() : 0.0, invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
				case 57:
					return invoiceheader.getUnderUseAmount();
				case 58:
					if (invoiceheader.getPrintDate() == null) {
						return null;
					} else {
						return invoiceheader.getPrintDate();
					}
				case 59:
					if (invoiceheader.getPaymentTermsDueDate() == null) {
						return null;
					} else {
						return invoiceheader.getPaymentTermsDueDate();
					}
				case 60:
					if (invoiceheader.getNextPeriodStartDate() == null) {
						return 0;
					} else {
						return 1;
					}
				case 61:
					// any other status falls through to the next column
					try {
						if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
							if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
								return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice();
							} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
								return invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
							} else {
								return false;
							}
						} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {

							return invoiceheader.getParentInvoiceHeaderID() != -999;
						}
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						return false;
					}
				case 62:
					try {
						if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
							// Differs from the settlement layout: the DTO layout code is returned
							// even when null, the domain layout code is read without checking that
							// the billing info is consolidated, and with no billing info the cell
							// is an empty string rather than the form layout code.
							if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
								return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getConsolidatedInvoiceLayoutCode();
							} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
								return invoiceheader.getDebtor().getCustomerBillingInfo().getConsolidatedInvoiceLayout().getCode();
							} else {
								return "";// NOI18N
							}
						} else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {

							return invoiceheader.getFormLayoutCode();
						}
					} catch (Exception ex) {
						ExceptionHandler.handle(ex);
						return null;
					}
				case 63:
					if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
						return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getPrintInvoice();
					} else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
						return invoiceheader.getDebtor().getCustomerBillingInfo().getPrintInvoice();
					} else {
						return null;
					}
				case 64:
					if (returnMissingPriceColumn) {
						return invoiceheader.isAnyMissingPrice();
					}
				// pwb client columns
				case 65:
					// Client columns from here to 84 match settlement columns 74 to 93, shifted
					// down by 9; the reject reason and split level columns after them are shifted
					// by 11.
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getClientNumber() : null;
				case 66:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getName() : "";
				case 67:
					long clientType = 0;
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						clientType = invoiceheader.getInvoiceHeaderClient().getClientType();
					}
					return getClientTypeDescription(clientType);
				case 68:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getRoomNumber() : "";
				case 69:
					long sentInvTo = 0;
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						sentInvTo = invoiceheader.getInvoiceHeaderClient().getSendInvoiceTo();
					}
					return getSendToDescription(sentInvTo);
				case 70:
					return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getPaidDate() : null;
				case 71:
					return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClientInvoiceType() : null;
				case 72:
					return invoiceheader.getCreationTimestamp();
				case 73:
					return getUserName(invoiceheader.getCreationSystemUserID());
				case 74:
					return invoiceheader.getFinalizationTimestamp();
				case 75:
					return getUserName(invoiceheader.getFinalizationSystemUserID());
				case 76:
					return invoiceheader.getInternalRemark() != null ? invoiceheader.getInternalRemark().toString() : "";// NOI18N
				case 77:
					return invoiceheader.getShowOnWeb() == 0;
				case 78:
					try {
						return proxyAppServer.getSysUserName(invoiceheader.getShowOnWebSystemUserId());
					} catch (Exception e) {
						return null;
					}
				case 79:
					return invoiceheader.getShowOnWebTimestamp();
				case 80:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getDateInactive() : null;
				case 81:
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
						Client client = invoiceheader.getInvoiceHeaderClient().getClient();
						if (client instanceof ClientResident) {
							ClientResident cr = (ClientResident) client;
							return cr.getDeceseadDate();
						}
					}
					return null;
				case 82:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getCode() : null;
				case 83:
					if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null && invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(language) != null) {
						return invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(language).getDescription();
					}
					return null;
				case 84:
					return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getRemark() : null;
				case 85:
					return getSettlementRejectReason(invoiceheader.getSettlementRejectReason());
				case 86://Split Level
					return getSplitLevel(invoiceheader.getSplitLevel());
				case 87://Tax export status
					// The stored export status; the client table model shows it through its status texts. The
					// column is shown only when the HUNTAXEXPORT module is present.
					return invoiceheader.getTaxExportStatus();

				default:
					return null;

			}
		}

	}

	/**
	 * Send-to code to res2 label: 0 lblCustomer, 1 lblContactPerson, 2 lblClient, any other code
	 * the literal XX. The long is cast to int first, so only its low 32 bits decide.
	 */
	protected String getSendToDescription(long sentTo) {
		switch ((int) sentTo) {
			case 0:
				return res2.getString("lblCustomer");// NOI18N
			case 1:
				return res2.getString("lblContactPerson");// NOI18N
			case 2:
				return res2.getString("lblClient");// NOI18N
			default:
				return "XX";// NOI18N    
		}
	}

	/**
	 * Client type code to res2 label: 0 lblResident, 1 lblPrivateP, 2 lblPrivatePasserBy, anything
	 * else the literal YY; the same int cast applies.
	 */
	protected String getClientTypeDescription(long clientType) {
		switch ((int) clientType) {
			case 0:
				return res2.getString("lblResident");// NOI18N
			case 1:
				return res2.getString("lblPrivateP");// NOI18N
			case 2:
				return res2.getString("lblPrivatePasserBy");// NOI18N
			default:
				return "YY";// NOI18N    
		}
	}

	/**
	 * Settlement reject reason codes 0 to 3 map to their res texts; other codes give an empty
	 * string.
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
			default:
				return "";
		}
	}

	//Split Level
	protected String getSplitLevel(int splitLevel) {
		// Split levels 0 to 4 map to res texts from noSplitUp to splitPerCostCenterGroup; other
		// values give an empty string.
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
			default:
				return "";
		}
	}


	/**
	 * An ID of 0 is treated as no user and gives an empty string without calling the server; any
	 * other ID is looked up on each call, and exceptions from the lookup are not caught here.
	 */
	private String getUserName(long systemUserID) {
		if (systemUserID == 0) {
			return "";// NOI18N
		} else {
			return proxyAppServer.getSysUserName(systemUserID);// NOI18N
		}
	}
}
