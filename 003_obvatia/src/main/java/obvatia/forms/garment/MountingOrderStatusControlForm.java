/*
 * Shows data for the stockroom selected in the presentation's combo box. It sets the
 * presentation's mode from the access level: mode 3 for access 1, and mode 2 otherwise. Serial
 * port opening and closing, table export of the selected tab and a route-control parameter are all
 * passed through to the presentation.
 */
package obvatia.forms.garment;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.garment.StockRoom;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;

public class MountingOrderStatusControlForm extends JDataEntryPanel
{
	protected JMountingOrderStatusControl presentation;
	private RouteControl paramRouteControl;

	public MountingOrderStatusControlForm(Frame f)
	{
		this(0, f);
	}

	public MountingOrderStatusControlForm(int accessType, Frame f)
	{
		super(accessType, f, "", false);

		// Stops if the base constructor did not create the presentation. Otherwise it loads the
		// selected stockroom and repeats the mode choice made in createPresentationObject.
		if (this.presentation == null)
		{
			return;
		}
		actionEnterPressed();
		if (accessType == 1)
		{
			this.presentation.setMode(3);
		}
		else
		{
			this.presentation.setMode(2);
		}
	}

	protected void actionEnterPressed()
	{
		try
		{
			StockRoom po = (StockRoom) presentation.cmbStockroom.getSelectedItem();
			if (po == null)
			{
				// An empty selection clears the current object instead of keeping the previous
				// stockroom.
				presentation.setCurrentObject(null);
				return;
			}
			presentation.setCurrentObject(po);
			actionAfterLoad();
		}
		catch (Exception e)
		{
			// Load failures are only logged, with no dialog.
			ExceptionHandler.handleWithLogOnly(e, ""); //$NON-NLS-1$
			return;
		}
	}

	protected JABSPresentationObject createPresentationObject()
	{
		this.presentation = new JMountingOrderStatusControl();
		this.presentation.setParentPresentationObject(this);
		if (getAccessLevel() == 1)
		{
			presentation.setMode(3);
		}
		else
		{
			presentation.setMode(2);
		}
		return presentation;
	}

	public void firstKeyFieldGetFocus()
	{
		if (presentation != null)
		{
		}
	}

	public void enableKeyFields()
	{
	}

	public void firstModifiableFieldGetFocus()
	{
	}

	public JABSTablePanel getTableToExport()
	{
		if (presentation != null)
		{
			// The exported table follows whichever tab is currently selected.
			return presentation.getTableForSelectedTabIndex();
		}
		return null;
	}

	public void closeComports()
	{
		// Uses the base class's presentation field, cast to this form's presentation type.
		if (absPresentationObject != null)
		{
			((JMountingOrderStatusControl) absPresentationObject).closeComports();
		}
	}

	public void openComports() throws Exception
	{
		if (absPresentationObject != null)
		{
			((JMountingOrderStatusControl) absPresentationObject).openComports();
		}
	}

	protected boolean canChangeRecord()
	{
		return true;
	}

	public void setParamRouteControl(RouteControl paramRouteControl)
	{
		// The value is kept even when the presentation does not exist yet, and
		// getParamRouteControl returns it either way.
		this.paramRouteControl = paramRouteControl;
		if (presentation != null)
			presentation.setParamRouteControl(this.paramRouteControl);
	}

	public RouteControl getParamRouteControl()
	{
		return this.paramRouteControl;
	}
}
