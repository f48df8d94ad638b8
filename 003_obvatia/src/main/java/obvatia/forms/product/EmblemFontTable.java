/*
 * Lists emblem fonts in a table panel whose rows are fetched and deleted through the product
 * manager from the application server proxy. Editing one font opens an inner data-entry dialog
 * that shares the table's model and shows a JEmblemFont form.
 */
package obvatia.forms.product;

import obvatia.bl.product.EmblemFont;
import obvatia.models.product.EmblemFontTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmblemFontTable extends JABSTablePanel {

    private ABSResourceBundle res = ABSResourceBundle.getBundle("Product_Res");

    public EmblemFontTable(java.awt.Frame f) {

        super(true, 111);
        setTitle(res.getString("emblemFontTitle"));

        populate();
    }

   
    public java.util.Collection getCollection(SelectionCriteria conditions) throws Exception {
        // Rows come from the product manager's generic lookup for the EmblemFont class, filtered
        // by the given criteria.
        return ProxyAppServer.getInstance().getProductMgr().genericGetAll(conditions, EmblemFont.class);
    }

    public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getProductMgr().genericDelete(id, EmblemFont.class);
    }
 
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog gets this panel's access level and the same table model the table shows.
        return new EmblemFontDialog(getAccessLevel(), tableModel);
    }

    private class EmblemFontDialog extends JDataEntryDialog {
        public EmblemFontDialog(int accessLevel, IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
            setTitleForm(EmblemFontTable.this.res.getString("emblemFontTitle"));
        }
        protected JABSPresentationObject createPresentationObject() {
            return new JEmblemFont();
        }
    }
    
    protected IABSTableModel initTableModel() {
        return new EmblemFontTableModel();
    }
    
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Two columns bound to model indexes 0 and 1, with initial widths of 403 and 75 pixels.
        tcm.addColumn(new TableColumn(0,403));
        tcm.addColumn(new TableColumn(1,75));
        return tcm;
    }
}
