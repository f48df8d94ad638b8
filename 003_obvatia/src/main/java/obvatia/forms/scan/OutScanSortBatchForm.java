/*
 * Hosts the outscan sort batch presentation in a data-entry panel and keeps a static reference to
 * the most recently constructed form, so the count frame can reach it and its list of customers
 * already shown. Port opening and closing are passed to the presentation, the first tab is
 * populated on the first key-field focus, and destroying the form releases the batch job on the
 * server.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.ArrayList;

public class OutScanSortBatchForm extends JDataEntryPanel {
	ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
	JOutScanSortBatch presentation;
	boolean populateFirstTab;
	/**
	 * Set in the constructor, so each new form replaces the previous one.
	 */
	static OutScanSortBatchForm instance;
	/**
	 * Stays null until the first addCustomer call, so getAllCustomersShown can return null.
	 */
	ArrayList customersShown;

	public OutScanSortBatchForm(Frame f) {
		super(f, 0);
		panel.remove(titleLabel);
		instance = this;
	}

	public void openComports() throws Exception {
		if (presentation != null)
			presentation.openComports();
	}

	public void closeComports() {
		if (presentation != null)
			presentation.closeComports();
	}

	public void firstModifiableFieldGetFocus() {}

	public void firstKeyFieldGetFocus() {
		// The flag makes the first tab populate only once, on the first key-field focus.
		if (!populateFirstTab) {
			presentation.populateFirstTab();
			populateFirstTab = true;
		}
	}

	public void actionEnterPressed() {}

	public void enableKeyFields() {}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new JOutScanSortBatch();
		return presentation;
	}

	public void setTitle(String title) {
		super.setTitle(title);
		titleLabel.setText(res.getString("titleLabel_Text"));
	}

	public boolean actionDestroy() {
		try {
			// A failed release is reported, and the form is still destroyed.
			ProxyAppServer.getInstance().getScanMgr().releaseBatchJob(false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return super.actionDestroy();
	}

	public static OutScanSortBatchForm getInstance() {
		return instance;
	}

	public void addCustomer(Customer customer) {
		if (customersShown == null)
			customersShown = new ArrayList();
		customersShown.add(customer);
	}

	public ArrayList getAllCustomersShown() {
		return customersShown;
	}
}
