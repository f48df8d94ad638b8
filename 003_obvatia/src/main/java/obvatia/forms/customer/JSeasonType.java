/*
 * Edits a season type. The base form supplies the code and multilingual description, and this form
 * adds an active flag, a tab listing the type's seasons, and a foreign-descriptions tab when more
 * than one language is configured. Persistence goes to the contract manager. load also asks
 * whether PLPC records exist for the type and passes the answer to the seasons table.
 * validateObject rejects a type that has no seasons.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SeasonType;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * General form for all season types
 */
public final class JSeasonType extends JPOCodeMLDescription {

	ABSResourceBundle res;
	SeasonsTable seasonsTable;
	JABSCheckBox cbActive;

	public JSeasonType() {
		super();
		setCurrentObject(new SeasonType());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#create()
	 */
	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#load(long)
	 */
	public PersistentObject load(long id) throws Exception {
		SeasonType st = (SeasonType) ProxyAppServer.getInstance().getContractMgr().genericLoad(id, SeasonType.class);
		// The check runs on every load and reaches the seasons table before the object is mapped
		// to the screen.
		boolean b = ProxyAppServer.getInstance().getContractMgr().existsPLPCForSeasonType(id);
		seasonsTable.setExistsPLPC(b);
		return st;
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), SeasonType.class);

	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	protected void mapScreenToObject(PersistentObject po) {
		SeasonType seasontype = (SeasonType) po;
		// The base class maps code and descriptions; only the active flag is handled here.
		super.mapScreenToObject(po);
		seasontype.setActive(cbActive.isSelected());
	}

	protected void mapObjectToScreen(PersistentObject po) {
		SeasonType seasontype = (SeasonType) po;

		// In modes 1 and 4 the PLPC flag is reset to false, so a value from a previously loaded
		// type does not carry over. Other modes keep the value load set.
		if (getMode() == 1 || getMode() == 4) {
			seasonsTable.setExistsPLPC(false);
		}
		super.mapObjectToScreen(po);
		cbActive.setSelected(seasontype.isActive());
		// populate takes no argument, so the table draws its rows from its own source rather than
		// from seasontype.
		seasonsTable.populate();

	}

	protected void initialize() {
		super.initialize();
	}

	protected void jbInit() {

		// The bundle is loaded before initialize and before the checkbox label and tab titles that
		// read it.
		res = ABSResourceBundle.getBundle("Season_Res");
		initialize();

		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("lblActive"));

		ABSGridBagPanel panelHeader = new ABSGridBagPanel();
		panelHeader.addComponent(lblCode, 1, 1);
		panelHeader.addComponent(txtCode, 1, 2);
		// The description field is limited to 30 characters, matching the description length set
		// on the grid below.
		txtDescription.setNoOfChars(30);
		panelHeader.addComponent(lblDescription, 2, 1);
		panelHeader.addComponent(txtDescription, 2, 2, 2, 1);
		panelHeader.addComponent(cbActive, 3, 2);

		final JTabbedPane tabbedPane = new JTabbedPane();
		seasonsTable = new SeasonsTable(this);
		seasonsTable.setPreferredSize(new Dimension(500, 200));
		descriptionsGrid.setPreferredSize(new Dimension(500, 200));
		descriptionsGrid.setDescriptionLength(30);

		// Add Components
		tabbedPane.addTab(res.getString("tabSeasons"), seasonsTable);
		if ((ABSSettings.getAllConfiguredLanguages()).size() > 1) {
			tabbedPane.addTab(res.getString("tabForeign_Descriptions"), descriptionsGrid);
		}

		JPanel westOne = new JPanel(new BorderLayout());
		westOne.add(panelHeader, BorderLayout.WEST);
		this.setLayout(new BorderLayout());
		this.add(westOne, BorderLayout.NORTH);
		this.add(tabbedPane, BorderLayout.CENTER);

	}

	protected boolean validateObject() {
		boolean ret = super.validateObject();
		if (!ret) {
			return false;
		}
		SeasonType st = (SeasonType) getCurrentObject();
		// A null or empty season list shows an error and blocks saving. When the base validation
		// fails, the method returns earlier without this message.
		if (st.getAllSeasons() == null || st.getAllSeasons().size() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgYou_should_define_at"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;

	}

}
