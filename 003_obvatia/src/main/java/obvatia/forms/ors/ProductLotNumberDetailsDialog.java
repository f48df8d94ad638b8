/*
 * Data-entry dialog for product lot number details, titled from the ORPack_Res bundle. The given
 * table model supplies the rows, and the object of the chosen row becomes the current object of a
 * JProductLotNumberDetails presentation.
 */
package obvatia.forms.ors;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ProductLotNumberDetailsDialog extends JDataEntryDialog
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ORPack_Res");
	    
	/**
	 * Constructor of the ProductLotNumberDetailsDialog class
	 * @param accessLevel
	 * @param myModel
	 * @throws Exception
	 */
	public ProductLotNumberDetailsDialog(int accessLevel, IABSTableModel myModel) throws Exception
	{
		super(accessLevel, myModel);
		setTitleForm(res.getString("titleProductLotNumberDetails"));
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JDataEntryForm#createPresentationObject()
	 */
	protected JABSPresentationObject createPresentationObject()
	{
		// Creates the presentation that updatePresentationObject fills through
		// absPresentationObject.
		return new JProductLotNumberDetails();
	}
	
	/* (non-Javadoc)
	 * @see obvatia.swing.JDataEntryDialog#updatePresentationObject(int)
	 */
	protected void updatePresentationObject(int modelIndex) throws Exception
	{
		// The row object must be a PersistentObject, or the cast throws ClassCastException;
		// modelIndex addresses the model, not the view.
		absPresentationObject.setCurrentObject((PersistentObject) tableModel.getObjectAt(modelIndex));
	}
}
