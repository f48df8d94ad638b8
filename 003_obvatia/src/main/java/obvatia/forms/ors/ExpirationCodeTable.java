/*
 * Maintenance table for ExpirationCode records, loaded with the ORS manager's genericGetAll and
 * deleted by ID through genericDelete. Adding and editing go through the nested dialog, which
 * shows a JExpirationCode presentation. The table populates itself during construction, so the
 * server is queried as soon as it is created.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.ExpirationCode;
import obvatia.models.ors.ExpirationCodeTableModel;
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

public class ExpirationCodeTable extends JABSTablePanel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ExpirationCodeForm_Res");

    public ExpirationCodeTable(Frame f) {
        super(true, 127);
        setTitle(res.getString("lblExpirationCodes"));
        // Loading happens in the constructor, after the title is set from the bundle.
        populate();
    }
    
    /**
     * Unlike the deposit tables, exceptions are not caught here and propagate to the caller.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getOrsMgr().genericGetAll(conditions, ExpirationCode.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getOrsMgr().genericDelete(id, ExpirationCode.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog receives this panel's access level and shares its table model.
        return new ExpirationCodeDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new ExpirationCodeTableModel();
    }

    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Four columns for model indexes 0 to 3, each with a preferred width of 75 pixels.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        return tcm;
    }
    
    /**
     * An inner class rather than a static nested one, so it can read the outer panel's res bundle
     * for its title.
     */
    private class ExpirationCodeDialog extends JDataEntryDialog {
        public ExpirationCodeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("lblExpirationCode"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JExpirationCode();
        }
    }
    
    
}
