/*
 * Builds a combo box listing every Intrastat record, fetched from the product manager when the box
 * is created. The private constructor makes createComboBox the only way to get one.
 */
package obvatia.forms.product;

import obvatia.bl.product.Intrastat;
import obvatia.models.product.IntrastatTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class IntrastatComboBox extends JABSComboBox{
	private IntrastatTableModel cmbModel;

	private IntrastatComboBox(IntrastatTableModel cmbModel) {
		super(cmbModel);
		
		this.cmbModel = cmbModel;
	}
	
	/**
	 * Factory method, which creates the Intrastat combo-box
	 * 
	 * @return IntrastatComboBox
	 */
	public static IntrastatComboBox createComboBox(){
		IntrastatTableModel cmbModel = new IntrastatTableModel();
		try{
			// If loading fails, the error is handled and a box is still returned, with a model
			// that received no data.
			ArrayList dataArray = ProxyAppServer.getInstance().getProductMgr().genericGetAll(null, Intrastat.class);			
			cmbModel.setDataArray(dataArray);
		}catch(Exception ex){
			ExceptionHandler.handle(ex);
		}
		
		return new IntrastatComboBox(cmbModel);
	}
}
