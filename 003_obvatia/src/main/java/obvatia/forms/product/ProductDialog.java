/*
 * Data entry dialog for a product or a model, backed by a JProduct presentation object. The table
 * model type decides which of the two it is, and the title follows the constructor flag. Open,
 * cancel and close adjust the window size, release the presentation's plant dialog, and lock or
 * unlock product fields when the current plant has the ERP integration module.
 */
package obvatia.forms.product;

import obvatia.models.product.ModelTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

public class ProductDialog extends JDataEntryDialog
{
	ABSResourceBundle res;

	private boolean isProduct;

	public ProductDialog(int accessLevel, IABSTableModel myModel, boolean isProduct) throws Exception
	{
		super(accessLevel, myModel, true);
		res = ABSResourceBundle.getBundle("Product_Res");
		// isProduct is also set in createPresentationObject from the table model type; whichever
		// assignment runs last wins.
		this.isProduct = isProduct;
		if (isProduct)
		{
			this.setTitleForm(res.getString("titleProduct"));
		}
		else
		{
			this.setTitleForm(res.getString("titleModel"));
		}
		// Presentations with ORS get a larger 900x600 window; actionClose shrinks it back to
		// 800x600.
		if (((JProduct) getPresentationObject()).isHasORS() == true)
		{
			this.setSize(900, 600);
		}
	}

	public boolean isProduct()
	{
		return isProduct;
	}

	protected JABSPresentationObject createPresentationObject()
	{
		if (getTableModel() instanceof ModelTableModel)
		{
			isProduct = false;
		}
		else
		{
			isProduct = true;
		}
		JProduct jProduct = new JProduct(this);
		jProduct.setInitializationReady(true);
		return jProduct;
	}

	@Override
	public void actionCancel()
	{
		super.actionCancel();
		((JProduct) getPresentationObject()).releaseDataEntryPlantDialog();
	}

	@Override
	public boolean actionClose()
	{
		if (((JProduct) getPresentationObject()).isHasORS() == true)
		{
			this.setSize(800, 600);
		}
		((JProduct) getPresentationObject()).releaseDataEntryPlantDialog();
		return super.actionClose();
	}

	/**
	 * @see obvatia.swing.JDataEntryDialog#actionOpen(int, obvatia.swing.JABSTablePanel,
	 *      obvatia.swing.JABSPresentationObjectGeneric)
	 */
	public synchronized boolean actionOpen(int mode, JABSTablePanel tablePanel,
			JABSPresentationObjectGeneric parentPresentationObject)
	{
		// Field locking runs after the base open, so it has the last say over those fields.
		boolean OK = super.actionOpen(mode, tablePanel, parentPresentationObject);
		disableFieldsForERPModule();
		return OK;
	}

	public void disableFieldsForERPModule()
	{
		boolean hasErpProductInt = false;
		try
		{
			hasErpProductInt = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ERPINTEGRATION");
		}
		catch (Exception e)
		{
			// Any failure during the module check counts as the module being absent, so the fields
			// are left untouched.
			hasErpProductInt = false;
		}

		if (hasErpProductInt == true)
		{
			JProduct jProduct = ((JProduct) getPresentationObject());
			if (jProduct == null)
			{
				return;
			}
			// Mode 2 locks the product search field and the code field; every other mode unlocks
			// them.
			if (getMode() == 2)
			{
				if (jProduct.srfProduct != null)
				{
					jProduct.srfProduct.setEditable(false);
					jProduct.srfProduct.setEnabled(false);
				}
				if (jProduct.txtCode != null)
				{
					jProduct.txtCode.setEditable(false);
				}
			}
			else
			{
				if (jProduct.srfProduct != null)
				{
					jProduct.srfProduct.setEditable(true);
					jProduct.srfProduct.setEnabled(true);
				}
				if (jProduct.txtCode != null)
				{
					jProduct.txtCode.setEditable(true);
				}
			}
		}
	}
}
