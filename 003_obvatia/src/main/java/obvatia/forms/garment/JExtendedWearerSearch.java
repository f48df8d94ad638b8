package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.button.JABSExitButton;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * Searches the wearers of a customer chosen at the top; the wearers are listed below. The customer
 * chosen last is saved per user and chosen again when the search opens.
 */
public class JExtendedWearerSearch extends JWearers {
	private static final String SELECTIONS_FILE = "ExtendedWearerSearch.properties";

	private transient ABSResourceBundle res;
	private WearersTable wearersTable;
	private JABSExitButton btnExit;
	private boolean calledFromDashboard;

	public void setCalledFromDashboard(boolean calledFromDashboard) {
		this.calledFromDashboard = calledFromDashboard;
	}

	public boolean isCalledFromDashboard() {
		return calledFromDashboard;
	}

	/** Whether the records shown may be changed; the form decides. */
	protected boolean canChangeRecords1() {
		return true;
	}

	/** The exit button; the form decides what it does. */
	protected void btnExit_actionPerformed() {
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("ExtendedWearerSearchForm_Res");
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.addActionListener(e -> customerChanged());
		btnExit = new JABSExitButton();
		btnExit.addActionListener(e -> btnExit_actionPerformed());
		wearersTable = new WearersTable(this);
		ABSGridBagPanel header = new ABSGridBagPanel();
		header.addComponent(new JLabel(res.getString("lblCustomer")), 1, 1);
		header.addComponent(srfCustomer, 1, 2);
		header.addComponent(btnExit, 1, 3);
		setLayout(new BorderLayout());
		add(header, BorderLayout.NORTH);
		add(wearersTable, BorderLayout.CENTER);
		loadSelections();
	}

	/** Lists the wearers of the chosen customer, when records may be changed. */
	protected void customerChanged() {
		if (!canChangeRecords1()) {
			return;
		}
		Customer customer = srfCustomer.getSelectedCustomer();
		wearersTable.setCustomerID(customer == null ? 0 : customer.getID(), customer != null && !customer.isActive());
		wearersTable.populate();
	}

	private File getSelectionsFile() {
		return new File(ABSFolders.getInstance().getUserConfigFolder(), SELECTIONS_FILE);
	}

	/** Writes the chosen customer to the per-user selections file; a write error is only logged. */
	public void saveSelections() {
		Customer customer = srfCustomer.getSelectedCustomer();
		Properties props = new Properties();
		props.setProperty("Customer", "" + (customer == null ? 0 : customer.getID()));
		try (OutputStream out = new FileOutputStream(getSelectionsFile())) {
			props.store(out, null);
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}

	/** Chooses the customer saved last, when there is one. */
	private void loadSelections() {
		File f = getSelectionsFile();
		if (!f.exists()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			props.load(in);
			long customerID = Long.parseLong(props.getProperty("Customer", "0"));
			if (customerID > 0) {
				srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(customerID));
				customerChanged();
			}
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
	}
}
