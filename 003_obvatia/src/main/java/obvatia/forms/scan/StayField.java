package obvatia.forms.scan;

import obvatia.bl.garment.Stay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSMultiSelectField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Field to choose stays: the items ragged in a batch are limited to the stays chosen here.
 */
public class StayField extends JABSMultiSelectField<Stay> {

	private static final long serialVersionUID = 1L;

	public StayField() {
		super(null, ABSResourceBundle.getBundle("RagInBatchForm_Res").getString("lblStay"));
		try {
			setInitialCollection(new ArrayList<Stay>(
					ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(new SelectionCriteria(), Stay.class)));
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	@Override
	protected String getPersistentObjectAsString(Stay stay) {
		return stay.getCode();
	}

	/** @return the stays chosen */
	public ArrayList<Stay> getStays() {
		return getSelectedItems();
	}

	public void clearField() {
		clearSelectedItems();
	}
}
