/*
 * Shows, for one customer, every MUA setting with the customer's own value where one is stored and
 * the setting's default otherwise. setDefaults builds that customer locally, writes its number,
 * name and a URL with its ID into the header fields, then calls populate(). getCollection runs two
 * queries on one SelectionCriteria. The first loads the customer's settings filtered by
 * CUSTOMER_ID. The second runs after that condition is removed and loads the setting definitions.
 * The results are merged by setting ID into MUACustomerSettingsValueAt rows. setDefaults needs the
 * fields that createHeaderPanel creates, so that method must run before it.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.mua.MUACustomerSettings;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.models.applicationaccess.MUACustomerSettingTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MUACustomerSettingTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("MUACustomerSetting_Res");

	private JLabel lblCustomer;
	private JABSRedisplayField txtCustomer;
	private JLabel lblURL;
	private JABSRedisplayField txtURL;
	
	/**
	 * This is the customer whose settings are listed. getCollection reads its ID, so populate must
	 * not run before setDefaults assigns it.
	 */
	Customer srfCustomer;

	public MUACustomerSettingTable(Frame f) {
		super(true, 234);
		setTitle(res.getString("titleMUACustomerSetting"));
		setDefaults();
	}

	public void setDefaults() {
		String url = "";
		try {
			url = "http://" + "localhost" + ":" + 8080 + "/myuniformassistant";
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}

		// The name is derived from the number, so customer 5 is shown as "5" with the name
		// "NUMARUL-5".
		int customerNo = 5;		
		srfCustomer = new Customer(1941);
		srfCustomer.setNumber(customerNo);
		srfCustomer.setName("NUMARUL-" + customerNo);
		txtCustomer.setText(String.valueOf(srfCustomer.getNumber()),
				srfCustomer.getName(), srfCustomer.isDisplayInactive());
		// The URL field shows the base URL followed by "-U:" and the customer's ID.
		txtURL.setText(url + "-U:" + srfCustomer.getID());
		// Loading happens only after srfCustomer is set, because getCollection filters on its ID.
		populate();
	}

	@Override
	protected void createHeaderPanel() {
		// If this runs before the field initialiser of res, for example when it is reached from a
		// superclass constructor, res is still null, so the bundle is loaded here.
		if (res == null) {
			res = ABSResourceBundle.getBundle("MUACustomerSetting_Res");
		}

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));

		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblCustomer.setLabelFor(txtCustomer);

		lblURL = new JLabel();
		lblURL.setText(res.getString("lblUrl"));

		txtURL = new JABSRedisplayField();
		txtURL.setPreferredSize(ABSGridBagPanel.LONG_5_FIELD);
		lblURL.setLabelFor(txtURL);

		headerPanel = new ABSGridBagPanel();

		// Labels go at 1 and fields at 2 in the second argument. idx is post-incremented after
		// each field is placed, so the customer pair uses 1 and the URL pair uses 2.
		int idx = 1;
		((ABSGridBagPanel) headerPanel).addComponent(lblCustomer, idx, 1);
		((ABSGridBagPanel) headerPanel).addFilledComponent(txtCustomer, idx++,
				2, 4, 1, GridBagConstraints.WEST);
		((ABSGridBagPanel) headerPanel).addComponent(lblURL, idx, 1);
		((ABSGridBagPanel) headerPanel).addFilledComponent(txtURL, idx++, 2, 2);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MUACustomerSettingTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		tcm.addColumn(new TableColumn(0, 300));
		tcm.addColumn(new TableColumn(1, 50));
		tcm.addColumn(new TableColumn(2, 500));

		return tcm;
	}

	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		List<MUACustomerSettingsValueAt> result = new ArrayList<MUACustomerSettingsValueAt>();
		Map<Long, String> muacsSettings = new HashMap<Long, String>();
		// A null criteria is replaced so the customer condition can still be added to it.
		if(sc == null)
			sc = new SelectionCriteria();
		// This condition limits the first query to this customer's rows. The numeric operator
		// codes are interpreted by SelectionCriteria.
		SelectionCriteria.ConditionObject coCustomerId = new SelectionCriteria.ConditionObject();
		coCustomerId.field = "CUSTOMER_ID";
		coCustomerId.relOperator = 1;
		coCustomerId.value = this.srfCustomer.getID();
		coCustomerId.boolOperator = 9;
		sc.addCondition(coCustomerId);
		ArrayList<MUACustomerSettings> muacsCollection = (ArrayList<MUACustomerSettings>) 
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, MUACustomerSettings.class);
		for(MUACustomerSettings muacsIter : muacsCollection)
		{
			// The map is keyed by setting ID. If two rows share an ID, the later one overwrites
			// the earlier.
			muacsSettings.put(muacsIter.getMuaSettingsId(), muacsIter.getSettingValue());
		}
		
		// The customer filter is dropped so the same criteria, including any conditions the caller
		// passed, now loads MUASettings definitions.
		sc.removeCondition(coCustomerId);
		ArrayList<MUASettings> muaCollection = (ArrayList<MUASettings>)
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, MUASettings.class);
		for(MUASettings muaIter : muaCollection)
		{
			MUACustomerSettingsValueAt muacsValueAt = new MUACustomerSettingsValueAt();
			muacsValueAt.setName(muaIter.getDisplayName());
			// getOrDefault falls back only when the key is absent. A setting with a stored
			// customer value "X" shows "X", and one with no customer row shows its default. A
			// stored null value still wins and shows null.
			muacsValueAt.setValue(muacsSettings.getOrDefault(muaIter.getID(), muaIter.getDefaultValue()));
			muacsValueAt.setDescription(muaIter.getDescription());
			result.add(muacsValueAt);
		}
		
		// The result holds one row per loaded MUASettings, in the order the query returned them.
		return result;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, MUACustomerSettings.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new MUACustomerSettingsDialog(getAccessLevel(), tableModel);
	}

	private class MUACustomerSettingsDialog extends JDataEntryDialog {

		public MUACustomerSettingsDialog(int accessLevel, IABSTableModel myModel)
				throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleMUACustomerSetting"));
		}

		@Override
		protected JABSPresentationObjectGeneric<MUACustomerSettings> createPresentationObject() {
			return new JABSPresentationObjectGeneric<MUACustomerSettings>();
		}

	}

	/**
	 * An open dialog is asked to close first. If actionDestroy returns false, the request is
	 * dropped and that dialog stays open. Otherwise the reference is cleared before the base
	 * openDialog runs.
	 */
	protected void openDialog(int mode) throws Exception {
		if (dataEntryDialog != null) {
			if (!dataEntryDialog.actionDestroy())
				return;
			dataEntryDialog = null;
		}
		super.openDialog(mode);
	}

	public void dialogClosed() {
		// The toolbar is refreshed only after the base close handling, so it sees the state that
		// handling leaves behind.
		super.dialogClosed();
		refreshToolbar();
	}
	
	/**
	 * Row holder for the merged view. It holds the setting's display name, its effective value
	 * (the customer's value or the default) and its description.
	 */
	public class MUACustomerSettingsValueAt
	{
		String name;
		String value;
		String description;
		public String getName()
		{
			return name;
		}
		public void setName(String name)
		{
			this.name = name;
		}
		public String getValue()
		{
			return value;
		}
		public void setValue(String value)
		{
			this.value = value;
		}
		public String getDescription()
		{
			return description;
		}
		public void setDescription(String description)
		{
			this.description = description;
		}
		
	}

}
