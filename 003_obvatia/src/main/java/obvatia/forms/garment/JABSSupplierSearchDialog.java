/*
 * Provides a selection dialog that lists supplier products in a SearchSupplierTable, with
 * read-only lines above it for the customer, product and size being searched for. The superclass
 * constructor builds the panel through initializeMainPanel. The caller then sets the customer,
 * product and size, and calls populate, which fixes the table's show filter from the requested
 * supplier type and fills the table. OK stays disabled until a table row is selected, and actionOk
 * here accepts without doing anything, so owners override it to read the selection.
 */
package obvatia.forms.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JABSSupplierSearchDialog extends ABSSelectionDialog implements
        ListSelectionListener {
    private JABSRedisplayField txtCustomer;
    private JLabel lblCustomer;
    private JABSRedisplayField txtProduct;
    private JABSRedisplayField txtSize;
    private JLabel lblProductSize;
    private Customer customer;
    private Product product;
    private SizeDefinition sizeDefinition;
    private int requestedSupplierType;

    SearchSupplierTable searchSupplierTable;
    JABSPresentationObject parentDataEntryForm;
    ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");

    public JABSSupplierSearchDialog() {
    	// Uses the main frame as owner, no parent form, and requested type -1, which leaves the
    	// show filter unlocked.
    	this(MainFrame.getInstance(), null,-1);
    }

    public JABSSupplierSearchDialog(Frame frame,
    															JABSPresentationObject parentDataEntryForm, int requestedSupplierType) {
        super(frame);
        this.parentDataEntryForm = parentDataEntryForm;
        // initializeMainPanel ran before the field was assigned, so the table gets its parent here.
        searchSupplierTable.setParentPresentationObject(parentDataEntryForm);
        this.requestedSupplierType = requestedSupplierType;
        pack();
        centerDialog();
        setVisible(true);
        setTitle(  res.getString("titleDefaultSupplier"));
    }

    public boolean actionsBeforeClosing() {
    		searchSupplierTable.actionCloseDataEntryDialog();
        return true;
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        // When the dialog is activated from no other window or from the main frame, focus goes to
        // the table and its first row is selected, if it has one.
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            if (parentDataEntryForm != null) {
                if (parentDataEntryForm.getMode() != 1) {
                }
            }
            if (e.getOppositeWindow() == null ||
                e.getOppositeWindow() instanceof MainFrame) {
            	searchSupplierTable.getTable().requestFocus();
                if (searchSupplierTable.getTable().getRowCount() > 0) {
                	searchSupplierTable.getTable().setRowSelectionInterval(0, 0);
                }
            }
        }
        super.processWindowEvent(e);
    }

    public void populate() {
   		// Requested type 0 fixes the filter at value 1 and type 1 fixes it at 2. Both disable the
   		// filter so it cannot be changed. Any other type selects 3 and leaves the filter enabled.
   		switch( requestedSupplierType ) {
   			case 0 : searchSupplierTable.rbShowFilter.setSelectedValue(1);
   					 searchSupplierTable.rbShowFilter.setEnabled(false);
   					 break;
   			case 1 : searchSupplierTable.rbShowFilter.setSelectedValue(2);
			 		 searchSupplierTable.rbShowFilter.setEnabled(false);
			 		 break;
			default: searchSupplierTable.rbShowFilter.setSelectedValue(3);
	 				 searchSupplierTable.rbShowFilter.setEnabled(true);
	 				 break;		 
   			}
       
    	// The table is filled a second time, now with the requested type, product and size.
    	// Setters called after this do not refresh the rows.
    	searchSupplierTable.populate(requestedSupplierType, product, sizeDefinition);
    }

    public void removeAllRows() {
    	searchSupplierTable.getTableModel().removeAllRows();
    }

    public boolean actionOk() {
        return true;
    };

    /**
     * This runs from the superclass constructor before this class's field initializers, so res has
     * not been set yet and is loaded here.
     */
    public void initializeMainPanel() {
    	res = ABSResourceBundle.getBundle("Supplier_Res");

            txtCustomer = new JABSRedisplayField();
            txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
            txtProduct = new JABSRedisplayField();
            txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
            txtSize = new JABSRedisplayField();
            txtSize.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

            lblCustomer = new JLabel();
            lblCustomer.setText(res.getString("lblCustomer"));
            lblProductSize = new JLabel();
            lblProductSize.setText(res.getString("lblProductSize"));

           
            searchSupplierTable = new SearchSupplierTable(parentDataEntryForm);
            // This first fill uses no product, size or type filter.
            searchSupplierTable.populate();
            searchSupplierTable.getTable().getSelectionModel().addListSelectionListener(
            		new ListSelectionListener(){
            				public void valueChanged(ListSelectionEvent e){
            					// Any selection change enables OK, and nothing disables it again.
            					btnOk.setEnabled(true);
            				}	
            		});

            // Row 1 holds the customer, row 2 the product and size side by side, and row 3 the
            // table spread across seven columns.
            mainPanel = new ABSGridBagPanel();
            int index = 1;
            
            mainPanel.addFilledComponent(lblCustomer, index, 1, 1, 1,
                                         GridBagConstraints.HORIZONTAL);
            mainPanel.addFilledComponent(txtCustomer, index, 2, 5, 1,
                                         GridBagConstraints.HORIZONTAL);
            index++;
            mainPanel.addFilledComponent(lblProductSize, index, 1, 1, 1,
                                         GridBagConstraints.HORIZONTAL);
            mainPanel.addFilledComponent(txtProduct, index, 2, 3, 1,
                                         GridBagConstraints.HORIZONTAL);
            mainPanel.addFilledComponent(txtSize, index, 5, 2, 1,
                                         GridBagConstraints.HORIZONTAL);
            index++;
            mainPanel.addFilledComponent(searchSupplierTable, index, 1, 7, 2, 1);
            mainPanel.setPreferredSize(new Dimension(700, 350));
            index++; 
          	btnOk.setEnabled(false);
    }

    public void valueChanged(ListSelectionEvent e){

    }

    void actionDestroy(){
    }
	public void setCustomer(Customer customer) {
		this.customer = customer;
		// A null customer blanks the line. Otherwise it shows the customer number and name.
		if(customer!=null)txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
        else txtCustomer.setText("");
	}

	public Customer getCustomer() {
		return customer;
	}
	
	public void setProduct(Product product) {
		this.product = product;
		if(product!=null){
			// The description is taken in the current language. A missing description object or
			// missing text is shown as an empty description next to the code.
			DescriptionObject descObj  = product.getDescription(ABSSettings.getCurrentLanguage());
			String desc ="";
			if(descObj==null)desc = "";
			else if(descObj.getDescription()==null) desc = "";
	          else desc = descObj.getDescription();
			txtProduct.setText(product.getCode(), desc);
		}else {
			txtProduct.setText("");
		}
	}

	public Product getProduct() {
		return product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
		if(sizeDefinition!=null){
			DescriptionObject descObj  = sizeDefinition.getDescription(ABSSettings.getCurrentLanguage());
			String desc ="";
			if(descObj==null)desc = "";
			else if(descObj.getDescription()==null) desc = "";
	          else desc = descObj.getDescription();
			txtSize.setText(sizeDefinition.getCode(), desc);
		}else {
			txtSize.setText("");
		}
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	

}
