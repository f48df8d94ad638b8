/*
 * Provides the edit form for one customer inventory count record, tied to the count date, customer
 * and checked-dates list passed to the constructor. fillDefault clears every editable field, shows
 * the read-only date and customer, and loads that customer's departments. mapObjectToScreen then
 * selects the record's values. Choosing a department reloads the distribution points, and choosing
 * a product reloads the size definitions and finishing methods. mapScreenToObject copies the
 * selections back. create sends the record to the stock counting manager and keeps the returned
 * ID, and store sends later changes as an update.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.product.FinishingMethodComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JLabel;

public class JCustomerInventoryCountDetail extends JABSPresentationObject {
	transient ABSResourceBundle res;
	JLabel lblCustomer;
    JABSRedisplayField txtCustomer;
    JLabel lblCountDate;
    JABSRedisplayDate dfCountDate;

    JLabel lblDepartment;
    DepartmentComboBox cmbDepartment;
    JLabel lblDistributionPoint;
    DistributionPointComboBox cmbDistributionPoint;

    JLabel lblProduct;
    JABSProductSearchField srfProduct;
    JLabel lblSizeDefinition;
    SizeDefinitionComboBox cmbSizeDefinition;
    JLabel lblFinishingMethod;
    FinishingMethodComboBox cmbFinishingMethod;
    JLabel lblInventoryCount;
    JABSSpinField sfInventoryCount;
     
    /**
     * Count date and customer come from the constructor; fillDefault shows them and
     * create/mapScreenToObject write them into the record.
     */
    Date countDate;
    Customer customer;
    /**
     * Stays -1 until create succeeds, then holds the ID the server returned.
     */
    protected long insertedId = -1;
    /**
     * Passed unchanged to the record in create.
     */
    ArrayList checkedDates;

	/**
	 * Leaves the current object, date, customer and checked dates unset; fillDefault then skips
	 * showing date and customer.
	 */
	public JCustomerInventoryCountDetail() {
    }
    
    public JCustomerInventoryCountDetail(DataEntryFormIC dataEntryFormIC, Date countDate, Customer customer, ArrayList checkedDates) {
    	super(dataEntryFormIC);
    	// Starts with an empty record, which create later fills and inserts.
    	this.setCurrentObject(new CustomerInventoryCount() );
        this.countDate = countDate;
        this.customer = customer;
        this.checkedDates = checkedDates; 
	}

	protected void fillDefault() {
		// Clearing every editable field first keeps values from a previously shown record from
		// leaking into the next one.
		cmbDepartment.removeAllItems();
		cmbDistributionPoint.removeAllItems();
		srfProduct.setPersistentObject(null);
		cmbSizeDefinition.removeAllItems();
		cmbFinishingMethod.removeAllItems(); 
		sfInventoryCount.clearField();
		if (countDate != null ) {
			dfCountDate.setDate(countDate);
		}
		if (customer != null) {
			txtCustomer.setText( String.valueOf(customer.getNumber()), customer.getName());
		}
		// The department list is limited to this customer's departments.
		if (customer != null) {
			cmbDepartment.refresh(customer.getID());
		}
		// Only a single-entry list is preselected; with zero or several departments the user must
		// choose. Selecting fires the item listener, which also loads that department's
		// distribution points.
		if (cmbDepartment.getModel().getSize() == 1) {
			cmbDepartment.setSelectedIndex(0);
		}
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		CustomerInventoryCount cic = (CustomerInventoryCount)po;
		// fillDefault must run first so the department list is loaded before the record's
		// department can be selected.
		fillDefault();
		// Selecting the department fires the item listener, which reloads the distribution point
		// list. Hence the department is set before the distribution point: the other order would
		// lose the distribution point when the list is refreshed.
		if (cic.getDistributionPoint() != null && cic.getDistributionPoint().getDepartment() != null) {
            cmbDepartment.setSelectedItem(cic.getDistributionPoint().getDepartment());
        }
		if (cic.getDistributionPoint() != null) {
			cmbDistributionPoint.setSelectedItem(cic.getDistributionPoint());
		}
        // The size and finishing lists depend on the product, so they are refreshed with its ID
        // before the record's selections are applied below.
        if (cic.getProduct() != null) {
        	srfProduct.setPersistentObject(cic.getProduct() );
            cmbSizeDefinition.refresh(cic.getProduct().getID() );
            cmbFinishingMethod.refresh(cic.getProduct().getID() );
        }
        if (cic.getSizeDefinition() != null) {
            cmbSizeDefinition.setSelectedItem(cic.getSizeDefinition() );
        }
        if (cic.getFinishingMethod() != null) {
            cmbFinishingMethod.setSelectedItem(cic.getFinishingMethod() );
        }
        sfInventoryCount.setValue(cic.getCount() );
		
	}

	@Override
	protected void mapScreenToObject(PersistentObject po) {
		CustomerInventoryCount cic = (CustomerInventoryCount)po;
		// The department taken from the combo gets the form's customer attached, and is then
		// linked to the chosen distribution point, so the stored distribution point carries
		// department and customer.
		Department dep = (Department)cmbDepartment.getSelectedItem(); 
		if (dep != null) { //set customer on department gotten from combo
			dep.setCustomer(customer);
		}
		DistributionPoint dp = (DistributionPoint)cmbDistributionPoint.getSelectedItem();
		// With no distribution point selected, the record keeps whatever distribution point it
		// already had.
		if (dp != null) {
			dp.setDepartment(dep);
            cic.setDistributionPoint( dp );
		}
		cic.setProduct( srfProduct.getSelectedProduct() );
        cic.setSizeDefinition((SizeDefinition)cmbSizeDefinition.getSelectedItem() );
        cic.setFinishingMethod( (FinishingMethod) cmbFinishingMethod.getSelectedItem());
        // The spin value is read as an Integer and widened to long.
        cic.setCount( ((Integer)sfInventoryCount.getValue()).longValue());
        // Pick-up quantities are replaced with a new list of five zero values on every mapping,
        // whatever the record held before.
        ArrayList initialVals = new ArrayList();
        for (int i = 0; i < 5; i++) {
        	initialVals.add((long)0);
        }
        cic.setPickUpQty(initialVals);
        cic.setAction(1);
	}

	@Override
	public PersistentObject load(long oID) throws Exception {
		CustomerInventoryCount cic = (CustomerInventoryCount)ProxyAppServer.getInstance().getStockCountingMgr().genericLoad(oID, CustomerInventoryCount.class);
		return cic;
	}

	@Override
	public void store() throws Exception {
		CustomerInventoryCount cic = (CustomerInventoryCount)getCurrentObject();		
		ProxyAppServer.getInstance().getStockCountingMgr().updateCustomerInventoryCount(cic);
	}

	@Override
	public void create() throws Exception {
		CustomerInventoryCount cic = (CustomerInventoryCount)getCurrentObject();
		// Count date and checked dates from the constructor overwrite any values on the record.
		cic.setCountDate(countDate);
		cic.setCheckedDates(checkedDates);
		insertedId = ProxyAppServer.getInstance().getStockCountingMgr().createCustomerInventoryCount(cic);
		// Writing the returned ID onto the object lets later calls to store update this same
		// record.
		cic.setID(insertedId);
	}
  	@Override
	public void remove() throws Exception {
	}

	public void setDefaults() {
		//nothing to do here

	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("CustomerInventoryCount_Res");
		lblCountDate = new JLabel(); 
		lblCountDate.setText(res.getString("lblCountDate"));
		// Date and customer fields are disabled: they only display the constructor's values.
		dfCountDate = new JABSRedisplayDate(4);
		dfCountDate.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		dfCountDate.setEnabled(false);
		lblCountDate.setLabelFor(dfCountDate);		
		
		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer"));
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCustomer.setEnabled(false);
        lblCustomer.setLabelFor(txtCustomer);
        
        lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbDepartment.setNotNull(true);
		// Every item change, including those caused by removeAllItems and refresh, reloads the
		// distribution points. Swing sends both a deselect and a select event per change, so this
		// runs twice. Passing -1 means no distribution point is preselected by ID.
		cmbDepartment.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				actionDepartmentSelected(-1); 
			}
		});
		lblDepartment.setLabelFor(cmbDepartment);

        lblDistributionPoint = new JLabel();
        lblDistributionPoint.setText(res.getString("lblDistributionPoint") );
        cmbDistributionPoint = DistributionPointComboBox.createComboBox();
        cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbDistributionPoint.setNotNull(true);
        lblDistributionPoint.setLabelFor(cmbDistributionPoint);
        
        lblProduct = new JLabel();
        lblProduct.setText(res.getString("lblProduct"));
        srfProduct = new JABSProductSearchField();
        srfProduct.setFilterForBusinessUnit(true);
        srfProduct.setType('B');
        srfProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfProduct.setNotNull(true);
        // With no product chosen, 0 is passed in place of a product ID.
        srfProduct.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e ) {
                Product product = srfProduct.getSelectedProduct();
                if (product == null) {
                	cmbSizeDefinition.refresh(0);
                	cmbFinishingMethod.refresh(0);
                } else {
                	cmbSizeDefinition.refresh(product.getID());
                	cmbFinishingMethod.refresh(product.getID());                            	
                }
            }
        });
        // TAB in the editor moves the focus to the size definition combo
        srfProduct.getEditor().getEditorComponent().setFocusTraversalKeysEnabled(false);
        // Because focus traversal keys are disabled on the editor, TAB arrives here as a key event
        // and focus is moved to the size definition combo directly.
        srfProduct.getEditor().getEditorComponent().addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                	cmbSizeDefinition.requestFocus();
                }
            }
            public void keyReleased(KeyEvent e) {
            }
        });
        
        lblProduct.setLabelFor(srfProduct);
        srfProduct.setAllowedTypesOfMerchandize(2, 1);
        // only active products must be selectable
        srfProduct.setFilterForActive(true);
        
        lblSizeDefinition = new JLabel();
        lblSizeDefinition.setText(res.getString("lblSizeDefinition"));
        cmbSizeDefinition = SizeDefinitionComboBox.createComboBox();
        cmbSizeDefinition.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbSizeDefinition.setNotNull(true);
        lblSizeDefinition.setLabelFor(cmbSizeDefinition);
        
        lblFinishingMethod = new JLabel();
        lblFinishingMethod.setText(res.getString("lblFinishingMethod"));
        cmbFinishingMethod = FinishingMethodComboBox.createComboBox();
        cmbFinishingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFinishingMethod.setNotNull(true);
        lblFinishingMethod.setLabelFor(cmbFinishingMethod);
        
        lblInventoryCount = new JLabel();
        lblInventoryCount.setText(res.getString("lblInventoryCount"));
        sfInventoryCount = new JABSSpinField();
        // Counts are limited to 0 through 9999.
        sfInventoryCount.setMinMaxValues(0,9999);
        lblInventoryCount.setLabelFor(sfInventoryCount);

 	}
	
	@Override
	protected void jbInit() {
		initialize();

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		// Each label goes on the current row and its field is added with line++, so pairs fill
		// rows 1 to 8 in order: count date on 1, customer on 2, and so on down to inventory count
		// on 8.
		int line = 1;
        
        gridBagPanel.addComponent(lblCountDate, line, 1); 
        gridBagPanel.addComponent(dfCountDate, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblCustomer, line, 1); 
        gridBagPanel.addComponent(txtCustomer, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblDepartment, line, 1);
        gridBagPanel.addComponent(cmbDepartment, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblDistributionPoint, line, 1);
        gridBagPanel.addComponent(cmbDistributionPoint, line++, 2, 1, 1);

        gridBagPanel.addComponent(lblProduct, line, 1);
        gridBagPanel.addComponent(srfProduct, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblSizeDefinition, line, 1);
        gridBagPanel.addComponent(cmbSizeDefinition, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblFinishingMethod, line, 1);
        gridBagPanel.addComponent(cmbFinishingMethod, line++, 2, 1, 1);
        gridBagPanel.addComponent(lblInventoryCount, line, 1);
        gridBagPanel.addComponent(sfInventoryCount, line++, 2, 1, 1);
		this.setLayout(new BorderLayout());
		this.add(gridBagPanel, BorderLayout.CENTER);
			}

	  /**
	   * Reloads distribution points for the selected department. A one-entry list is
	   * auto-selected; otherwise the given ID is selected only when it is positive. If that lookup
	   * throws, the exception is only logged and the selection is left as it was. With no
	   * department selected, the list is emptied.
	   */
	  public void actionDepartmentSelected(long distributionPointID) {
		  Department department = (Department)cmbDepartment.getSelectedItem();
		if (department != null) {
			cmbDistributionPoint.refresh(department.getID(), true); 
			if (cmbDistributionPoint.getModel().getSize() == 1) {
				cmbDistributionPoint.setSelectedIndex(0);
			} else {
				try {
					if (distributionPointID > 0) {
						cmbDistributionPoint.setSelectedItemByID(distributionPointID);
					}
				} catch (Exception ex) {
					ExceptionHandler.handleWithLogOnly(ex, "Error, distributionPointID not found:  JProductPerDistributionPoint.actionDepartmentSelected, distributionPointID = "+ distributionPointID);
				}
			}

		} else {
			cmbDistributionPoint.removeAllItems();
		}
	}

}
