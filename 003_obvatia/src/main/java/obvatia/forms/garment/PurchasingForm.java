package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;

import java.awt.Frame;

/**
 * Purchasing form. The screen content comes from JPurchasing.
 */
public class PurchasingForm extends JDataEntryPanel
{
	JPurchasing presentation;
	
	public PurchasingForm(Frame f)
	{
		this(0, f);
	}
	
	public PurchasingForm(int accessType, Frame f)
	{
		// true - keyfields not empty after enter pressed
		super(accessType, f, "", false);
		// set content of the fields based on key fields (portfolio etc)
		actionEnterPressed();
	}

	@Override
	protected JABSPresentationObject createPresentationObject()
	{
		presentation = new JPurchasing();
		presentation.setParentPresentationObject(this);
		return presentation;
	}
	
	@Override
	public boolean actionDestroy()
	{
		// If saving the pending purchase requests fails, the form stays open.
		if (presentation != null && !presentation.savePurchaseRequests())
			{
			return false;
		}
		return super.actionDestroy();
	}

	// do business logic after enter pressed for key fields
	@Override
	protected void actionEnterPressed()
	{
	}

	@Override
	public void firstKeyFieldGetFocus()
	{
	}

	@Override
	public void enableKeyFields()
	{
		// Does nothing until createPresentationObject has run.
		if (presentation == null)
			{
			return;
		}
		presentation.setEnabledBottomToolBarPR(true);
		presentation.setEnabledBottomToolBarPO(true);

		presentation.cmbStockRoom.setEnabled(true);	
                
	}

	@Override
	public void firstModifiableFieldGetFocus()
	{
	}

	@Override
	public void clearAllFields()
	{
	}

}
