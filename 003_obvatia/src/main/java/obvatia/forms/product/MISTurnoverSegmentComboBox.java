package obvatia.forms.product;

import obvatia.bl.product.MISTurnoverSegment;
import obvatia.models.product.MISTurnoverSegmentComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box of MISTurnoverSegment records, backed by a MISTurnoverSegmentComboModel.
 */
public class MISTurnoverSegmentComboBox extends JABSComboBox 
{
	
	/** Handle to the MISTurnoverSegmentComboModel */
	private MISTurnoverSegmentComboModel model;

	
	/************************************************************************************************************
	 * Creation & Initialization
	 ***********************************************************************************************************/
	
	private MISTurnoverSegmentComboBox(MISTurnoverSegmentComboModel model) 
	{
		super(model);
		this.model = model;
	}
	
	/**
	 * Creates a MISTurnoverSegmentComboBox
	 * that contains all the MISTurnoverSegments
	 */
	public static MISTurnoverSegmentComboBox createComboBox()
	{
		// Stays null if the load fails, so the combo is then built with no data instead of not
		// being built at all.
		ArrayList data = null;
		try
		{
			data = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, MISTurnoverSegment.class);
		}catch(Exception ex)
		{
			// The error is reported here and not rethrown; the caller always gets a combo box.
			ExceptionHandler.handle(ex);
		}
		MISTurnoverSegmentComboModel modelTM = new MISTurnoverSegmentComboModel(data);
		return new MISTurnoverSegmentComboBox(modelTM);
	}

	/**
	 * Creates a MISTurnoverSegmentComboBox that does not contain any values
	 */
	public static MISTurnoverSegmentComboBox createEmptyComboBox()
	{
		MISTurnoverSegmentComboModel modelTM = new MISTurnoverSegmentComboModel(null);
		return new MISTurnoverSegmentComboBox(modelTM);
	}

	/************************************************************************************************************
	 * Data manipulation methods
	 ***********************************************************************************************************/

	/**
	 * Sets the collection to be displayed by the MISTurnoverSegmentComboBox
	 * @param list
	 */
	public void setModelData(ArrayList list)
	{
		model.setDataArray(list);
	}

	
}
