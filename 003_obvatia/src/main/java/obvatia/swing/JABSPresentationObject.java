/*
 * Binds the generic presentation object to PersistentObject; each constructor passes its mode,
 * access level and DataEntryFormIC arguments unchanged to the matching superclass constructor.
 */
package obvatia.swing;

import obvatia.bl.PersistentObject;

public class JABSPresentationObject extends JABSPresentationObjectGeneric<PersistentObject>
{

	public JABSPresentationObject()
	{
		super();
	}
	
	public JABSPresentationObject(int mode)
	{
		super(mode);
	}
	
	public JABSPresentationObject(int mode, int accessLevel)
	{
		super(mode, accessLevel);
	}
	
	public JABSPresentationObject(DataEntryFormIC dataEntryFormIC)
	{
		super(dataEntryFormIC);
	}
	
	public JABSPresentationObject(int mode,int accessLevel,DataEntryFormIC dataEntryFormIC)throws RuntimeException
	{
		super(mode, accessLevel, dataEntryFormIC);
	}

}
