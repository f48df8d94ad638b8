/*
 * Two-column table of code and multilingual description, backed by POCodeMLDescriptionTableModel,
 * with widths 100 and 200. getCollection and createDataEntryDialog return null and deleteRecord
 * does nothing, so rows must be supplied from elsewhere and there is no edit dialog; the customer
 * field is never read or written here.
 */
package obvatia.forms.product;

import obvatia.bl.customer.Customer;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductSmallTable extends JABSTablePanel {
    protected Customer customer;

    public ProductSmallTable() {
        super(false, 0);
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return null;
    }

    public void deleteRecord(long recordID) throws Exception {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }

    protected IABSTableModel initTableModel() {
        return new POCodeMLDescriptionTableModel();
    }

    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 200));
        return tcm;
    }
}
