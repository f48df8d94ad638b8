/*
 * Lists general price lists in a twenty-column read-only table, building each row from a data
 * transfer object. Stored GeneralPriceList entries are converted on every cell read, and a row
 * helper picks the column value. System settings and plant modules, read once in the constructor,
 * decide which columns show and whether rows are filtered. The model listens to its own change
 * events. When price list maintenance is limited by user group, it removes the rows of price lists
 * that the current user's group is not linked to.
 */
package obvatia.models.customer;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralPriceListTableRowHelper;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.dto.customer.DTOGeneralPriceList;
import obvatia.dto.customer.DTOGeneralPriceListAssembler;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.StringAsNumber;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public final class GeneralPriceListTableModel extends ABSPOTableModel implements
        TableModelListener {

    /**
     * Header bundle loaded when the model is created; it is transient, so it is not serialized.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
    private transient GeneralPriceListTableRowHelper tableRowHelper;
    private int chainPerGeneralPriceListSystemSetting;
    private int ssPriceListMaintByUserGroup;
    private boolean hasMasterAccountManagement;
    private boolean hasEasyCare;
    private boolean hasPriceListUserGroupAccess;
    /**
     * Price type chosen by the caller, or -1 from the no-argument constructor; only type 9 can
     * show the EasyCare default column.
     */
    public int priceType;

    public GeneralPriceListTableModel() {
        this(-1);
    }

    public GeneralPriceListTableModel(int _priceType) {
        priceType = _priceType;
        tableRowHelper = new GeneralPriceListTableRowHelper();
        // Settings and module flags are read before the listener is registered, so tableChanged
        // already sees the filter flags on its first event.
        readSystemSettings();
        initializeModules();
        addTableModelListener(this);
    }

    @Override
    public String getColumnProperty(int col) {
        switch (col) {
        case 0:return "code";
        case 1:return "description";
        case 2:return "currency_code" ;
        case 3:return "AUTOPRICEUPDATE";
        case 5:return "priceIndexCode";
        default:return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Both code columns use StringAsNumber, flag columns are Booleans, and the lock date and
        // start date are SQL dates.
        switch (col) {
        case 0:
            return StringAsNumber.class;
        case 3:
            return Boolean.class;
        case 4 :
            return Boolean.class;
        case 7:
            return Timestamp.class;
        case 8:
            return Boolean.class;
        case 10 : 
            return Date.class;
        case 11:
            return StringAsNumber.class;
        case 13:
            return Boolean.class;
        case 14:
            return Date.class;
        case 15:
            return Boolean.class;
        case 17:
            return Boolean.class;
        case 19: 
            return Boolean.class;
        default:
            return String.class;
        }
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("Code");
        case 1:
            return res.getString("Description");
        case 2:
            return res.getString("Currency");
        case 3:
            return res.getString("Autom_Update");
        case 4:
            return res.getString("Active");
        case 5:
            return res.getString("Price_Index_Code");
        case 6:
            return res.getString("System_user");
        case 7:
            return res.getString("Timestamp");
        case 8:
            return res.getString("colIsGeneral");
        case 9:
            return res.getString("lblChain_Text");
        case 10:
            return res.getString("lblPriceUpdateLockDate_Text");
        case 11:
            return res.getString("ContractCode");
        case 12:
            return res.getString("ContractDescription");
        case 13:
            return res.getString("Agreed");
        case 14:
            return res.getString("StartDate");
        case 15:
            return res.getString("OnlyMaintainedBy");
        case 16:
            return res.getString("OnlyMaintainedByDesc");
        case 17:
            return res.getString("AuthorizedBy");
        case 18:
            return res.getString("AuthorizedByDesc");
        case 19:
            return res.getString("cbDefaultEasyCare_Text");
        default:
            return "";
        }
    }
    
    @Override
    public Object getValueAt(int row, int col){
        Object value = null;
        try {
            Object obj = getObjectAt(row);
            if(obj instanceof GeneralPriceList){
                // A stored GeneralPriceList is converted to a DTO on each cell read, so the row
                // helper works on one type; other rows must already be DTOs.
                obj = DTOGeneralPriceListAssembler.createDTOGeneralPriceList( (GeneralPriceList)obj);
            }
            else
                obj = (DTOGeneralPriceList)(obj);
            DTOGeneralPriceList gpl = (DTOGeneralPriceList)obj;
            value = tableRowHelper.getValueAtColumn(gpl, col);
        } catch (Exception e) {
            // Any failure, such as a row of another type failing the cast, is logged and leaves
            // the cell null.
            ExceptionHandler.handleWithLogOnly(e,"");
        }
        return value;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 20;
    }
    
    
    /**
     * Both settings default to 0, and a failed read is reported through the full exception handler
     * and leaves 0. That value hides the chain columns and turns off user-group filtering.
     */
    private void readSystemSettings() {
        chainPerGeneralPriceListSystemSetting = 0;
        try {
            chainPerGeneralPriceListSystemSetting = ProxyAppServer
                    .getInstance().getIntegerSettingValue(
                            "CHAINPERGENERALPRICELIST");
        } catch (Exception _ex) {
            ExceptionHandler.handle(_ex);
            chainPerGeneralPriceListSystemSetting = 0;
        }

        ssPriceListMaintByUserGroup = 0;
        try {
            ssPriceListMaintByUserGroup = ProxyAppServer
                    .getInstance()
                    .getIntegerSettingValue(
                            "PRICELISTMAINTBYUSERGROUP");
        } catch (Exception _ex) {
            ExceptionHandler.handle(_ex);
            ssPriceListMaintByUserGroup = 0;
        }
    }

    /**
     * All three flags default to false, and a failed check keeps false. EasyCare failures are only
     * logged; the other two go through the full handler.
     */
    private void initializeModules() {
        hasMasterAccountManagement = false;
        try {
            hasMasterAccountManagement = ProxyAppServer
                    .getInstance()
                    .hasModule(
                            ABSSettings.getCurrentBusinessUnit().getPlant()
                                    .getCode(),
                            "MASTERACCOUNTMANAGEMENT");
        } catch (Exception _ex) {
            ExceptionHandler.handle(_ex);
            hasMasterAccountManagement = false;
        }
        
        hasEasyCare = false;
        try {
            hasEasyCare = ProxyAppServer
            .getInstance()
            .hasModule(
                    ABSSettings.getCurrentBusinessUnit().getPlant()
                    .getCode(),
                    "EASYCARE");
        }
        catch (Exception _ex) {
            ExceptionHandler.handleWithLogOnly(_ex, "Cannot check module ");
        }

        hasPriceListUserGroupAccess = false;
        try{
            hasPriceListUserGroupAccess =  ProxyAppServer
                         .getInstance()
                         .hasModule(
                                 ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRICELISTUSERGROUPACCESS"
                         );
        }catch(Exception _ex){
            ExceptionHandler.handle(_ex);
        }
    }

    @Override
    public boolean isColumnSuposeToShow(int columnIndex) {
        // Chain columns 9 and 10 need the setting to be exactly 1, columns 11 to 18 need master
        // account management, and column 19 needs EasyCare and price type 9.
        if(columnIndex==9||columnIndex==10) {
            return chainPerGeneralPriceListSystemSetting == 1;
        } else if (columnIndex >= 11 && columnIndex <= 18){
            return hasMasterAccountManagement;
        } else if (columnIndex == 19){ 
            return hasEasyCare && priceType == 9; 
        }
        else
            return true;
    }
    
    @Override
    public void tableChanged(TableModelEvent _e) {
        // Filtering applies only with the user group access module, a non-zero maintenance setting
        // and a user who is not sysadmin. Every row the event covers is checked, from the last
        // one back to the first, so removals do not shift rows still to be checked.
        if(_e != null){
            //remove if there is limit for the current user to see the price list

            if (hasPriceListUserGroupAccess && ssPriceListMaintByUserGroup != 0 && !ProxyAppServer.getInstance().getSysUserProfile().isSysadmin()){
                int first = Math.max(_e.getFirstRow(), 0);
                // Row bounds are clamped because whole-table events can report the header row -1
                // as first row and Integer.MAX_VALUE as last row. Example: an event with rows 0 to
                // Integer.MAX_VALUE on five rows checks rows 4 down to 0.
                int last = Math.min(_e.getLastRow(), getRowCount() - 1);
                for (int row = last; row >= first; row--) {
                Object obj = getObjectAt(row);
                // Rows with no object are skipped.
                if(obj == null){
                    continue;
                }
                // Only GeneralPriceList rows are filtered; DTO rows are kept.
                if(obj instanceof GeneralPriceList){
                    GeneralPriceList gpl = (GeneralPriceList)obj; 
                    // A price list with no user group collection is visible to everyone.
                    if(gpl.getAllUserGroupsPerPriceList() != null){
                        boolean found = false;
                        // The current user's group ID is fetched through the app server for each
                        // row that has a group collection.
                        long currentUserGroupID = ProxyAppServer.getInstance().getSysUserProfile().getUserGroup().getID();
                        PriceListUserGroup plug;
                        Iterator it = gpl.getAllUserGroupsPerPriceList().iterator();
                        while(it.hasNext()){
                            plug = (PriceListUserGroup)it.next();
                            // Links flagged 'D' do not grant access. Example: links to groups 3
                            // and 7, with 7 flagged deleted, hide the list from a user in group 7.
                            if(plug.getDbFlag() != 'D'){
                                if(plug.getUserGroup().getID() == currentUserGroupID){
                                    found = true;
                                }
                            }
                        }
                        if(!found){
                            removeRow(row);
                        }
                    }
                }
                }
            }
            
        }
    }
}
