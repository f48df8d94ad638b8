package obvatia.forms.plant;

import obvatia.bl.plant.Division;
import obvatia.models.plant.DivisionComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box listing every Division, loaded once when it is created.
 */
public class DivisionComboBox extends JABSComboBox
{
	private DivisionComboModel divisionCmbModel;
	private long prevPlant = 0;

	/**
	 * Private constructor. The model instance has to be passed to the
	 * obvatia.swing.JABSComboBox constructor, so instances are built through
	 * the static createComboBox(), which puts together a model instance and
	 * passes it here.
	 *
	 * @param aModel an instance of obvatia.models.plant.DivisionComboModel
	 */
	private DivisionComboBox( DivisionComboModel aModel )
	{
		// Constructor of superclass (model)
		super( aModel );

		// Reference to model in order to work with it directly
		divisionCmbModel = aModel;
	}

	/**
	 * Static way to create an instance in order to get the model as parameter.
	 */
	public static DivisionComboBox createComboBox()
	{
		DivisionComboModel divisionCmbModel = new DivisionComboModel();
		try
		{
			// A null selection criteria asks for all divisions.
			ArrayList dataArray = ProxyAppServer.getInstance().getPlantMgr().genericGetAll(null, Division.class);
			divisionCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			// On failure the error is handled here and the combo is still returned, with an empty
			// model.
			ExceptionHandler.handle(ex);
		}

		return (new DivisionComboBox(divisionCmbModel));
	}
}
