/*
 * Shows the soil count of one consumption point on one count date. Callers set the customer, then
 * the department with its consumption point, and the date; each setter refreshes the header and
 * calls showLines. showLines builds an unsaved SoilCount from the point, date and current business
 * unit, or null when the point or date is missing. The lines table loads lines only for a count
 * with a positive ID. Before a line dialog opens, ensureSoilCount gets that ID from the billing
 * manager's getOrCreateSoilCount, and the dialog is told whether setting COUNTMODE is 1.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.forms.scan.InScanForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Soil count entry of one consumption point (distribution point) on a count date: the counted
 * products of its soil count, added and changed one line at a time.
 */
public class SoilCountEntryPerConsPointForm extends JDataEntryPanel {

	/**
	 * Set by createPresentationObject; every setter below uses it directly, so it must have been
	 * created before they are called.
	 */
	private SoilCountPerConsPointPresentation presentation;
	private InScanForm inScanForm;

	public SoilCountEntryPerConsPointForm(Frame f, boolean flag) {
		// The access type is always 0 here.
		super(0, f, ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res").getString("titleSoilCountEntryPerConsPoint"), flag);
	}

	protected JABSPresentationObject createPresentationObject() {
		presentation = new SoilCountPerConsPointPresentation();
		return presentation;
	}

	/** The inscan form that opened this form, or null. */
	public void setFromInscan(InScanForm inScanForm) {
		this.inScanForm = inScanForm;
	}

	public InScanForm getFromInscan() {
		return inScanForm;
	}

	public void setCountDate(Date countDate) {
		presentation.dfCountDate.setDate(countDate);
		presentation.showLines();
	}

	/** Shows the customer; null clears customer, department and consumption point. */
	public void setCustomer(Customer customer) {
		// Department and consumption point are cleared so that none of another customer stays
		// shown; showLines then finds no point and empties the table.
		presentation.customer = customer;
		presentation.department = null;
		presentation.distributionPoint = null;
		presentation.showHeader();
		presentation.showLines();
	}

	/** Shows the department of the customer and its consumption point with the given ID. */
	public void setDepartment(Department department, long distributionPointID) {
		// The department passed in is kept when its ID is not positive or its load fails; the
		// point stays null when its ID is not positive.
		presentation.department = department;
		presentation.distributionPoint = null;
		try {
			if (department != null && department.getID() > 0)
				presentation.department = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(department.getID(),
						Department.class);
			if (distributionPointID > 0)
				presentation.distributionPoint = ProxyAppServer.getInstance().getCustomerMgr()
						.genericLoad(distributionPointID, DistributionPoint.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		presentation.showHeader();
		presentation.showLines();
	}

	public void setFocusToTable() {
		presentation.linesTable.getTable().requestFocus();
	}

	public void enableKeyFields() {
		presentation.dfCountDate.setEnabled(true);
	}

	public void firstKeyFieldGetFocus() {
		presentation.dfCountDate.requestFocus();
	}

	public void firstModifiableFieldGetFocus() {
		setFocusToTable();
	}

	protected void actionEnterPressed() {
		// Enter reloads the lines for the shown point and the date now in the field.
		presentation.showLines();
	}

	/**
	 * Customer, department and consumption point shown, the count date, and the lines of the soil
	 * count of that consumption point and date.
	 */
	class SoilCountPerConsPointPresentation extends JABSPresentationObject {

		private ABSResourceBundle res;
		private JABSRedisplayField txtCustomer;
		private JABSRedisplayField txtDepartment;
		private JABSRedisplayField txtDistributionPoint;
		private JABSDateField dfCountDate;
		private SoilCountLinesPerConsPointTable linesTable;
		private Customer customer;
		private Department department;
		private DistributionPoint distributionPoint;
		/**
		 * Null while no consumption point or date is chosen; ensureSoilCount fills its ID when
		 * that ID is not positive.
		 */
		private SoilCount soilCount;

		public SoilCountPerConsPointPresentation() {
			setCurrentObject(new SoilCount());
		}

		/**
		 * Each field shows number and text of its object, or is emptied when that object is null.
		 */
		void showHeader() {
			if (customer != null)
				txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
			else
				txtCustomer.setText("");
			if (department != null)
				txtDepartment.setText(String.valueOf(department.getNumber()), department.getDescription());
			else
				txtDepartment.setText("");
			if (distributionPoint != null)
				txtDistributionPoint.setText(String.valueOf(distributionPoint.getDistributionPointNumber()),
						distributionPoint.getDescription());
			else
				txtDistributionPoint.setText("");
		}

		/**
		 * The soil count of the consumption point, count date and current business unit; without a
		 * consumption point or date there is none and the table is empty.
		 */
		void showLines() {
			// Reset first, so a missing point or date leaves no count from the former selection.
			soilCount = null;
			if (distributionPoint != null && dfCountDate.getSQLDate() != null) {
				soilCount = new SoilCount();
				// The department is linked to the customer and the point to the department, so the
				// count carries the whole chain; without a department the point keeps the
				// department it already has.
				if (department != null) {
					department.setCustomer(customer);
					distributionPoint.setDepartment(department);
				}
				soilCount.setDistributionPoint(distributionPoint);
				soilCount.setCountDate(dfCountDate.getSQLDate());
				// The business unit is the one current in the settings when showLines runs.
				soilCount.setProcessBusinessUnit(ABSSettings.getCurrentBusinessUnit());
			}
			// The same object becomes current object and table parent; populate goes through
			// getCollection, so a count without a positive ID shows an empty table.
			setCurrentObject(soilCount);
			linesTable.setParentObject(soilCount);
			linesTable.populate();
		}

		/** The soil count is stored before its first line; @return false without one */
		boolean ensureSoilCount() {
			// Without a count no dialog opens: the user gets an error message to choose a
			// consumption point.
			if (soilCount == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgSelectConsumptionPoint"), res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (soilCount.getID() <= 0) {
				try {
					// Only the returned ID is copied onto the count; the rest of the object stays
					// as showLines built it.
					soilCount.setID(ProxyAppServer.getInstance().getBillingMgr().getOrCreateSoilCount(soilCount));
				} catch (Exception ex) {
					// On failure the error is shown and false keeps the line dialog closed.
					ExceptionHandler.handle(ex);
					return false;
				}
			}
			return true;
		}

		protected void mapObjectToScreen(PersistentObject po) {
		}

		protected void mapScreenToObject(PersistentObject po) {
		}

		public PersistentObject load(long oID) throws Exception {
			return ProxyAppServer.getInstance().getBillingMgr().genericLoad(oID, SoilCount.class);
		}

		/**
		 * Store, create and remove do nothing; the count gets its ID only through ensureSoilCount.
		 */
		public void store() throws Exception {
		}

		public void create() throws Exception {
		}

		public void remove() throws Exception {
		}

		protected void jbInit() {
			res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");
			txtCustomer = new JABSRedisplayField();
			txtDepartment = new JABSRedisplayField();
			txtDistributionPoint = new JABSRedisplayField();
			dfCountDate = new JABSDateField();
			// The date defaults to today from the system clock.
			dfCountDate.setDate(new Date(System.currentTimeMillis()));
			// An action on the date field, such as Enter, reloads the lines for the new date.
			dfCountDate.addActionListener(e -> showLines());
			linesTable = new SoilCountLinesPerConsPointTable();
			// Rows 1 to 4 of the header hold a label in column 1 and its field in column 2.
			ABSGridBagPanel header = new ABSGridBagPanel();
			header.addComponent(new JLabel(res.getString("lblCustomer_Text")), 1, 1);
			header.addComponent(txtCustomer, 1, 2);
			header.addComponent(new JLabel(res.getString("lblDepartment_Text")), 2, 1);
			header.addComponent(txtDepartment, 2, 2);
			header.addComponent(new JLabel(res.getString("lblConsumptionPoint_Text")), 3, 1);
			header.addComponent(txtDistributionPoint, 3, 2);
			header.addComponent(new JLabel(res.getString("lblDate_Text")), 4, 1);
			header.addComponent(dfCountDate, 4, 2);
			setLayout(new BorderLayout());
			add(header, BorderLayout.NORTH);
			add(linesTable, BorderLayout.CENTER);
		}

		/** The counted lines of the soil count; a line is added or changed in its own dialog. */
		class SoilCountLinesPerConsPointTable extends JABSTablePanel {

			SoilCountLinesPerConsPointTable() {
				super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
			}

			protected IABSTableModel initTableModel() {
				return new SoilCountLinesPerConsPointTableModel();
			}

			public Collection getCollection(SelectionCriteria conditions) throws Exception {
				// Without a stored count no server call is made and the table is empty.
				if (soilCount == null || soilCount.getID() <= 0)
					return new ArrayList();
				// The lines are loaded with the count's ID as their parent key.
				return ProxyAppServer.getInstance().getBillingMgr().genericLoadAll(soilCount.getID(), SoilCountLine.class);
			}

			public void deleteRecord(long id) throws Exception {
				ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, SoilCountLine.class);
			}

			protected void openDialog(int mode) throws Exception {
				// This runs before every add or modify dialog; the parent is set to the current
				// count just before the dialog opens.
				if (!ensureSoilCount())
					return;
				setParentObject(soilCount);
				super.openDialog(mode);
			}

			/** With count mode 1 the keypad quantity is entered with the line. */
			protected DataEntryFormIC createDataEntryDialog() throws Exception {
				// Stays 0 when the setting cannot be read; the error is reported and the dialog
				// opens without keypad entry.
				int countMode = 0;
				try {
					countMode = ProxyAppServer.getInstance().getIntegerSettingValue("COUNTMODE");
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
				// Only a count mode of exactly 1 turns on the keypad quantity; every other value,
				// 0 included, leaves it off.
				return new SoilCountProductPerConsPointDialog(getAccessLevel(), tableModel, countMode == 1);
			}
		}
	}

	/** Table model of the counted lines: product, size, finishing method and quantity. */
	static class SoilCountLinesPerConsPointTableModel extends ABSPOTableModel {

		private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SoilCountEntryPerConsPoint_Res");

		public int getColumnCount() {
			return 4;
		}

		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return res.getString("lblProduct_Text");
			case 1:
				return res.getString("lblSize_Text");
			case 2:
				return res.getString("lblFinishingMethod_Text");
			case 3:
				return res.getString("lblQuantity_Text");
			default:
				return "";
			}
		}

		public Class getColumnClass(int col) {
			// Only the quantity column is Integer, so a JTable's default renderer shows it as a
			// number and the other three as text.
			return col == 3 ? Integer.class : String.class;
		}

		public Object getValueAt(int row, int col) {
			// A row whose object is not a SoilCountLine shows empty cells.
			if (!(getObjectAt(row) instanceof SoilCountLine))
				return null;
			SoilCountLine line = (SoilCountLine) getObjectAt(row);
			switch (col) {
			case 0:
				// A missing product, size or finishing method gives an empty cell instead of a
				// code.
				return line.getProduct() != null ? line.getProduct().getCode() : null;
			case 1:
				return line.getSizeDefinition() != null ? line.getSizeDefinition().getCode() : null;
			case 2:
				return line.getFinishingMethod() != null ? line.getFinishingMethod().getCode() : null;
			case 3:
				// The quantity is the line's keypad count, boxed for the Integer column.
				return Integer.valueOf(line.getCountKeyPad());
			default:
				return null;
			}
		}
	}
}
