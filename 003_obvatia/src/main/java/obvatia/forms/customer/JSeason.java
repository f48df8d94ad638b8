/*
 * Edits one season: its code and the weeks belonging to it, shown in a one-column table whose rows
 * are added through a dialog of available season weeks. create, load and store go through the
 * contract manager; remove does nothing. mapScreenToObject rebuilds the week list from the table
 * model, drops rows flagged 'D', and links the season to the parent season type. mapObjectToScreen
 * loads the weeks into the table. The inner table reads the outer form's resource bundle res1, so
 * initialize loads res1 before it builds the table.
 */
package obvatia.forms.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * General form for season
 */
public class JSeason extends JABSPresentationObject {

	ABSResourceBundle res1;
	protected JPanel panelMain;
	protected JLabel lblCode;
	protected JABSStringTextField txtCode;
	SeasonWeeksTable weeksTable;

	public JSeason() {
		setCurrentObject(new Season());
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
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, Season.class);
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#remove()
	 */
	public void remove() throws Exception {
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#store()
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapScreenToObject(obvatia.bl.PersistentObject)
	 */
	protected void mapScreenToObject(PersistentObject po) {
		Season s = (Season) po;
		s.setCode(txtCode.getText());

		// If the model has no data array, the season is given an empty week list.
		ArrayList weeks = weeksTable.getTableModel().getDataArray();
		ArrayList finalWeeks = new ArrayList();
		if (weeks != null) {
			Iterator it = weeks.iterator();
			while (it.hasNext()) {
				SeasonWeek sw = (SeasonWeek) it.next();
				// Rows whose db flag is 'D' are left out, so the season receives only the
				// remaining rows.
				if (sw.getDbFlag() == 'D') {
					continue;
				}
				finalWeeks.add(sw);
			}
		}
		s.setAllWeeks(finalWeeks);
		// The form's parent object is cast to SeasonType, so a season type must be set as the
		// parent before this runs.
		s.setSeasonType((SeasonType) getParentObject());
	}

	/**
	 * @see obvatia.swing.JABSPresentationObject#mapObjectToScreen(obvatia.bl.PersistentObject)
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		Season s = (Season) po;
		txtCode.setText(s.getCode());
		weeksTable.populate(s.getAllWeeks());

	}

	protected void initialize() {
		res1 = ABSResourceBundle.getBundle("Season_Res");

		lblCode = new JLabel();
		lblCode.setText(res1.getString("lblCode_Text"));

		txtCode = new JABSStringTextField();
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		txtCode.setPreferredSize(obvatia.swing.ABSGridBagPanel.SHORT_FIELD);
		lblCode.setLabelFor(txtCode);

		// res1 is already loaded at this point, which the SeasonWeeksTable constructor needs to
		// read its title.
		weeksTable = new JSeason.SeasonWeeksTable(this);
		weeksTable.setPreferredSize(new Dimension(200, 200));
	}

	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblCode, 1, 1);
		gridBagPanel.addComponent(txtCode, 1, 2);

		gridBagPanel.addFilledComponent(weeksTable, 2, 1, 2, 2, GridBagConstraints.BOTH);

		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
	}

	public class SeasonWeeksTable extends JABSTablePanel {

		public SeasonWeeksTable(JABSPresentationObject parentDataEntryForm) {
			super(false, 5);
			setTitle(res1.getString("titleWeeks_in_Season"));
			// The table copies the access level of the form passed in at construction.
			setAccessLevel(parentDataEntryForm.getAccessLevel());
			// Together with the empty deleteRecord, weeks leave storage only through the list that
			// mapScreenToObject hands to the season.
			setDelFromDatabase(false);
			setParentPresentationObject(parentDataEntryForm);

			// disable status bar display count
			setDisplayCounterInStatusBar(false);

		}

		protected DataEntryFormIC createDataEntryDialog() throws Exception {
			// The add dialog is an AvailableSeasonWeeks that receives this table's access level
			// and this table as its owner.
			return new AvailableSeasonWeeks(getAccessLevel(), this);
		}

		/**
		 * A list of weeks for a season could not be deleted from database table
		 */
		public void deleteRecord(long id) throws Exception {

		}

		protected IABSTableModel initTableModel() {
			return new SeasonWeeksTableModel();
		}

		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			// There is a single view column on model column 0, 100 pixels wide, matching the
			// model's column count of 1.
			tcm.addColumn(new TableColumn(0, 100));
			return tcm;

		}

		public void actionRefreshGrid() {
			// Refresh stops when actionsBeforeRefresh returns false. Otherwise it reloads rows
			// from the parent season's in-memory week list instead of calling the server.
			if (!actionsBeforeRefresh()) {
				return;
			}
			Season s = (Season) getParentObject();
			populate(s.getAllWeeks());

			actionsAfterRefresh();
		}

		public Collection getCollection(SelectionCriteria sc) throws Exception {
			return null;
		}

		public void populate(ArrayList data) {
			// The cast holds as long as initTableModel returns a SeasonWeeksTableModel.
			ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
			poChildTM.populate(data);
		}

		public class SeasonWeeksTableModel extends ABSPOChildTableModel {

			ABSResourceBundle res2 = ABSResourceBundle.getBundle("Season_Res");

			public int getColumnCount() {
				return 1;
			}

			public String getColumnName(int col) {
				res2 = ABSResourceBundle.getBundle("Season_Res");
				switch (col) {
					case 0:
					return (res2.getString("lblWeek"));
				}
				// Any column other than 0 gets a null header.
				return null;
			}

			protected Object getValueAtColumn(IPOChild poChild, int col) {
				SeasonWeek week = (SeasonWeek) poChild;

				// A null week row makes the call throw; the catch turns that into an empty cell.
				try {
					switch (col) {
						case 0:
						return week.getWeekNumber();
					}
					return null;
				} catch (NullPointerException e) {
					return null;
				}
			}
		}

		public ArrayList getHeaderForPrint() {
			return null;
		}
	}
}
