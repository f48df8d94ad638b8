/*
 * Table panel that lists treatment types. It loads every TreatmentType matching the criteria
 * through the product manager's generic query, deletes by ID the same way, and repopulates after
 * each delete. Editing opens a TreatmentTypeDialog that shares this panel's table model. The
 * constructor populates at once, so the list is filled as soon as the panel is built.
 */
package obvatia.forms.product;

import obvatia.bl.product.TreatmentType;
import obvatia.models.product.TreatmentTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TreatmentTypeTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("TreatmentType_Res");

    public TreatmentTypeTable(Frame f) {
        super(true, 127);
        this.setTitle(res.getString("titleTreatmentType"));
        populate();
    }


    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, TreatmentType.class);
    }

    @Override
    protected void actionsAfterDelete() {
        // Reloads so the deleted row disappears from the table.
        populate();
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new TreatmentTypeDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new TreatmentTypeTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Only model columns 0, 1, 2 and 6 are shown, each 75 pixels wide, so model columns 3 to 5
        // stay hidden.
        tcm.addColumn(new TableColumn(0,75));  //ID
        tcm.addColumn(new TableColumn(1,75));  //CODE
        tcm.addColumn(new TableColumn(2,75));	//DESCRIPTION
        tcm.addColumn(new TableColumn(6,75));	//COLOR
        return tcm;
    }

    @Override
        public Collection getCollection(SelectionCriteria sc) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, TreatmentType.class);
    }

    @Override
    protected void configureTable() {
        // The renderer applies to columns whose class the table model reports as Color, which is
        // how the colour column is drawn as a swatch.
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
    }

    public static class MyColorCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            // DefaultTableCellRenderer.setBackground also stores the unselected background. The
            // super call therefore shows this colour on unselected rows, while selected rows take
            // the table's selection colour. A null value falls back to the table background.
            setBackground((Color) value);
            //the cell shows only the color, so its text is left empty
            Component comp = super.getTableCellRendererComponent(table, "", isSelected,
                    hasFocus, row, col);
            return comp;
        }
    }
}
