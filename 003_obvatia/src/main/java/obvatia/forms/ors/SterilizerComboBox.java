package obvatia.forms.ors;

import java.util.ArrayList;

import obvatia.bl.ors.Sterilizer;
import obvatia.models.ors.SterilizerComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

/**
 * Combo box of sterilizers. It is built empty; refresh fills it.
 */
public class SterilizerComboBox extends JABSComboBox {
	private SterilizerComboModel cmbModel;

	private SterilizerComboBox(SterilizerComboModel model) {
		super(model);
		cmbModel = model;
	}

	public static SterilizerComboBox createComboBox() {
		return new SterilizerComboBox(new SterilizerComboModel());
	}

	/**
	 * Replaces the contents with the sterilizers that match the criteria (all of them for null).
	 * A failed call is reported and leaves the previous contents.
	 */
	public void refresh(SelectionCriteria sc) {
		try {
			ArrayList<Sterilizer> list = ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, Sterilizer.class);
			cmbModel.setDataArray(list);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
