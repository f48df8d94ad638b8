package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.ReferenceWeighing;
import obvatia.bl.delivery.ReferenceWeighingDetails;
import obvatia.bl.product.WeighingCategory;
import obvatia.forms.product.WeighingCategoryComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Form for a customer's reference weighing: a weighing category, a date, a measured weight and
 * detail rows whose piece weight times quantity gives a theoretical weight shown beside the
 * measured one.
 */
public class JReferenceWeighingPerCustomer extends JABSPresentationObject  {
	ABSResourceBundle res; //resource bundle

	protected JLabel lblCustomer;
	protected JABSRedisplayField txtCustomer;
	protected JLabel lblWeighingCategory;
	protected WeighingCategoryComboBox cmbWeighingCategory;
	protected JLabel lblWeighingDate;
	protected JABSDateField txtWeighingDate;
	protected JLabel lblWeight;
	private JABSRealTextField txtWeight;
	protected JLabel lblWeightUnit;
	protected JLabel lblWeightUnit1;
	protected JLabel lblTheoreticalWeight;
	private JABSRedisplayField txtTheoreticalWeight;
	private Customer customer;
	// Set while a piece weight of a detail row could not be fetched; the total is then not shown green.
	private boolean pieceWeightMissing;

	protected ReferenceWeighingDetailsTable referenceWeighingDetailsTable;
	protected JTabbedPane tabbedPane;
	
	//system settings
	private int noOfDecimalsWeight;
	private String weightUnitSystemSetting;


	public JReferenceWeighingPerCustomer() {
		super();
		// Starts on an empty ReferenceWeighing, so the mapping methods always have an object to
		// cast.
		setCurrentObject(new ReferenceWeighing());  //create a new object
	}

	/**
	 * This method attempts to create a new object
	 *
	 */
	public void create() throws Exception {
		ReferenceWeighing po = (ReferenceWeighing) getCurrentObject();
		// The server assigns the ID; it is written back so later stores and the duplicate-date
		// check in validateObject use the saved record.
		po.setID(ProxyAppServer.getInstance().getContractMgr().addReferenceWeighingPerCustomer(po));
	}

	/**
	 * This method attempts to load an object
	 */
	public PersistentObject load(long id) throws Exception {
		PersistentObject po =  ProxyAppServer.getInstance().getContractMgr().getReferenceWeighingPerCustomer(id);
		return po;
	}

