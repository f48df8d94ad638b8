package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LedgerAcctsPerTurnovergroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;
import obvatia.models.billing.LedgerAcctsPerTurnovergroupTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Shows one TurnoverGroup's ledger account links for the country and market segment taken from the
 * parent SpecificLedgerAccountLinkTable. The links themselves are edited through the embedded
 * table.
 */
public final class JSpecificLedgerAccountLinks extends JABSPresentationObject {
	
	protected ABSResourceBundle res;
	
	private JLabel lblCountry;
	private JABSRedisplayField txtCountry;
	
	private JLabel lblMarketSegment;
	private JABSRedisplayField txtMarketSegment;
	
	private JLabel lblTurnoverGroup;
	private JABSRedisplayField txtTurnoverGroup;
	
	private LedgerAcctsPerTurnovergroupTable ledgerAccTable;
	
	private Country country;
	private MarketSegment marketSegment;
	private TurnoverGroup turnoverGroup;
	

	/**
	 * Default constructor: Creates a JSpecificLedgerAccountLinks with an
	 * empty TurnoverGroup as its current object.
	 */	
	public JSpecificLedgerAccountLinks() {
		super();
		setCurrentObject(new TurnoverGroup());
	}
	
	/**
	 * Creates a JSpecificLedgerAccountLinks with an empty TurnoverGroup as its
	 * current object and dataEntryFormIC as its parent DataEntryForm.
	 * @param dataEntryFormIC
	 */
	public JSpecificLedgerAccountLinks(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
		setCurrentObject(new TurnoverGroup());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {}

	/**
	 * Loads the TurnoverGroup with the given id together with its
	 * LedgerAcctsPerTurnovergroup for the country and market segment of the
	 * parent table, or returns null if these are not known.
	 */
	public PersistentObject load(long id) throws Exception {
		// Country and market segment are re-read from the parent table on every load, so they
		// follow its current selection. If either is unknown, nothing is loaded and null is
		// returned.
		loadInfoFromParentTable();
		if(country != null && marketSegment != null) {
			return ProxyAppServer.getInstance().getBillingMgr().
			getTurnoverGroupWithSpLedgerAcc(country.getID(), marketSegment.getID(), id);
		} else {
			return null;
		}
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {}

	/**
	 * Attempts to store all the LedgerAcctsPerTurnovergroup that this JSpecificLedgerAccountLinks
	 * currently has in its TableModel
	 */
	public void store() throws Exception {
		// Sends the whole data array of the table model in one call. Nothing is read from the text
		// fields.
		ProxyAppServer.getInstance().getBillingMgr().
		storeAllSpecificLedgerAccounts(ledgerAccTable.getTableModel().getDataArray());
	}

	protected void initialize() {
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("lblCountry"));
		txtCountry = new JABSRedisplayField();
		txtCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCountry.setLabelFor(txtCountry);
		
		lblMarketSegment = new JLabel();
		lblMarketSegment.setText(res.getString("lblMarketSegment"));
		txtMarketSegment = new JABSRedisplayField();
		txtMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblMarketSegment.setLabelFor(txtMarketSegment);
		
		
		lblTurnoverGroup = new JLabel();
		lblTurnoverGroup.setText(res.getString("lblTurnoverGroup"));
		txtTurnoverGroup = new JABSRedisplayField();
		txtTurnoverGroup.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblTurnoverGroup.setLabelFor(txtTurnoverGroup);
		
		ledgerAccTable = new MyLedgerAcctsPerTurnovergroupTable(this);
		ledgerAccTable.setPreferredSize(new Dimension(400, 200));
		
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		// Nothing is taken from the screen here; the ledger accounts
		// are edited through the table.
	}
	
	protected void loadInfoFromParentTable() {
		// Reads only when the parent is a SpecificLedgerAccountLinksDialog whose table panel is a
		// SpecificLedgerAccountLinkTable. Otherwise country and marketSegment keep their previous
		// values, which are null if never set.
		if (getParentDataEntryForm() instanceof SpecificLedgerAccountLinksDialog &&
				((SpecificLedgerAccountLinksDialog)getParentDataEntryForm()).getTablePanel()
				instanceof SpecificLedgerAccountLinkTable) {
						
			SpecificLedgerAccountLinkTable parentTable = (SpecificLedgerAccountLinkTable)
			((SpecificLedgerAccountLinksDialog)getParentDataEntryForm()).getTablePanel();
			country = parentTable.getCountry();
			marketSegment = parentTable.getMarketSegment();
		}
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		// A null object leaves the previous field texts and table rows as they were.
		turnoverGroup = (TurnoverGroup)po;
		if (turnoverGroup == null) {
			return;
		}

		// Cleared first so that a missing country or market segment shows blank rather than the
		// previous group's values.
		txtCountry.setText("");
		txtMarketSegment.setText("");
		txtTurnoverGroup.setText("");

		loadInfoFromParentTable();
		if(country != null) {
			txtCountry.setText(country.getCode(), country.getDescription());

		}

		if(marketSegment != null) {
			// Without a description in the current language, only the code is shown.
			if (marketSegment.getDescription(ABSSettings.getCurrentLanguage()) != null) {
				txtMarketSegment.setText(marketSegment.getCode(), 
					marketSegment.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
			} else {
				txtMarketSegment.setText(marketSegment.getCode());
			}
		}

		if (turnoverGroup.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			txtTurnoverGroup.setText(turnoverGroup.getCode(), 
				turnoverGroup.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		} else {
			txtTurnoverGroup.setText(turnoverGroup.getCode());
		}
		ledgerAccTable.getTableModel().setDataArray(turnoverGroup.getLedgerAccounts());
		
		if (ledgerAccTable.getTableModel().getRowCount() > 0) {
			// The first row is selected only when one exists, because setRowSelectionInterval(0,
			// 0) on an empty table throws IllegalArgumentException.
			ledgerAccTable.getTable().setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Does the main job of drawing the GUI of this JPanel
	 */
	protected void jbInit() {
		// The bundle must be loaded before initialize(), which reads the label texts from it.
		res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");
		initialize();
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCountry, 1, 1);
		gridBagPanel.addComponent(txtCountry, 1, 2, 1, 1);

		gridBagPanel.addComponent(lblMarketSegment, 2, 1, 1, 1);
		gridBagPanel.addComponent(txtMarketSegment, 2, 2, 1, 1);

		gridBagPanel.addComponent(lblTurnoverGroup, 3, 1);
		gridBagPanel.addComponent(txtTurnoverGroup, 3, 2, 1, 1);
		
		gridBagPanel.addFilledComponent(ledgerAccTable, 4, 1, 2, 7, 1);

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Overrides the validateObject so that it checks that the sum of the percentages
	 * of all the not deleted LedgerAcctsPerTurnovergroup of the current TurnoverGroup
	 * is equal to 100. If it isn't, then it displays an appropriate
	 * error message.
	 * @return boolean
	 */
	protected boolean validateObject() {
		// Rows flagged 'D' are left out of the sum. For example, 60 + 40 passes, while 60 + 30
		// shows the message. If the list is empty or every row is flagged 'D', the percentage
		// check is skipped and only the base validation runs.
		Iterator it = ((TurnoverGroup)getCurrentObject()).getLedgerAccounts().iterator();
		int sum = 0;
		boolean bHasAccounts = false;
		while(it.hasNext()) {
			LedgerAcctsPerTurnovergroup l = (LedgerAcctsPerTurnovergroup)it.next();
			if (l.getDbFlag() != 'D') {
				sum += l.getPercentage();
				bHasAccounts = true;
			}
		}
		if (bHasAccounts && sum != 100) {
			JOptionPane.showMessageDialog(this, res.getString("msgThe_sum_of_the"));
			return false;
		} else {
			return super.validateObject();
		}
	}
	
	public Country getCountry(){
		return country;
	}
	
	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	private class MyLedgerAcctsPerTurnovergroupTable extends LedgerAcctsPerTurnovergroupTable {
		MyLedgerAcctsPerTurnovergroupTable(JABSPresentationObject parentDataEntryForm) {
			super(parentDataEntryForm);
		}
		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// The edit dialog receives this table's model, so rows it changes show up in this
			// table.
			return new SpecificLedgerAccountLinkDialog(getAccessLevel(), tableModel);
		}
		
		protected IABSTableModel initTableModel() {
			return new LedgerAcctsPerTurnovergroupTableModel() {
				// The model reports five columns, so only its first five are shown.
				public int getColumnCount() {
					return 5;
				}
			};
		}
	}	
}
