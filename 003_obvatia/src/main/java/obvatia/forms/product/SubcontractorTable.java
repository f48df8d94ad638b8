/*
 * Lists subcontractors in a table panel with a checkbox that limits the list to active ones.
 * getCollection adds the checkbox state as a condition before calling genericGetAll, and toggling
 * the checkbox triggers a reload with the current selection criteria. Deletes go through
 * genericDelete, and adding or editing opens SubcontractorDialog over the same table model.
 */
package obvatia.forms.product;

import obvatia.bl.product.Subcontractor;
import obvatia.models.product.SubcontractorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Subcontractor table
 *
 */
public class SubcontractorTable extends JABSTablePanel {

    ABSResourceBundle res
            = ABSResourceBundle.getBundle("Subcontractor_Res");

    protected JCheckBox cbOnlyShowActive;

    public SubcontractorTable(Frame f) {
        super(true, 111);

        setTitle(res.getString("titleSubcontractor"));

        // The checkbox already exists here, so createAddToolPanel has to have run during the
        // superclass constructor.
        cbOnlyShowActive.addItemListener(new OnlyShowActiveListener());

        populate();
    }

    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        if (sc == null) {
            sc = new SelectionCriteria();
        }

        // The condition is added to the passed criteria object itself, reading the checkbox at
        // query time, so every reload reflects its current state.
        sc.addCondition("onlyactive", 1, Boolean.valueOf(cbOnlyShowActive.isSelected()), 
                9);
        return ProxyAppServer.getInstance().getProductMgr().
                genericGetAll(sc, Subcontractor.class);
    }

    @Override
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();

        // The bundle is loaded again here because this method can run before the field initializer
        // for res, which Java executes only after the superclass constructor returns.
        res = ABSResourceBundle.getBundle("Subcontractor_Res");

        cbOnlyShowActive = new JCheckBox(res.getString("lblOnly_Show_Active"));
        addToolPanel.add(cbOnlyShowActive);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(id, Subcontractor.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SubcontractorDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SubcontractorTableModel();
    }

    /**
     * Only model columns 0, 1, 5 and 8 get view columns, so the model's other columns are not
     * displayed.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 300));
        tcm.addColumn(new TableColumn(5, 150));
        tcm.addColumn(new TableColumn(8, 150));

        return tcm;
    }
    
    private class OnlyShowActiveListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent ie) {
            SelectionCriteria sc = getCurrentSelectionCriteria();
            populate(sc);
        }
    }
}
