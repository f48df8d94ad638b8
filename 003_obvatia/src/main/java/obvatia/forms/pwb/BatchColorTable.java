/*
 * Table panel that lists BatchColor records from the PWB manager, deletes them by ID and edits
 * them in a data-entry dialog built around JBatchColor. It fills itself on construction, sets
 * fixed widths for four columns and draws Color values as plain colored cells.
 */
package obvatia.forms.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.models.pwb.BatchColorTableModel;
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

public class BatchColorTable extends JABSTablePanel {

    ABSResourceBundle res = ABSResourceBundle.getBundle("BatchColor_Res");

    public BatchColorTable(Frame f) {
        super(true, 111);
        setTitle("BatchColors");
        populate();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
    	return ProxyAppServer.getInstance().getPWBMgr().genericGetAll(conditions,BatchColor.class);
    }

    public void deleteRecord(long id) throws Exception {
    	ProxyAppServer.getInstance().getPWBMgr().genericDelete(id,BatchColor.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
    	return new BatchColorDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new BatchColorTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Widths in pixels for model columns 0 to 3.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 472));
        tcm.addColumn(new TableColumn(2, 121));
        tcm.addColumn(new TableColumn(3, 40));
        return tcm;
    }

    /**
     * Shows Color values as a colored cell background.
     */
    protected void configureTable() {
        // Color cell renderer
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
    }

    private class MyColorCellRenderer extends DefaultTableCellRenderer {

        public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // On DefaultTableCellRenderer, setBackground records the unselected background. The
            // color therefore shows when the row is not selected, and a selected row shows the
            // selection color. Passing empty text leaves only the color visible.
            setBackground((Color) value);
            Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
            return comp;
        }
    }

    /**
     * Dialog that edits one batch color through a JBatchColor presentation object, with its title
     * taken from the bundle.
     */
    private class BatchColorDialog extends JDataEntryDialog{
    	public BatchColorDialog(int accessLevel,IABSTableModel myModel) throws Exception {
    		super(accessLevel,myModel,true);
    		setTitleForm(res.getString("title"));
    	}
    	
    	protected JABSPresentationObject createPresentationObject(){
    		return new JBatchColor();
    	}
    }
}
