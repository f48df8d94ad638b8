package obvatia.forms.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;

/**
 * Combo box of invoice line types: type number and description. A list of accepted types, when
 * set, limits what a refresh lists.
 */
public class InvoiceLineTypeComboBox extends JABSComboBox {

	private InvoiceLineTypeComboModel model;
	/** the types listed, null for all */
	private int[] acceptedLineTypes;

	private InvoiceLineTypeComboBox(InvoiceLineTypeComboModel model) {
		super(model);
		this.model = model;
	}

	public static InvoiceLineTypeComboBox createComboBox() {
		return new InvoiceLineTypeComboBox(new InvoiceLineTypeComboModel());
	}

	/**
	 * @param acceptedLineTypes the invoice line types that refreshes list, null for all
	 */
	public void setAcceptedLineTypes(int[] acceptedLineTypes) {
		this.acceptedLineTypes = acceptedLineTypes;
	}

	private boolean isAccepted(InvoiceLineType lineType) {
		if (acceptedLineTypes == null) {
			return true;
		}
		for (int type : acceptedLineTypes) {
			if (type == lineType.getType()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lists the accepted invoice line types of the plant; of all plants for no plant.
	 */
	public void refresh(Plant plant) {
		ArrayList data = new ArrayList();
		try {
			if (plant == null) {
				ArrayList all = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceLineType.class);
				if (all != null) {
					for (Object obj : all) {
						if (isAccepted((InvoiceLineType) obj)) {
							data.add(obj);
						}
					}
				}
			} else {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("plant", 1, Long.valueOf(plant.getID()), 9);
				ArrayList plantLineTypes = ProxyAppServer.getInstance().getBillingMgr().getAllPlantInvoiceLineTypes(sc);
				if (plantLineTypes != null) {
					for (Object obj : plantLineTypes) {
						InvoiceLineType lineType = ((PlantInvoiceLineType) obj).getInvoiceLineType();
						if (lineType != null && isAccepted(lineType)) {
							data.add(lineType);
						}
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
	}

	/**
	 * Lists the given invoice line types.
	 */
	public void refreshAllInvoiceLine(ArrayList lineTypes) {
		model.setDataArray(lineTypes);
	}

	/**
	 * Model of the combo: type number and the description in the user's language.
	 */
	public static final class InvoiceLineTypeComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof InvoiceLineType)) {
				return null;
			}
			InvoiceLineType lineType = (InvoiceLineType) obj;
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(lineType.getType()));
				case 1:
					DescriptionObject d = lineType.getDescription(ABSSettings.getCurrentLanguage());
					return d != null && d.getDescription() != null ? d.getDescription() : lineType.getFactoryDescription();
				default:
					return null;
			}
		}
	}
}
