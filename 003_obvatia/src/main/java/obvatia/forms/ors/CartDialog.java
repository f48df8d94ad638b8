package obvatia.forms.ors;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

@SuppressWarnings("serial")
public class CartDialog extends JDataEntryDialog {

	private transient ABSResourceBundle res;
	
	public CartDialog(int accessLevel,IABSTableModel myModel) throws Exception {
		super(accessLevel,myModel);
		res = ABSResourceBundle.getBundle("Cart_Res");
		setTitleForm(res.getString("titleCart"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject(){
		return new JCart();
	}
	
	@Override
	public boolean saveCurrentRecord() {
		boolean ret =super.saveCurrentRecord();
		if(ret){
			populateTheParentTable();
		}
		return ret;
	}
	
	/**
	 * Keeps the selected row after repopulating, when one was selected and the row still exists;
	 * the table ignores a missing row.
	 */
	public void populateTheParentTable() {
		int row = table.getSelectedRow();
     	
     	tablePanel.populate();
     	table.setRowSelectionInterval(row, row);
     	// Rebuilds the dialog's iterator from the new row order so next and previous still match
     	// the table.
     	updateIterator(table.getModelIndexIterator());
	}

}
