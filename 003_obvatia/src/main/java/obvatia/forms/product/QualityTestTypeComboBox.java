/*
 * Combo box of quality test types whose rows come from the product manager. The private
 * constructor keeps a handle on the model, so the refresh methods can swap its data later. The
 * plain factory leaves the list empty, the criteria factory loads it at once, refresh reloads all
 * types and refreshForBU loads only one business unit's types.
 */
package obvatia.forms.product;

import obvatia.bl.product.QualityTestType;
import obvatia.models.product.QualityTestTypeComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

public class QualityTestTypeComboBox
	extends JABSComboBox
{
	private QualityTestTypeComboModel cmbModel;

	private QualityTestTypeComboBox(QualityTestTypeComboModel tm)
	{
		super(tm);
		cmbModel = tm;
	}

	public static QualityTestTypeComboBox createComboBox()
	{
		QualityTestTypeComboModel tm = new QualityTestTypeComboModel();
		return new QualityTestTypeComboBox(tm);
	}

	@SuppressWarnings("unchecked")
	public static QualityTestTypeComboBox createComboBox(SelectionCriteria sc)
	{
		if (sc == null)
			sc = null;
		
		Collection qtt = null;
		try
		{
			// If this throws, qtt stays null and the new model below is given null as its data
			// array.
			qtt = ProxyAppServer.getInstance().getProductMgr().genericGetAll(sc, QualityTestType.class);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
		
		QualityTestTypeComboModel atm = new QualityTestTypeComboModel();
		atm.setDataArray((ArrayList) qtt);

		return new QualityTestTypeComboBox(atm);
	}

	@SuppressWarnings("unchecked")
	public void refresh()
	{
		Collection qtt = null;

		try
		{
			// The finally block runs on both paths, even after the return in the catch, so the
			// model always receives qtt, which is still null when the fetch threw.
			qtt = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, QualityTestType.class);
		} 
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			return;
		}
		finally
		{
			cmbModel.setDataArray((ArrayList) qtt);
		}
	}
	
	public void refreshForBU(long businessUnit_ID)
	{
		try
		{
			ArrayList a = ProxyAppServer.getInstance().getProductMgr().loadAllQualityTestTypesPerBU(businessUnit_ID);
			cmbModel.setDataArray(a);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
			// On failure the list is emptied rather than left showing another unit's types.
			cmbModel.removeAllRows();
		}
	}
}
