/*
 * Lists all form layouts in a four-column table, reading and deleting through the plant manager's
 * generic calls for FormLayout. The constructor sets the title and loads the rows at once. The
 * inner dialog edits one record through a JFormLayout form. After a successful close or save it
 * reloads the panel and puts the selection back on the same row index.
 */
package obvatia.forms.plant;

import obvatia.bl.plant.FormLayout;
import obvatia.models.plant.FormLayoutTableModel;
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

public final class FormLayoutTable extends JABSTablePanel
{
    /**
     * Also read by the inner dialog for its title, through the enclosing instance.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("FormLayout_Res");

    public FormLayoutTable(Frame parent)
    {
        super(true, 111);

        setTitle(res.getString("titleForm_Layouts"));

        // Loading in the constructor means the table is filled as soon as the panel is built.
        populate();
    }

    protected IABSTableModel initTableModel()
    {
        return new FormLayoutTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 3 get preferred widths of 120, 70, 150 and 150 pixels.
        tcm.addColumn(new TableColumn( 0, 120));
        tcm.addColumn(new TableColumn( 1, 70 ));
        tcm.addColumn(new TableColumn( 2, 150 ));
        tcm.addColumn(new TableColumn( 3, 150 ));
        return tcm;
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new FormLayoutDialog(getAccessLevel(), tableModel);
    }

    public void deleteRecord(long id) throws Exception
    {
        ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, FormLayout.class);
    }
    /**
     * The criteria are passed through unchanged, so the caller decides any filtering.
     */
    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return ProxyAppServer.getInstance().getPlantMgr().genericGetAll(sc, FormLayout.class);
    }

    /**
     * Declared as an inner class so it can reach res, table and tablePanel of the enclosing panel.
     */
    public class FormLayoutDialog extends JDataEntryDialog
    {
        public FormLayoutDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel);
            setTitleForm(res.getString("titleForm_Layout"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JFormLayout();
        }

        /**
         * close the dialog
         * @return true if ok
         */
        public boolean actionClose()
        {
            // The index is read before the superclass call because the reload below rebuilds the
            // rows. Restoring the index keeps the same position, which may hold a different record
            // if the order changed.
            int row = table.getSelectedRow();
            boolean ret = super.actionClose();
            if (ret){
                tablePanel.populate();
            }
            table.setRowSelectionInterval(row, row);
            return ret;
        }

        public boolean saveCurrentRecord()
        {
            int row = table.getSelectedRow();
            boolean ret = super.saveCurrentRecord();
            if(ret){
                // Reloads only when the save succeeded; the selected index is restored in either
                // case.
                tablePanel.populate(); 
            }
            table.setRowSelectionInterval(row, row);
            // The dialog's record iterator is rebuilt from the reloaded table, so stepping through
            // records follows the new rows.
            updateIterator(table.getModelIndexIterator());          
            return ret;
        }
    }
}
