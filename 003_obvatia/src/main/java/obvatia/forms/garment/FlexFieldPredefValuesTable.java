/*
 * Grid of predefined values for a flex field that is edited in place and fed by populate instead
 * of a fetch. Each row carries a db flag: rows loaded by populate are marked 'U', and new rows
 * from addAction are marked 'I' and given the next sequence number. Deletions go to the database,
 * and afterwards the parent is marked as changed.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.models.garment.FlexFieldPredefValuesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FlexFieldPredefValuesTable extends JABSTablePanel
{
    ABSResourceBundle res = ABSResourceBundle.getBundle("FlexField_Res");
    public FlexFieldPredefValuesTable(JABSPresentationObject parentDataEntryForm)
    {
        super(false, 5);
        
        setTitle(res.getString("FlexFieldPredefValues"));
        setAccessLevel(parentDataEntryForm.getAccessLevel());
        setParentPresentationObject(parentDataEntryForm);
        setDisplayCounterInStatusBar(false);
        // Deleted rows are removed from the database through deleteRecord.
        setDelFromDatabase(true);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception
    {
        // There is no edit dialog; values are typed directly into the grid.
        return null;
    }

    protected IABSTableModel initTableModel()
    {
        return new FlexFieldPredefValuesTableModel();
    }

    public Collection getCollection(SelectionCriteria conditions) throws Exception
    {
        // Nothing is fetched here; rows arrive only through populate.
        return null;
    }

    public void deleteRecord(long nID) throws Exception
    {
        ProxyAppServer.getInstance().getGarmentMgr().genericDelete(nID, CharacteristicPredefValue.class);
    }

    /**
     * After loading, every row is marked 'U' on the list the model returns.
     */
    public void populate(ArrayList data)
    {
        getTableModel().setDataArray(data);

        ArrayList<CharacteristicPredefValue> arPredefValues =
                getTableModel().getDataArray();
        Iterator<CharacteristicPredefValue> it = arPredefValues.iterator();
        while(it.hasNext()){
            CharacteristicPredefValue cpv = it.next();
            cpv.setDbFlag('U');
        }

    }

    protected TableColumnModel initTableColumnModel()
    {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 100));
        tcm.addColumn(new TableColumn(1, 350));
        tcm.addColumn(new TableColumn(2, 100));
        return tcm;
    }

    protected void addAction()
    {
        ArrayList<CharacteristicPredefValue> arPredefValues =
                getTableModel().getDataArray();
        CharacteristicPredefValue newCpv = new CharacteristicPredefValue();
        // The sequence number follows the last row; for example, a last row with 5 gives 6, and an
        // empty grid gives 1.
        int seqNo = 1;
        if(arPredefValues.size() != 0) {
            CharacteristicPredefValue lastCpv = arPredefValues.get(arPredefValues.size() - 1);
            seqNo = lastCpv.getSequenceNumber() + 1;
        }

        newCpv.setSequenceNumber(seqNo);
        // New rows are marked 'I'.
        newCpv.setDbFlag('I');
        
        arPredefValues.add(newCpv);
        getTableModel().setDataArray(arPredefValues);
        getTable().requestFocus();
        // Moves focus to the grid and starts editing column 1 of the new last row.
        getTable().editCellAt(arPredefValues.size() - 1, 1);
        
        // Every row not marked 'I' becomes 'U', so earlier inserts that have not been saved keep
        // 'I'.
        Iterator<CharacteristicPredefValue> it = arPredefValues.iterator();
        while(it.hasNext()){
            CharacteristicPredefValue cpv = it.next();
            if(cpv.getDbFlag() != 'I')
                cpv.setDbFlag('U');
        }
    }

    protected void actionsAfterDelete() {
        // Marks the parent as changed after a delete.
        getParentPresentationObject().setSomethingChanged(true);
    }

    /**
     * Enables or disables the add and delete buttons together.
     */
    public void enableButtons(boolean visibility) {
        btnAdd.setEnabled(visibility);
        btnDelete.setEnabled(visibility);
    }

}
