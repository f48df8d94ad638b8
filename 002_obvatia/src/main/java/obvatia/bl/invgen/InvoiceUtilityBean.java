package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice line types of the plant, for the redesigned generators: the plant's lines per type
 * number, with the special charges of the types that define them, and the turnover group of
 * every invoice line type. The persistence delegates are injected by
 * obvatia.spring.DependencyInjector.
 */
@Service
@Scope("prototype")
public class InvoiceUtilityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	private IPDInvoiceLineType pdInvoiceLineType;
	private IPDSpecialCharge pdSpecialCharge;

	public InvoiceUtilityBean() {
	}

	/** the invoice line types of the plant of the session's business unit */
	public ArrayList getAllPlantInvoiceLineTypes() throws ServerArchipelException {
		// the plant's invoice line types are its children, each with its invoice line type loaded
		ArrayList plantInvoiceLineTypes = pdPlantInvoiceLineType.loadAll(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID());
		if (plantInvoiceLineTypes != null)
			for (Object plantInvoiceLineType : plantInvoiceLineTypes)
				pdInvoiceLineType.loadInfo(((PlantInvoiceLineType) plantInvoiceLineType).getInvoiceLineType());
		return plantInvoiceLineTypes;
	}

	/**
	 * The invoice line types of the plant per type number; the types that define special charges
	 * get their charges that are not a fixed amount. Null when the plant has none.
	 */
	public Map<Integer, InvoiceLineType> retrievePlantInvoiceLineTypes(ArrayList plantInvoiceLineTypes) throws ServerArchipelException {
		if (plantInvoiceLineTypes == null || plantInvoiceLineTypes.isEmpty()) {
			return null;
		}
		Map<Integer, InvoiceLineType> lineTypes = new HashMap<>();
		for (Iterator it = plantInvoiceLineTypes.iterator(); it.hasNext();) {
			InvoiceLineType lineType = ((PlantInvoiceLineType) it.next()).getInvoiceLineType();
			if (lineType.isDefineSpecialCharge()) {
				lineType.setSpecialCharges(pdSpecialCharge.loadRelatedChildren("select INVOICELINETYPECHARGE.INVOICELINETYPE_ID, INVOICELINETYPECHARGE.SPECIALCHARGE_ID, "
						+ "        INVOICELINETYPECHARGE.SYSTEMUSER_ID, INVOICELINETYPECHARGE.TIMESTAMP from INVOICELINETYPECHARGE, "
						+ "SPECIALCHARGE where INVOICELINETYPECHARGE.INVOICELINETYPE_ID = ? " + "    and INVOICELINETYPECHARGE.SPECIALCHARGE_ID = SPECIALCHARGE.SPECIALCHARGE_ID "
						+ "    and SPECIALCHARGE.FIXEDAMOUNT = 'N' ", lineType.getID(), "obvatia.bl.billing.SpecialCharge"));
			}
			lineTypes.put(Integer.valueOf(lineType.getType()), lineType);
		}
		return lineTypes;
	}

	/** the plant's sequence number of each invoice line type (by type number, 0 to 34; 0 when not defined) */
	public int[] retrievePlantInvoiceLineSequences(ArrayList plantInvoiceLineTypes) {
		int[] sequences = new int[35];
		if (plantInvoiceLineTypes != null) {
			for (Iterator it = plantInvoiceLineTypes.iterator(); it.hasNext();) {
				PlantInvoiceLineType pInvLineType = (PlantInvoiceLineType) it.next();
				sequences[pInvLineType.getInvoiceLineType().getType()] = pInvLineType.getSequenceNumber();
			}
		}
		return sequences;
	}

	/** the turnover group of every invoice line type, per type number */
	public Map<Integer, TurnoverGroup> retrievTurnoverGroupPerInvoiceLineType() throws ServerArchipelException {
		Map<Integer, TurnoverGroup> turnoverGroups = new HashMap<>();
		ArrayList lineTypes = pdInvoiceLineType.getCollection(null);
		if (lineTypes != null) {
			for (Iterator it = lineTypes.iterator(); it.hasNext();) {
				InvoiceLineType lineType = (InvoiceLineType) it.next();
				turnoverGroups.put(Integer.valueOf(lineType.getType()), lineType.getTurnoverGroup());
			}
		}
		return turnoverGroups;
	}
}
