/*
 * Lists containers for a completeness check in an 18-column table panel. populate(customerID)
 * builds selection criteria from today's date and the customer ID. getCollection loads Container
 * objects from the delivery manager through the app server proxy. When the parent form is in mode
 * 1, it drops containers already in the parent delivery note's weights table. The inner model maps
 * each Container to its columns, and the column model sets widths for model columns 0 to 3.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CompletnessContainerTable extends JABSTablePanel {
    ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");
    int decimals;

    /**
     * parentDataEntryForm may be null; then no access level is copied, but the null is still
     * stored as parent, and getCollection reads it later.
     */
    public CompletnessContainerTable(JABSPresentationObject parentDataEntryForm) {
        super(false, 96);
        setTitle(res.getString("Completeness_Check"));
        if (parentDataEntryForm != null) {
            setAccessLevel(parentDataEntryForm.getAccessLevel());
        }
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    public void deleteRecord(long id) throws Exception {
    }

    protected IABSTableModel initTableModel() {
        return new CompletnessContainerTableModel();
    }

    /**
     * Each TableColumn takes a model index and a pixel width: container ID 110, last scan-in 150,
     * last scan-out 150, current stay 130; model columns 4 to 17 get no entry here.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 110));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 150));
        tcm.addColumn(new TableColumn(3, 130));
        return tcm;
    }

    public void actionRefreshGrid() {
        // A false from actionsBeforeRefresh cancels the refresh, so neither populate nor
        // actionsAfterRefresh runs.
        if (!actionsBeforeRefresh())
            return;
        populate();
        actionsAfterRefresh();
    }

    /**
     * Builds five conditions: dateActive and dateInactive against today's date, ownercustomer and
     * lastcustomer against the given ID, and stayNr against 20; the other int arguments are passed
     * to SelectionCriteria as they stand.
     */
    public void populate(long customerID) {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("dateActive", 5, new Date(System.currentTimeMillis()), 9);
        sc.addCondition("dateInactive", 4, new Date(System.currentTimeMillis()), 9);
        sc.addCondition("ownercustomer", 1, Long.valueOf(customerID), 9);
        sc.addCondition("lastcustomer", 1, Long.valueOf(customerID), 9);
        sc.addCondition("stayNr", 2, Integer.valueOf(20), 9);
        populate(sc);

    }

    /**
     * Precondition: a parent presentation object is set, and in mode 1 it is a JDeliveryNote,
     * since it is cast without a check.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        ArrayList data = ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, Container.class);

        // in create mode, leave out the containers already on the delivery note
        if (getParentPresentationObject().getMode() == 1) {
            Container c;
            ArrayList containers = ( (JDeliveryNote) this.getParentPresentationObject()).weightsTable.getTableModel().getDataArray();
            if (containers != null) {
                Iterator it = containers.iterator();
                while (it.hasNext()) {
                    c = ( (PackingNoteContainer) it.next()).getContainer();
                    // contains and remove both use Container.equals, and remove drops only the
                    // first match. Example: loaded A, B, C with A already on the note leaves B, C.
                    if (data.contains(c))
                        data.remove(c);
               }
            }
        }

        return data;
    }

    public ArrayList getHeaderForPrint() {
        return null;
    }

    /**
     * Rows are Container objects from getObjectAt; each of the 18 columns is named from the
     * DeliveryNote_Res bundle by its index.
     */
    private class CompletnessContainerTableModel extends ABSPOTableModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryNote_Res");

        public CompletnessContainerTableModel() {
        }

        public int getColumnCount() {
            return 18;
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return res.getString("Container_ID1");
                case 1:
                    return res.getString("Last_Date_Scanned_In");
                case 2:
                    return res.getString("Last_Date_Scanned_Out");
                case 3:
                    return res.getString("Current_Stay");
                case 4:
                    return res.getString("Container_Type");
                case 5:
                    return res.getString("Owner_Customer_Nr");
                case 6:
                    return res.getString("Owner_Customer_Name");
                case 7:
                    return res.getString("Distribution_Point");
                case 8:
                    return res.getString("Distribution_Point1");
                case 9:
                    return res.getString("Last_disinfection");
                case 10:
                    return res.getString("Last_Distribution");
                case 11:
                    return res.getString("Last_Distribution1");
                case 12:
                    return res.getString("Last_note_number");
                case 13:
                    return res.getString("Number_of");
                case 14:
                    return res.getString("Number_of_shipments");
                case 15:
                    return res.getString("Number_of_days_at");
                case 16:
                    return res.getString("Date_active");
                case 17:
                    return res.getString("Date_inactive");
                default:
                    return null;
            }
        }

        public Object getValueAt(int row, int col) {
            // Values come from chained getters such as stay, owner customer and distribution
            // points. A null anywhere in a chain, or a null row, throws NullPointerException,
            // which the catch turns into an empty cell. Example: a container with no owner
            // customer shows null in columns 5 and 6 and still fills the rest.
            Container c = (Container) getObjectAt(row);
            try {
                switch (col) {
                    case 0:
                        return c.getPrimaryID();
                    case 1:
                        return c.getLastInScanDate();
                    case 2:
                        return c.getLastOutScanDate();
                    case 3:
                        // The stay description is taken in the current language from ABSSettings.
                        return c.getStay().getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    case 4:
                        return c.getContainerType().getCode();
                    case 5:
                        return c.getOwnerCustomer().getNumber();
                    case 6:
                        return c.getOwnerCustomer().getName();
                    case 7:
                        return c.getDistributionPoint().getDistributionPointNumber();
                    case 8:
                        return c.getDistributionPoint().getDescription();
                    case 9:
                        return c.getLastDisinfectionDate();
                    case 10:
                        return c.getLastDistributionPoint().getDistributionPointNumber();
                    case 11:
                        return c.getLastDistributionPoint().getDescription();
                    case 12:
                        return c.getLastNoteNumber();
                    case 13:
                        return c.getNumberOfDesinfections();
                    case 14:
                        return c.getNumberOfShipments();
                    case 15:
                        return c.getNumberOfDaysAtCustPrev();
                    case 16:
                        return c.getDateActive();
                        case 17:
                            return c.getDateInactive();
                    default:
                        return null;
                }
            }
            catch (NullPointerException npe) {
                return null;
            }
        }


        /**
         * JTable picks a renderer by this class: columns 1 and 2 are Timestamp, 9, 16 and 17 Date,
         * 5, 7, 10 and 12 to 15 Long, and every other column, including ID, stay, type and
         * descriptions, String.
         */
        public Class getColumnClass(int col) {
            switch (col) {
                case 1:
                    return Timestamp.class;
                case 2:
                    return Timestamp.class;
                case 5:
                    return Long.class;
                case 7:
                    return Long.class;
                case 9:
                    return Date.class;
                case 10:
                    return Long.class;
                case 12:
                    return Long.class;
                case 13:
                    return Long.class;
                case 14:
                    return Long.class;
                case 15:
                    return Long.class;
                case 16:
                    return Date.class;
                case 17:
                    return Date.class;
                default:
                    return String.class;
            }
        }
    }
}
