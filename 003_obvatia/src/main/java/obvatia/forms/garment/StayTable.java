/*
 * Table panel listing all stays, loaded through the garment manager. It fills itself in the
 * constructor, shows model columns 0, 1 and 3, and opens a `JStay` dialog for adding or editing
 * records.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Stay;
import obvatia.models.garment.StayTableModel;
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

public class StayTable extends JABSTablePanel
{

    ABSResourceBundle res = ABSResourceBundle.getBundle("Stay_Res");
    public StayTable(Frame f)
    {
        super(true, 98);
        this.setTitle(res.getString("Stays"));
        // Loads the rows as soon as the panel is built, so no separate populate call is needed
        // after construction.
        populate();
    }

    public Collection getCollection(SelectionCriteria sc) throws Exception
    {
        return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Stay.class);
    }

    public void deleteRecord(long id) throws Exception
    {
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        return new StayDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new StayTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();

        // Model column 2 is not shown; the view holds model columns 0, 1 and 3 in that order.
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(3, 200));
        return tcm;
    }

    /**
     * Edit dialog tied to this panel's table model; its title comes from the enclosing panel's
     * bundle.
     */
    private class StayDialog extends JDataEntryDialog
    {
        public StayDialog(int accessLevel, IABSTableModel myModel) throws
                Exception
        {
            super(accessLevel, myModel, true);
            this.setTitleForm(StayTable.this.res.getString("Stay"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JStay();
        }


    }
}
