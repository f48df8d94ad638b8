/*
 * Backs a Swing table of invoice headers: each row is an InvoiceHeader taken from the base model,
 * and parallel switch statements turn a column index into a cell value, header text, column class,
 * property key, editability and visibility. The isSettlementActive flag picks one of two column
 * layouts. The settlement layout adds columns such as adjustments, route, stop and adjustment
 * reason, so shared data sits at shifted indexes and any column change must be made in both
 * branches of every such method. The constructor reads settings, module flags and status IDs once,
 * and the only writes are the paid amount and the show-on-web toggle.
 */
package obvatia.models.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.dto.billing.DTOInvoiceHeader;
import obvatia.dto.billing.DTORouteStop;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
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
 * Both layouts report the same column count of 98. In the non-settlement layout, indexes 88 to 97
 * have no value, no name and no property, and isColumnSuposeToShow hides them. The optional
 * columns are shown or hidden according to the flags below. Those flags are read each time
 * isColumnSuposeToShow is called, so a setter that changes one takes effect on the next query, not
 * at once.
 */
public class InvoiceHeaderTableModel extends ABSPOTableModel implements IABSBackColoredRowTableModel {

    /**
     * Both bundles are static, so every instance shares them. The res bundle supplies most header
     * texts and all the settlement-reason, split-level and invoice-rent texts. The res2 bundle
     * supplies the client column headers and the client-type and send-to descriptions.
     */
    static ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N
    static ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");// NOI18N
    /**
     * Set once in the constructor and never changed afterwards, so a model keeps one column layout
     * for its whole life. Every index-based method tests this flag first and then switches on the
     * column index.
     */
    protected boolean isSettlementActive;
    /**
     * Comes from the SEPARATEHOUSENR server setting. When that lookup throws, the flag stays false
     * and the street column shows only the street. When it is true and an address exists, the
     * street column joins street, house number and suffix.
     */
    protected boolean separateHouseNr;
    /**
     * Gates most client columns. When it is false, client number gives null and client name and
     * room give an empty string. Client type and send-to then show the text for code 0, because
     * their code stays at its default. isColumnSuposeToShow also hides these columns when the flag
     * is false.
     */
    protected boolean forPWBClientInvoice;
    private int pwbClientColForActive = 69;
    private int pwbClientColForInactive = 60;
    /**
     * The paid-amount column is editable only when this flag and showPAIDAMOUNT are both true.
     * Otherwise setValueAt ignores values for that column.
     */
    private boolean isEDITPAIDAMOUNT;
    /**
     * Starts false and is changed only through setShowPAIDAMOUNT. Together with isEDITPAIDAMOUNT
     * it controls editing of the paid-amount column. On its own it controls that column's
     * visibility and which property key it reports.
     */
    private boolean showPAIDAMOUNT = false;
    /**
     * Used only to decide whether the under-use column is visible. The column's value is read from
     * the header regardless of this flag.
     */
    private boolean isUNDERUSEPerWeek;
    /**
     * Protected and true by default. When it is false, isColumnSuposeToShow hides the
     * missing-price column and getColumnProperty gives that column no key.
     */
    protected boolean returnMissingPriceColumn = true;
    /**
     * Holds the status type string passed to the constructor; the four-argument constructor passes
     * "1". The finalization timestamp and user columns are visible only for "2" or "3". It must
     * not be null when isColumnSuposeToShow checks those columns, because equals is called on it
     * there.
     */
    private String invoiceStatus;
    /**
     * Server status IDs looked up in the constructor with status type "IN" and codes "1" and "2";
     * they stay 0 if that lookup throws. The consolidated-invoice and layout-code columns compare
     * each header's status ID with these two values to choose where the cell value comes from.
     */
    private long invoiceStatusUnsettled;
    private long invoiceStatusSettled;
    /**
     * The list is private and only ever added to, so a listener stays registered for the model's
     * life. setValueAt notifies the list after each show-on-web toggle and at no other point in
     * this class.
     */
    private ArrayList<InvoiceHeaderModelListener> invoiceHeaderModelListeners = new ArrayList<InvoiceHeaderModelListener>();
    /**
     * False until setIsShowInvoicesOnWeb(true) is called. While it is false, the three show-on-web
     * columns are hidden. isCellEditable still reports the toggle column as editable whatever this
     * flag holds.
     */
    private boolean isShowInvoicesOnWeb;
    /**
     * Three module flags are read for the current business unit's plant; each is set to false when
     * its lookup throws. hasContractPo shows the PO total, status and reject-reason columns in the
     * settlement layout, and the reject-reason column in the other. hasCostCenterGroup shows split
     * level. hasHUTaxExportSettings shows the tax export column, which exists only in the
     * non-settlement layout.
     */
    private boolean hasContractPo;
    private boolean hasCostCenterGroup;
    private boolean hasHUTaxExportSettings;

    /**
     * Passes status type "1", so the finalization timestamp and user columns start hidden. They
     * appear only after setInvoiceStatus changes the type to "2" or "3".
     */
    public InvoiceHeaderTableModel(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT, boolean isUNDERUSEPerWeek) {
        this(isSettlementActive, forPWBClientInvoice, isEDITPAIDAMOUNT, isUNDERUSEPerWeek, "1");
    }

