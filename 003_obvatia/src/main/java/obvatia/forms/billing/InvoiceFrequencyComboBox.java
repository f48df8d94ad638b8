package obvatia.forms.billing;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCompliancyComboBox;
import obvatia.swing.table.ABSCodeDescriptionTableModel;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Combo box of invoice frequencies: frequency number and description. Mostly it lists the
 * frequencies that the plant of a business unit uses for a document type (1 invoices,
 * 2 statements).
 */
public class InvoiceFrequencyComboBox extends JABSCompliancyComboBox {

	private static final int DOCUMENT_INVOICE = 1;
	private static final int DOCUMENT_STATEMENT = 2;
	/** the invoice frequency for direct invoicing of all services */
	private static final long DIRECT_INVOICE_ALL_SERVICES_ID = 5;

	private InvoiceFrequencyComboModel model;
	private long lastPlantID = -1;
	private int lastDocumentType = -1;
	/**
	 * When true, a refresh for the same plant and document type keeps the list.
	 */
	private boolean optimiseCombo = false;

	private InvoiceFrequencyComboBox(InvoiceFrequencyComboModel model) {
		super(model);
		this.model = model;
	}

	/**
	 * @return a combo of the invoice frequencies of the current business unit
	 */
	public static InvoiceFrequencyComboBox createComboBox() {
		InvoiceFrequencyComboBox cmb = createEmptyComboBox();
		cmb.refresh(ABSSettings.getCurrentBusinessUnit(), DOCUMENT_INVOICE, false);
		return cmb;
	}

	public static InvoiceFrequencyComboBox createEmptyComboBox() {
		return new InvoiceFrequencyComboBox(new InvoiceFrequencyComboModel());
	}

	/**
	 * @return a combo of all invoice frequencies, for clusters
	 */
	public static InvoiceFrequencyComboBox createComboBoxForCluster() {
		InvoiceFrequencyComboBox cmb = createEmptyComboBox();
		cmb.refreshRunFrequency(-1L);
		return cmb;
	}

	public void setOptimiseCombo(boolean b) {
		optimiseCombo = b;
	}

	/**
	 * @param selectDefault whether the default frequency is chosen
	 */
	public void refresh(BusinessUnit bu, int documentType, boolean selectDefault) {
		refresh(bu, documentType, selectDefault, false, false);
	}

	/**
	 * @param onlyPeriodical whether the frequencies that are not periodical (numbers 0 and 200)
	 *            are left out
	 */
	public void refresh(BusinessUnit bu, int documentType, boolean selectDefault, boolean onlyPeriodical) {
		refresh(bu, documentType, selectDefault, onlyPeriodical, false);
	}

	/**
	 * Lists the frequencies that the plant of the business unit uses for the document type.
	 *
	 * @param includeDirectInvoiceAllServices whether the frequency of direct invoicing of all
	 *            services is listed
	 */
	public void refresh(BusinessUnit bu, int documentType, boolean selectDefault, boolean onlyPeriodical,
			boolean includeDirectInvoiceAllServices) {
		long plantID = bu == null || bu.getPlant() == null ? -1 : bu.getPlant().getID();
		if (!(optimiseCombo && plantID == lastPlantID && documentType == lastDocumentType)) {
			lastPlantID = plantID;
			lastDocumentType = documentType;
			ArrayList data = new ArrayList();
			try {
				if (plantID > 0) {
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("plant", 1, Long.valueOf(plantID), 9);
					sc.addCondition("documentType", 1, Integer.valueOf(documentType), 9);
					ArrayList plantFrequencies = ProxyAppServer.getInstance().getBillingMgr()
							.getAllPlantInvoiceFrequencys(sc);
					if (plantFrequencies != null) {
						for (Iterator it = plantFrequencies.iterator(); it.hasNext();) {
							InvoiceFrequency f = ((PlantInvoiceFrequency) it.next()).getInvoiceFrequency();
							if (f == null || (onlyPeriodical && (f.getInvoiceFrequencyNumber() == 0
									|| f.getInvoiceFrequencyNumber() == 200))
									|| (!includeDirectInvoiceAllServices && f.getID() == DIRECT_INVOICE_ALL_SERVICES_ID)) {
								continue;
							}
							data.add(f);
						}
					}
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				lastPlantID = -1;
			}
			model.setDataArray(data);
			allFrequencies = data;
		}
		if (selectDefault) {
			selectDefaultFrequency();
		}
	}

	/**
	 * Lists the frequencies of statements of the business unit's plant.
	 */
	public void refreshStatement(BusinessUnit bu) {
		refresh(bu, DOCUMENT_STATEMENT, true);
	}

	private void selectDefaultFrequency() {
		for (Object obj : model.getDataArray()) {
			if (((InvoiceFrequency) obj).isDefault()) {
				setSelectedItem(obj);
				return;
			}
		}
	}

	/**
	 * Lists the frequencies an invoice job may run with for invoices of the base frequency: those
	 * at least as frequent (a number not above it); all frequencies for a base below 0.
	 */
	public void refreshRunFrequency(long baseFrequencyNumber) {
		lastPlantID = -1;
		ArrayList data = new ArrayList();
		try {
			ArrayList all = ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceFrequency.class);
			if (all != null) {
				for (Object obj : all) {
					if (baseFrequencyNumber < 0
							|| ((InvoiceFrequency) obj).getInvoiceFrequencyNumber() <= baseFrequencyNumber) {
						data.add(obj);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		model.setDataArray(data);
		allFrequencies = data;
	}

	/**
	 * Lists the given frequencies.
	 */
	public void refreshAllFrequencies(ArrayList frequencies) {
		lastPlantID = -1;
		model.setDataArray(frequencies);
		allFrequencies = frequencies;
	}

	/** the frequencies of the last refresh, before callers changed the list in the model */
	private ArrayList allFrequencies;

	public ArrayList getAllFrequencies() {
		return allFrequencies;
	}

	/**
	 * Model of the combo: frequency number and description.
	 */
	public static final class InvoiceFrequencyComboModel extends ABSCodeDescriptionTableModel {

		public Object getValueAt(int row, int col) {
			Object obj = getObjectAt(row);
			if (!(obj instanceof InvoiceFrequency)) {
				return null;
			}
			InvoiceFrequency f = (InvoiceFrequency) obj;
			switch (col) {
				case 0:
					return new StringAsNumber(String.valueOf(f.getInvoiceFrequencyNumber()));
				case 1:
					return f.getDescription();
				default:
					return null;
			}
		}
	}
}
