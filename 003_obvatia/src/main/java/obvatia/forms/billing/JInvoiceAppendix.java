/*
 * Swing form for viewing and editing one InvoiceAppendix record. initialize builds the widgets,
 * jbInit places them on a grid, and mapObjectToScreen and mapScreenToObject copy values between
 * the record and the fields. load, store, create and remove pass the record to the billing manager
 * reached through ProxyAppServer. The report-type radio group filters which definitions the combo
 * box offers. Picking a definition refills the read-only report name and the four Yes/No fields
 * through redisplayDefinition. hasExportCSV is set in initialize and is read on every display to
 * enable or disable the third report-type button.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendixDefinition;
import obvatia.models.billing.InvoiceAppendixTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class JInvoiceAppendix extends JABSPresentationObject {

	/**
	 * Used by redisplayDefinition for the Yes/No texts; initialize loads its own local bundle of
	 * the same name.
	 */
	ABSResourceBundle res =
		ABSResourceBundle.getBundle("InvoiceAppendix_Res");
	private JLabel lblCode;

	private JABSStringTextField txtCode;

	private JLabel lblDescription;

	private JABSStringTextField txtDescription;

	private ABSRBBtnGroup rbReportType;

	private JLabel lblInvoiceAppendixType;

	private InvoiceAppendixDefinitionComboBox cmbInvoiceAppendixType;

	private JLabel lblReportName;

	private JABSRedisplayField txtReportName;

	private JABSFaddingLabel lblPrintAlsoFor;

	private JABSFaddingLabel lblServices;

	private JLabel lblManualInvoice;

	private JLabel lblDirectInvoice;

	private JABSRedisplayField txtManualInvoice;

	private JABSRedisplayField txtDirectInvoice;

	private JLabel lblResidentialOnly;

	private JLabel lblOtherOnly;

	private JABSRedisplayField txtResidentialOnly;

	private JABSRedisplayField txtOtherOnly;

	/**
	 * True only when the server reports the EXPORTTOCSV module for the current business unit's
	 * plant; stays false if that check throws.
	 */
	private boolean hasExportCSV;

	public JInvoiceAppendix() {

		super();
		// Gives the form a blank current object before any load, so mapping works on a new record.
		setCurrentObject(new InvoiceAppendix());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		InvoiceAppendix invoiceappendix = (InvoiceAppendix) po;
		txtCode.setText(invoiceappendix.getCode());
		txtDescription.setText(invoiceappendix.getDescription());
		// The radio value is set before the combo is refilled for that report type, so the stored
		// definition can be found in the filtered list at the setSelectedItem call below.
		rbReportType.setSelectedValue(invoiceappendix.getReportType());
		cmbInvoiceAppendixType.refresh(rbReportType.getSelectedValue());
		// Button index 2 is disabled on each display while the CSV module is absent.
		if (!hasExportCSV) {
			rbReportType.getRBButton(2).setEnabled(false);
		}
		cmbInvoiceAppendixType.setSelectedItem(invoiceappendix.getInvoiceAppendixDefinition());
		txtReportName.setText(invoiceappendix.getReportName());
		// new record: preselect the first definition, if there is one
		if (getMode() == 1
			&& cmbInvoiceAppendixType.getModel().getSize() > 0) {
			cmbInvoiceAppendixType.setSelectedIndex(0);
		}
		// With true, the report name field is replaced by the selected definition's report name,
		// or cleared when nothing is selected, and the four Yes/No fields are refreshed.
		redisplayDefinition(true);
	}

	protected void mapScreenToObject(PersistentObject po) {

		InvoiceAppendix invoiceappendix = (InvoiceAppendix) po;
		invoiceappendix.setCode(txtCode.getText());
		invoiceappendix.setDescription(txtDescription.getText());
		invoiceappendix
			.setInvoiceAppendixDefinition((InvoiceAppendixDefinition)
				cmbInvoiceAppendixType.getSelectedItem());
		// The appendix type is copied from the definition only when one is selected; with none,
		// the object keeps its previous type.
		if (invoiceappendix.getInvoiceAppendixDefinition() != null) {
			invoiceappendix.setInvoiceAppendixType(
				invoiceappendix.getInvoiceAppendixDefinition().getInvoiceAppendixType());
		}
		invoiceappendix.setReportName(txtReportName.getText());
		invoiceappendix.setReportType(rbReportType.getSelectedValue());
	}

	public PersistentObject load(long oID) throws Exception {
		return ProxyAppServer.getInstance().getBillingMgr().
			genericLoad(oID, InvoiceAppendix.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getBillingMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		InvoiceAppendix ia = (InvoiceAppendix) getCurrentObject();
		// The ID returned by the server is stored on the current object, so later store or remove
		// calls address the new row.
		ia.setID(ProxyAppServer.getInstance().getBillingMgr().genericCreate(getCurrentObject()));
	}
	
	
	public void remove() throws Exception {
		InvoiceAppendix ia = (InvoiceAppendix) getCurrentObject();
		ProxyAppServer.getInstance().getBillingMgr().genericDelete(ia.getID(), InvoiceAppendix.class);
	}
	
	
	protected void initialize() {
		final ABSResourceBundle res =
			ABSResourceBundle.getBundle("InvoiceAppendix_Res");
			// Reset before the module check, so a failed check leaves CSV export off; the
			// exception goes to ExceptionHandler and building continues.
			hasExportCSV = false;
			try {
				hasExportCSV = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTTOCSV");
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));

		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCode.setNotNull(true);
		// Code is required, at most 6 characters and forced to upper case.
		txtCode.setNoOfChars(6);
		lblCode.setLabelFor(txtCode);
		txtCode.setUppercase(true);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));

		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(40);
		lblDescription.setLabelFor(txtDescription);

		rbReportType = InvoiceAppendixTableModel.createReportTypeRBGroup().createABSRBBtnGroup();
		rbReportType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Changing the report type refilters the definitions and redisplays the
					// selected one, including its report name.
					cmbInvoiceAppendixType.refresh(rbReportType.getSelectedValue());
					redisplayDefinition(true);
				}
			});
			
		lblInvoiceAppendixType = new JLabel();
		lblInvoiceAppendixType.setText(res.getString("lblInvoiceAppendixType_Text"));

		cmbInvoiceAppendixType = InvoiceAppendixDefinitionComboBox.createComboBox();
		// Unfiltered first fill; mapObjectToScreen and the radio listener refill it by report
		// type.
		cmbInvoiceAppendixType.refresh();
		cmbInvoiceAppendixType.setNotNull(true);
		cmbInvoiceAppendixType.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbInvoiceAppendixType.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					redisplayDefinition(true);
				}
			});
		lblInvoiceAppendixType.setLabelFor(cmbInvoiceAppendixType);

		lblReportName = new JLabel();
		lblReportName.setText(res.getString("lblReportName_Text"));

		txtReportName = new JABSRedisplayField();
		txtReportName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblReportName.setLabelFor(txtReportName);

		lblPrintAlsoFor = new JABSFaddingLabel();
		lblPrintAlsoFor.setText(res.getString("lblPrintAlsoFor_Text"));

		lblServices = new JABSFaddingLabel();
		lblServices.setText(res.getString("lblServices_Text"));

		lblManualInvoice = new JLabel();
		lblManualInvoice.setText(res.getString("lblManualInvoice_Text"));

		txtManualInvoice = new JABSRedisplayField();
		txtManualInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblDirectInvoice = new JLabel();
		lblDirectInvoice.setText(res.getString("lblDirectInvoice_Text"));

		txtDirectInvoice = new JABSRedisplayField();
		txtDirectInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblResidentialOnly = new JLabel();
		lblResidentialOnly.setText(res.getString("lblResidentialOnly_Text"));

		txtResidentialOnly = new JABSRedisplayField();
		txtResidentialOnly.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

		lblOtherOnly = new JLabel();
		lblOtherOnly.setText(res.getString("lblOtherOnly_Text"));

		txtOtherOnly = new JABSRedisplayField();
		txtOtherOnly.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel panel = new ABSGridBagPanel();

		// Row counter: the last component of each row uses idx++ to move on. Code is row 1,
		// description 2, radio buttons 3, definition 4, report name 5, the two captions 6, manual
		// and residential 7, direct and other 8.
		int idx = 1;

		panel.addComponent(lblCode, idx, 1, 1, 1);
		panel.addComponent(txtCode, idx++, 2, 1, 1);
		
		panel.addComponent(lblDescription, idx, 1, 1, 1);
		panel.addFilledComponent(txtDescription, idx++, 2, 5, 1, 2);

		// The three report types share one row in columns 2 to 4; index 2 is the button tied to
		// hasExportCSV.
		panel.addComponent(rbReportType.getRBButton(0), idx, 2, 1, 1);
		panel.addComponent(rbReportType.getRBButton(1), idx, 3, 1, 1);
		panel.addComponent(rbReportType.getRBButton(2), idx++, 4, 1, 1);

		panel.addComponent(lblInvoiceAppendixType, idx, 1, 1, 1);
		panel.addFilledComponent(cmbInvoiceAppendixType, idx++, 2, 5, 1, 2);

		panel.addComponent(lblReportName, idx, 1, 1, 1);
		panel.addFilledComponent(txtReportName, idx++, 2, 5, 1, 2);

		panel.addFilledComponent(lblPrintAlsoFor, idx, 1, 3, 1, 2);
		panel.addFilledComponent(lblServices, idx++, 4, 3, 1, 2);

		panel.addComponent(lblManualInvoice, idx, 1, 1, 1);
		panel.addComponent(txtManualInvoice, idx, 2, 1, 1);
		panel.addComponent(lblResidentialOnly, idx, 4, 1, 1);
		panel.addComponent(txtResidentialOnly, idx++, 5, 1, 1);

		panel.addComponent(lblDirectInvoice, idx, 1, 1, 1);
		panel.addComponent(txtDirectInvoice, idx, 2, 1, 1);
		panel.addComponent(lblOtherOnly, idx, 4, 1, 1);
		panel.addComponent(txtOtherOnly, idx++, 5, 1, 1);
		
		this.setLayout(new BorderLayout());

		this.add(panel, BorderLayout.CENTER);
	}

	/**
	 * rewriteReport decides only whether the report name field is touched; the four flag fields
	 * are always refreshed or cleared. Every caller shown here passes true.
	 */
	private void redisplayDefinition(boolean rewriteReport) {
		InvoiceAppendixDefinition iadef =
			(InvoiceAppendixDefinition) cmbInvoiceAppendixType.getSelectedItem();
		if (iadef == null) {
			if (rewriteReport) {
				txtReportName.clearField();
			}
			txtManualInvoice.clearField();
			txtDirectInvoice.clearField();
			txtResidentialOnly.clearField();
			txtOtherOnly.clearField();
		} else {
			if (rewriteReport) {
				txtReportName.setText(iadef.getReportName());
			}
			// Each boolean flag of the definition is shown as the localized "Yes" or "No" text
			// from res.
			txtManualInvoice.setText(
				iadef.isManual() ? res.getString("Yes") : res.getString("No"));
			txtDirectInvoice.setText(
				iadef.isDirectInvoice() ? res.getString("Yes") : res.getString("No"));
			txtResidentialOnly.setText(
				iadef.isResidentialServices() ? res.getString("Yes") : res.getString("No"));
			txtOtherOnly.setText(
				iadef.isOtherServices() ? res.getString("Yes") : res.getString("No"));
		}
	}
}
