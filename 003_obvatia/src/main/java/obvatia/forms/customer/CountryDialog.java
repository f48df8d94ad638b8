/*
 * Dialog that edits one country through a JCountry presentation object. After a successful save,
 * it reloads the owning table panel and restores the row selection.
 */
package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class CountryDialog extends JDataEntryDialog {

    private ABSResourceBundle    res = ABSResourceBundle.getBundle("Country_Res");
    

    public CountryDialog(int accessLevel, IABSTableModel myModel) throws Exception {
        super(accessLevel, myModel);
        setTitleForm(res.getString("titleCountry"));
    }

    protected JABSPresentationObject createPresentationObject() {
        return new JCountry();
    }

    public boolean saveCurrentRecord() {
        // The selected row is taken before saving, because repopulating the panel can reset the
        // selection.
        int row = table.getSelectedRow();
        boolean ret =  super.saveCurrentRecord();
        if (ret)
            tablePanel.populate();
        // Reselects the same row index even when the save failed, then rebuilds the dialog's
        // record iterator from the table's model indexes.
        table.setRowSelectionInterval(row, row);
        updateIterator(table.getModelIndexIterator());        
        
        return ret;
    }

}
