/*
 * A table panel listing the fields of one dialog together with the access right set for each. It
 * loads nothing by itself: getCollection returns an empty set and there is no data entry dialog,
 * so rows arrive only through populate(ArrayList). Only the rights column can be edited, in place,
 * through a RightComboBox cell editor. That column uses the model's renderer, which displays each
 * Right by its code.
 */
package obvatia.forms.applicationaccess;

import obvatia.forms.POSequenceTable;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.MyComboBoxCellEditor;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FieldsAndRightsTable extends POSequenceTable
{

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("AccessRightsList_Res");
    JABSPresentationObject parentFrame;

    public FieldsAndRightsTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 0);
        setTitle(res.getString("FieldsAndRights"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setDelFromDatabase(true);
        setParentPresentationObject(parentDataEntryForm);
        setReportTitle("FieldsAndRights");
        parentFrame = parentDataEntryForm;
    }
    /**
     * Created lazily in configureTable and reused on later calls rather than rebuilt.
     */
    RightComboBox cmbRight;

    @Override
    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // Returns null, so rows are never edited in a separate dialog, only inline in the rights
        // cell.
        return null;
    }

    @Override
    protected IABSTableModel initTableModel()
    {
        return new FieldsAndRightsTableModel();
    }

    @Override
    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 240)); // Field
        tcm.addColumn(new TableColumn(1, 300)); // Rights
        return tcm;
    }

    @Override
    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // An empty set means a generic refresh shows no rows; data must be pushed in through
        // populate.
        return Collections.emptySet();
    }

    @Override
    public void deleteRecord(long id) throws Exception
    {
    }

    /**
     *
     * @param data_ list of AccessRightFieldLists
     */
    public void populate(ArrayList data_)
    {
        // The cast relies on the model from initTableModel being an ABSPOChildTableModel;
        // otherwise it throws ClassCastException.
        ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
        poChildTM.populate(data_);
    }

    @Override
    protected void configureTable()
    {
        // The column is looked up by model index 1, and the null check skips configuration if that
        // column is absent.
        TableColumn tc = table.getDataModelColumn(1); // Rights
        if (cmbRight == null)
        {
            cmbRight = RightComboBox.createComboBox();
        }
        if (tc != null)
        {
            tc.setMinWidth(150);
            // Editing uses the shared combo box, and display uses a renderer that shows the
            // Right's code text.
            MyComboBoxCellEditor editor = new MyComboBoxCellEditor(cmbRight);
            tc.setCellEditor(editor);
            tc.setCellRenderer(FieldsAndRightsTableModel.createFieldsAndRightsRenderer());
        }
        super.setVisibleUpDownButtons(false);
    }
}
