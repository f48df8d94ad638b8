/*
 * Shows a read-only overview table of the modifications of one repair type. It offers no edit
 * dialog and ignores delete requests. The repair type starts at -1, and getCollection returns an
 * empty list until setRepairTypeID stores another value, so the populate call in the constructor
 * shows nothing. Data appears only after an ID is set and the panel is filled again.
 */
package obvatia.forms.product;

import obvatia.models.product.ModificationsByRepairTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Description: Form voor het overzicht van modificaties per reperatietype<br>
 */
public class ModificationsByRepairTypeTable
        extends JABSTablePanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Modification_Res");
    private long repairTypeID = -1;

    /**
     * Constructor for ModificationsByRepairTypeTable
     * @param f for dialog
     */
    public ModificationsByRepairTypeTable(Frame f) {
        super(true,0);
        setTitle(res.getString("titleGarment_Modifications"));
        populate(null);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // With no dialog returned, the panel has nothing to open for editing.
        return null;
    }

    public void deleteRecord(long id) throws Exception {
        //don't support deletions here
    }

    protected IABSTableModel initTableModel() {

        return new ModificationsByRepairTypeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75)); // Modification code
        tcm.addColumn(new TableColumn(1, 100)); // Modification description
        tcm.addColumn(new TableColumn(2, 75)); // Size
        tcm.addColumn(new TableColumn(3, 100)); // Size description
        tcm.addColumn(new TableColumn(4, 50)); // Repair Order
        return tcm;
    }


    public long getRepairTypeID() {
        return repairTypeID;
    }

    public void setRepairTypeID(long repairTypeID) {
        // Setting the ID does not reload the table by itself.
        this.repairTypeID = repairTypeID;
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
         // -1 means no repair type is chosen; an empty list, not null, is returned in that case so
         // callers always get a collection.
         if (getRepairTypeID()!=-1)
            return ProxyAppServer.getInstance().getProductMgr().getModificationsByRepairType(getRepairTypeID());
         return new ArrayList();
    }

}
