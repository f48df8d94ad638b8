/*
 * Defines a 38-column contact table, Column_0 to Column_37, and hands all row building to one
 * ContactTableRowHelper. The constructor registers each column with a key, a header, a value
 * class, a boolean flag and a property name. Most headers come from the ContactManager_Res bundle;
 * three are literal. mapObjectToRow and getRowHelper both return through the same helper field, so
 * the row lists built for this table come from the helper object that callers also get. The two
 * nested button-group models give the status and priority columns a fixed set of numeric options
 * with localized labels.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.applicationaccess.ContactTableRowHelper;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSDefaultTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ITableRowHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

public class ContactTableModel extends ABSDefaultTableModel {
    /**
     * Field initializers run before the constructor body, so this bundle is already loaded when
     * the constructor calls getString for the headers.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ContactManager_Res");
    /**
     * The helper gets the app-server proxy and the language that is current when this model
     * instance is built, so later language changes do not reach an existing instance.
     */
    ContactTableRowHelper tableRowHelper = new ContactTableRowHelper(ProxyAppServer.getInstance(),
                                                                     ABSSettings.getCurrentLanguage());


    public ContactTableModel() {
        // Column_0 and Column_1 follow the pattern that Column_31 repeats: a literal untranslated
        // header, a false flag and a null property.
        addColumn("Column_0", "ID", Long.class, false, null);
        addColumn("Column_1", "FOLLOWUP_MAIL", String.class, false, null);
        // The last argument names a property for the column; only Column_0, 1, 18, 19 and 31 pass
        // null.
        addColumn("Column_2", res.getString("lblDate"), Date.class, true, "newDate");
        addColumn("Column_3", res.getString("lblCall_"), Long.class, true, "callNumber");
        // The column's class is the nested StatusRBBtnGroup model, not a plain number type, so its
        // values are tied to the option set defined below.
        addColumn("Column_4", res.getString("lblStatus"), StatusRBBtnGroup.class, true, "status");
        addColumn("Column_5", res.getString("lblCustomer_Number"), String.class, true, "customerNumber");
        addColumn("Column_6", res.getString("lblCustomer_Name"), String.class, true, "name");
        addColumn("Column_7", res.getString("lblContact_Person"), String.class, true, "contactPersonName");
        addColumn("Column_8", res.getString("lblLaundry_Contact"), String.class, true, "createdByUserName");
        addColumn("Column_9", res.getString("lblCategory_code"), String.class, true, "code");
        addColumn("Column_10", res.getString("lblCategory_description"), String.class, true, "category_description");
        addColumn("Column_11", res.getString("lblFollowUpDate"), Date.class, true, "followUpdate");
        addColumn("Column_12", res.getString("lblInProgressDate"), Date.class, true, "inprogressDate");
        addColumn("Column_13", res.getString("lblCloseDate"), Date.class, true, "closeDate");
        addColumn("Column_14", res.getString("lblFollow_up_by"), String.class, true, "followUpByUserName");
        addColumn("Column_15", res.getString("lblDepartment_Code"), String.class, true, "departmentNumber");
        addColumn("Column_16", res.getString("lblDepartment"), String.class, true, "description");
        addColumn("Column_17", res.getString("lblBusiness_Unit"), String.class, true, "bu_code");
        // The system-user and timestamp columns carry a true flag but no property name.
        addColumn("Column_18", res.getString("lblSystem_user"), String.class, true, null);
        addColumn("Column_19", res.getString("lblTimestamp"), Timestamp.class, true, null);
        addColumn("Column_20", res.getString("lblShowOnRouteList"), Boolean.class, true, "showonroutelist");
        addColumn("Column_21", res.getString("lblPriority"), PriorityRBBtnGroup.class, true, "priority");
        addColumn("Column_22", res.getString("lblRouteNumber"), Integer.class, true, "routenumber");
        addColumn("Column_23", res.getString("lblRouteDescription"), String.class, true, "routeDescription");
        addColumn("Column_24", res.getString("lblDrivingDay"), Integer.class, true, "drivingDay");
        addColumn("Column_25", res.getString("lblDisctrictCode"), String.class, true, "districtCode");
        addColumn("Column_26", res.getString("lblDistrictDescription"), String.class, true, "districtDescription");
        addColumn("Column_27", res.getString("lblDriverNumber"), Integer.class, true, "driverNumber");
        addColumn("Column_28", res.getString("lblDriverName"), String.class, true, "driverName");
        addColumn("Column_29", res.getString("lblRouteManagerNumber"), Integer.class, true, "routemanagerNumber");
        addColumn("Column_30", res.getString("lblRouteManagerName"), String.class, true, "routemanagerName");
        // "active" sits between the route-manager columns and the cause columns, so the index of
        // every later column depends on its position.
        addColumn("Column_31", "active", Boolean.class, false, null);
        addColumn("Column_32", res.getString("lblContactCause_code"), String.class, true, "causecode");
        addColumn("Column_33", res.getString("lblContactCause_description"), String.class, true, "contact_cause_description");
        addColumn("Column_34", res.getString("lblContactResolution_code"), String.class, true, "resolutioncode");
        addColumn("Column_35", res.getString("lblContactResolution_description"), String.class, true, "contact_resolution_description");
        addColumn("Column_36", res.getString("lblContactCreatedByUserId_FullName"), String.class, true, "createdByFullName");
        addColumn("Column_37", res.getString("lblContactFollowedUpByUserId_FullName"), String.class, true, "followedUpByFullName");
    }

    /**
     * All row building is delegated, so the layout of each row list is set by
     * ContactTableRowHelper and not by this class.
     */
    @Override
    protected ArrayList mapObjectToRow(Object obj) {
        return tableRowHelper.mapObjectToRow(obj);
    }


    /**
     * Returns the same helper instance that mapObjectToRow uses, so callers and the model share
     * its state.
     */
    @Override
    public ITableRowHelper getRowHelper() {
        return tableRowHelper;
    }


    //########################################
    // Helper classes
    //########################################
    public static class StatusRBBtnGroup extends ABSRBBtnGroupModel {


        /**
         * This static field is shared by every StatusRBBtnGroup instance and is reassigned each
         * time one is constructed.
         */
        static ABSResourceBundle res;

        /**
         * optionValues and optionText are parallel arrays, so index i pairs a value with its
         * label; for example, index 2 pairs value 3 with lblIn_Progress.
         */
        public StatusRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ContactManager_Res");
            // 1 = new, 2 = needs follow-up, 3 = in progress, 4 = closed
            optionValues = new int[] { 1, 2, 3, 4 };
            // The labels must stay in the same order as optionValues, or a status code would be
            // shown with the wrong text.
            optionText =
                    new String[] { res.getString("lblNew"), res.getString("lblNeeds_Follow_up"), res.getString("lblIn_Progress"),
                                   res.getString("lblClosed") };
        }
    }

    public static class PriorityRBBtnGroup extends ABSRBBtnGroupModel {


        /**
         * Static, like the status group's bundle: shared across instances and reloaded by each
         * constructor call.
         */
        static ABSResourceBundle res;

        /**
         * Builds three parallel entries; value 2 sits at index 1 and is paired with lblMedium.
         */
        public PriorityRBBtnGroup() {
            res = ABSResourceBundle.getBundle("ContactManager_Res");
            // 1 = low, 2 = medium, 3 = high
            optionValues = new int[] { 1, 2, 3 };
            // The label order matches optionValues 1, 2 and 3.
            optionText = new String[] { res.getString("lblLow"), res.getString("lblMedium"), res.getString("lblHigh") };
        }

    }




}
