/*
 * Lets the user pick a customer and a from/to range of that customer's stock count schedules, then
 * exports them on a background thread while a JGenerationProgress window follows the work through
 * a shared CallbackObject. Choosing a customer reloads both schedule combos for that customer.
 * actionOk returns as soon as the threads start; a failed server call is handled on the export
 * thread, which also closes the progress window.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.StockCountSchedule;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Exports the count sequence (the stock count schedules from one code to another) of a customer
 * to the hand-held terminal, in the background with a progress window.
 */
public class ExportCountSeqToHHTForm extends ABSSelectionDialog {

	/**
	 * Assigned in initializeMainPanel, which must have run before the constructor reads it for the
	 * title.
	 */
	ABSResourceBundle res;
	JABSCustomerSearchField srfCustomer;
	StockCountScheduleComboBox cmbMinStockCountSchedule;
	StockCountScheduleComboBox cmbMaxStockCountSchedule;

	public ExportCountSeqToHHTForm(Frame frame) {
		super(frame);
		setTitle(res.getString("title"));
	}

	public void initializeMainPanel() {
		res = ABSResourceBundle.getBundle("ExportCountSeqToHHT_Res");
		mainPanel = new ABSGridBagPanel();
		srfCustomer = new JABSCustomerSearchField();
		cmbMinStockCountSchedule = StockCountScheduleComboBox.createComboBox();
		cmbMaxStockCountSchedule = StockCountScheduleComboBox.createComboBox();
		// Clearing the customer refreshes both combos with ID -1.
		srfCustomer.addActionListener(e -> {
			long id = srfCustomer.getSelectedCustomer() == null ? -1 : srfCustomer.getSelectedCustomer().getID();
			cmbMinStockCountSchedule.refresh(id);
			cmbMaxStockCountSchedule.refresh(id);
		});
		mainPanel.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		mainPanel.addComponent(srfCustomer, 1, 2);
		mainPanel.addComponent(new JLabel(res.getString("lblFromStockCountSchedule")), 2, 1);
		mainPanel.addComponent(cmbMinStockCountSchedule, 2, 2);
		mainPanel.addComponent(new JLabel(res.getString("lblToStockCountSchedule")), 3, 1);
		mainPanel.addComponent(cmbMaxStockCountSchedule, 3, 2);
	}

	/** An empty bound takes in every schedule on that side. */
	public boolean actionOk() {
		if (srfCustomer.getSelectedCustomer() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_select_a"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// With no selection the lower bound is a single space and the upper bound "ZZZZZZ".
		String min = cmbMinStockCountSchedule.getSelectedItem() == null ? " "
				: ((StockCountSchedule) cmbMinStockCountSchedule.getSelectedItem()).getCode();
		String max = cmbMaxStockCountSchedule.getSelectedItem() == null ? "ZZZZZZ"
				: ((StockCountSchedule) cmbMaxStockCountSchedule.getSelectedItem()).getCode();
		// Read here on the event thread, so the export thread never touches the search field.
		final long customerID = srfCustomer.getSelectedCustomer().getID();
		try {
			final JGenerationProgress progress = new JGenerationProgress(res.getString("title"));
			// The callback object is named after this dialog's hash code.
			CallbackObject callbackObj = new CallbackObject("" + hashCode());
			progress.setCallbackObject(callbackObj);
			// The callback thread is started before the export thread, so it already runs when the
			// server call begins.
			new CallbackThread(progress, callbackObj).start();
			Thread export = new Thread(() -> {
				try {
					ProxyAppServer.getInstance().getStockCountingMgr().exportStockCountScheduleToHHT(
							progress.getCallbackObject(), customerID, min, max);
				} catch (Exception ex) {
					// Only the failure path disposes the progress window here, before reporting
					// the error.
					progress.dispose();
					ExceptionHandler.handle(ex);
				}
			});
			// A daemon thread, so a long export does not keep the JVM running after the
			// application exits.
			export.setDaemon(true);
			export.start();
		} catch (Exception e) {
			// A failure while setting up progress or threads keeps the dialog open by returning
			// false.
			ExceptionHandler.handle(e);
			return false;
		}
		return true;
	}
}
