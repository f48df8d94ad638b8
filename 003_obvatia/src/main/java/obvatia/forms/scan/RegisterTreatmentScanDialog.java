package obvatia.forms.scan;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Registers the treatment scans of a charge: the default treatments of the treatment types are
 * shown and confirmed with OK (action 1); Cancel leaves the action at 0.
 */
public class RegisterTreatmentScanDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/** the action when the treatments were confirmed */
	public static final int ACTION_CONFIRMED = 1;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private ArrayList treatments = new ArrayList();
	private ArrayList registeredTreatmentScans;
	private int action;
	private final JLabel lblCharge = new JLabel();

	public RegisterTreatmentScanDialog(Frame parentFrame, String treatmentTypeIDs, Boolean modal) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleRegisterTreatments"));
		setModal(modal == null || modal.booleanValue());
		try {
			ArrayList found = ProxyAppServer.getInstance().getGarmentMgr()
					.getAllTreatmentsAndCharacteristicsForTreatmentScan(treatmentTypeIDs, true);
			if (found != null) {
				treatments = found;
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		DefaultListModel<Object> model = new DefaultListModel<Object>();
		for (Object t : treatments) {
			model.addElement(t);
		}
		fieldsPanel.addComponent(lblCharge, 1, 1);
		fieldsPanel.addComponent(new JScrollPane(new JList<Object>(model)), 2, 1);
	}

	/** Shows the treatments for the charge and waits for the confirmation. */
	public void setParameters(String chargeNumber, String remark, java.util.Date treatmentDate) {
		lblCharge.setText(res.getString("lblCharge") + " " + chargeNumber + (remark == null ? "" : " " + remark));
		showDialog();
	}

	/** @return the treatments registered; null when they were not confirmed */
	public ArrayList getRegisteredTreatmentScans() {
		return registeredTreatmentScans;
	}

	public int getAction() {
		return action;
	}

	@Override
	public boolean actionOk() {
		registeredTreatmentScans = treatments;
		action = ACTION_CONFIRMED;
		return true;
	}
}
