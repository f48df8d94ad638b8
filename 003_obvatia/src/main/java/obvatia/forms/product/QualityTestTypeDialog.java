/*
 * Data-entry dialog for a single quality test type, using JQualityTestType as its form and titled
 * from the QualityTestType_Res bundle.
 */
package obvatia.forms.product;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class QualityTestTypeDialog
	extends JDataEntryDialog
{
	/**
	 * Field initializers run right after the superclass constructor returns, so res is loaded when
	 * the constructor body sets the title.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("QualityTestType_Res");
	
	public QualityTestTypeDialog(int accessLevel, IABSTableModel myModel)
		throws Exception
	{
		super(accessLevel,myModel);
		this.setTitleForm(res.getString("titleQualityTestType"));
	}

	@Override
    protected JABSPresentationObject createPresentationObject()
	{
        return new JQualityTestType();
    }

	@Override
	public boolean saveCurrentRecord()
	{
		// The row index is read before saving because populate reloads the table; the selection is
		// then put back on that same index.
		int row = this.table.getSelectedRow();
		boolean ret = super.saveCurrentRecord();
		
		if (ret)
			this.tablePanel.populate();
		
		// after data saving remain on the same entry, do not skip to the next one
		this.table.setRowSelectionInterval(row, row);

		return ret;
	}	
}