    /**
     * Each server lookup sits in its own try block, so one failure leaves the others unaffected.
     * The house-number setting swallows errors silently. The three module checks log the error and
     * fall back to false. The status ID lookup reports through ExceptionHandler.handle. Every
     * value is read once here, so later changes on the server are not seen by an existing model.
     */
    public InvoiceHeaderTableModel(boolean isSettlementActive, boolean forPWBClientInvoice, boolean isEDITPAIDAMOUNT, boolean isUNDERUSEPerWeek, String type) {
        super();
        this.isSettlementActive = isSettlementActive;
        // Assigned before the lookup so that the field is false when the lookup throws, because
        // the catch below does nothing.
        separateHouseNr = false;
        try {
            separateHouseNr = ProxyAppServer.getInstance().getBooleanSettingValue("SEPARATEHOUSENR");// NOI18N
        } catch (Exception ex) {
            //eat exception - not found so false
        }
        try {
            // The module name is checked against the plant code of the current business unit from
            // ABSSettings. Any exception anywhere in that chain, including a null business unit or
            // plant, lands in the catch and leaves the flag false.
            hasContractPo = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "CONTRACTPO");// NOI18N
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            hasContractPo = false;
        }
        try {
            hasCostCenterGroup = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "COSTCENTERGROUP");// NOI18N
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            hasCostCenterGroup = false;
        }
        try {
            hasHUTaxExportSettings = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "HUNTAXEXPORT");// NOI18N
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "");
            hasHUTaxExportSettings = false;
        }

        this.forPWBClientInvoice = forPWBClientInvoice;
        this.isEDITPAIDAMOUNT = isEDITPAIDAMOUNT;
        this.isUNDERUSEPerWeek = isUNDERUSEPerWeek;
        this.invoiceStatus = type;
        try {
            // Both IDs are fetched in one try block. If the first call throws, the second is
            // skipped and both fields keep their default of 0.
            invoiceStatusUnsettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());// NOI18N
            invoiceStatusSettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "2", Locale.getDefault());// NOI18N
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }

    /**
     * Changes visibility, editability and the property key of the paid-amount column. No table
     * event is fired here, so the table sees the change only when it next asks this model.
     */
    public void setShowPAIDAMOUNT(boolean showPAIDAMOUNT) {
        this.showPAIDAMOUNT = showPAIDAMOUNT;
    }

    /**
     * Casts the row object to InvoiceHeader, fetches its route-stop DTO and its loaded route stop,
     * and then switches on the column in the active layout. Many columns prefer the DTO form of a
     * related object (debtor, customer, business unit, cluster, adjustment reason) and fall back
     * to the loaded object. When neither form is present they return null or an empty string. The
     * amount columns read the currency's invoice amount decimals, so they need every header to
     * have a currency.
     */
    public Object getValueAt(int r, int c) {
        InvoiceHeader invoiceheader = (InvoiceHeader) getObjectAt(r);
        // Both route-stop forms are fetched for every cell, including columns that never use them.
        // Only the route number and stop number columns read them, and those prefer the DTO.
        DTORouteStop dtoRS = invoiceheader.getDTORouteStop();
        RouteStop rs = invoiceheader.getRouteStop(false);
        // Index map to the other layout: 0-14 are the same; 17-19 here are 15-17 there; 21-34 are
        // 18-31; 36-37 are 32-33; 42-46 are 34-38; 48-93 are 39-84; 96-97 are 85-86. Columns 15,
        // 16, 20, 35, 38-41, 47, 94 and 95 exist only in this layout.
        if (isSettlementActive) {
            switch (c) {
                case 0:
                    // Any exception while reading the frequency description, such as a header
                    // without a frequency, turns into an empty string instead of an error in the
                    // table.
                    try {
                        return invoiceheader.getInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    } catch (Exception ex) {
                        return "";
                    }
                case 1:
                    // A special header shows 0 and a header with a negative pay-this amount shows
                    // 3, overriding its stored type. In InvoiceTypeRBBtnGroup these values are the
                    // options keyed Special and Credit. For example, a non-special header with a
                    // pay-this amount of -12.50 and a stored type of 1 shows 3, and the same
                    // header with +12.50 shows 1.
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
                    // Reads the header's e-mail address as stored, with no fallback. The next
                    // column's status value is displayed through EmailFaxStatusRBBtnGroup, where 0
                    // to 3 run from not applicable to needs PDF.
                    return invoiceheader.getEmaiAddress();
                case 9:
                    return invoiceheader.getEmailStatus();
                case 10:
                    // Original and real collection types are both shown with
                    // CollectionTypeRBBtnGroup, where 1 is COD and 2 is Charge. A code outside
                    // those two has no matching option in that model.
                    return invoiceheader.getOriginalCollectionType();
                case 11:
                    return invoiceheader.getRealCollectionType();
                case 12:
                    // Each ABSDouble gets the amount, the currency's invoice amount decimals and a
                    // boolean. The boolean is false for the pre-billed, pay-this, cash and paid
                    // amounts, and true for the two adjustment, excluding-VAT and credit-limit
                    // amounts.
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
                    // Shown as a Boolean column. Its property key "exported" exists only in this
                    // layout; the non-settlement layout gives the same column no key.
                    return invoiceheader.isExported();
                case 20:
                    // The DTO route stop takes priority over the loaded one. A stop without a
                    // route gives null instead of failing, and so does a header with no stop in
                    // either form.
                    if (dtoRS != null) {
                        return dtoRS.getDTORoute() == null ? null : dtoRS.getDTORoute().getRouteNumber();
                    } else if (rs != null) {
                        return rs.getRoute() == null ? null : rs.getRoute().getRouteNumber();
                    } else {
                        return null;
                    }
                case 21:
                    // The sum of line amounts is returned as is, not wrapped in ABSDouble, which
                    // matches its Double column class. Other amount columns carry the currency
                    // decimals instead.
                    return invoiceheader.getSumInvoiceLineAmounts();
                case 22:
                    // Resolves the user name through the server proxy on every call for this cell.
                    // Unlike the show-on-web user column, there is no try block around it.
                    return ProxyAppServer.getInstance().getSysUserName(invoiceheader.getSystemUserID());
                case 23:
                    return invoiceheader.getTimestamp();
                case 24:
                    // The DTO business unit takes priority over the loaded one, and null is shown
                    // when both are missing. The description column at index 36 follows the same
                    // order.
                    if (invoiceheader.getDTOInvBU() != null) {
                        return invoiceheader.getDTOInvBU().getCode();
                    } else if (invoiceheader.getInvoiceBusinessUnit() != null) {
                        return invoiceheader.getInvoiceBusinessUnit().getCode();
                    } else {
                        return null;
                    }
                case 25:
                    // Debtor number and name come from the DTO debtor first and then the loaded
                    // debtor. Their property keys are the deltocustomer ones, while the customer
                    // columns that follow use the billtocustomer keys.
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
                    // When separateHouseNr is set, the cell is the street, a space, the house
                    // number, a space and the suffix. A house number of 0 and a null suffix each
                    // become an empty string. For example, street Main, number 12 and suffix b
                    // give "Main 12 b", while number 0 with no suffix gives "Main" followed by two
                    // spaces.
                    if (separateHouseNr && invoiceheader.getAddress() != null) {
                        String houseNr = invoiceheader.getHouseNumber() == 0 ? "" : String.valueOf(invoiceheader.getHouseNumber());// NOI18N
                        String houseNrExt = invoiceheader.getHouseNumberExt() == null ? "" : invoiceheader.getHouseNumberExt();// NOI18N
                        return invoiceheader.getAddress().getStreet() + " " + houseNr + " " + houseNrExt;// NOI18N
                    } else {
                        // Without house-number splitting, or without an address, the cell is just
                        // the street or null. The next four address columns apply the same null
                        // check on the address.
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
                    // Unlike the amount columns, the currency code checks for a missing currency
                    // and shows null in that case.
                    return invoiceheader.getCurrency() == null ? null : invoiceheader.getCurrency().getCode();
                case 35:
                    if (dtoRS != null) {
                        // A stop number of -1 is shown as an empty cell (null) for both the DTO
                        // and the loaded stop. Any other number is boxed and shown as is.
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
                    // The contact person name is null when no contact person is set.
                    return invoiceheader.getContactPerson() == null ? null : invoiceheader.getContactPerson().getName();
                case 38:
                    // Code and description prefer the DTO reason. A loaded reason needs its
                    // description looked up in the current language, while the DTO reason gives
                    // its description directly.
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
                        return invoiceheader.getAdjustmentReason().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    } else {
                        return null;
                    }
                case 40:
                    // True whenever an adjustment reason exists in either form, and false
                    // otherwise. The column header comes from the Undel_ key.
                    if (invoiceheader.getDTOAdjustmentReason() != null) {
                        return true;
                    } else if (invoiceheader.getAdjustmentReason() != null) {
                        return true;
                    } else {
                        return false;
                    }
                case 41:
                    // True when a route control exists in either form. The loaded one is fetched
                    // with getRouteControl(false). The column header comes from the Assigned key.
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
                    // The pay-this amount minus the cash collected, returned as a plain number
                    // with no currency rounding. For example, 100.00 minus 40.00 gives 60.0. The
                    // header text comes from the CashDelay key.
                    return (invoiceheader.getPayThisAmount() - (invoiceheader.getCashCollected()));

                case 48:
                    return invoiceheader.getSplitUpCode();

                case 49:
                    return invoiceheader.getSplitUpDesc();
                case 50:
                    // Displayed through CreditedRBBtnGroup, where 0 to 3 cover not credited,
                    // credited only, unflagged and partly credited.
                    return invoiceheader.getCredited();
                case 51:
                    // The next-period dates and week count are returned raw. The same start date
                    // also drives the computed invoice-rent column at index 69.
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
                    // The fax status uses EmailFaxStatusRBBtnGroup, the same option model as the
                    // e-mail status column.
                    return invoiceheader.getFaxStatus();
                case 57://Credited Invoice Number
                    // Both the loaded and the DTO credited header are fetched before the checks.
                    // The DTO invoice number wins. When neither exists, the cell shows 0 as a
                    // Long, which fits the Long column class.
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
                    // Falls back from the DTO customer to the loaded customer when the DTO
                    // customer or its service team is missing. With neither, the cell is an empty
                    // string, not null, unlike the debtor and customer columns.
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

                    // The default business unit follows the same DTO-first order as the service
                    // team, and the result is an empty string when neither form has one.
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
                    // Displayed through ContainsResidentialServiceRBBtnGroup, where 0 means other
                    // services only, 1 means residential only and 2 means all services.
                    return invoiceheader.getContainResidentialService();
                case 63: //Cluster
                    // The cluster code prefers the DTO cluster, and the cell is an empty string
                    // when the header has no cluster in either form.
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
                    // A null paid amount is shown as 0.0, so the display does not tell an unset
                    // amount from a zero amount. This is the column that setValueAt can write when
                    // both paid-amount flags are on.
                    return new ABSDouble(invoiceheader.getPaidAmount() != null ? invoiceheader.getPaidAmount() : 0.0, invoiceheader.getCurrency().getInvoiceAmountDecimals(), false);
                case 66:
                    // The under-use amount is returned raw and is visible only when
                    // isUNDERUSEPerWeek is set.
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
                    // Not a stored field: the cell is 1 when a next-period start date exists and 0
                    // otherwise. InvoiceRentComboModel shows those values as In_Advance and
                    // In_Arrear.
                    if (invoiceheader.getNextPeriodStartDate() == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                case 70:
                    // any other status falls through to the next column
                    try {
                        // For an unsettled header, the cell shows the debtor's consolidate flag,
                        // DTO first, and false when no billing info exists. For a settled header,
                        // the cell is true when the parent invoice header ID differs from -999.
                        // Any exception, such as a header without a status, is reported and shown
                        // as false.
                        if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
                            if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
                                return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice();
                            } else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
                                return invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
                            } else {
                                return false;
                            }
                        } else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {
                            if (invoiceheader.getParentInvoiceHeaderID() != -999) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                        return false;
                    }
                case 71:
                    try {
                        // For an unsettled header, the DTO layout code is used when set. Otherwise
                        // the loaded debtor's consolidated layout code is used when consolidation
                        // is on and that code is set. Failing both, the header's own form layout
                        // code is used. A settled header uses its form layout code directly. Any
                        // exception is reported and gives null.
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
                    // The print setting comes from the debtor's billing info, DTO first, and is
                    // null without one. PrintInvoiceComboModel shows it as not printed, local or
                    // external.
                    if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
                        return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().getPrintInvoice();
                    } else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
                        return invoiceheader.getDebtor().getCustomerBillingInfo().getPrintInvoice();
                    } else {
                        return null;
                    }
                case 73:
                    // Returned whatever returnMissingPriceColumn holds in this layout. Only
                    // visibility and the property key depend on that flag.
                    return invoiceheader.isAnyMissingPrice();
                // pwb client columns
                case 74:
                    // The client columns read the linked client only when forPWBClientInvoice is
                    // set and the header has a client link. Without these, client number gives
                    // null and client name gives an empty string.
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getClientNumber() : null;
                case 75:
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getName() : "";
                case 76:
                    // Stays 0 when there is no client part, so such rows show the description for
                    // type 0 (lblResident) rather than an empty cell.
                    long clientType = 0;
                    if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
                        clientType = invoiceheader.getInvoiceHeaderClient().getClientType();
                    }
                    return getClientTypeDescription(clientType);
                case 77:
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getRoomNumber() : "";
                case 78:
                    // Stays 0 without a client part, so such rows show the send-to text for 0
                    // (lblCustomer).
                    long sentInvTo = 0;
                    if (forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null) {
                        sentInvTo = invoiceheader.getInvoiceHeaderClient().getSendInvoiceTo();
                    }
                    return getSendToDescription(sentInvTo);
                case 79:
                    // The paid date and client invoice type check only for a client link, not
                    // forPWBClientInvoice. They can therefore have values in a model built without
                    // client invoices, although the columns are hidden there.
                    return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getPaidDate() : null;
                case 80:
                    return invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClientInvoiceType() : null;
                case 81:
                    return invoiceheader.getCreationTimestamp();
                case 82:
                    // Creation and finalization users go through getUserName, which shows an empty
                    // string for ID 0 instead of querying the server.
                    return getUserName(invoiceheader.getCreationSystemUserID());
                case 83:
                    return invoiceheader.getFinalizationTimestamp();
                case 84:
                    return getUserName(invoiceheader.getFinalizationSystemUserID());
                case 85:
                    // A null internal remark becomes an empty string. Otherwise the cell shows the
                    // remark's toString result.
                    return invoiceheader.getInternalRemark() != null ? invoiceheader.getInternalRemark().toString() : "";// NOI18N
                case 86:
                    // The cell is true when the stored value is 0. setValueAt flips that stored
                    // value on each edit. For example, a stored 1 shows false, and one edit stores
                    // 0 and shows true.
                    return invoiceheader.getShowOnWeb() == 0;
                case 87:
                    // The lookup for the show-on-web user is wrapped so that any failure shows an
                    // empty cell (null) instead of an error.
                    try {
                        return ProxyAppServer.getInstance().getSysUserName(invoiceheader.getShowOnWebSystemUserId());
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
                        // Only a ClientResident carries a deceased date. Other kinds of client,
                        // and rows without a client part, give null.
                        if (client instanceof ClientResident) {
                            ClientResident cr = (ClientResident) client;
                            return cr.getDeceseadDate();
                        }
                    }
                    return null;
                case 91:
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getCode() : null;
                case 92:
                    // The flag description is looked up in the current language from ABSSettings,
                    // in the same way as the frequency and adjustment-reason texts.
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(ABSSettings.getCurrentLanguage()) : null;
                case 93:
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getRemark() : null;
                case 94://PO Total
                    // The sum of line amounts without a PO, returned raw. Visible only with the
                    // CONTRACTPO module.
                    return invoiceheader.getSumInvoiceLineAmountWithoutPO();
                case 95:
                    // The status ID is narrowed to int so that it can match the int option values
                    // of InvoiceStatusRBBtnGroup, which narrows the same two looked-up IDs in the
                    // same way.
                    return Long.valueOf(invoiceheader.getStatus().getID()).intValue();
                case 96:
                    // Reason codes 0 to 3 become texts, and any other code becomes an empty
                    // string; split levels 0 to 4 are handled the same way in the next column.
                    return getSettlementRejectReason(invoiceheader.getSettlementRejectReason());
                case 97://Split Level
                    return getSplitLevel(invoiceheader.getSplitLevel());
                default:
                    return null;
            }
        } else {
            // Non-settlement layout: the sources are the same as above at the indexes given in the
            // settlement map, plus tax export at 87. The adjustment, route, stop, reason,
            // assigned, cash-delay, PO-total and status columns do not exist here.
            switch (c) {
                case 0:
                    try {
                        return invoiceheader.getInvoiceFrequency().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    } catch (Exception ex) {
                        return "";
                    }
                case 1:
                    // Same override as in the settlement layout: special gives 0 and a negative
                    // pay-this amount gives 3, so a credit-like amount shows as Credit whatever
                    // type is stored.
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
                    // Column 18 here is the raw sum of line amounts, the same value as settlement
                    // column 21.
                    return invoiceheader.getSumInvoiceLineAmounts();
                case 19:
                    return ProxyAppServer.getInstance().getSysUserName(invoiceheader.getSystemUserID());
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
                    // Same street composition as settlement column 29. With house-number
                    // splitting, number 0 and a null suffix still leave the two separating spaces.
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
                    // Unlike the settlement layout, only the loaded credited header is consulted,
                    // through the no-argument getter, and the cell shows 0 when there is none.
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
                    // Computed in the same way as settlement column 69: 1 when a next-period start
                    // date exists, 0 otherwise.
                    if (invoiceheader.getNextPeriodStartDate() == null) {
                        return 0;
                    } else {
                        return 1;
                    }
                case 61:
                    // any other status falls through to the next column
                    try {
                        // Same status split as settlement column 70. The status IDs compared here
                        // come from the constructor, and a failure there leaves both at 0.
                        if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
                            if (invoiceheader.getDTODebtor() != null && invoiceheader.getDTODebtor().getDTOCustomerBillingInfo() != null) {
                                return invoiceheader.getDTODebtor().getDTOCustomerBillingInfo().isConsolidateInvoice();
                            } else if (invoiceheader.getDebtor() != null && invoiceheader.getDebtor().getCustomerBillingInfo() != null) {
                                return invoiceheader.getDebtor().getCustomerBillingInfo().isConsolidatedInvoice();
                            } else {
                                return false;
                            }
                        } else if (invoiceheader.getStatus().getID() == invoiceStatusSettled) {

                            if (invoiceheader.getParentInvoiceHeaderID() != -999) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.handle(ex);
                        return false;
                    }
                case 62:
                    try {
                        if (invoiceheader.getStatus().getID() == invoiceStatusUnsettled) {
                            // Differs from settlement column 71. For an unsettled header the DTO
                            // layout code is returned even when it is null, the loaded debtor's
                            // layout is taken without checking its consolidation flag, and an
                            // empty string is shown when no billing info exists. Any exception is
                            // reported and gives null.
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
                    // Same print-setting lookup as settlement column 72: DTO billing info first,
                    // then the loaded debtor's, otherwise null.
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
                    // Client columns 65 to 71 and 80 to 84 here correspond to settlement columns
                    // 74 to 80 and 89 to 93, and follow the same forPWBClientInvoice rules.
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
                    // The show-on-web column is at index 77 in this layout. setValueAt and
                    // isCellEditable test this index when isSettlementActive is false.
                    return invoiceheader.getShowOnWeb() == 0;
                case 78:
                    try {
                        return ProxyAppServer.getInstance().getSysUserName(invoiceheader.getShowOnWebSystemUserId());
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
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getFlag().getDescription(ABSSettings.getCurrentLanguage()) : null;
                case 84:
                    return forPWBClientInvoice && invoiceheader.getInvoiceHeaderClient() != null ? invoiceheader.getInvoiceHeaderClient().getClient().getRemark() : null;
                case 85:
                    // The reject reason is at index 85 here instead of 96, and hasContractPo
                    // controls its visibility.
                    return getSettlementRejectReason(invoiceheader.getSettlementRejectReason());
                case 86://Split Level
                    return getSplitLevel(invoiceheader.getSplitLevel());
                case 87://Tax export status
                    // Exists only in this layout. The header's tax export status is turned into
                    // display text by HUTaxExportStatuses, and the column is visible only with the
                    // HUNTAXEXPORT module.
                    return HUTaxExportStatuses.getStatusForExportType(invoiceheader.getTaxExportStatus());

                default:
                    return null;

            }
        }

    }

    /**
     * Handles two edits independently: the paid-amount column, only when showPAIDAMOUNT and
     * isEDITPAIDAMOUNT are both set, and the show-on-web toggle. A value for any other column is
     * ignored. The row object is cast before any check, so r has to be a valid row index.
     */
    public void setValueAt(Object value, int r, int c) {

        InvoiceHeader invoiceheader = (InvoiceHeader) getObjectAt(r);
        // The header is marked with db flag 'U' and the inherited isAnythingEdited flag is set.
        // Listeners are not notified for this edit. The value must be a Double or null, because it
        // is cast.
        if (showPAIDAMOUNT && isEDITPAIDAMOUNT && ((isSettlementActive && c == 65) || (!isSettlementActive && c == 56))) {
            invoiceheader.setDbFlag('U');
            // A null value clears the paid amount, which getValueAt then shows as 0.0.
            if (value == null) {
                invoiceheader.setPaidAmount(null);
            } else {
                invoiceheader.setPaidAmount((Double) value);
            }
            isAnythingEdited = true;
        }
        if (isSettlementActive) {
            // The value passed in is ignored. Any positive stored value becomes 0, and 0 or a
            // negative value becomes 1. The current user ID and time are stamped and the header is
            // flagged 'U' before listeners are told, so a listener sees the fully updated header.
            if (c == 86 && invoiceheader != null) {
                if (invoiceheader.getShowOnWeb() > 0) {
                    invoiceheader.setShowOnWeb(0);
                } else {
                    invoiceheader.setShowOnWeb(1);
                }
                invoiceheader.setShowOnWebSystemUserId(ProxyAppServer.getInstance().getCurrentSysUserID());
                // The timestamp comes from this machine's clock through System.currentTimeMillis,
                // not from the server.
                invoiceheader.setShowOnWebTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                invoiceheader.setDbFlag('U');
                this.notifyInvoiceHeaderModelListeners();
            }
        } else {
            // Same toggle as the settlement branch, at index 77 of this layout. Values for index
            // 86 here are ignored because that index is the split level.
            if (c == 77 && invoiceheader != null) {
                if (invoiceheader.getShowOnWeb() > 0) {
                    invoiceheader.setShowOnWeb(0);
                } else {
                    invoiceheader.setShowOnWeb(1);
                }
                invoiceheader.setShowOnWebSystemUserId(ProxyAppServer.getInstance().getCurrentSysUserID());
                invoiceheader.setShowOnWebTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                invoiceheader.setDbFlag('U');
                this.notifyInvoiceHeaderModelListeners();
            }
        }

    }

    /**
     * The row index is not used. The show-on-web column is editable whenever it is asked about,
     * even while isShowInvoicesOnWeb hides it. The paid-amount column is editable only under both
     * paid-amount flags. Every other column is read-only.
     */
    public boolean isCellEditable(int r, int c) {
        boolean edit = false;
        if (showPAIDAMOUNT && isEDITPAIDAMOUNT) {
            if (isSettlementActive) {
                edit = c == 65;
            } else {
                edit = c == 56;
            }
        }
        if (isSettlementActive) {
            if (c == 86) {
                return true;
            }
        } else {
            if (c == 77) {
                return true;
            }
        }

        return edit;
    }

    /**
     * Takes a column index in the active layout despite the parameter name. The rules are tested
     * in order, and any column not caught by one is visible. For example, in the non-settlement
     * layout column 56 is hidden while showPAIDAMOUNT is false. In the settlement layout, column
     * 86 with isShowInvoicesOnWeb true passes the web rule and reaches the final true.
     */
    public boolean isColumnSuposeToShow(int r) {
        // Indexes above 87 have no data in the non-settlement layout and are hidden there,
        // although getColumnCount still reports 98.
        if ((r) > 87 && !isSettlementActive) {
            return false;
        }
        if (isSettlementActive) {
            if (r == 73) {
                return returnMissingPriceColumn;
            } else if (r == 94 || r == 95) {
                return hasContractPo;
            } else if (r >= 74 && r <= 80) {
                return forPWBClientInvoice;
            } else if (r == 83 || r == 84) {
                // The finalization timestamp and user columns appear only for status type "2" or
                // "3". invoiceStatus must not be null at this point.
                return invoiceStatus.equals("2") || invoiceStatus.equals("3");
            } else if (!isShowInvoicesOnWeb && (r == 86 || r == 87 || r == 88)) {
                return false;
            } else if (r == 65) {
                return showPAIDAMOUNT;
            } else if (r == 66) {
                return isUNDERUSEPerWeek;
            } else if (r >= 89 && r <= 93) {
                return forPWBClientInvoice;
            } else if (r == 96) {
                return hasContractPo;
            } else if (r == 97) {
                return hasCostCenterGroup;
            }
        } else {
            // The same rules at the non-settlement indexes, plus the tax export column at 87,
            // which depends on hasHUTaxExportSettings.
            if (r == 64) {
                return returnMissingPriceColumn;
            } else if (r >= 65 && r <= 71) {
                return forPWBClientInvoice;
            } else if (r == 74 || r == 75) {
                return invoiceStatus.equals("2") || invoiceStatus.equals("3");
            } else if (!isShowInvoicesOnWeb && (r == 77 || r == 78 || r == 79)) {
                return false;
            } else if (r == 56) {
                return showPAIDAMOUNT;
            } else if (r == 57) {
                return isUNDERUSEPerWeek;
            } else if (r >= 80 && r <= 84) {
                return forPWBClientInvoice;
            } else if (r == 85) {
                return hasContractPo;
            } else if (r == 86) {
                return hasCostCenterGroup;
            } else if (r == 87) {
                return hasHUTaxExportSettings;
            }
        }

        return true;
    }

    /**
     * Fixed at 98 for both layouts. The non-settlement layout relies on isColumnSuposeToShow to
     * hide its unused top indexes.
     */
    public int getColumnCount() {
        return 98;
    }

    /**
     * Header texts come from res, except the client columns from number to send-to and the
     * inactive-to-remark block, which come from res2. Paid date and client invoice type use res
     * even though they sit among the client columns. An unknown index gives an empty string.
     */
    public String getColumnName(int c) {

        if (isSettlementActive) {
            switch (c) {
                case 0:
                    return res.getString("Frequency");// NOI18N
                case 1:
                    return res.getString("Invoice_Type");// NOI18N
                case 2:
                    return res.getString("Invoice_");// NOI18N
                case 3:
                    return res.getString("Date");// NOI18N
                case 4:
                    return res.getString("Start_Month");// NOI18N
                case 5:
                    return res.getString("End_Month1");// NOI18N
                case 6:
                    return res.getString("Start_Week");// NOI18N
                case 7:
                    return res.getString("End_Week");// NOI18N
                case 8:
                    return res.getString("Email_Address");// NOI18N
                case 9:
                    return res.getString("Email_Status");// NOI18N
                case 10:
                    return res.getString("Charge_COD");// NOI18N
                case 11:
                    return res.getString("RealCharge_COD");// NOI18N
                case 12:
                    return res.getString("Prebill_Amt_");// NOI18N
                case 13:
                    return res.getString("Pay_This_Amt_");// NOI18N
                case 14:
                    return res.getString("Cash_Collected");// NOI18N
                case 15:
                    // The two adjustment columns, with keys _Adj_ and _Adj_1, exist only in this
                    // layout. They show the total plus and total minus adjustment amounts.
                    return res.getString("_Adj_");// NOI18N
                case 16:
                    return res.getString("_Adj_1");// NOI18N
                case 17:
                    return res.getString("Invoice_Comments");// NOI18N
                case 18:
                    return res.getString("Purchase_Order");// NOI18N
                case 19:
                    return res.getString("Exported");// NOI18N
                case 20:
                    return res.getString("Route_");// NOI18N
                case 21:
                    return res.getString("Amounts");// NOI18N
                case 22:
                    return res.getString("System_User");// NOI18N
                case 23:
                    return res.getString("Timestamp");// NOI18N
                case 24:
                    return res.getString("Invoice_Business_Unit");// NOI18N
                case 25:
                    return res.getString("Debtor_");// NOI18N
                case 26:
                    return res.getString("Debtor_Name");// NOI18N
                case 27:
                    return res.getString("Customer_");// NOI18N
                case 28:
                    return res.getString("Customer_Name");// NOI18N
                case 29:
                    return res.getString("Street");// NOI18N
                case 30:
                    return res.getString("Street2");// NOI18N
                case 31:
                    return res.getString("City");// NOI18N
                case 32:
                    return res.getString("State");// NOI18N
                case 33:
                    return res.getString("County");// NOI18N
                case 34:
                    return res.getString("Currency_Code");// NOI18N
                case 35:
                    return res.getString("Stop_");// NOI18N
                case 36:
                    return res.getString("Invoice_Business_Unit1");// NOI18N
                case 37:
                    return res.getString("Contact_Person");// NOI18N
                case 38:
                    return res.getString("Reason_Code");// NOI18N
                case 39:
                    return res.getString("Reason_Description");// NOI18N
                case 40:
                    return res.getString("Undel_");// NOI18N
                case 41:
                    return res.getString("Assigned");// NOI18N
                case 42:
                    return res.getString("Start_Year");// NOI18N
                case 43:
                    return res.getString("End_Year");// NOI18N
                case 44:
                    return res.getString("TotAmtExclVAT");// NOI18N
                case 45:
                    return res.getString("CreditAmount");// NOI18N
                case 46:
                    return res.getString("CreditPerc");// NOI18N
                case 47:
                    return res.getString("CashDelay");// NOI18N
                case 48:
                    return res.getString("SplitUpCode");// NOI18N
                case 49:
                    return res.getString("SplitUpDesc");// NOI18N
                case 50:
                    return res.getString("Credited");// NOI18N
                case 51:
                    return res.getString("NextStartDate");// NOI18N
                case 52:
                    return res.getString("NextEndDate");// NOI18N
                case 53:
                    return res.getString("NextNoWeeks");// NOI18N
                case 54:
                    return res.getString("StartDate");// NOI18N
                case 55:
                    return res.getString("EndDate");// NOI18N
                case 56:
                    return res.getString("FaxStatus");// NOI18N
                case 57:
                    return res.getString("lblCreditedInvoiceNo");// NOI18N
                case 58:
                    return res.getString("lblServiceTeam");// NOI18N
                case 59:
                    return res.getString("lblServiceTeamD");// NOI18N
                case 60:
                    return res.getString("lblDefaultBU");// NOI18N
                case 61:
                    return res.getString("lblDefaultBUD");// NOI18N
                case 62:
                    return res.getString("lblContainResidentialService");// NOI18N
                case 63:
                    return res.getString("lblCluster");// NOI18N
                case 64:
                    return res.getString("lblconvertedFromLegacy");// NOI18N
                case 65:
                    return res.getString("lblPaidAmount");// NOI18N
                case 66:
                    return res.getString("lblUnderuse");// NOI18N
                case 67:
                    return res.getString("lblPrintDate");// NOI18N
                case 68:
                    return res.getString("lblPaymentTermsDueDate");// NOI18N
                case 69:
                    return res.getString("lblInvoiceRent");// NOI18N
                case 70:
                    return res.getString("lblConsolidatedInvoice");// NOI18N
                case 71:
                    return res.getString("lblLayoutCode");// NOI18N
                case 72:
                    return res.getString("lblPrintInvoice");// NOI18N
                case 73:
                    return res.getString("lblMissingPrices");// NOI18N
                case 74:
                    // The client headers switch to res2, the bundle for client invoices, from here
                    // to index 78 and again from 89 to 93.
                    return res2.getString("lblClientNumber");// NOI18N
                case 75:
                    return res2.getString("lblClientName");// NOI18N
                case 76:
                    return res2.getString("lblClientType");// NOI18N
                case 77:
                    return res2.getString("lblRoomNo");// NOI18N
                case 78:
                    return res2.getString("lblSendInvTo");// NOI18N
                case 79:
                    return res.getString("lblPaidDate");// NOI18N
                case 80:
                    return res.getString("lblClientInvoiceType");// NOI18N
                case 81:
                    return res.getString("lblCreationTimestamp");
                case 82:
                    return res.getString("lblCreationSystemUserID");
                case 83:
                    return res.getString("lblFinalizationTimestamp");
                case 84:
                    return res.getString("lblFinalizationSystemUserID");
                case 85:
                    return res.getString("lblInternalRemark");
                case 86:
                    return res.getString("btnShowOnWeb");
                case 87:
                    return res.getString("btnShowOnWebSystemUser");
                case 88:
                    return res.getString("btnShowOnWebTimestamp");
                case 89:
                    return res2.getString("lblClientDateInactive");
                case 90:
                    return res2.getString("lblClientResidentDeceasedDate");
                case 91:
                    return res2.getString("lblClientFlagCode");
                case 92:
                    return res2.getString("lblClientFlagDescription");
                case 93:
                    return res2.getString("lblClientRemark");
                case 94:
                    return res.getString("lblPONeeded");
                case 95:
                    return res.getString("lblStatus");
                case 96:
                    return res.getString("lblSettlementRejectReason");
                case 97:
                    return res.getString("lblSplitLevel");
                default:
                    return "";// NOI18N
            }
        } else {
            // The same keys appear at the shifted indexes, without the settlement-only columns.
            // Index 87 here uses lblTaxExport.
            switch (c) {
                case 0:
                    return res.getString("Frequency");// NOI18N
                case 1:
                    return res.getString("Invoice_Type");// NOI18N
                case 2:
                    return res.getString("Invoice_");// NOI18N
                case 3:
                    return res.getString("Date");// NOI18N
                case 4:
                    return res.getString("Start_Month");// NOI18N
                case 5:
                    return res.getString("End_Month1");// NOI18N
                case 6:
                    return res.getString("Start_Week");// NOI18N
                case 7:
                    return res.getString("End_Week");// NOI18N
                case 8:
                    return res.getString("Email_Address");// NOI18N
                case 9:
                    return res.getString("Email_Status");// NOI18N
                case 10:
                    return res.getString("Charge_COD");// NOI18N
                case 11:
                    return res.getString("RealCharge_COD");// NOI18N
                case 12:
                    return res.getString("Prebill_Amt_");// NOI18N
                case 13:
                    return res.getString("Pay_This_Amt_");// NOI18N
                case 14:
                    return res.getString("Cash_Collected");// NOI18N
                        
                case 15:
                    return res.getString("Invoice_Comments");// NOI18N
                case 16:
                    return res.getString("Purchase_Order");// NOI18N
                case 17:
                    return res.getString("Exported");// NOI18N
                case 18:
                    return res.getString("Amounts");// NOI18N
                case 19:
                    return res.getString("System_User");// NOI18N
                case 20:
                    return res.getString("Timestamp");// NOI18N
                case 21:
                    return res.getString("Invoice_Business_Unit");// NOI18N
                case 22:
                    return res.getString("Debtor_");// NOI18N
                case 23:
                    return res.getString("Debtor_Name");// NOI18N
                case 24:
                    return res.getString("Customer_");// NOI18N
                case 25:
                    return res.getString("Customer_Name");// NOI18N
                case 26:
                    return res.getString("Street");// NOI18N
                case 27:
                    return res.getString("Street2");// NOI18N
                case 28:
                    return res.getString("City");// NOI18N
                case 29:
                    return res.getString("State");// NOI18N
                case 30:
                    return res.getString("County");// NOI18N
                case 31:
                    return res.getString("Currency_Code");// NOI18N
                case 32:
                    return res.getString("Invoice_Business_Unit1");// NOI18N
                case 33:
                    return res.getString("Contact_Person");// NOI18N
                case 34:
                    return res.getString("Start_Year");// NOI18N
                case 35:
                    return res.getString("End_Year");// NOI18N
                case 36:
                    return res.getString("TotAmtExclVAT");// NOI18N
                case 37:
                    return res.getString("CreditAmount");// NOI18N
                case 38:
                    return res.getString("CreditPerc");// NOI18N
                case 39:
                    return res.getString("SplitUpCode");// NOI18N
                case 40:
                    return res.getString("SplitUpDesc");// NOI18N
                case 41:
                    return res.getString("Credited");// NOI18N
                case 42:
                    return res.getString("NextStartDate");// NOI18N
                case 43:
                    return res.getString("NextEndDate");// NOI18N
                case 44:
                    return res.getString("NextNoWeeks");// NOI18N
                case 45:
                    return res.getString("StartDate");// NOI18N
                case 46:
                    return res.getString("EndDate");// NOI18N
                case 47:
                    return res.getString("FaxStatus");// NOI18N
                case 48:
                    return res.getString("lblCreditedInvoiceNo");// NOI18N

                case 49:
                    return res.getString("lblServiceTeam");// NOI18N
                case 50:
                    return res.getString("lblServiceTeamD");// NOI18N
                case 51:
                    return res.getString("lblDefaultBU");// NOI18N
                case 52:
                    return res.getString("lblDefaultBUD");// NOI18N
                case 53:
                    return res.getString("lblContainResidentialService");// NOI18N
                case 54:
                    return res.getString("lblCluster");// NOI18N
                case 55:
                    return res.getString("lblconvertedFromLegacy");// NOI18N
                case 56:
                    return res.getString("lblPaidAmount");// NOI18N
                case 57:
                    return res.getString("lblUnderuse");// NOI18N
                case 58:
                    return res.getString("lblPrintDate");// NOI18N
                case 59:
                    return res.getString("lblPaymentTermsDueDate");// NOI18N
                case 60:
                    return res.getString("lblInvoiceRent");// NOI18N
                case 61:
                    return res.getString("lblConsolidatedInvoice");// NOI18N
                case 62:
                    return res.getString("lblLayoutCode");// NOI18N
                case 63:
                    return res.getString("lblPrintInvoice");// NOI18N
                case 64:
                    return res.getString("lblMissingPrices");// NOI18N
                case 65:
                    return res2.getString("lblClientNumber");// NOI18N
                case 66:
                    return res2.getString("lblClientName");// NOI18N
                case 67:
                    return res2.getString("lblClientType");// NOI18N
                case 68:
                    return res2.getString("lblRoomNo");// NOI18N
                case 69:
                    return res2.getString("lblSendInvTo");// NOI18N
                case 70:
                    return res.getString("lblPaidDate");// NOI18N
                case 71:
                    return res.getString("lblClientInvoiceType");// NOI18N
                case 72:
                    return res.getString("lblCreationTimestamp");
                case 73:
                    return res.getString("lblCreationSystemUserID");
                case 74:
                    return res.getString("lblFinalizationTimestamp");
                case 75:
                    return res.getString("lblFinalizationSystemUserID");
                case 76:
                    return res.getString("lblInternalRemark");
                case 77:
                    return res.getString("btnShowOnWeb");
                case 78:
                    return res.getString("btnShowOnWebSystemUser");
                case 79:
                    return res.getString("btnShowOnWebTimestamp");
                case 80:
                    return res2.getString("lblClientDateInactive");
                case 81:
                    return res2.getString("lblClientResidentDeceasedDate");
                case 82:
                    return res2.getString("lblClientFlagCode");
                case 83:
                    return res2.getString("lblClientFlagDescription");
                case 84:
                    return res2.getString("lblClientRemark");
                case 85:
                    return res.getString("lblSettlementRejectReason");
                case 86:
                    return res.getString("lblSplitLevel");
                case 87:
                    return res.getString("lblTaxExport");
                default:
                    return "";// NOI18N
            }
        }
    }

    /**
     * Gives the class the table uses for each column. Columns holding coded ints return a nested
     * option-model class, which pairs each stored value with a text, instead of Integer. An
     * unknown index gives String.
     */
    public Class getColumnClass(int c) {

        if (isSettlementActive) {
            switch (c) {
                case 0:
                    return String.class;
                case 1:
                    // The value of column 1 is the forced 0 or 3 or the stored type, and is
                    // matched against the nine options of InvoiceTypeRBBtnGroup.
                    return InvoiceTypeRBBtnGroup.class;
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
                    return EmailFaxStatusRBBtnGroup.class;
                case 10:
                    return CollectionTypeRBBtnGroup.class;
                case 11:
                    return CollectionTypeRBBtnGroup.class;
                case 12:
                    // The ABSDouble columns match the values that getValueAt wraps with currency
                    // decimals. Columns returned raw, such as the line sum and credit percentage,
                    // declare Double.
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
                    return CreditedRBBtnGroup.class;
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
                    return EmailFaxStatusRBBtnGroup.class;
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
                    return ContainsResidentialServiceRBBtnGroup.class;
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
                    // The computed 0 or 1 of the invoice-rent column is shown through
                    // InvoiceRentComboModel.
                    return InvoiceRentComboModel.class;
                case 70:
                    return Boolean.class;
                case 71:
                    return String.class;
                case 72:
                    return PrintInvoiceComboModel.class;
                case 73:
                    return Boolean.class;
                case 74:
                    return Long.class;
                case 75:
                    return String.class;
                case 76:
                    return String.class;
                case 77:
                    return String.class;
                case 78:
                    return String.class;
                case 79:
                    return Date.class;
                case 80:
                    return ClientInvoiceTypeComboModel.class;
                case 81:
                    return Timestamp.class;
                case 82:
                    return String.class;
                case 83:
                    return Timestamp.class;
                case 84:
                    return String.class;
                case 85:
                    return String.class;
                case 86:
                    return Boolean.class;
                case 87:
                    return String.class;
                case 88:
                    return java.sql.Timestamp.class;
                case 89:
                    return Date.class;
                case 90:
                    return Date.class;
                case 91:
                    return String.class;
                case 92:
                    return String.class;
                case 93:
                    return String.class;
                case 94:
                    return Double.class;
                case 95:
                    // The status column class is the option model whose values are the looked-up
                    // status IDs narrowed to int. This matches the narrowed ID that getValueAt
                    // returns.
                    return InvoiceStatusRBBtnGroup.class;
                case 96:
                    return String.class;
                case 97://Split Level
                    return String.class;

                default:
                    return String.class;
            }
        } else {
            // Non-settlement classes follow the shifted indexes of getValueAt. Index 87, the tax
            // export text, is a String.
            switch (c) {
                case 0:
                    return String.class;
                case 1:
                    return InvoiceTypeRBBtnGroup.class;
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
                    return EmailFaxStatusRBBtnGroup.class;
                case 10:
                    return CollectionTypeRBBtnGroup.class;
                case 11:
                    return CollectionTypeRBBtnGroup.class;
                case 12:
                    return ABSDouble.class;
                case 13:
                    return ABSDouble.class;
                case 14:
                    return ABSDouble.class;
                case 15:
                    return String.class;
                case 16:
                    return String.class;
                case 17:
                    return Boolean.class;
                case 18:
                    return Double.class;
                case 19:
                    return String.class;
                case 20:
                    return Timestamp.class;
                case 21:
                    return String.class;
                case 22:
                    return Long.class;
                case 23:
                    return String.class;
                case 24:
                    return Long.class;
                case 25:
                    return String.class;
                case 26:
                    return String.class;
                case 27:
                    return String.class;
                case 28:
                    return String.class;
                case 29:
                    return String.class;
                case 30:
                    return String.class;
                case 31:
                    return String.class;
                case 32:
                    return Integer.class;
                case 33:
                    return String.class;
                case 34:
                    return Integer.class;
                case 35:
                    return Integer.class;
                case 36:
                    return ABSDouble.class;
                case 37:
                    return ABSDouble.class;
                case 38:
                    return Double.class;
                case 39:
                    return String.class;
                case 40:
                    return String.class;
                case 41:
                    return CreditedRBBtnGroup.class;
                case 42:
                    return Date.class;
                case 43:
                    return Date.class;
                case 44:
                    return Integer.class;
                case 45:
                    return Date.class;
                case 46:
                    return Date.class;
                case 47:
                    return EmailFaxStatusRBBtnGroup.class;
                case 48:
                    return Long.class;
                case 49:
                    return String.class;
                case 50:
                    return String.class;
                case 51:
                    return String.class;
                case 52:
                    return String.class;
                case 53:
                    return ContainsResidentialServiceRBBtnGroup.class;
                case 54:
                    return String.class;
                case 55:
                    return Boolean.class;
                case 56:
                    return ABSDouble.class;
                case 57:
                    return Double.class;
                case 58:
                    return Date.class;
                case 59:
                    return Date.class;
                case 60:
                    return InvoiceRentComboModel.class;
                case 61:
                    return Boolean.class;
                case 62:
                    return String.class;
                case 63:
                    return PrintInvoiceComboModel.class;
                case 64:
                    return Boolean.class;
                case 65:
                    return Long.class;
                case 66:
                    return String.class;
                case 67:
                    return String.class;
                case 68:
                    return String.class;
                case 69:
                    return String.class;
                case 70:
                    return Date.class;
                case 71:
                    return ClientInvoiceTypeComboModel.class;
                case 72:
                    return Timestamp.class;
                case 73:
                    return String.class;
                case 74:
                    return java.sql.Timestamp.class;
                case 75:
                    return String.class;
                case 76:
                    return String.class;
                case 77:
                    return Boolean.class;
                case 78:
                    return String.class;
                case 79:
                    return java.sql.Timestamp.class;
                case 80:
                    return Date.class;
                case 81:
                    return Date.class;
                case 82:
                    return String.class;
                case 83:
                    return String.class;
                case 84:
                    return String.class;
                case 85:
                    return String.class;
                case 86://Split Level
                    return String.class;
                case 87:
                    return String.class;
               
                default:
                    return String.class;
            }
        }
    }

    /**
     * Gives a property key string per column, or null when the column has none. The keys mix camel
     * case and lower case forms, and index 65 here (56 in the other layout) changes key with
     * showPAIDAMOUNT.
     */
    public String getColumnProperty(int c) {

        if (isSettlementActive) {
            switch (c) {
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
                    return "preBilledAmount";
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
                    // The route number column has a key in this layout, but the stop number column
                    // at 35 does not.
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
                    // The debtor number and name columns carry the deltocustomer keys. The
                    // customer columns that follow carry the billtocustomer keys.
                    return "deltocustomernumber";
                case 26:
                    return "deltocustomername";
                case 27:
                    return "billtocustomernumber";
                case 28:
                    return "billtocustomername";
                case 29:
                    // Only the first address column has a key. Street2, city, state and county
                    // give null.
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
                    // The key is paidAmount while showPAIDAMOUNT is set and creditsqueezeperc
                    // otherwise. The value shown by getValueAt stays the paid amount in both
                    // cases.
                    return showPAIDAMOUNT ? "paidAmount" : "creditsqueezeperc";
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
                    // Gives a key only while returnMissingPriceColumn is true, the same condition
                    // that makes the column visible.
                    if (returnMissingPriceColumn) {
                        return "missingPrice";
                    }
                    return null;
                // pwb client columns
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
                    return "paiddate";
                case 80:
                    return null;
                case 81:
                    return null;
                case 82:
                    return null;
                case 83:
                    return null;
                case 84:
                    return null;
                case 85:
                    return "internalremark";
                case 86:
                    return "showonweb";
                case 87:
                    return "showonwebsystemuser_id";
                case 88:
                    return "showonwebtimestamp";
                // Indexes 89 to 96 in this layout have no case and fall to the default, null.
                case 97://Split Level
                    return "splitlevel";
                default:
                    return null;
            }
        } else {
            switch (c) {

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
                    return "preBilledAmount";
                case 13:
                    return "payThisAmount";
                case 14:
                    return "cashCollected";
                case 15:
                    return "invoiceComments";
                case 16:
                    return "purchaseOrder";
                case 17:
                    return null;
                case 18:
                    return null;
                case 19:
                    return null;
                case 20:
                    return null;
                case 21:
                    return "invoicebucode";
                case 22:
                    return "deltocustomernumber";
                case 23:
                    return "deltocustomername";
                case 24:
                    return "billtocustomernumber";
                case 25:
                    return "billtocustomername";
                case 26:
                    return "address";
                case 27:
                    return null;
                case 28:
                    return null;
                case 29:
                    return null;
                case 30:
                    return null;
                case 31:
                    return "currency";
                case 32:
                    return null;
                case 33:
                    return "contactPerson";
                case 34:
                    return "startyear";
                case 35:
                    return "endyear";
                case 36:
                    return null;
                case 37:
                    return null;
                case 38:
                    return null;
                case 39:
                    return "splitupcode";
                case 40:
                    return null;
                case 41:
                    return null;
                case 42:
                    return null;
                case 43:
                    return null;
                case 44:
                    return null;
                case 45:
                    return "startdate";
                case 46:
                    return "enddate";
                case 47:
                    return null;
                case 48:
                    return "creditedinvoiceno";
                case 49:
                    return "serviceteamcode";
                case 50:
                    return null;
                case 51:
                    return "custdefbu";
                case 52:
                    return null;
                case 53:
                    return "containresidentialservice";
                case 54:
                    return "cluster";
                case 55:
                    return null;
                case 56:
                    // Same key switch on showPAIDAMOUNT as settlement column 65.
                    return showPAIDAMOUNT ? "paidAmount" : "creditsqueezeperc";
                case 57:
                    return null;
                case 58:
                    return "printDate";
                case 59:
                    return "paymentTermsDueDate";
                case 60:
                    return "invoiceRent";
                case 61:
                    return "consolidatedInvoice";
                case 62:
                    return "layoutCode";
                case 63:
                    return "printInvoice";
                case 64:
                    if (returnMissingPriceColumn) {
                        return "missingPrice";
                    }
                    return null;
                // pwb client columns
                case 65:
                    return null;
                case 66:
                    return null;
                case 67:
                    return null;
                case 68:
                    return null;
                case 69:
                    return null;
                case 70:
                    return "paiddate";
                case 71:
                    return null;
                case 72:
                    return null;
                case 73:
                    return null;
                case 74:
                    return null;
                case 75:
                    return null;
                case 76:
                    return "internalremark";
                case 77:
                    return "showonweb";
                case 78:
                    return "showonwebsystemuser_id";
                case 79:
                    return "showonwebtimestamp";
                // An explicit null that matches the default result. Index 87, tax export, has a
                // key only in this layout.
                case 85:
                    return null;
                case 86://Split Level
                    return "splitlevel";
                case 87:
                    return "exportStatus";
                default:
                    return null;
            }
        }
    }

    /**
     * Narrows the code to int and maps 0, 1 and 2 to res2 texts. Anything else gives the fixed
     * marker "XX". A code beyond int range wraps when narrowed; for example, 4294967296 becomes 0
     * and shows lblCustomer.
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
     * Uses the same codes and texts as ClientTypeRBBtnGroup, with the fixed marker "YY" for any
     * other code. The long is narrowed to int in the same way as in getSendToDescription.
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
     * Codes 0 to 3 map to the four settlementRejectReason texts, and any other code gives an empty
     * string rather than a marker.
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
        // Levels 0 to 4 map to the no-split and split-per texts, with level 4 for the cost center
        // group. Any other level gives an empty string.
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
     * Returns null for every row index.
     */
    public Color getBackgroundColorForRow(int r) {
        return null;
    }

    /**
     * Maps 0 to In_Arrear and 1 to In_Advance, the same texts as InvoiceRentComboModel, and gives
     * null for any other value.
     */
    protected String getInvoiceRent(int invoiceRent) {
        switch (invoiceRent) {
            case 0:
                return res.getString("In_Arrear");// NOI18N
            case 1:
                return res.getString("In_Advance");// NOI18N
            default:
                return null;
        }
    }

    /**
     * ID 0 gives an empty string without contacting the server. Any other ID is resolved by the
     * proxy, with no try block around the call.
     */
    private String getUserName(long systemUserID) {
        if (systemUserID == 0) {
            return "";// NOI18N
        } else {
            return ProxyAppServer.getInstance().getSysUserName(systemUserID);// NOI18N
        }
    }

    /**
     * Changes only the visibility of the finalization timestamp and user columns, checked against
     * "2" and "3". No table event is fired here.
     */
    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice for each toggle.
     */
    public void addInvoiceHeaderModelListener(InvoiceHeaderModelListener ihml) {
        this.invoiceHeaderModelListeners.add(ihml);
    }

    /**
     * Calls each listener in insertion order on the calling thread. A listener that throws stops
     * the later ones. Adding a listener from inside a callback would throw
     * ConcurrentModificationException, because an ArrayList iterator is fail-fast.
     */
    public void notifyInvoiceHeaderModelListeners() {
        for (InvoiceHeaderModelListener ihml : this.invoiceHeaderModelListeners) {
            ihml.invoiceTableModelChanged();
        }
    }

    /**
     * Affects only whether the three web columns are visible. Toggling stays possible either way,
     * because isCellEditable does not read this flag.
     */
    public void setIsShowInvoicesOnWeb(boolean isShowInvoicesOnWeb) {
        this.isShowInvoicesOnWeb = isShowInvoicesOnWeb;
    }

    public boolean isIsShowInvoicesOnWeb() {
        return this.isShowInvoicesOnWeb;
    }

    /**
     * Options for both collection-type columns: value 1 with the COD text and 2 with the Charge
     * text. optionValues and optionText are parallel arrays inherited from ABSRBBtnGroupModel,
     * where index i pairs a stored value with its text. Each instance loads its own bundle.
     */
    public static class CollectionTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public CollectionTypeRBBtnGroup() {
            super();
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("COD");// NOI18N
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("Charge");// NOI18N

        }
    }

    public static class InvoiceTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public InvoiceTypeRBBtnGroup() {
            super();
            // Nine options, kept in the order 2, 1, 3, 4, 0, 5, 6, 7, 8 rather than by value.
            // Values 0 and 3 are the ones getValueAt forces for special invoices and negative
            // pay-this amounts.
            this.optionValues = new int[9];
            this.optionText = new String[9];
            this.optionValues[0] = 2;
            this.optionText[0] = res.getString("Manual");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Generated");// NOI18N
            this.optionValues[2] = 3;
            this.optionText[2] = res.getString("Credit");// NOI18N
            this.optionValues[3] = 4;
            this.optionText[3] = res.getString("GeneratedAdditional");// NOI18N
            this.optionValues[4] = 0;
            this.optionText[4] = res.getString("Special");// NOI18N
            this.optionValues[5] = 5;
            this.optionText[5] = res.getString("LostCustomer");// NOI18N
            this.optionValues[6] = 6;
            this.optionText[6] = res.getString("CorrInvoice");// NOI18N
            this.optionValues[7] = 7;
            this.optionText[7] = res.getString("ExcessAmounts");// NOI18N
            this.optionValues[8] = 8;
            this.optionText[8] = res.getString("DownPayment");// NOI18N
        }
    }

    public static class CreditedRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public CreditedRBBtnGroup() {
            super();
            // Values 0 to 3 for the credited column, listed in value order, so each array index
            // equals the value it holds.
            this.optionValues = new int[4];
            this.optionText = new String[4];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("CreditedNo");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("CreditedOnly");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("CreditedUnflag");// NOI18N
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("PartlyCredited");// NOI18N
        }
    }

    public static class EmailFaxStatusRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public EmailFaxStatusRBBtnGroup() {
            super();
            // Shared by the e-mail status and fax status columns. Value 3 is labelled with the
            // message key for a PDF that still has to be created.
            this.optionValues = new int[4];
            this.optionText = new String[4];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Not_applicable");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Ready");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("Sent");// NOI18N
            this.optionValues[3] = 3;
            this.optionText[3] = res.getString("msgNeeds_to_create_PDF");// NOI18N
        }
    }

    public static class ContainsResidentialServiceRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public ContainsResidentialServiceRBBtnGroup() {
            super();
            // Values 0, 1 and 2 for the residential-service column, where 2 is labelled as all
            // services.
            this.optionValues = new int[3];
            this.optionText = new String[3];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("lblOtherservicesonly");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("lblResidentialservicesonly");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("lblAllserviceservice");// NOI18N
        }
    }

    // Not used by this model itself.
    public static class ClientTypeRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");// NOI18N

        /**
         * Uses the same codes and res2 texts as getClientTypeDescription. That method returns "YY"
         * for an unknown code, which has no option here.
         */
        public ClientTypeRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            this.optionValues[0] = 0;
            this.optionText[0] = res2.getString("lblResident");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res2.getString("lblPrivateP");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res2.getString("lblPrivatePasserBy");// NOI18N
        }
    }

    public static class SendInvoicesToRBBtnGroup extends ABSRBBtnGroupModel {

        ABSResourceBundle res2 = ABSResourceBundle.getBundle("MaintainClientInvoices_Res");// NOI18N

        /**
         * Uses the same codes and res2 texts as getSendToDescription. The "XX" marker that method
         * returns for unknown codes has no option here.
         */
        public SendInvoicesToRBBtnGroup() {
            super();
            this.optionValues = new int[3];
            this.optionText = new String[3];
            this.optionValues[0] = 0;
            this.optionText[0] = res2.getString("lblCustomer");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res2.getString("lblContactPerson");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res2.getString("lblClient");// NOI18N

        }
    }

    public static class PrintInvoiceComboModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public PrintInvoiceComboModel() {
            super();
            // Options for the print-invoice column: 0 Not_printed, 1 Local, 2 External, matching
            // the billing-info value that getValueAt returns.
            this.optionValues = new int[3];
            this.optionText = new String[3];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("Not_printed");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("Local");// NOI18N
            this.optionValues[2] = 2;
            this.optionText[2] = res.getString("External");// NOI18N
        }
    }

    public static class InvoiceRentComboModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public InvoiceRentComboModel() {
            super();
            // Values 0 and 1 pair with In_Arrear and In_Advance, the same texts as getInvoiceRent.
            // They match the computed value in getValueAt, which is 1 when a next-period start
            // date exists.
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("In_Arrear");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("In_Advance");// NOI18N
        }
    }

    public static class ClientInvoiceTypeComboModel extends ABSRBBtnGroupModel {

        ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");// NOI18N

        public ClientInvoiceTypeComboModel() {
            super();
            // Options for the client invoice type column: 0 for a regular invoice and 1 for
            // direct.
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = 0;
            this.optionText[0] = res.getString("typeRegularInvoice");// NOI18N
            this.optionValues[1] = 1;
            this.optionText[1] = res.getString("typeDirect");// NOI18N
        }
    }

    public static class InvoiceStatusRBBtnGroup extends ABSRBBtnGroupModel {

        public InvoiceStatusRBBtnGroup() {
            super();
            // Unlike the other option models, the values are not fixed. Each new instance queries
            // the server again for the status IDs of type "IN", codes "1" and "2", then narrows
            // them to int. If the lookup throws, it is reported and both options get 0.
            ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
            long invoiceStatusUnsettled = 0;
            long invoiceStatusSettled = 0;
            try {
                invoiceStatusUnsettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
                invoiceStatusSettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "2", Locale.getDefault());
            } catch (java.lang.Exception e) {
                ExceptionHandler.handle(e);
            }
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = Long.valueOf(invoiceStatusUnsettled).intValue();
            this.optionText[0] = res.getString("titleUnsettled");
            this.optionValues[1] = Long.valueOf(invoiceStatusSettled).intValue();
            this.optionText[1] = res.getString("titleSettled");
        }
    }

    public static class InvoiceStatusRBBtnGroupForEU extends ABSRBBtnGroupModel {

        /**
         * Uses the same two looked-up status IDs, narrowed the same way, but labels them with the
         * titleTest and titleFinal keys instead of unsettled and settled. If the lookup throws,
         * both options get 0.
         */
        public InvoiceStatusRBBtnGroupForEU() {
            super();
            ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");
            long invoiceStatusUnsettled = 0;
            long invoiceStatusSettled = 0;
            try {
                invoiceStatusUnsettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "1", Locale.getDefault());
                invoiceStatusSettled = ProxyAppServer.getInstance().getAppServerMgr().getStatusID("IN", "2", Locale.getDefault());
            } catch (java.lang.Exception e) {
                ExceptionHandler.handle(e);
            }
            this.optionValues = new int[2];
            this.optionText = new String[2];
            this.optionValues[0] = Long.valueOf(invoiceStatusUnsettled).intValue();
            this.optionText[0] = res.getString("titleTest");
            this.optionValues[1] = Long.valueOf(invoiceStatusSettled).intValue();
            this.optionText[1] = res.getString("titleFinal");
        }
    }
}
