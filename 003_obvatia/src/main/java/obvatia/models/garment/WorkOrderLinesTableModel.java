/*
 * Presents the lines of a work order as a read-only Swing table of 52 columns. getValueAtColumn
 * maps each column index to a line field or a derived value, such as net price, total amount,
 * outstanding quantity, or approval data taken from the parent work order through the parent
 * panel. getColumnName and getColumnClass use the same index scheme, so the three switches and
 * getColumnCount must change together. The constructor reads module flags and settings once, and
 * isColumnSuposeToShow uses them to hide columns. Bulk methods set or recompute expected delivery
 * and internal shipping dates on every line, and getBackgroundColorForRow highlights rows that
 * have modifications or emblem templates.
 */
package obvatia.models.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.forms.garment.WorkOrderLinesTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.IABSBackColoredRowTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Color;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.JPanel;

public class WorkOrderLinesTableModel extends ABSPOActiveChildTableModel  implements IABSBackColoredRowTableModel{
    /**
     * Marked transient, so it can be null after deserialization; getColumnName reloads it in that
     * case.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrder_Res");

    //Settings and modules
    boolean hasAxapta;
    /**
     * Decides whether columns 39 to 42 (the two sales employees) are shown.
     */
    boolean zipSalesEmployee;
    /**
     * Only the value 1 lets columns 43 and 44 (default supplier) be shown.
     */
    int settingDEFINEDEFAULTSUPPLIERPLPC;
    /**
     * Number of decimals used to round prices in columns 26, 35 and 36. It stays 0 until
     * setDecimals is called, and any value of 0 or below leaves the prices unrounded.
     */
    int decimals;
    /**
     * When 1, column 36 computes the total amount without any rounding.
     */
    int settingEmblemsOnSalesNote;
    /**
     * Decides whether column 47 (internal shipping date) is shown.
     */
    private boolean hasExtendedCustomerService;

    /**
     * Parent panel. Only when it is a WorkOrderLinesTable does it supply the work order for
     * columns 30 to 32 and the JTable used for row colouring.
     */
    private JPanel panel;

