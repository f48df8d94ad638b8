/*
 * Data entry panel around a JWorkOrderApproval presentation that remembers which tab was selected
 * between uses. The selected index is written as one int through an object stream to
 * WorkOrderApproval_Selections under MainFrame.getPath() when the panel is destroyed. The
 * constructor reads it back. The presentation comes from createPresentationObject, and until that
 * has run, restoring does nothing and the constructor stops early.
 */
package obvatia.forms.garment;

import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class WorkOrderApprovalForm extends JDataEntryPanel
{
	/**
	 * Assigned in createPresentationObject and null before that.
	 */
	private JWorkOrderApproval presentation;

	//========================================================================================
	public WorkOrderApprovalForm(Frame f)
	{
		this(0, f);
	}

	//========================================================================================
	public WorkOrderApprovalForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);

		// This depends on presentation being set during the superclass constructor. Otherwise it
		// and the rest of the setup below are skipped.
		restoreSelections();

		if(presentation == null)
			return;

		presentation.setCurrentObject(null);

		// Access type 1 picks mode 3. Any other type, including the default 0, picks mode 2.
		if(accessType == 1)
			presentation.setMode(3);
		else presentation.setMode(2);
	}

	//========================================================================================
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JWorkOrderApproval();
		return presentation;
	}

	//========================================================================================
	protected void actionEnterPressed()
	{
		// Pressing Enter clears the current object.
		if(presentation != null)
			presentation.setCurrentObject(null);
	}

	//========================================================================================
	protected boolean canChangeRecord() { return true; }

	//========================================================================================
	public void enableKeyFields() { }
	public void firstKeyFieldGetFocus() { }
	public void firstModifiableFieldGetFocus() { }

  //=============================================================================================
  protected void restoreSelections()
  {
    if(presentation == null)
      return;

    FileInputStream f = null;
    ObjectInputStream s = null;
    try
    {
      // A missing or unreadable file is ignored, and the tab selection stays as it was.
      f = new FileInputStream(MainFrame.getPath() + "WorkOrderApproval_Selections");
      s = new ObjectInputStream(f);

      int tab = s.readInt();
      // A stored index at or beyond the tab count falls back to the first tab. For example, 5 with
      // three tabs selects 0.
      if (tab < presentation.tabbedPane.getTabCount())
        presentation.tabbedPane.setSelectedIndex(tab);
      else presentation.tabbedPane.setSelectedIndex(0);
		}
		catch(IOException e) { }
    finally
    {
      try
      {
        // The object stream is closed before the file stream it wraps. Close errors are only
        // printed.
        if (s != null) s.close();
        if (f != null) f.close();
      } catch (Exception ex) { ex.printStackTrace(); }
    }
  }

  //=============================================================================================
  protected void storeSelections()
  {
    FileOutputStream f = null;
    ObjectOutputStream s = null;
    try
    {
      // The file is overwritten on each call, and write errors are ignored.
      f = new FileOutputStream(MainFrame.getPath() + "WorkOrderApproval_Selections");
      s = new ObjectOutputStream(f);

      int tab = presentation.tabbedPane.getSelectedIndex();
      s.writeInt(tab);
		}
		catch (IOException e) { }
    finally
    {
      try
      {
        if (s != null) s.close();
        if (f != null) f.close();
      } catch (Exception ex) { ex.printStackTrace(); }
    }
  }

  //========================================================================================
  public boolean actionDestroy()
  {
    // The tab is saved before the call is passed on to the superclass destroy.
    storeSelections();
    return super.actionDestroy();
  }

}
