/*
 * Data entry panel that edits rag reasons through a JRagReasons presentation and opens straight
 * into modify mode. Saving delegates to the base class and, on success, switches the presentation
 * to mode 3. Deleting always reports success without removing anything, and the key, focus, enter
 * and clear hooks are empty.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class RagReasonDialog extends JDataEntryPanel
{
   private transient ABSResourceBundle res =
      ABSResourceBundle.getBundle("RagReason_Res");
	
	JRagReasons jRagReasons;
	
	public RagReasonDialog()
	{
		super();
	}
	
	public RagReasonDialog(Frame f)
	{
		this(0, f);
		
	}
	
	public RagReasonDialog(int accessType, Frame f)
	{
		super(accessType, f, "", 0, false);
		setTitle(res.getString("txtTitle"));
		
		// Entering modify mode at construction leaves the fields editable without a separate
		// modify action.
		this.actionModify();
	}

	public void enableKeyFields() {
		
	}

	public void firstKeyFieldGetFocus() {
		
	}

	public void firstModifiableFieldGetFocus() {
		 
	}

	protected void actionEnterPressed() {
		
	}

	protected JABSPresentationObject createPresentationObject() {
        // The panel is passed both to the constructor and as the parent presentation object.
        jRagReasons = new JRagReasons(this);
        jRagReasons.setParentPresentationObject(this);
        
        return jRagReasons;
	}

	protected PersistentObject getPersistentObject() {
		return null;
	}
	
	public boolean actionSave()
	{
		// The mode changes only when the base save succeeds; on failure false is returned and the
		// mode is left as it was.
		if (saveCurrentRecord())
	    {
	      absPresentationObject.setMode( 3 );	     
	      return true;
	    }
	    return false;
	}
	
	public boolean saveCurrentRecord()
  {
    return super.saveCurrentRecord();
  }
	
	public void actionCancel()
	{
		super.actionCancel();
	}
	
	public boolean actionDelete()
	{
		return true;
	}
	
	@Override
	public void actionModify()
	{
		super.actionModify();
	}
	
	@Override
	public void clearAllFields()
	{		
	}
	
	@Override
  public void enableAllFields()
  {
    super.enableAllFields();
    // The presentation itself is enabled after the base class enables the fields.
    jRagReasons.setEnabled(true);
  }
	
	@Override
	public void setMode(int mode)
	{
		super.setMode( mode );
	}
}
