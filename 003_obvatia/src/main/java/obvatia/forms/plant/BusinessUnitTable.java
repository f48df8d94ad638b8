/*
 * Top-level table panel listing business units, with editing through a JBusinessUnit form in a
 * data-entry dialog. Rows are loaded with whatever selection criteria the panel passes to
 * getCollection and deleted by ID through the plant manager. configureTable installs a renderer
 * that paints any Color-typed column as a plain swatch instead of text. The inner dialog shares
 * the panel's table model, so saved records show up in this table.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.models.plant.BusinessUnitTableModel;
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

/**
 * Shows list of business units
 */
public class BusinessUnitTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
    
    /**
     * Creates the business units table panel
     * 
     * @param parent
     */
    public BusinessUnitTable(Frame parent) {
        super(true, 127);
        setTitle(res.getString("titleBusiness_Units"));
    }
    
    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return new BusinessUnitDialog(getAccessLevel(), tableModel);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, BusinessUnit.class);
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel()
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new BusinessUnitTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 150));
        tcm.addColumn(new TableColumn(2, 120));
        tcm.addColumn(new TableColumn(3, 100));
        tcm.addColumn(new TableColumn(4, 100));
        
        return tcm;
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria sc) throws Exception {
        // Criteria pass straight through here, unlike the business-unit child panels, which
        // rebuild them.
        return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, BusinessUnit.class);
    }
    
    
    @Override
    protected void configureTable(){
        // Applies only to columns whose model reports Color as their class; other columns keep the
        // default rendering.
        table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
    }
    
    private class MyColorCellRenderer extends DefaultTableCellRenderer {
        
        /**
         * The background must be set before calling super, because the default renderer reads the
         * stored background for unselected cells; a null value falls back to the table's own
         * background. The text is passed as an empty string so only the colour shows, and a
         * selected row shows the selection colour instead.
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int col)
        {
            // First set the color
            if (value != null)
                setBackground((Color)value);
            else
                setBackground(null);

            // Now call super for the other stuff
            Component comp = super.getTableCellRendererComponent(
                                          table, "", isSelected, hasFocus, row, col);
            return comp;
        }
    }

        
    private class BusinessUnitDialog extends JDataEntryDialog {

        private ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnit_Res");
        
        /**
         * Pop ups a business unit form
         * 
         * @param accessLevel specifies if the form is full access or read only
         * @param myModel reference to a table model associated with this form
         * @throws Exception
         */
        public BusinessUnitDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleBusinessUnit"));
        }

        /**
         * Overriden method for creating a presentation dialog
         *
         */
        @Override
        protected JABSPresentationObject createPresentationObject() {
            return new JBusinessUnit();
        }

    }
    
}
