/*
 * Offers all label print engines as options for a label layout. The grid's rows that are not
 * flagged 'D' count as already chosen. Each engine that is picked becomes a new LabelLayoutEngine
 * row flagged 'I', linked to the parent layout.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.LabelLayoutEngine;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

/**
 * Chooses the print engines of a label layout; a chosen engine becomes a new engine row of the
 * layout.
 */
public class AvailableLabelLayoutEngines extends JABSAvailableOptions {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("LabelLayoutEngine_Res");

	public AvailableLabelLayoutEngines(int accessLevel, JABSTablePanel tablePanel, boolean dbAccessEnabled) {
		super(accessLevel, tablePanel, dbAccessEnabled);
		setTitleForm(res.getString("titleLabelLayoutEngines"));
	}

	/** Shows an engine by its id and description. */
	protected IABSTableModel initTableModel() {
		// Column 0 shows the engine ID and every other column shows its description.
		return new DefaultAvailableTableModel() {
			public Object getValueAt(int row, int col) {
				LabelPrintEngine engine = (LabelPrintEngine) getObjectAt(row);
				return col == 0 ? Long.valueOf(engine.getID()) : engine.getDescription();
			}
		};
	}

	public ArrayList getInitialCollectionAvailable() {
		try {
			// Null criteria ask for every engine; on failure the error is reported and no options
			// are offered.
			return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(null, LabelPrintEngine.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	/** @return the engines of the layout's rows that are not deleted */
	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object obj : parentTablePanel.getTableModel().getDataArray()) {
			LabelLayoutEngine lle = (LabelLayoutEngine) obj;
			// Rows flagged 'D' are left out, so their engines appear as not chosen.
			if (lle.getDbFlag() != 'D') {
				selected.add(lle.getLabelPrintEngine());
			}
		}
		return selected;
	}

	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		LabelLayoutEngine lle = new LabelLayoutEngine();
		lle.setLabelPrintEngine((LabelPrintEngine) po);
		// The parent object must be a LabelLayout, or this cast fails.
		lle.setLabelLayout((LabelLayout) getParentObject());
		lle.setDbFlag('I');
		return lle;
	}

	public void fillHeaderPanelControls() {
	}
}
