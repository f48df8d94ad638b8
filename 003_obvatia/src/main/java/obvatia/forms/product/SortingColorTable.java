/*
 * Lists sorting colors in a table panel with a color swatch column. Rows come from genericGetAll
 * for SortingColor, deletes go through genericDelete, and editing opens SortingColorDialog showing
 * a JSortingColor form. configureTable installs MyColorCellRenderer so that cells of type Color
 * appear as filled areas instead of text.
 */
package obvatia.forms.product;

import obvatia.bl.product.SortingColor;
import obvatia.models.product.SortingColorTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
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

public class SortingColorTable  extends JABSTablePanel {
    ABSResourceBundle res
            = ABSResourceBundle.getBundle("SortingColor_Res");
    
    public SortingColorTable(Frame f) {
        super(true, 111);

        setTitle(res.getString("title"));

        populate();
    }
    
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return ProxyAppServer.getInstance().getProductMgr().
                genericGetAll(conditions, SortingColor.class);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().
                genericDelete(id, SortingColor.class);
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new SortingColorDialog(getAccessLevel(), tableModel);
    }

    @Override
    protected IABSTableModel initTableModel() {
        return new SortingColorTableModel();
    }

    /**
     * Each TableColumn binds a model column index to a starting width in pixels: columns 0, 1 and
     * 2 at 75, 351 and 79.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 351));
        tcm.addColumn(new TableColumn(2, 79));



        return tcm;
    }
    
    private class SortingColorDialog extends JDataEntryDialog {

        public SortingColorDialog(int accessLevel, IABSTableModel myModel)
                throws Exception {
            super(accessLevel, myModel, true);

            setTitleForm(res.getString("title"));
        }

        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JSortingColor();
        }

    }
    
    /**
     * The renderer applies to columns whose class the table model reports as Color.
     */
    @Override
    protected void configureTable() {
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
    }
    
    // Renders a color cell as an empty cell filled with that color
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                  Object value,
                                  boolean isSelected,
                                  boolean hasFocus,
                                  int row,
                                  int col ) {
             
             // DefaultTableCellRenderer stores this color as its unselected background, and the
             // call below applies it to unselected cells. Selected rows still take the table's
             // selection color, and a null value falls back to the table's background.
             setBackground((Color)value);

             // An empty string is passed as the value so the cell shows only the color and no
             // text.
             Component comp = super.getTableCellRendererComponent(table,
                                                                  "",
                                                                  isSelected,
                                                                  hasFocus,
                                                                  row,
                                                                  col);
             return comp;
       }
    }

}
