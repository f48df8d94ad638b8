/*
 * Monitors intercompany ordering for a stockroom chosen in a combo box: actionEnterPressed stores
 * the selection in the presentation and runs the after-load step when one is selected. The
 * constructor loads at once only when the combo holds exactly one stockroom.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

public class IntercompanyOrderingMonitorForm extends JDataEntryPanel
{
	JIntercompanyOrderingMonitor presentation;

	public IntercompanyOrderingMonitorForm(Frame f)
	{
		this(1, f);
	}
	public IntercompanyOrderingMonitorForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);
		// With a single stockroom there is nothing to choose, so it loads at once; otherwise the
		// user picks first.
		if(presentation.getCmbStockroom().getItemCount()==1) actionEnterPressed();
	}
	protected void actionEnterPressed()
	{
		try
		{
			obvatia.bl.garment.StockRoom po = (obvatia.bl.garment.StockRoom)presentation.getCmbStockroom().getSelectedItem();
			// A null selection is still stored, clearing the current object, but actionAfterLoad
			// runs only for a real stockroom.
			presentation.setCurrentObject(po);
			if(po!=null) actionAfterLoad();
		}
		catch(Exception e)
		{
			presentation.fillDefaultValues();
		}
	}
	protected JABSPresentationObjectGeneric createPresentationObject()
	{
		presentation = new JIntercompanyOrderingMonitor();
    	presentation.setParentPresentationObject(this);
    	return presentation;
	}
	public void firstKeyFieldGetFocus()
	{
		// presentation stays null until createPresentationObject has run, so focus and enable
		// calls do nothing before then.
		if(presentation!=null)
		{
			// Focus goes to the stockroom combo and default filters are re-enabled when defaults
			// are set or nothing is selected.
			if(presentation.defaultFiltersSet() || presentation.getCmbStockroom().getSelectedItem()==null)
			{
				presentation.getCmbStockroom().requestFocus();
				presentation.enableDefaultFilters();
			}
		}
	}
	public void enableKeyFields()
	{
		if(presentation!=null) presentation.getCmbStockroom().setEnabled(true);
	}
	public void firstModifiableFieldGetFocus()
	{
	}
}
