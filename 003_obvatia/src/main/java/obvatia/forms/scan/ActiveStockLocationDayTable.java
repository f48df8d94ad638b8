/*
 * Shows the days attached to an active stock location as a one-column grid panel under a parent
 * presentation object, and supplies a picker dialog for choosing them. The grid is filled from the
 * location's getAllDays list. populate(SelectionCriteria) reaches the location through the parent
 * JActiveStockLocation's field, while actionRefreshGrid reaches it through getParentObject, and
 * both end in the child table model's populate. The inner dialog offers every Day from the
 * customer manager as an ActiveStockLocationDay. It marks as selected the grid rows not flagged
 * 'D', and turns each chosen Day back into a grid row.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.ActiveStockLocationDay;
import obvatia.models.scan.ActiveStockLocationDayTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ActiveStockLocationDayTable extends JABSTablePanel {

	private ABSResourceBundle res =
		ABSResourceBundle.getBundle("ActiveStockLocation_Res");
	private JABSPresentationObject parentPresentationObject;

	public ActiveStockLocationDayTable(JABSPresentationObject parentPresentationObject) {
        super(false, 101);
		
		setTitle(res.getString("titleDays"));
		// The grid takes the parent form's access level, so it offers the same permissions as the
		// form it sits in.
		setAccessLevel(parentPresentationObject.getAccessLevel());
		setParentPresentationObject(parentPresentationObject);

		// A typed reference is kept because populate(SelectionCriteria) casts it to
		// JActiveStockLocation to read its activestocklocation field; a parent of any other type
		// makes that cast throw ClassCastException.
		this.parentPresentationObject = parentPresentationObject;

		setDelFromDatabase(false);
	}
	

	/* 
	 * @see obvatia.swing.JABSTablePanel#getHeaderForPrint()
	 */
	public ArrayList getHeaderForPrint() {
		// Returns an empty list when there is no parent object; otherwise three rows: business
		// unit code and description, section, then location.
		ArrayList header = new ArrayList();
		ActiveStockLocation activeStockLocation = (ActiveStockLocation) getParentObject();
		if (activeStockLocation != null) {
			header.add(
				new ABSPrintGridHeaderRow(
					res.getString("cmbBusinessUnit"),
					activeStockLocation.getBusinessUnit().getCode(),
					activeStockLocation.getBusinessUnit().getDescription()));
			header.add(
				new ABSPrintGridHeaderRow(
					res.getString("lblSection"),
					activeStockLocation.getSection()));
			header.add(
				new ABSPrintGridHeaderRow(
					res.getString("lblLocation"),
					activeStockLocation.getLocation()));
		}
		return header;
	}

	/**
	 * The picker is built with dbAccessEnabled false and this panel as its parent table, so its
	 * selected list is read from this grid's model.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailableActiveStockLocationDay(
			getAccessLevel(),
			this,
			false);
	}

	public void deleteRecord(long id) throws Exception {
		// does not really delete the table
	}

	protected IABSTableModel initTableModel() {
		return new ActiveStockLocationDayTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// One column, bound to model index 0, 75 pixels wide.
		tcm.addColumn(new TableColumn(0, 75));
		return tcm;
	}

	public Collection getCollection(SelectionCriteria conditions) {
		return null;
	}

	/**
	 * The criteria argument is ignored; the rows always come from the parent form's stock
	 * location.
	 */
	public void populate(SelectionCriteria sc){
		populate(
			   ((JActiveStockLocation)parentPresentationObject).activestocklocation.getAllDays());
	}

	public void actionRefreshGrid() {

		// When actionsBeforeRefresh returns false, nothing is reloaded and actionsAfterRefresh is
		// not called.
		if (!actionsBeforeRefresh()) {
			return;
		}
		ActiveStockLocation activeStockLocation = (ActiveStockLocation) getParentObject();
		populate(
			   activeStockLocation.getAllDays());
		
		actionsAfterRefresh();
	}

	public void populate(ArrayList data) {
		// The cast throws ClassCastException unless initTableModel returned an
		// ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM =
			(ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
	}

	/**
	 * Dialog listing all days as available and this grid's current days as selected, with a
	 * read-only header that shows the stock location.
	 */
	private class AvailableActiveStockLocationDay
		extends
			JABSAvailableOptions {
		private JLabel lblBusinessUnit;
		private JABSRedisplayField txtBusinessUnit;
		private JLabel lblLocation;
		private JABSRedisplayField txtLocation;
		private JLabel lblSection;
		private JABSRedisplayField txtSection;

		public AvailableActiveStockLocationDay(
			int accessLevel,
			JABSTablePanel tablePanel,
			boolean dbAccessEnabled) {
			super(accessLevel, tablePanel, dbAccessEnabled);
			// Titles come from the outer panel's bundle field.
			setTitleForm(ActiveStockLocationDayTable.this.res.getString("titleDaysPerAct"));
			setTitleAvailable(ActiveStockLocationDayTable.this.res.getString("titleAvailable"));
			setTitleSelected(ActiveStockLocationDayTable.this.res.getString("titleSelected"));

		}

		protected IABSTableModel initTableModel() {
			return new ActiveStockLocationDayTableModel();
		}

		protected TableColumnModel initTableColumnModel() {
			TableColumnModel tcm = new DefaultTableColumnModel();
			// The dialog's single column is wider than the grid's, 300 pixels against 75.
			tcm.addColumn(new TableColumn(0, 300));
			return tcm;
		}

		public ArrayList getInitialCollectionAvailable() {
			try {
				// Each Day returned is wrapped in a new ActiveStockLocationDay. A null result
				// gives an empty list, and any exception is passed to ExceptionHandler.handle and
				// also gives an empty list, so the dialog still opens.
				ArrayList allData =
					ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(
						null,
						Day.class);

				if (allData != null) {
					ArrayList newAllData = new ArrayList();
					Iterator it = allData.iterator();
					while (it.hasNext()) {
						Day day = (Day) it.next();
						ActiveStockLocationDay activeStockLocationDay = new ActiveStockLocationDay(day);
						newAllData.add(activeStockLocationDay);
					}
					return newAllData;
				} else
					return new ArrayList();
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return new ArrayList();
			}
		}

		/**
		 * Builds the selected side from the parent grid's rows, adding each one through makeCopy
		 * rather than the grid row itself.
		 */
		public ArrayList getCollectionSelected() {
			ArrayList selectedArray = new ArrayList();

			Iterator it =
				parentTablePanel.getTableModel().getDataArray().iterator();
			while (it.hasNext()) {
				ActiveStockLocationDay activeStockLocationDay =
					(ActiveStockLocationDay) it.next();
				// Rows flagged 'D' are left out. For example, a grid with three rows where one is
				// flagged 'D' gives two selected entries.
				if (activeStockLocationDay.getDbFlag() != 'D') {
					selectedArray.add(activeStockLocationDay.makeCopy());
				}
			}
			return selectedArray;

		}

		/**
		 * The argument must be a Day, or the cast throws. The new row also gets the day's
		 * description in the current language.
		 */
		public PersistentObject selectedObject2TableObject(
			PersistentObject po) {
			Day day = 
				(Day) po;
			ActiveStockLocationDay activeStockLocationDay =
				new ActiveStockLocationDay(day);
			activeStockLocationDay.addDescription(
				day.getDescription(ABSSettings.getCurrentLanguage()));
				
			return activeStockLocationDay;
		}

		/**
		 * Any exception, such as a NullPointerException from a missing parent object or business
		 * unit, is printed and leaves the fields unfilled.
		 */
		public void fillHeaderPanelControls() {
			ActiveStockLocation activeStockLocation = (ActiveStockLocation) getParentObject();
			try {
				txtBusinessUnit.setText(activeStockLocation.getBusinessUnit().getCode(),activeStockLocation.getBusinessUnit().getDescription());
				txtSection.setText(activeStockLocation.getSection());
				txtLocation.setText(activeStockLocation.getLocation());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * @see obvatia.swing.JABSAvailableOptions#createHeaderPanel()
		 */
		protected void createHeaderPanel() {
			// This local bundle shadows the outer field and loads the same bundle name.
			ABSResourceBundle res =
				ABSResourceBundle.getBundle("ActiveStockLocation_Res");
			headerPanel = new ABSGridBagPanel();

			lblBusinessUnit = new JLabel();
			lblBusinessUnit.setText(res.getString("txtBusinessUnit"));

			txtBusinessUnit = new JABSRedisplayField();
			txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
			lblBusinessUnit.setLabelFor(txtBusinessUnit);

			lblSection = new JLabel();
			lblSection.setText(res.getString("lblSection"));

			txtSection = new JABSRedisplayField();
			txtSection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblSection.setLabelFor(txtSection);

			lblLocation = new JLabel();
			lblLocation.setText(res.getString("lblLocation"));

			txtLocation = new JABSRedisplayField();
			txtLocation.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblLocation.setLabelFor(txtLocation);

			// Must run after the three fields are created, because earlier they are null and the
			// fill would end in its catch block.
			fillHeaderPanelControls();


			((ABSGridBagPanel) headerPanel).addComponent(lblBusinessUnit, 1, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtBusinessUnit, 1, 2);

			((ABSGridBagPanel) headerPanel).addComponent(lblSection, 2, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtSection, 2, 2);
									
			((ABSGridBagPanel) headerPanel).addComponent(lblLocation, 3, 1);
			((ABSGridBagPanel) headerPanel).addComponent(txtLocation, 3, 2);

		}

	}
}
