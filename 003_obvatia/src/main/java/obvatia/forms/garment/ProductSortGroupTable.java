/*
 * Lists the product sort groups of the current business unit's plant in a table panel, with delete
 * support and an edit dialog. getCollection always adds a plant_id condition before asking the
 * garment manager for the rows. deleteRecord sends only the record ID, wrapped in a new
 * ProductSortGroup. The dialog is built on the panel's own tableModel, so it works on the same
 * rows the table shows.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ProductSortGroup;
import obvatia.models.garment.ProductSortGroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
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

public class ProductSortGroupTable extends JABSTablePanel {

    ABSResourceBundle res;

    public ProductSortGroupTable(Frame f) {
        super(true, 127);
        // Loads the rows as soon as the panel is built.
        populate();
    }

    @Override
    public void setTitle(String title) {
        // The bundle is loaded here rather than in a field initializer. The title argument is
        // ignored, and the bundle's titleProductSortGroup text is used for both the panel title
        // and the inner label.
        res = ABSResourceBundle.getBundle("ProductSortGroup_Res");
        super.setTitle(res.getString("titleProductSortGroup"));
        setInnerFaddingLabelText(res.getString("titleProductSortGroup"));
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        if (conditions == null) {
            // A null criteria becomes an empty one so the plant filter can still be added. A
            // non-null criteria passed in by the caller is changed in place.
            conditions = new SelectionCriteria();
        }
        // Limits the rows to the plant of the current business unit.
        conditions.addCondition("plant_id", 1, ABSSettings.getCurrentBusinessUnit().getPlant().getID(), 9);
        return ProxyAppServer.getInstance().getGarmentMgr().getAllProductSortGroupPerPlants(conditions);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getGarmentMgr().deleteProductSortGroup(new ProductSortGroup(id));
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ProductSortGroupDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new ProductSortGroupTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm;
        //: Col width
        tcm = new DefaultTableColumnModel();
        // Model columns 0 and 1 get widths of 90 and 220. The loop adds model columns 2, 3 and 4
        // at 110 each, for five view columns in all.
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 220));
        for (int i = 2; i < 5; i++) {
            tcm.addColumn(new TableColumn(i, 110));
        }

        return tcm;
    }

    private class ProductSortGroupDialog extends JDataEntryDialog {

        /**
         * This dialog keeps its own bundle reference, because the outer res is only set once
         * setTitle has run.
         */
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProductSortGroup_Res");

        public ProductSortGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("titleProductSortGroup"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JProductSortGroup();
        }
    }
}
