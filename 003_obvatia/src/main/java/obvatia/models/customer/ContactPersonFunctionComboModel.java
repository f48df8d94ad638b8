/*
 * Feeds ContactPersonFunction objects to the parent code/description model, reading the code for
 * column 0 and the description in the current language for column 1.
 */
package obvatia.models.customer;

import obvatia.bl.customer.ContactPersonFunction;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSCodeDescriptionTableModel;

import java.util.ArrayList;

/**
 *	Combo model showing contact person functions by code and description.
 */
public final class ContactPersonFunctionComboModel extends ABSCodeDescriptionTableModel {

	/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
	//	CONSTRUCTOR
	/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
	public ContactPersonFunctionComboModel (ArrayList functions)
	{
		// The parent serves rows through getObjectAt, so each element must be a
		// ContactPersonFunction for the casts below.
		super (functions);
	}


	/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
	//	GETTER
	/*++++++++++++++++++++++++++++++++++++++++++++++++++*/
	@Override
	public Object getValueAt(int row, int col)
	{

		// The current language is read on every call rather than stored; any column other than 0
		// or 1 yields null.
		switch (col)
		{
			case 0 :
				return ((ContactPersonFunction) getObjectAt(row)).getCode();
			case 1 :
				return ((ContactPersonFunction) getObjectAt(row)).getDescription(ABSSettings.getCurrentLanguage());
			default :
				return null;
		}
	}

	/*++++++++++++++++++++++++++++++++++++*/

}
