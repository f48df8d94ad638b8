/*
 * Shows a read-only two-column table of products from a catalogue, with its data held in
 * ProductsFromCatalogueTableModel. The constructor sets the title and populates the table at once.
 * The query, delete and data entry hooks do no work: getCollection and createDataEntryDialog
 * return null, and deleteRecord is empty.
 */
package obvatia.forms.product;

import obvatia.models.product.ProductsFromCatalogueTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table (ReadOnly) for products from a catalogue
 */
public class ProductsFromCatalogueTable extends JABSTablePanel  {

    /** ResourceBundle */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("Catalogue_Res");
    /**
     * Constructor
     */
    public ProductsFromCatalogueTable() {
        super( true, 96);
        setTitle(res.getString("tabProducts"));
        // Populated during construction, after the title has been set from the Catalogue resource
        // bundle.
        populate();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#getCollection(SelectionCriteria)
     */
    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        // The conditions argument is ignored and no collection is built.
        return null;
    }
    /**
     * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
     */
    @Override
    public void deleteRecord(long id) throws Exception {}

    /**
     * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
     */
    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        return null;
    }
    /**
     * @see obvatia.swing.JABSTablePanel#initTableModel
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new ProductsFromCatalogueTableModel();
    }

    /**
     * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Both visible columns, model indices 0 and 1, get a preferred width of 75.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0,75 ));
        tcm.addColumn(new TableColumn(1,75 ));
        return tcm;
    }

}
