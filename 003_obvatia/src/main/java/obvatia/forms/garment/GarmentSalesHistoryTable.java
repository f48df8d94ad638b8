/*
 * Displays garment sales history rows in a ten-column table. It works either as a standalone panel
 * or embedded in a parent presentation object. The standalone constructor fills the table at once
 * through populate. The embedded constructor copies the parent's access level, passes fetchOnePage
 * to the base panel and loads no rows itself. getCollection and createDataEntryDialog both return
 * null, and deleteRecord has an empty body.
 */
package obvatia.forms.garment;

import obvatia.models.garment.GarmentSalesHistoryTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *  GarmentSalesHistoryTable is a table panel that displays the
 *  garment sales history
 */
public class GarmentSalesHistoryTable extends JABSTablePanel {
    //~ Instance fields ------------------------------------------------------------------------------------------------

    ABSResourceBundle res = ABSResourceBundle.getBundle(
                                    "MaintainGarmentCharges_Res");

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public GarmentSalesHistoryTable(Frame f) {
        // Standalone variant: the rows are loaded immediately, so they are visible as soon as the
        // panel is constructed.
        super(true, 111);
        setTitle(res.getString(
                     "titleGarmentSalesHistory"));
        populate();
    }
    
    public GarmentSalesHistoryTable(JABSPresentationObject parentDataEntryForm, boolean fetchOnePage)
    {
        // Embedded variant: populate is not called here, so the rows appear only after the owner
        // triggers a load.
        super(false, 
              96,
              true,
              true,
              false,
              fetchOnePage);
        setTitle(res.getString("titleGarmentSalesHistory"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        // Switched off only for the embedded variant. The standalone constructor leaves the base
        // panel's setting unchanged.
        setDelFromDatabase(false);
        setParentPresentationObject(parentDataEntryForm);
    }
    //~ Methods --------------------------------------------------------------------------------------------------------

    public Collection getCollection(SelectionCriteria conditions)
                             throws Exception {
        return null;
    }

    @Override
    public void deleteRecord(long id)
                      throws Exception {
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog()
                                             throws Exception {
        return null;
    }

    @Override
    protected IABSTableModel initTableModel()  {
        return new GarmentSalesHistoryTableModel(0);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        // The order of the addColumn calls sets the display order, not the model index. Model
        // column 1 comes first at 95 pixels, then 18 and 19, and model column 0 appears fourth.
        // The preferred widths add up to 982 pixels.
        TableColumnModel tcm = new DefaultTableColumnModel();

        tcm.addColumn(new TableColumn(1, 95));
        tcm.addColumn(new TableColumn(18, 108));
        tcm.addColumn(new TableColumn(19, 157));

        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(15, 75));
        tcm.addColumn(new TableColumn(16, 108));

        tcm.addColumn(new TableColumn(9, 75));
        tcm.addColumn(new TableColumn(5, 90));
        tcm.addColumn(new TableColumn(13, 102));

        tcm.addColumn(new TableColumn(14, 97));

        return tcm;
    }
}
