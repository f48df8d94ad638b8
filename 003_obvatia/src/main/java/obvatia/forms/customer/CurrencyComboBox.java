/*
 * Builds a combo box over a CurrencyComboModel and can fill it with the Currency list from the
 * customer manager. The constructor is private, so callers must go through the static factories.
 * The box keeps the model so that setModelData can later replace its rows.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Currency;
import obvatia.models.customer.CurrencyComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class CurrencyComboBox extends JABSComboBox 
{
	private CurrencyComboModel currencyCmbModel;
	private long prevPlant = 0;

	
	private CurrencyComboBox(CurrencyComboModel currencyCmbModel)
	{
		super(currencyCmbModel);
		this.currencyCmbModel = currencyCmbModel;
	}

	
    public static CurrencyComboBox createComboBox()
	{
        return createComboBox(true);
	}


    public static CurrencyComboBox createComboBox(boolean populateOnCreate) 
    {
		CurrencyComboModel currencyCmbModel = new CurrencyComboModel();
			
		ArrayList dataArray = null;

		try
		{
            // If populateOnCreate is false, dataArray stays null and the model is given null. If
            // the fetch fails, the error goes to ExceptionHandler and the box is still returned.
            if(populateOnCreate)
                dataArray = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Currency.class);
			currencyCmbModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
			
		return new CurrencyComboBox(currencyCmbModel);
	}


	public void setModelData(ArrayList data) 
	{
		currencyCmbModel.setDataArray(data);
	}
}
