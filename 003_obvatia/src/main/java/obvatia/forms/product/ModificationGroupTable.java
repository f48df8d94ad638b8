/*
 * Provides the maintenance table panel for modification groups. Every group is listed through the
 * product manager's generic fetch, deletes go by ID through the generic delete, and editing opens
 * a data entry dialog whose form is a JModificationGroup. The inherited panel calls these
 * overrides; the constructor sets the title and then calls populate once.
 */
package obvatia.forms.product;

import obvatia.bl.product.ModificationGroup;
import obvatia.models.product.ModificationGroupTableModel;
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
 * Description: Form voor het onderhoud van modificatie groepen<br>
 */
public final class ModificationGroupTable
        extends JABSTablePanel {
    /**
     * Field initializers run after the superclass constructor returns but before this
     * constructor's body, so the bundle is ready for setTitle below.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("ModificationGroup_Res");

    public ModificationGroupTable(Frame f) {
        super(true, 111);
        setTitle(res.getString("titleModification_Groups"));
        populate();
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ModificationGroupDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(id, ModificationGroup.class);
    }

    protected IABSTableModel initTableModel() {

        return new ModificationGroupTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75)); // ID
        tcm.addColumn(new TableColumn(1, 200)); // Omschrijving
        return tcm;
    }

    /**
     * The conditions are ignored and every group is always returned, unlike ModificationTable,
     * which passes them through.
     */
    public Collection getCollection(SelectionCriteria conditions) throws
            Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, ModificationGroup.class);
    }

    /**
     * The edit dialog shares the panel's access level and table model; each call to
     * createPresentationObject builds a new JModificationGroup form.
     */
    private final class ModificationGroupDialog
            extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle(
                "ModificationGroup_Res");

        public ModificationGroupDialog(int accessLevel, IABSTableModel myModel) throws
                Exception {
            super(accessLevel, myModel);

            setTitleForm(res.getString("titleGarment_Modification"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JModificationGroup();
        }
    }

}
