/*
 * Edits one PackingNoteContainer's gross and tare weight and shows the container's primary ID in a
 * scan field. The scan field is laid out only when container recording is on. initialize works out
 * containerRecording from the plant's KNT module, the CONTAINERRECORDINGACTIVE setting and the
 * workstation's scan permission, and jbInit reads it to decide whether the container row is added.
 * mapScreenToObject writes back only the two weights. Two static helpers, usable without an
 * instance, check a scanned container: each shows an error dialog and returns null or false when
 * the container may not be used.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * One weighed container of a delivery note: the container scanned (when container recording is
 * on), its gross and tare weight.
 */
public class JPackingNoteContainer extends JABSPresentationObject {

	/**
	 * Marked transient, so the bundle is left out when the form is serialized.
	 */
	private transient ABSResourceBundle res;
	/** True when the plant records containers: module KNT, setting CONTAINERRECORDINGACTIVE and the workstation allows it. */
	boolean containerRecording;
	JIDCodeField txtContainer;
	private JABSRealTextField txtGrossWeight;
	private JABSRealTextField txtTareWeight;
	private boolean usedFromCorrection;

	public JPackingNoteContainer() {
		super();
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("DeliveryNote_Res");
		try {
			// The checks short-circuit, so later ones run only when the earlier ones are true. If
			// any call throws, the assignment does not happen and the field keeps its default
			// false, which hides the container row.
			containerRecording = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "KNT")
					&& ProxyAppServer.getInstance().getBooleanSettingValue("CONTAINERRECORDINGACTIVE")
					&& ABSSettings.getWorkstationSettings().isAllowScanContainers();
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		// Created even when recording is off, because mapObjectToScreen and closeWeighingScale use
		// it either way.
		txtContainer = new JIDCodeField(false);
		txtGrossWeight = new JABSRealTextField();
		txtTareWeight = new JABSRealTextField();
	}

	protected void jbInit() {
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		// Only row 1 depends on the flag; the weight rows stay in rows 2 and 3 in both cases.
		if (containerRecording) {
			panel.addComponent(new JLabel(res.getString("lblContainerID")), 1, 1);
			panel.addComponent(txtContainer, 1, 2);
		}
		panel.addComponent(new JLabel(res.getString("Weighing")), 2, 1);
		panel.addComponent(txtGrossWeight, 2, 2);
		panel.addComponent(new JLabel(res.getString("lblTareWeight")), 3, 1);
		panel.addComponent(txtTareWeight, 3, 2);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PackingNoteContainer pnc = (PackingNoteContainer) po;
		// A note container without a container shows an empty ID instead of null.
		txtContainer.setText(pnc.getContainer() == null ? "" : pnc.getContainer().getPrimaryID());
		txtGrossWeight.setValue(pnc.getGrossWeight());
		txtTareWeight.setValue(pnc.getTareWeight());
	}

	protected void mapScreenToObject(PersistentObject po) {
		PackingNoteContainer pnc = (PackingNoteContainer) po;
		// Only the weights are copied back; the container shown in the scan field is not set on
		// the object here.
		pnc.setGrossWeight(txtGrossWeight.getValue());
		pnc.setTareWeight(txtTareWeight.getValue());
	}

	public void setUsedFromCorrection(boolean usedFromCorrection) {
		this.usedFromCorrection = usedFromCorrection;
	}

	/** Stops the container reader and releases its ports. */
	public void closeWeighingScale() {
		// Reading is stopped first, then the ports are closed.
		txtContainer.stopReading();
		txtContainer.closeComPorts();
	}

	/**
	 * The container with the scanned ID code, or null (after telling the user) when there is none,
	 * another business unit uses it or another customer than the note's owns it.
	 */
	public static Container determineContainer(Frame f, String idCode, String secondaryID, Container container,
			Customer noteCustomer) {
		// Being static, this method cannot use the instance's res, so it loads the bundle itself.
		ABSResourceBundle r = ABSResourceBundle.getBundle("DeliveryNote_Res");
		try {
			// A lookup that throws is only logged and treated as no container, so the user sees
			// the does-not-exist message.
			container = (Container) ProxyAppServer.getInstance().getDeliveryMgr().getContainer(idCode);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			container = null;
		}
		if (container == null) {
			JOptionPane.showMessageDialog(f, r.getString("msgSuchContainerDoesNotExist"), r.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Checks run in a fixed order: existence, use by another business unit, then owner. The
		// first failure shows its message and returns null.
		if (container.isUsedByOtherBU()) {
			JOptionPane.showMessageDialog(f, r.getString("msgContainerCannotBeUsedByThisBU"), r.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The owner check is skipped when the note has no customer or the container has no owner.
		// Customers are compared by ID: owner 7 against note customer 9 shows the ExchangeCart_Res
		// message and returns null.
		if (noteCustomer != null && container.getOwnerCustomer() != null && container.getOwnerCustomer().getID() != noteCustomer.getID()) {
			JOptionPane.showMessageDialog(f, ABSResourceBundle.getBundle("ExchangeCart_Res").getString("errorContainerBelongsToOtherCustomer"),
					r.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		return container;
	}

	/** An exchange cart may only go onto a note of the distribution point it belongs to. */
	public static boolean validateExchangeCart(Frame f, Container container, PackingNote pn) {
		// The only rejection is an exchange cart whose distribution point and the note's
		// distribution point are both known and differ by ID. A non-cart container, any missing
		// side, or equal IDs passes.
		if (!container.isExchangeCart() || container.getDistributionPoint() == null || pn == null
				|| pn.getDistributionPoint() == null
				|| container.getDistributionPoint().getID() == pn.getDistributionPoint().getID()) {
			return true;
		}
		ABSResourceBundle r = ABSResourceBundle.getBundle("DeliveryNote_Res");
		JOptionPane.showMessageDialog(f, r.getString("msgExchangeCartOtherDistributionPoint"), r.getString("msgError"),
				JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
