/*
 * Shows size grouping codes in a table panel and lets the user maintain them. Rows are loaded
 * through getCollection, which asks the product manager for the SizeGroupingCode records matching
 * the given criteria, and deletes go through genericDelete by id. Adding or editing opens
 * SizeGroupingCodeDialog over the same table model, showing a JSizeGroupingCode form. The
 * ALLOWALTERNATIVESIZES system setting can limit the access level the panel accepts.
 */
package obvatia.forms.product;

import obvatia.bl.product.SizeGroupingCode;
import obvatia.models.product.SizeGroupingCodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table for Size Groups
 * 
 */
public class SizeGroupingCodeTable extends JABSTablePanel {

    private ABSResourceBundle res
            = ABSResourceBundle.getBundle("SizeGroupingCodes_Res");

    public SizeGroupingCodeTable(Frame f) {
        super(true, 111);

        setTitle(res.getString("titleSizeGroupingCodes"));

        populate();
    }

    /**
     * The requested level is replaced by 1 whenever the setting lookup reports the setting off; in
     * every other case, including a failed lookup, the caller's level passes through unchanged.
     */
    @Override
    public void setAccessLevel(int accessLevel) {
        // read-only when alternative sizes are not allowed by the system setting
        super.setAccessLevel(isReadOnlyBecauseOfSystemSetting() ? 
                1 : accessLevel);
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // A null argument is replaced with empty criteria, so genericGetAll always receives a
        // criteria object.
        if (conditions == null) {
            conditions = new SelectionCriteria();
        }
        
        return ProxyAppServer.getInstance().getProductMgr()
                .genericGetAll(conditions, SizeGroupingCode.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {

        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(id, SizeGroupingCode.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SizeGroupingCodeDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SizeGroupingCodeTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 300));

        return tcm;
    }
    
    /**
     * If reading the setting throws, the exception is only logged and false is returned, so a
     * lookup failure leaves the table editable rather than locking it.
     */
    private static boolean isReadOnlyBecauseOfSystemSetting() {
        try {
            return !ProxyAppServer.getInstance().getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        } catch (Exception e) {
            ExceptionHandler.handleWithLogOnly(e, e.getMessage());
        }
        return false;        
    }
    
    /**
     * Uses the outer table's resource bundle for its title and is built with the table's own
     * model, so saved records land in the listed rows.
     */
    private class SizeGroupingCodeDialog extends JDataEntryDialog {

        public SizeGroupingCodeDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);

            setTitleForm(res.getString("titleSizeGroupingCode"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
             return new JSizeGroupingCode();
        }

    }
}
