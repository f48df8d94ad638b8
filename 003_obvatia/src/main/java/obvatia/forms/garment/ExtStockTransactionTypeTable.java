/*
 * Lists external stock transaction types from the garment manager in a three-column table panel
 * and opens a JExtStockTransType dialog to edit a row. The table is filled once from the
 * constructor, and setTitle takes both labels from the ReasonCode_Res bundle.
 */
package obvatia.forms.garment;

import obvatia.models.garment.ExtStockTransTypeTableModel;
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

public class ExtStockTransactionTypeTable extends JABSTablePanel {
    ABSResourceBundle res;

    public ExtStockTransactionTypeTable(Frame f) {
        // The frame argument is not used, and the panel fills itself right after construction.
        super(true, 98);
        populate();
    }

    /**
     * The title argument is ignored; the title shown always comes from the fixed resource key.
     */
    public void setTitle(String title) {
        res = ABSResourceBundle.getBundle("ReasonCode_Res");
        super.setTitle(res.getString("lblExtStockTranType_Text"));
        setInnerFaddingLabelText(res.getString("lblExtStockTranType_Text"));
    }

    /**
     * Selection conditions are ignored, so every type is returned.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getGarmentMgr().getAllExtStockTransType(null);
    }

    /**
     * Empty body: deleting a row makes no server call.
     */
    public void deleteRecord(long id) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new ExtStockTransTypeDialog(getAccessLevel(), this.tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new ExtStockTransTypeTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        // Columns map model indices 0, 1 and 2 with initial widths of 90, 220 and 60.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 90));
        tcm.addColumn(new TableColumn(1, 220));
        tcm.addColumn(new TableColumn(2, 60));
        return tcm;
    }

    private class ExtStockTransTypeDialog extends JDataEntryDialog {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");

        public ExtStockTransTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(res.getString("lblModifExtStockTranType_Text"));
        }

        protected JABSPresentationObject createPresentationObject() {
            return new JExtStockTransType();
        }
    }
}