	/**
	 * This method attempts to store an object
	 */
	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().updateReferenceWeighingPerCustomer((ReferenceWeighing) getCurrentObject());
	}

	/**
	 * Retrieve the contents of the screen and store them into the
	 * object which is passed as a parameter
	 */
	protected void mapScreenToObject(PersistentObject po) {
		ReferenceWeighing rw = (ReferenceWeighing) po;

		// The customer is taken from the parent form on every mapping, so this form cannot save
		// without a Customer parent.
		customer = (Customer) getParentObject(); // set the customer from the parent object (i.e. the customer page form)
		rw.setCustomer(customer);
		rw.setWeighingCategory((WeighingCategory) cmbWeighingCategory.getSelectedItem());
		rw.setWeighingDate(txtWeighingDate.getSQLDate());
		rw.setWeight(txtWeight.getValue());
		// The table's data list itself is handed to the object, not a copy made here.
		rw.setReferenceWeighingDetails(referenceWeighingDetailsTable.getTableModel().getDataArray());
	}

	/**
	 * Set all the contents of the screen with the values of an object
	 */
	protected void mapObjectToScreen(PersistentObject po) {
		ReferenceWeighing rw = (ReferenceWeighing) po;

		customer = (Customer) getParentObject(); // set the customer from the parent object (i.e. the customer page form)

		// With no customer parent nothing is shown and the fields keep their previous contents.
		if (rw != null && customer != null) {

			txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
			// The combo is reloaded for this customer before the selection is set; selecting first
			// could target an item not in the list.
			cmbWeighingCategory.refresh(true, customer.getID(), true, true);
			cmbWeighingCategory.setSelectedItem(rw.getWeighingCategory());
			txtWeighingDate.setDate(rw.getWeighingDate());
			txtWeight.setValue(rw.getWeight());
			// The fraction digits follow the WEIGHTDECIMALSMANUALINPUT setting loaded in
			// initialize.
			txtWeight.setFractionDigits(noOfDecimalsWeight);
			
			if (rw.getReferenceWeighingDetails() != null){
				referenceWeighingDetailsTable.populate(rw.getReferenceWeighingDetails());
			}
			
			// In mode 1 the loaded rows are dropped again and the date reset to today, so the form
			// starts blank.
			if (getMode() == 1) {
				clear();
				txtWeighingDate.setDate(new java.sql.Date(System.currentTimeMillis()));
				txtTheoreticalWeight.setText("");
			}

			// Recomputed here as well because populate may not fire the table listener when the
			// rows list is empty.
			setTotalTheoreticalWeight();
		}
	}

	/**
	 * Instantiate and initialize every field in the screen.
	 * It also handles the dependencies between fields
	 */
	protected void initialize() {
		res = ABSResourceBundle.getBundle("ReferenceWeighingPerCustomer_Res");
		
		// Must run before the listeners and unit labels below, which read noOfDecimalsWeight and
		// weightUnitSystemSetting.
		initializeSystemSettingsAndModules();
		
		referenceWeighingDetailsTable = new ReferenceWeighingDetailsTable(this) {
			/**
			 * Init the table model
			 * @return the table model
			 */
			protected IABSTableModel initTableModel() {
				return new ReferenceWeighingDetailsTableModel() {
					/**
					 * Set value to table model
					 */
					public void setValueAt(Object value, int row, int col) {
						ReferenceWeighingDetails rwd = (ReferenceWeighingDetails) getObjectAt(row);
						
						// Edits are routed to the form so a quantity change updates the row and
						// the total at once.
						setValueAtReferenceWeighingDetailsTable(value, row, col, rwd);
						
						// Marks the table as edited so the change is picked up when the form is
						// saved.
						isAnythingEdited = true;
					}
				};
			}
		};
		// On any table change, piece weights are fetched again from the server and the total is
		// rebuilt; an empty table gives a total of zero.
		referenceWeighingDetailsTable.getTableModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				ArrayList data = referenceWeighingDetailsTable.getTableModel().getDataArray();
				if (data != null) {
					pieceWeightMissing = false;
					Iterator it = data.iterator();
					double totalTheoreticalWeight = 0.0;
					while (it.hasNext()) {
						ReferenceWeighingDetails referenceWeighingDetails = (ReferenceWeighingDetails) it.next();
						double pieceWeight = 0.0;
						try {
							pieceWeight = ProxyAppServer.getInstance().getContractMgr().
								getPieceWeight(referenceWeighingDetails.getProductLink().getID(),
											   referenceWeighingDetails.getSizeDefinitionLink().getID());
						} catch (Exception ex) {
							// A failed lookup is reported and the row counts with piece weight
							// 0; the total is then not coloured green.
							pieceWeightMissing = true;
							ExceptionHandler.handle(ex,res.getString("msgError_getting"));
						}
						referenceWeighingDetails.setPieceWeight(pieceWeight);
						// Example: rows of 3 x 1.25 and 2 x 0.40 give 4.55.
						totalTheoreticalWeight = totalTheoreticalWeight + (referenceWeighingDetails.getPieceWeight() *
																	  referenceWeighingDetails.getQuantity());
					}
					
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMinimumFractionDigits(noOfDecimalsWeight);
					nf.setMaximumFractionDigits(noOfDecimalsWeight);
					
					// Rounded before the comparison below, so the colour matches the displayed
					// digits.
					totalTheoreticalWeight = ABSUtil.round(totalTheoreticalWeight, noOfDecimalsWeight);
					txtTheoreticalWeight.setText(nf.format(totalTheoreticalWeight));
					
					// Green when the measured weight reaches the theoretical total, red when it
					// falls short.
					if(!pieceWeightMissing && txtWeight.getValue() >= totalTheoreticalWeight)
						txtTheoreticalWeight.setBackground(Color.GREEN);
					else
						txtTheoreticalWeight.setBackground(Color.RED);
				}
			}
		});

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text"));
		txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

		lblWeighingCategory = new JLabel();
		lblWeighingCategory.setText(res.getString("lblWeighingCategory_Text"));
		cmbWeighingCategory = WeighingCategoryComboBox.createComboBox();
		cmbWeighingCategory.setNotNull(true);
		cmbWeighingCategory.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		// Any property change on the combo marks the form as changed, not just a change of
		// selection.
		cmbWeighingCategory.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				setSomethingChanged(true);
			}
		});
		lblWeighingCategory.setLabelFor(cmbWeighingCategory);

		lblWeighingDate = new JLabel();
		lblWeighingDate.setText(res.getString("lblWeighingDate_Text"));
		txtWeighingDate = new JABSDateField();
		txtWeighingDate.setNotNull(true);
		lblWeighingDate.setLabelFor(txtWeighingDate);

		lblWeight = new JLabel();
		txtWeight = new JABSRealTextField(11);
		txtWeight.setNoOfChars(8);
		lblWeight.setText(res.getString("lblWeight_Text"));
		txtWeight.setNotNull(true);
		txtWeight.setPositive(true);
		txtWeight.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		txtWeight.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// Every property change of the weight field re-colours the total against the new
				// value.
				setTotalTheoreticalWeight();
			}
		});
		lblWeight.setLabelFor(txtWeight);
		
		lblWeightUnit = new JLabel();
		// Both unit labels show the WEIGHTUNIT setting, which is empty if the lookup failed.
		lblWeightUnit.setText(weightUnitSystemSetting);
		
		lblTheoreticalWeight = new JLabel();
		lblTheoreticalWeight.setText(res.getString("lblTheoreticalWeight_Text"));
		txtTheoreticalWeight = new JABSRedisplayField();
		txtTheoreticalWeight.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);
		lblTheoreticalWeight.setLabelFor(txtTheoreticalWeight);
		
		lblWeightUnit1 = new JLabel();
		lblWeightUnit1.setText(weightUnitSystemSetting);
		

	}

	/**
	 * Layout the GUI components
	 */
	protected void jbInit() {

		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		int idx = 1;
		gridBagPanel.addComponent(lblCustomer, idx, 1);
		gridBagPanel.addComponent(txtCustomer, idx, 2, 2, 1);

		idx++;
		gridBagPanel.addComponent(lblWeighingCategory, idx, 1);
		gridBagPanel.addComponent(cmbWeighingCategory, idx, 2, 2, 1);

		idx++;
		gridBagPanel.addComponent(lblWeighingDate, idx, 1);
		gridBagPanel.addComponent(txtWeighingDate, idx, 2, 1, 1);
		
		idx++;
		gridBagPanel.addComponent(lblWeight, idx, 1);
		gridBagPanel.addComponent(txtWeight, idx, 2, 1, 1);
		gridBagPanel.addComponent(lblWeightUnit, idx, 3, 1, 1);
		gridBagPanel.addComponent(lblTheoreticalWeight, idx, 4);
		gridBagPanel.addComponent(txtTheoreticalWeight, idx, 5, 1, 1);
		gridBagPanel.addComponent(lblWeightUnit1, idx, 6, 1, 1);

		//We have it in a tab
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(res.getString("ReferenceWeighingDetails"), referenceWeighingDetailsTable);

		JPanel panelDummy = new JPanel();
		panelDummy.setLayout(new java.awt.BorderLayout());
		panelDummy.add(gridBagPanel, java.awt.BorderLayout.NORTH);

		setLayout(new java.awt.BorderLayout());

		add(panelDummy, java.awt.BorderLayout.NORTH);
		add(tabbedPane, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Adds two server checks to the base validation: the date must lie in the active period of the
	 * customer's category price, and no other reference weighing for this customer and category
	 * may have a later date.
	 */
	protected boolean validateObject() {

		if (!super.validateObject())
			return false;
		
		WeighingCategory wc = (WeighingCategory) cmbWeighingCategory.getSelectedItem();
		// Skipped when no category is chosen or no customer has been mapped yet.
		if (wc != null && customer != null) {
			
			WeighingCategoryPerCustomer wcpc = null;
			try {
				wcpc = ProxyAppServer.getInstance().getContractMgr().
					getWeighingCategoryPerCustomerAndActivePrice(customer.getID(), wc.getID(),
							ABSUtil.fromDateToLong(new java.sql.Date(System.currentTimeMillis())));
			} catch (Exception ex) {
				ExceptionHandler.handleWithLogOnly(ex,"");
			}
			// If the lookup above failed or returned null, there is no active period and the date
			// is refused.
			if (wcpc == null
					|| ABSUtil.compareSQLDates(txtWeighingDate.getSQLDate(), wcpc.getDateActive()) < 0 
					|| ABSUtil.compareSQLDates(txtWeighingDate.getSQLDate(), wcpc.getDateInactive()) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMustBeValidDate"),
						res.getString("msgWarning"),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			boolean isAnotherReferenceWeighing = false;
			try {
				isAnotherReferenceWeighing = ProxyAppServer.getInstance().getContractMgr()
								.existAnotherReferenceWeighingWithHigherDate(customer.getID(), wc.getID(), 
											ABSUtil.fromDateToLong(txtWeighingDate.getSQLDate()), getCurrentObject().getID());
			} catch (Exception ex) {
				// On a server error the check cannot be made and the save is refused.
				ExceptionHandler.handle(ex);
				return false;
			}
			if (isAnotherReferenceWeighing) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgExistAnotherReferenceWeighingWithHigherDate"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	/**
	 * Removes all items from the table
	 */
	private void clear() {
		referenceWeighingDetailsTable.getTableModel().removeAllRows();
	}
	
	/**
	 * Initializes the system settings and modules
	 */
	private void initializeSystemSettingsAndModules(){

		 //Get the weight decimals from the system settings
		this.noOfDecimalsWeight = 2; //default
		try {
			noOfDecimalsWeight = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex,res.getString("msgError_getting"));
		}
		
		//Get the weight unit from the system settings
		weightUnitSystemSetting = "Kg"; //default
		try {
			weightUnitSystemSetting = ProxyAppServer.getInstance().getStringSettingValue("WEIGHTUNIT");
		} catch (Exception ex) {
			// On failure the unit is set to empty, not to the "Kg" default above.
			weightUnitSystemSetting = "";
			ExceptionHandler.handle(ex,res.getString("msgError_getting"));
		}
	}
	
	protected void setValueAtReferenceWeighingDetailsTable(Object value, int row, int col, ReferenceWeighingDetails rwd){

		// Empty or null input is ignored, leaving the row as it was.
		if (value != null && !value.toString().equals("")) {
			switch (col) {
			// Only column 4, the quantity, is editable; other columns are not written back.
			case 4:
				// The table model is expected to give an Integer for this column; another type
				// throws ClassCastException.
				int valueTyped = ((Integer) value).intValue();
				rwd.setQuantity(valueTyped);

				try {
					referenceWeighingDetailsTable.getTableModel().updateObject(row, rwd);
					//always repaint row's items.
					referenceWeighingDetailsTable.repaint();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}

				setTotalTheoreticalWeight();
			}

		}
	
	}
	
	
	/**
	 * Sums piece weight times quantity with the piece weights already on the rows, without
	 * fetching them again, then formats, rounds and colours as the table listener does.
	 */
	protected void setTotalTheoreticalWeight(){

		//Sum piece weight times quantity over all detail rows
		ArrayList data = referenceWeighingDetailsTable.getTableModel().getDataArray();
		// The weight field's listener also calls this while the fields are still being built.
		if (data != null && txtTheoreticalWeight != null) {
			Iterator it = data.iterator();
			double totalTheoreticalWeight = 0.0;
			while (it.hasNext()) {
				ReferenceWeighingDetails referenceWeighingDetails = (ReferenceWeighingDetails) it.next();
				totalTheoreticalWeight = totalTheoreticalWeight + (referenceWeighingDetails.getPieceWeight() *
																   referenceWeighingDetails.getQuantity());
			}

			NumberFormat nf = NumberFormat.getInstance();
			nf.setMinimumFractionDigits(noOfDecimalsWeight);
			nf.setMaximumFractionDigits(noOfDecimalsWeight);

			totalTheoreticalWeight = ABSUtil.round(totalTheoreticalWeight, noOfDecimalsWeight);
			txtTheoreticalWeight.setText(nf.format(totalTheoreticalWeight));

			if (!pieceWeightMissing && txtWeight.getValue() >= totalTheoreticalWeight) {
				txtTheoreticalWeight.setBackground(Color.GREEN);
			} else {
				txtTheoreticalWeight.setBackground(Color.RED);
			}
		}
		
	}


}
