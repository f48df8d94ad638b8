/*
 * Lists the antenna configurations of one UHF reader configuration and lets them be edited,
 * deleted and counted against incoming tag reads. The rows come from the configuration passed to
 * populate(UhfReaderConfiguration); until one is passed, getCollection returns null. The
 * constructor clears the shared tag report pool and registers a listener that repopulates the
 * table on every pool update, but only while counting is switched on through setDoCountTagsInTable
 * and the table has the tags-read column. Records saved through the inner dialog mark the parent
 * presentation object as changed.
 */
package obvatia.forms.uhf;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.comm.TagReportDataPool;
import obvatia.models.uhf.UhfAntennaConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class UhfAntennaConfigurationTable extends JABSTablePanel
{

    private transient ABSResourceBundle res;
    
    private UhfReaderConfiguration uhfReaderConfiguration;

    /**
     * Starts true; it is written by setDoCountTagsInTable and read inside the pool listener, and
     * the AtomicBoolean makes the latest value visible whichever thread dataUpdated runs on.
     */
    private AtomicBoolean doCountTagsInTable = new AtomicBoolean(true);

    public UhfAntennaConfigurationTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 103);
        res = ABSResourceBundle.getBundle("UhfReaderConfiguration_Res");
        setParentPresentationObject(parentDataEntryForm);
        setTitle(res.getString("titleAntennas_Text"));
        
        // register to tag pool listener, so we can refresh number of readed tags
        TagReportDataPool.getInstance().clearTagPool();
        // The pool is cleared before this listener is added, so counts start from an empty pool
        // each time such a table is built.
        TagReportDataPool.getInstance().addTagReportDataPoolListener(new TagReportDataPool.TagReportDataPoolListener() {
        	public void dataUpdated() {
        		if (!doCountTagsInTable.get()) {
    				return;
    			}
        		// populate runs once for each column whose header equals the colNoOfTagsRead text,
        		// ignoring case; a table without that column is never refreshed by tag updates.
        		int rc = getTable().getColumnCount();
        		for (int i = 0; i < rc; i++) {
					if (getTable().getColumnName(i).equalsIgnoreCase(res.getString("colNoOfTagsRead"))) {
						populate();
					}
				}
        	}
		});
        
        // No reader configuration is set yet at this point, so this first fill goes through
        // getCollection's null branch.
        this.populate();
    }
    
    /**
     * Populates this table with object from UhfReaderConfiguration
     * @param uhfReaderConfiguration
     */
    public void populate(UhfReaderConfiguration uhfReaderConfiguration)
    {
        // The field must be set before populate, because populate obtains its rows through
        // getCollection, which reads it.
        this.uhfReaderConfiguration = uhfReaderConfiguration;
        this.populate();
    }

    @SuppressWarnings("unchecked")
	public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
    	// A null reader configuration yields null rather than an empty collection.
    	if (uhfReaderConfiguration == null) {
			return null;
		}
    	return uhfReaderConfiguration.getAllUhfAntennaConfiguration();
    }

    public void deleteRecord(long id) throws Exception
    {
        // The antenna record is deleted on the application server by its id alone.
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, UhfAntennaConfiguration.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // The dialog shares this panel's tableModel, so it edits the same row objects the table
        // shows.
        return new UhfAntennaConfigurationDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel()
    {
        return new UhfAntennaConfigurationTableModel();
    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Five columns, model indexes 0 to 4 in order, with widths of 75, 208, 46, 75 and 75
        // pixels.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 208));
        tcm.addColumn(new TableColumn(2, 46));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        return tcm;
    }

    public void setDoCountTagsInTable(boolean b) {
    	doCountTagsInTable.set(b);
    }

    private class UhfAntennaConfigurationDialog extends JDataEntryDialog
    {

        public UhfAntennaConfigurationDialog(int accessLevel, IABSTableModel myModel) throws Exception
        {
            super(accessLevel, myModel, false);
            setTitleForm(res.getString("titleAntennaConfiguration_Text"));
        }

        protected JABSPresentationObject createPresentationObject()
        {
            return new JUhfAntennaConfiguration();
        }

        public boolean saveCurrentRecord()
        {
            // The selected row is read before the save so that the same row can be selected again
            // afterwards.
            int row = table.getSelectedRow();
            boolean ret = super.saveCurrentRecord();
            // The parent is marked changed only when the save succeeded and a parent presentation
            // object is set.
            if (ret && tablePanel.getParentPresentationObject() != null)
            {
                tablePanel.getParentPresentationObject().setSomethingChanged(true);
            }
            // The previous selection, if there was one, is restored even when the save failed.
            if (row >= 0)
                table.setRowSelectionInterval(row, row);
            return ret;
        }

    }

    public void enableModifyButton(boolean b)
    {
        // btnModify can be null, so the call is guarded.
        if (btnModify != null)
        {
            btnModify.setEnabled(b);
        }
    }
}
