package obvatia.forms.scan;

import obvatia.models.scan.RepairHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.util.Collection;

import javax.swing.JPanel;

/**
 * The repairs done, read for the conditions the form sets (an item, a customer, a period), read
 * only. With the VARIABLESERVICES module the header offers the kinds of repair to list: regular
 * repairs, service charges and modification charges.
 */
public class RepairHistoryTable extends JABSTablePanel {

	private static final long serialVersionUID = 1L;

	/* Set while the header is built (from the superclass constructor), so no initializers. */
	private Boolean variableServices;
	protected JABSCheckBox cbRegularRepair;
	protected JABSCheckBox cbServiceCharge;
	protected JABSCheckBox cbModificationCharge;

	public RepairHistoryTable(JABSPresentationObject parentDataEntryForm, boolean mainTable) {
		super(mainTable, 0);
		setParentPresentationObject(parentDataEntryForm);
	}

	/** @return whether the plant has the VARIABLESERVICES module */
	protected boolean hasVariableServices() {
		if (variableServices == null) {
			try {
				variableServices = ProxyAppServer.getInstance().hasModule(
						ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "VARIABLESERVICES");
			} catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, "");
				variableServices = Boolean.FALSE;
			}
		}
		return variableServices;
	}

	@Override
	protected void createHeaderPanel() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainGarmentCharges_Res");
		cbRegularRepair = new JABSCheckBox(res.getString("cbRegularRepair"), true);
		cbServiceCharge = new JABSCheckBox(res.getString("cbServiceCharge"), true);
		cbModificationCharge = new JABSCheckBox(res.getString("cbModificationCharge"), true);
		if (!hasVariableServices()) {
			return;
		}
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(cbRegularRepair);
		headerPanel.add(cbServiceCharge);
		headerPanel.add(cbModificationCharge);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getScanMgr().getDetailsRepairHistory(
				conditions == null ? new SelectionCriteria() : conditions);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new RepairHistoryTableModel();
	}
}