    //------------------------------------------------------------------------------------------------------------------
    //CONSTRUCTOR
    //------------------------------------------------------------------------------------------------------------------
    public WorkOrderLinesTableModel() {
        // The flags below are read only here, so setting changes made later are not seen by an
        // existing model.
        super();

        //Find out tables/columns that have to be shown based on modules/settings
        try{
            // Modules are checked for the plant of the current business unit. If any call in this
            // block throws, the flags after it keep their defaults (false or 0), which hides the
            // columns they control.
            hasAxapta = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"AXAPTAWORKORDER");
            zipSalesEmployee = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"ZIPSALESEMPLOYEE");
            // Integer settings are read from the application server. Only the value 1 switches on
            // the behaviour these settings control in this class.
            settingEmblemsOnSalesNote = ProxyAppServer.getInstance().getIntegerSettingValue("EMBLEMSONSALESNOTE");
            settingDEFINEDEFAULTSUPPLIERPLPC = ProxyAppServer.getInstance().getIntegerSettingValue("DEFINEDEFAULTSUPPLIERPLPC");
           hasExtendedCustomerService = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXTENDEDCUSTOMERSERVICE");
        }catch (Exception e) {
            // Exceptions are handed to the handler so the model can still be built, with default
            // flags.
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Must be called before the table is shown for the approval columns and row colouring to work.
     */
    public void setParentPanel(JPanel panel){
        this.panel = panel;
    }

    public JPanel getParentPanel(){
        return panel;
    }

    /**
     * Returns the cell value for one line. The object is cast to WorkOrderLine, so rows of any
     * other type cause a ClassCastException.
     */
    public Object getValueAtColumn(IPOChild obj, int col) {
        WorkOrderLine line = (WorkOrderLine) obj;
        WorkOrder wo = null;
        // The instanceof test is false for a null panel, so wo stays null and columns 30 to 32
        // then return null.
        if (panel != null && (panel instanceof obvatia.forms.garment.WorkOrderLinesTable)){
             wo = (WorkOrder) ((WorkOrderLinesTable)panel).getParentObject();
        }


        switch (col) {
            case 0:
                return line.getProduct().getCode();
            case 1:
                return line.getSizeDefinition().getCode();
            case 2:
                // A null anywhere in the chain (size definition, description in the current
                // language) is caught, so the cell shows an empty string instead of failing the
                // render. Columns 3, 5, 7, 11 and 13 follow the same pattern.
                try {
                    return line.getSizeDefinition().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }catch(NullPointerException e) {
                    return "";
                }
            case 3:
                try {
                    return line.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }catch(NullPointerException e) {
                    return "";
                }
            case 4:
                return line.getFinishingMethod().getCode();
            case 5:
                try {
                    return line.getFinishingMethod().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }catch(NullPointerException e) {
                    return "";
                }
            case 6:
                return line.getRequestedGrade().getCode();
            case 7:
                try {
                    return line.getRequestedGrade().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }catch(NullPointerException e) {
                    return "";
                }
            case 8:
                return line.getQuantityOrdered();
            case 9:
                return line.getQuantityFilled();
            case 10:
                // Only the first modification of the line is shown in the code and description
                // columns.
                if (line.getAllWorkOrderLineModification() != null && line.getAllWorkOrderLineModification().size() >  0) {
                    return ((WorkOrderLineModification) line.getAllWorkOrderLineModification().get(0)).getCode();
                }else{
                    return "";
                }
            case 11:
                if (line.getAllWorkOrderLineModification() != null && line.getAllWorkOrderLineModification().size() >  0) {
                    try {
                        return ((WorkOrderLineModification) line.getAllWorkOrderLineModification().get(0)).getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    }catch(NullPointerException e) {
                        return "";
                    }
                }else{
                    return "";
                }
            case 12:
                // With no reason code the cell is empty rather than null.
                return line.getReasonCode() != null ? line.getReasonCode().getCode() : "";
            case 13:
                try {
                    return line.getReasonCode().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                }catch(NullPointerException e) {
                    return "";
                }
            case 14:
                return line.getCompletionDate();
            case 15:
                return line.isCodeUniquely();
            case 16:
                return line.getInstructions();
            case 17:
                return line.getQuantityPendingOrder();
            case 18:
                return line.getQuantityCancelled();
            case 19:
                // The user name is fetched from the server each time this cell is read.
                return  ProxyAppServer.getInstance().getSysUserName(line.getSystemUserID());
            case 20:
                return line.getTimestamp();
            case 21:
                // With more than one stock room the whole list is returned; with exactly one, that
                // single element is returned; with none, an empty string.
                if (line.getAllStockRooms() != null && line.getAllStockRooms().size() >  0){
                    if (line.getAllStockRooms().size() > 1){
                        return line.getAllStockRooms();
                    }else{
                        return line.getAllStockRooms().get(0);
                    }
                }else{
                    return "";
                }
            case 22:
                if(line.getEmblemTemplate()==null)
                    return "";
                return line.getEmblemTemplate().getCode();
            case 23:
                return line.getQuantityPicked();
            case 24:
                return line.getQuantitySubstitute();
            case 25:
                // Yields null, not an empty string, when there is no size definition or no
                // unfinished size definition.
                return  line.getSizeDefinition() != null && line.getSizeDefinition().getUnfinishedSizeDefinition() != null ?line.getSizeDefinition().getUnfinishedSizeDefinition().getCode() : null;
            case 26:
                // Raw sales price, rounded only when decimals is above 0.
                double price = line.getSalesPrice();
                // Round the price to the configured number of decimals
                if(decimals > 0){
                    price = ABSUtil.round(price,decimals);
                }
                return price;
            case 27:
                return line.getQuantityToBeCredited();
            case 28:
                return line.getQuantityReturned();
            case 29:
                return line.getAvailability();
            case 30:
                return wo != null && wo.getApprovalUser() != null ? wo.getApprovalUser().getName() : null;
            case 31:
                return wo != null && wo.getApprovalUser() != null ? wo.getApprovalUser().getFullName() : null;
            case 32:
                return wo != null ? wo.getApprovalTimestamp() : null;
            case 33:
                if(line!=null){
                    if(line.getExecutedBy() == 1)
                        return res.getString("lblInternal");
                    else if(line.getExecutedBy() == 2)
                        return res.getString("lblExternal");
                }
                return null;
            case 34:
                return line.getWorkOrder().getOrigin() == 6 ? line.getDiscount() : null;
            case 35:
                // Net price is price × (100 − discount) / 100, shown only for work orders of
                // origin 6; other origins get null. Example: price 20.0 and discount 15 give 20 ×
                // 85 / 100 = 17.0.
                double netVal;
                if(line.getWorkOrder().getOrigin() == 6) {
                    netVal = line.getSalesPrice() * (100 - line.getDiscount()) / 100;
                    if (decimals > 0) {
                        netVal = ABSUtil.round(netVal, decimals);
                    }
                    return netVal;
                }else{
                    return null;
                }
            case 36:
                if(line.getWorkOrder().getOrigin() == 6) {
                    // Both branches multiply the net price by ordered minus cancelled quantity.
                    // Example: price 12.5, discount 10, ordered 10, cancelled 2 gives a net price
                    // of 11.25 and a total of 8 × 11.25 = 90.0. With the setting at 1 no rounding
                    // is applied; otherwise the net price is rounded first and the product is
                    // rounded again, so results can differ in the last decimals.
                    if (settingEmblemsOnSalesNote == 1)
                        return ((line.getQuantityOrdered() - line.getQuantityCancelled()) * (line.getSalesPrice() * (100 - line.getDiscount()) / 100));
                    else {
                        double price_ = line.getSalesPrice() * (100 - line.getDiscount()) / 100;

                        // Round the price to the configured number of decimals
                        if(decimals > 0){
                            price_ = ABSUtil.round(price_,decimals);
                        }

                        // The quantity basis excludes cancelled pieces but not filled ones.
                        double value = price_ * (line.getQuantityOrdered() - line.getQuantityCancelled());

                        // Round the total value as well
                        if(decimals > 0){
                            value = ABSUtil.round(value,decimals);
                        }
                        return value;
                    }
                }else{
                    return null;
                }
            case 37:
                return line.getSLADeliveryDate();
            case 38:
                return line.getExpectedDate();
            case 39:
                // The employee number yields null when no employee is set, while the name columns
                // yield an empty string.
                if(line.getSalesEmployee1() != null)
                    return line.getSalesEmployee1().getEmployeeNumber();
                return null;
            case 40:
                if(line.getSalesEmployee1() != null)
                return line.getSalesEmployee1().getName();
                return "";
            case 41:
                if(line.getSalesEmployee2() != null)
                return line.getSalesEmployee2().getEmployeeNumber();
                return null;
            case 42:
                if(line.getSalesEmployee2() != null)
                 return line.getSalesEmployee2().getName();
                return "";
            case 43:
                // Like the employee columns, the supplier name falls back to an empty string and
                // the number to null.
                if (line.getDefaultSupplier() != null)
                    return line.getDefaultSupplier().getName();
                return "";
            case 44:
                if (line.getDefaultSupplier() != null)
                    return line.getDefaultSupplier().getSupplierNumber();
                return null;
            case 45:
                return line.getInitialIssued();
            case 46:
                // Only a prewash value of 1 counts as true; every other value shows false.
                if (line.getPrewash() == 1)
                    return true;
                else
                    return false;
            case 47:
                return line.getInternalShippingDate();
            case 48:
                return line.getStartRentDate();
            case 49:
                // For origin 7 the outstanding quantity is to-be-credited minus returned. For any
                // other origin it is ordered minus filled minus cancelled, for example 10 − 6 − 1
                // = 3.
                if(line.getWorkOrder().getOrigin() == 7)
                    return line.getQuantityToBeCredited() - line.getQuantityReturned();
                else
                    return line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled();
            case 50:
                // True as soon as the line has at least one modification. getBackgroundColorForRow
                // applies the same test to choose the highlight colour.
                if (line.getAllWorkOrderLineModification() != null && !line.getAllWorkOrderLineModification().isEmpty())
                    return true;
                else
                    return false;
            case 51:
                if(line.getEmblemTemplate() != null)
                    return true;
                else
                    return false;
            default:
                return null;
        }
    }

    /**
     * Left empty because no cell is editable.
     */
    public void setValueAt(Object aValue, int row, int col) {
    }

    /**
     * Every cell is read-only, whatever the row or column.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    /**
     * Columns run from 0 to 51. This count must match the cases in getValueAtColumn, getColumnName
     * and getColumnClass.
     */
    public int getColumnCount() {
        return 52;
    }

    /**
     * @param col
     * @return true if we want to show a certain column based on settings, modules,...
     * Overwrite this method in extended class
     */
    public boolean isColumnSuposeToShow(int col){
        //If we don't have axapta, remove this column
        if (col == 37)
            return hasAxapta;
        //If we don't have ZIPSALESEMPLOYEE, remove these 4 columns
        else if (col >= 39 && col <=42)
            return zipSalesEmployee;
        //If default suppliers are not defined, remove these two columns
        else if (settingDEFINEDEFAULTSUPPLIERPLPC != 1 && (col == 43 || col == 44))
            return false;
        // If not extendedCustomerService, then don't show this col.
        else if(col == 47)
            return hasExtendedCustomerService;
        else
            return true;
    }

    /**
     * The res field is reloaded here if it was lost through serialization. An unknown column index
     * gets an empty header.
     */
    public String getColumnName(int col) {
        if (res == null) {
            res = ABSResourceBundle.getBundle("WorkOrder_Res");
        }
        // Each case returns the resource text for the column with the same index in
        // getValueAtColumn.
        switch (col) {
            case 0:
                return res.getString("lblCode");
            case 1:
                return res.getString("lblSize");
            case 2:
                return res.getString("lblSize_Description");
            case 3:
                return res.getString("lblDescription");
            case 4:
                return res.getString("lblFin_Method");
            case 5:
                return res.getString("lblFin_Method_Descr");
            case 6:
                return res.getString("lblGrade");
            case 7:
                return res.getString("lblGrade_Descr");
            case 8:
                return res.getString("lblRequest");
            case 9:
                return res.getString("lblFilled");
            case 10:
                return res.getString("lblModification_Code");
            case 11:
                return res.getString("lblModification_Descr");
            case 12:
                return res.getString("lblReasonCode");
            case 13:
                return res.getString("lblReasonCode_Descr");
            case 14:
                return res.getString("lblFullfillment_Date");
            case 15:
                return res.getString("lblCode_uniquely");
            case 16:
                return res.getString("lblInstructions");
            case 17:
                return res.getString("lblQty_pending_order");
            case 18:
                return res.getString("lblQuantity_cancelled");
            case 19:
                return res.getString("lblSystem_User");
            case 20:
                return res.getString("lblTimestamp");
            case 21:
                return res.getString("Stockrooms");
            case 22:
                return res.getString("lblEmblemTemplate");
            case 23:
                return res.getString("lblQuantityPicked");
            case 24:
                return res.getString("lblQuantitySubstitute");
            case 25:
                return res.getString("lblUnfinSize");
            case 26:
                return res.getString("lblSalesPrice");
            case 27:
                return res.getString("lblToBeCreditedQty");
            case 28:
                return res.getString("lblReturnedQty");
            case 29:
                return res.getString("lblAvailability");
            case 30:
                return res.getString("lblApprovalUserName");
            case 31:
                return res.getString("lblApprovalUserFullName");
            case 32:
                return res.getString("lblApprovalTimestamp");
            case 33:
                return res.getString("lblExecutedBy");
            case 34:
                return res.getString("colDiscount");
            case 35:
                return res.getString("colNetSalesPrice");
            case 36:
                return res.getString("colTotalNetAmount");
            case 37:
                return res.getString("lblSlaDeliveryDate");
            case 38:
                return res.getString("lblExpectedDate");
            case 39:
                return res.getString("colSalesEmplNr1");
            case 40:
                return res.getString("colSalesEmplName1");
            case 41:
                return res.getString("colSalesEmplNr2");
            case 42:
                return res.getString("colSalesEmplName2");
            case 43:
                return res.getString("colDefaultSupplier");
            case 44:
                return res.getString("colDefaultSupplierNumber");
            case 45:
                return res.getString("colInitialIssued");
            case 46:
                return res.getString("colPrewash");
            case 47:
                return res.getString("colInternalShippingDate");
            case 48:
                return res.getString("colStartRentDate");
            case 49:
                return res.getString("colQuantityOutstanding");
            case 50:
                return res.getString("colModification");
            case 51:
                return res.getString("colHasEmblemTemplate");
            default:
                return "";
        }
    }

    /**
     * The class reported here does not always match the value getValueAtColumn returns. For
     * example, column 21 can return a list. Renderers and sorters rely on
     * these classes.
     */
    public Class getColumnClass(int col) {
        // Any index outside 0 to 51 is reported as String.
        switch (col) {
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
                return String.class;
            case 6:
                return String.class;
            case 7:
                return String.class;
            case 8:
                return Integer.class;
            case 9:
                return Integer.class;
            case 10:
                return String.class;
            case 11:
                return String.class;
            case 12:
                return String.class;
            case 13:
                return String.class;
            case 14:
                return java.sql.Date.class;
            case 15:
                return Boolean.class;
            case 16:
                return String.class;
            case 17:
                return Integer.class;
            case 18:
                return Integer.class;
            case 19:
                return String.class;
            case 20:
                return Timestamp.class;
            case 21:
                return String.class;
            case 22:
                 return String.class;
            case 23:
                return Integer.class;
            case 24:
                return Integer.class;
            case 25:
                return String.class;
            case 26:
                return Double.class;
            case 27:
                return Integer.class;
            case 28:
                return Integer.class;
            case 29:
                // Column 29 reports the radio-button group model class, so renderers or editors
                // keyed on that class handle the availability value.
                return AvailabilityRBBtnGroup.class;
            case 30:
                return String.class;
            case 31:
                return String.class;
            case 32:
                return Timestamp.class;
            case 33:
                return String.class;
            case 34:
                return Double.class;
            case 35:
                return Double.class;
            case 36:
                return Double.class;
            case 37:
                // Date here is java.sql.Date, as imported, matching the line date getters.
                return Date.class;
            case 38:
                return Date.class;
            case 39:
                return Long.class;
            case 40:
                return String.class;
            case 41:
                return Long.class;
            case 42:
                return String.class;
            case 43:
                return String.class;
            case 44:
                return Integer.class;
            case 45:
                return Integer.class;
            case 46:
                return Boolean.class;
            case 47:
                    return Date.class;
            case 48:
                return Date.class;
            case 49:
                return Integer.class;
            case 50:
                return Boolean.class;
            case 51:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    /**
     * No column is bound to a named property; null is returned for every column.
     */
    public String getColumnProperty(int col) {
        return null;
    }
    /**
     * Takes effect on the next cell read. No table event is fired, so the caller must trigger a
     * repaint if needed.
     */
    public void setDecimals(int decimals) {
       this.decimals = decimals;
    }

    public int getDecimals() {
       return decimals;
    }

    /**
     * Returns the ABS maximum date when there are no lines. Otherwise it starts from the ABS
     * minimum date and keeps the latest expected date, ignoring lines whose date equals the
     * maximum date. Example: if line A is earlier than line B and line C holds the maximum date,
     * B's date is returned. If every line holds the maximum date, the minimum date comes back.
     */
    public Date getMaxExpectedDeliveryDate(){
        if(ABSUtil.isEmpty(getDataArray())){
            return  ABSUtil.getABSMaxDate();
        }
        Date maxDate = ABSUtil.getABSMinDate();
        Iterator it = getDataArray().iterator();
        Date date;
        while (it.hasNext()) {
           WorkOrderLine wol = (WorkOrderLine)it.next();
            date = wol.getExpectedDate();
            // Lines already at the maximum date are skipped, so they cannot dominate the result.
            if(ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(),date)!=0) {
                if (ABSUtil.compareSQLDates(maxDate, date) < 0)
                    maxDate = date;
            }
        }
        return maxDate;
    }
    /**
     * Recomputes each line's expected date through the stock room manager, using today's date, the
     * line's product, prewash value and merchandise type. This is one server call per line.
     */
    public void refreshExpectedDeliveryDate(long stockroomID,long customerID,long businessUnitID,long departmentID,long wearerID){
        if(ABSUtil.isEmpty(getDataArray())){
            return;
        }
        Iterator it = getDataArray().iterator();
        while (it.hasNext()) {
            WorkOrderLine wol = (WorkOrderLine) it.next();
            DTOWorkOrderDelivery dto = null;
            // With a stock room ID of 0 or below no calculation is made and every line keeps its
            // current date.
            if(stockroomID>0){
                try{
                   dto = ProxyAppServer.getInstance().getStockRoomMgr().calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockroomID, customerID,wearerID, wol.getProduct().getID(), businessUnitID, ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())), false, departmentID, wol.getPrewash(), wol.getProduct().getTypeOfMerchandise());
                }catch (Exception e){
                    // A failure is only logged; that line keeps its old date and the loop
                    // continues with the next line.
                    ExceptionHandler.addToLog("Err on calculateDefaultDeliveryDate: " + e.getMessage());
                }
            }
            if(dto!=null){
                wol.setExpectedDate(dto.getDefaultDeliveryDate());
            }
        }
        // Fired even when no date changed, so the view always repaints.
        this.fireTableDataChanged();
    }
    /**
     * Gives every line the same expected date; an empty model is left alone and no event is fired.
     */
    public void setExpectedDeliveryDate(java.sql.Date expectedDeliveryDate) {
        if(ABSUtil.isEmpty(getDataArray())){
            return;
        }
        Iterator it = getDataArray().iterator();
        while (it.hasNext()) {
            WorkOrderLine line = (WorkOrderLine) it.next();
            line.setExpectedDate(expectedDeliveryDate);
        }
        this.fireTableDataChanged();
    }
    /**
     * Same scan as getMaxExpectedDeliveryDate, applied to the internal shipping date: maximum date
     * for no lines, the latest non-maximum date otherwise.
     */
    public Date getMaxInternalShippingDate(){
        if(ABSUtil.isEmpty(getDataArray())){
            return  ABSUtil.getABSMaxDate();
        }
        Date maxDate = ABSUtil.getABSMinDate();
        Iterator<WorkOrderLine> it = getDataArray().iterator();
        Date date;
        while (it.hasNext()) {
            WorkOrderLine wol = it.next();
            date = wol.getInternalShippingDate();
            if(ABSUtil.compareSQLDates(ABSUtil.getABSMaxDate(),date)!=0) {
                if (ABSUtil.compareSQLDates(maxDate, date) < 0)
                    maxDate = date;
            }
        }
        return maxDate;
    }
    /**
     * Like refreshExpectedDeliveryDate, but asks for the internal shipping date without
     * customer-department, wearer or merchandise-type arguments. The date is taken from the DTO's
     * default delivery date.
     */
    public void refreshInternalShippingDate(long stockroomID,long customerID,long businessUnitID){
        if(ABSUtil.isEmpty(getDataArray())){
            return;
        }
        Iterator<WorkOrderLine> it = getDataArray().iterator();
        while (it.hasNext()) {
            WorkOrderLine wol = it.next();
            DTOWorkOrderDelivery dto = null;
            if(stockroomID>0){
                try{
                    dto = ProxyAppServer.getInstance().getStockRoomMgr().calculateInternalShippingDateForExtendedCustomerService(stockroomID, customerID, wol.getProduct().getID(), businessUnitID,ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())),wol.getPrewash());
                }catch (Exception e){
                    // The error is logged and the line keeps its previous internal shipping date.
                    ExceptionHandler.addToLog("Err on calculateInternalShippingDate: " + e.getMessage());
                }
            }
            if(dto!=null){
                wol.setInternalShippingDate(dto.getDefaultDeliveryDate());
            }
        }
        this.fireTableDataChanged();
    }
    /**
     * Overwrites the internal shipping date of every line and then notifies the table.
     */
    public void setInternalShippingDate(java.sql.Date internalShippingDate) {
        if(ABSUtil.isEmpty(getDataArray())){
            return;
        }
        Iterator<WorkOrderLine> it = getDataArray().iterator();
        while (it.hasNext()) {
            WorkOrderLine line = it.next();
            line.setInternalShippingDate(internalShippingDate);
        }
        this.fireTableDataChanged();
    }

    /**
     * Radio-button model for availability. The values 0, 1, 2, 4, 5, 6 skip 3, so from the fourth
     * option on the array index differs from the stored value, and lookups must go by value, not
     * by position. The resource bundle is static and loaded once for the class.
     */
    public static class AvailabilityRBBtnGroup extends ABSRBBtnGroupModel{
        static ABSResourceBundle res = ABSResourceBundle.getBundle("WorkOrderStatusControl_Res");
        public AvailabilityRBBtnGroup(){
            optionValues = new int[6];
            optionText = new String[6];
            optionValues[0] = 0;
            optionText[0] = res.getString("Not_Defined");
            optionValues[1] = 1;
            optionText[1] = res.getString("Available");
            optionValues[2] = 2;
            optionText[2] = res.getString("Available_with_Shared");
            optionValues[3] = 4;
            optionText[3] = res.getString("Not_available");
            optionValues[4] = 5;
            optionText[4] = res.getString("Partially_available");
            optionValues[5] = 6;
            optionText[5] = res.getString("PartiallyShared_available");
        }
    }

    @Override
    public Color getBackgroundColorForRow(int modelRow) {
        // The row is looked up by model index. A null row gets no custom colour.
        Object obj = this.getObjectAt(modelRow);

        if(obj == null){
            return null;
        }

        // Colouring needs the JTable of a WorkOrderLinesTable; any other panel, including null,
        // leaves the default colour.
        if(!(this.panel instanceof obvatia.forms.garment.WorkOrderLinesTable)){
            return null;
        }

        WorkOrderLine wol = (WorkOrderLine)obj;

        boolean hasModifications = wol.getAllWorkOrderLineModification() != null && !wol.getAllWorkOrderLineModification().isEmpty();
        // convertColumnIndexToView returns -1 for a model column that is not in the view, so a
        // highlight applies only while column 50 or 51 is displayed.
        boolean colModificationIsVisible = ((WorkOrderLinesTable) this.panel).getTable().convertColumnIndexToView(50) > -1;

        boolean hasEmblemTemplate = wol.getEmblemTemplate() != null;
        boolean colHasEmblemTemplateIsVisible = ((WorkOrderLinesTable)panel).getTable().convertColumnIndexToView(51) > -1;

        Color color;

        // The modification colour takes precedence over the emblem template colour when both
        // apply.
        if (hasModifications && colModificationIsVisible){
            color = ABSStyleProperties.NEW_CARROT_COLOR;
        } else if (hasEmblemTemplate && colHasEmblemTemplateIsVisible) {
            color = ABSStyleProperties.NEW_PURPLE_COLOR;
        } else if ((modelRow % 2) == 0){
            color = ((WorkOrderLinesTable) this.panel).getTable().getBackgroundAlt();
        }else {
            color = ((WorkOrderLinesTable) this.panel).getTable().getBackground();
        }

        return  color;
    }
}
