/*
 * Wraps a JDeliveryLotMonitor in a data-entry panel that has no record behind it. The parent and
 * persistent objects are both null, and the key-field, focus and Enter hooks do nothing. The panel
 * builds the presentation when asked, keeps it in a field, and re-runs its initDefaults whenever
 * the access level changes.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

public class DeliveryLotMonitorForm extends JDataEntryPanel
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("DeliveryLotMonitor_Res");
	JDeliveryLotMonitor presentation;
	
	public DeliveryLotMonitorForm(Frame f)
	{
		// Delegates with access type 0.
		this(0, f);
	}
	
	public DeliveryLotMonitorForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);

		setTitle(res.getString("titleDeliveryLotMonitor"));
	}
	
	@Override
	public void setAccessLevel(int accessLevel)
	{
		super.setAccessLevel(accessLevel);
		// Skips initDefaults while no presentation object exists yet, so the access level can be
		// set before the presentation is created.
		if (getPresentationObject() != null)
			((JDeliveryLotMonitor) getPresentationObject()).initDefaults();
	}
	
	@Override
	public PersistentObject getParentObject()
	{
		return null;
	}
	
	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JDeliveryLotMonitor();
		// The monitor gets this panel as its parent, and its tables are linked back to it the same
		// way.
		presentation.setParentPresentationObject(this);
		return presentation;
	}
	
	@Override
	public void enableKeyFields()
	{ }
	
	@Override
	public void firstKeyFieldGetFocus()
	{ }
	
	@Override
	public void firstModifiableFieldGetFocus()
	{ }
	
	@Override
	protected PersistentObject getPersistentObject()
	{
		return null;
	}
	
	@Override
	protected void actionEnterPressed()
	{ }
}
