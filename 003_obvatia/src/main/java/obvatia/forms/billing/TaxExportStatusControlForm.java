/*
 * Hosts a JTaxExportStatusControl as the presentation of a data entry panel and exposes that
 * presentation's table for export. createPresentationObject creates the presentation and sets this
 * panel as its parent. The focus and enter-key hooks do nothing.
 */
package obvatia.forms.billing;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class TaxExportStatusControlForm extends JDataEntryPanel
{

	protected JTaxExportStatusControl presentation;
	boolean restoreselections = false;
	
	protected int accessLevelFromMenu;
	
	public TaxExportStatusControlForm(Frame f)
	{
		// Uses access type 0 when none is given.
		this(0, f);
	}

	public TaxExportStatusControlForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		if (presentation == null)
			return;
			actionEnterPressed();
	}

	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JTaxExportStatusControl();
		presentation.setParentPresentationObject(this);
		return presentation;
	}

	@Override
	public boolean actionDestroy()
	{
		return(super.actionDestroy());
	}

	@Override
	public void enableKeyFields()
	{
	}

	@Override
	public void firstKeyFieldGetFocus()
	{
	}

	@Override
	public void firstModifiableFieldGetFocus()
	{
	}

	@Override
	protected void actionEnterPressed()
	{
	}
	
	@Override
	public JABSTablePanel getTableToExport()
	{
		// The table to export is the one held by the presentation, so createPresentationObject
		// must have run first.
		return presentation.table;
	}
}
