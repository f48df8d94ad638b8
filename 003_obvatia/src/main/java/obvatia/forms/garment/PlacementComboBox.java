package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Placement;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Combo box of the placements of emblems on a garment.
 */
public class PlacementComboBox extends JABSComboBox {

	private final POCodeMLDescriptionTableModel model;

	private PlacementComboBox(POCodeMLDescriptionTableModel model) {
		super(model);
		this.model = model;
	}

	/** @return a combo box of all placements */
	public static PlacementComboBox createComboBox() {
		PlacementComboBox cmb = new PlacementComboBox(new POCodeMLDescriptionTableModel());
		cmb.model.setDataArray(cmb.loadAll());
		return cmb;
	}

	private ArrayList loadAll() {
		try {
			return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(null, Placement.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	/**
	 * Offers the placements that no other line of the emblem template uses yet, for when a
	 * placement may be used only once per template.
	 */
	public void refresh(long emblemTemplateID, long emblemTemplateLineID) {
		ArrayList placements = loadAll();
		try {
			EmblemTemplate et = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(emblemTemplateID, EmblemTemplate.class);
			if (et != null && et.getAllEmblems() != null) {
				for (EmblemTemplateLine line : et.getAllEmblems()) {
					if (line.getID() != emblemTemplateLineID && line.getPlacement() != null) {
						placements.remove(line.getPlacement());
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(placements);
	}
}
