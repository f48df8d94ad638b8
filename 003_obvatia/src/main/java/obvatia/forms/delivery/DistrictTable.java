/*
 * Lists districts in a table panel. getCollection fetches them from the delivery manager using
 * whatever selection criteria the panel supplies, and deleteRecord removes one by id. Editing and
 * adding go through the inner DistrictDialog, which wraps a fresh JDistrict presentation object
 * over the shared table model. The column model fixes four column widths in model order, and the
 * constructor sets the title and fills the table at once.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.District;
import obvatia.models.delivery.DistrictTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Description: Listing of all districts.</p>
 */
public class DistrictTable extends JABSTablePanel {

    /**
     * Shared with the inner dialog, which reads its form title from this same bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("District_Res");

    /**
     * Constructs a new JABSTablePanel and initializes the title to specified value.
     */
    public DistrictTable(Frame f) {
        super(true,111);
        setTitle(res.getString("Districts"));
        // Runs after the title is set, so the panel is already filled when the constructor
        // returns.
        populate();
    }
    
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The criteria are passed straight to the generic lookup, so the panel's filters decide
        // which districts appear.
        return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(conditions,District.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id,District.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // Each dialog is bound to this panel's table model and access level, so edits land in the
        // rows shown here.
        return new DistrictDialog(getAccessLevel(),tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new DistrictTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Columns 0 to 3 follow the DistrictTableModel column order; the second is the widest at
        // 375.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1,375));
        tcm.addColumn(new TableColumn(2,75));
        tcm.addColumn(new TableColumn(3,136));
        return tcm;
    }

    protected void configureTable() {
    }

    /**
     * Not static, so it reads the outer table's res for its title.
     */
    private class DistrictDialog extends JDataEntryDialog {
        /**
         * Creates new form JDistrictDialog for JABSPresentationObject passed in the parameter
         * @param accessLevel
         * @param myModel DefaultTableModel used for instantiating JDataEntryDialog
         */
        public DistrictDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel,myModel,true);
            setTitleForm(res.getString("District"));
        }

        protected JABSPresentationObject createPresentationObject() {
            // Each dialog gets a new JDistrict rather than reusing one between openings.
            return new JDistrict();
        }

    }
}
