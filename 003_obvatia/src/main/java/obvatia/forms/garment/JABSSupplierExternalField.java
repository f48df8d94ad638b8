/*
 * Provides a form field that holds a chosen supplier and shows it as the supplier number padded
 * with spaces, then " | " and the name. A supplier is set in one of two ways: openDialog shows a
 * JABSSupplierSearchDialog whose OK action copies the selected SupplierProduct back into this
 * field, or populate checks a typed supplier number against the garment manager and stock room
 * manager. requestedSupplierType is shared by both paths and limits which supplier type is
 * accepted. Every failed check clears the field and sets the supplier to null.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class JABSSupplierExternalField extends JABSExternalField {

    /**
     * Declared transient, so the bundle is left out if the field is serialized.
     */
    transient ABSResourceBundle res = ABSResourceBundle.getBundle("Supplier_Res");
	private Supplier supplier;
	private JABSPresentationObject parentPresentation;
	JABSSupplierSearchDialog theDialog;
	/**
	 * -1 accepts either supplier type. 0 rejects suppliers of type 1, and 1 rejects suppliers of
	 * type 0, both in populate and through the dialog's filter.
	 */
	private int requestedSupplierType = -1;
	private SupplierProduct supplierProduct;
	private SizeDefinition sizeDefinition;
	private Product product;
	private Customer customer;
	
	
	public JABSSupplierExternalField(JABSPresentationObject parentPresentation) {
		this.parentPresentation = parentPresentation;
	}
	
	private void destroyDialog() {
		if ( theDialog != null ){
			theDialog.actionDestroy();
			theDialog.dispose();
		}
	}
	public void actionDestroy(){
		actionDestroy(false);
	}
	/**
	 * The dialog is torn down before the superclass cleanup runs, and only if openDialog has
	 * created one.
	 */
	public void actionDestroy(boolean jpoPool){
		destroyDialog();
		super.actionDestroy(jpoPool);
	}

	public void openDialog() {
		Frame frame = getParentFrame();
		// Each call builds a new dialog. The anonymous actionOk reads the table selection, updates
		// the supplier and its display, and calls the somethingChanged hook. Returning true lets
		// the dialog close.
		theDialog = new JABSSupplierSearchDialog(frame,parentPresentation,requestedSupplierType) {
			public boolean actionOk() {
				setSupplier(((SupplierProduct)searchSupplierTable.getSelectedObject()).getSupplier());
				supplierProduct = (SupplierProduct)searchSupplierTable.getSelectedObject();
				somethingChanged();
				return true;
			}
		};
		// When the owner is a work order line, its customer, product and selected size replace any
		// values given earlier through the setters.
		if(parentPresentation!=null && parentPresentation instanceof JWorkOrderLine){
			setCustomer(((JWorkOrderLine)parentPresentation).customer);
			setProduct(((JWorkOrderLine)parentPresentation).product);
			setSizeDefinition((SizeDefinition)((JWorkOrderLine)parentPresentation).cmbSizeDefinition.getSelectedItem());
		}
		theDialog.setProduct(product);
		theDialog.setSizeDefinition(sizeDefinition);
		theDialog.setCustomer(customer);
		theDialog.setVisible(true);
		theDialog.populate();
		theDialog.requestFocus();
	}
	
	public void somethingChanged() {
		//Can be overridden when something is done after a new supplier has been set
	}
	
	public void setSupplier(Supplier s) {
		this.supplier = s;
		if(s != null){
			setText(String.valueOf(s.getSupplierNumber()),s.getName());
		}else{
			clearField();
		}
	}
	
	 /**
	  * The padding aims for a fixed column width. For example, a preferred width of 500 gives
	  * 500/5 = 100 pixels. A number 30 pixels wide leaves 70, and with 4-pixel spaces 70/4 = 17
	  * spaces are added to the 3 already there.
	  */
	 public void setText(String text1,String text2) {
	        // display Supplier Number | Supplier Name
	        int iEditorWidth = (int) this.getPreferredSize().getWidth();
	        String str = "";
	        if (text1 == null) {
	            str = "";
	        } else {
	            str = text1;
	        }
	        int iStringWidth = this.getFontMetrics(getFont()).stringWidth(str);
	        int iSpaceWidth = this.getFontMetrics(getFont()).stringWidth(" ");
	        StringBuffer spaces = new StringBuffer("   ");
	        int noOfAddSpaces = (iEditorWidth / 5) - iStringWidth;
	        if (noOfAddSpaces != 0) {
	            int noSpaces = noOfAddSpaces / iSpaceWidth;
	            for (int i = 0; i < noSpaces; i++) {
	                spaces.append(" ");
	            }
	        }
	        String strDisplay = "";
	        if (text1== null) {
	            strDisplay = "";
	        } else {
	            strDisplay = text1;
	        }
	        strDisplay += spaces + " | ";
	        if (text2 != null)
	            strDisplay += text2;
	        super.setText(strDisplay);
	    }
	public Supplier getSupplier() {
		return supplier;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * The customer, product and size getters read from the dialog rather than from this field's
	 * own values, so openDialog must have run first.
	 */
	public Customer getCustomer() {
		return theDialog.getCustomer();
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public Product getProduct() {
		return theDialog.getProduct();
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public SizeDefinition getSizeDefinition() {
		return theDialog.getSizeDefinition();
	}
	
	public void setRequestedSupplierType(int supplyerType) {
		requestedSupplierType = supplyerType;
	}

	public SupplierProduct getSupplierProduct() {
		return supplierProduct;
	}

	public boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
			boolean pressed) {
		// Pressing Enter moves focus to the parent frame, and the key is still passed on to normal
		// binding processing.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && pressed ){
				getParentFrame().requestFocus();
		}
		return super.processKeyBinding(ks, e, condition, pressed);
	}
	
    /**
     * Checks a typed supplier number in order: its type, then (when product and size are given)
     * whether the product is defined for that size, and finally looks up the matching
     * SupplierProduct. Field text that does not parse as an integer leaves supplierNumber at -1,
     * so the field is simply cleared.
     */
    public void populate(Product product,SizeDefinition sizeDefinition){
    	SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("filterOnSupplierType",1,"All2",9);
        int supplierNumber = -1;
        // check if supplier number is entered in the field.
        try{
        	supplierNumber= Integer.parseInt(getText());
        	sc.addCondition("selectForSupplierNumber",1,Integer.valueOf(supplierNumber),9); 
        }catch (NumberFormatException e){
        }
        if(product!=null){
            sc.addCondition("selectForProductID",1,Long.valueOf(product.getID()),9);
        }
        // A size whose code is "*" adds no size condition, so the lookup is not limited to one
        // size.
        if(sizeDefinition!=null && !sizeDefinition.getCode().equals("*")){
            sc.addCondition("selectForSizeDefinitionID",1,Long.valueOf(sizeDefinition.getID()),9);
        }
        if( supplierNumber > -1 ){
			int supplierType = -1;
			try {
				supplierType = ProxyAppServer.getInstance().getGarmentMgr().getSupplierType(supplierNumber); 
				}
			catch(Exception e) {
				clearField();
				supplier = null;
				ExceptionHandler.handleWithLogOnly(e,e.getMessage());
				return;
				}

			// With the default requested type of -1, both type 0 and type 1 pass. Any other
			// returned type is reported as not found.
			if( requestedSupplierType == 0 && supplierType == 1 ) {
				clearField();
				supplier = null;
				JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierError"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
				}
			else if( requestedSupplierType == 1 && supplierType == 0 ) {
				clearField();
				supplier = null;
				JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierError"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
				}
			else if( supplierType != 1 && supplierType != 0 ){
				clearField();
				supplier = null;
				JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierNotFoundError"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
			}
        }
		if ( supplierNumber > -1 && product!=null && sizeDefinition!=null ) {
			// This local variable hides the field, which is why the lines below assign
			// this.supplier.
			Supplier supplier = new Supplier();
			supplier.setSupplierNumber(supplierNumber);
			boolean isDefined = false;
			try {
				isDefined = ProxyAppServer.getInstance().getGarmentMgr().isProductDefinedForSize(supplierNumber,product,sizeDefinition);
				}
			catch(Exception e) {
				clearField();
				this.supplier = null;
				ExceptionHandler.handleWithLogOnly(e,e.getMessage());
				return;
				}
			
			// The "*" size code only chooses which of the two "not defined" messages is shown.
			if ( !isDefined && sizeDefinition.getCode().equals("*")  ) {
				clearField();
				this.supplier = null;
				JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierDefinedError1"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
				}
			if ( !isDefined && !sizeDefinition.getCode().equals("*")  ) {
				clearField();
				this.supplier = null;
				JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierDefinedError2"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
				return;
				}
			ArrayList sp = new ArrayList();
			try{
			    sp =ProxyAppServer.getInstance().getStockRoomMgr().getSupplierProduct(sc);
			    // The first SupplierProduct returned supplies the supplier, and setSupplier also
			    // refreshes the displayed text. Failures here go to ExceptionHandler.handle rather
			    // than the log-only handler used above.
			    setSupplier(((SupplierProduct)sp.get(0)).getSupplier());
			}catch(Exception e){
			    ExceptionHandler.handle(e);
			}
        }else if(supplierNumber > -1 ){
			clearField();
			supplier = null;
			JOptionPane.showMessageDialog(getParentFrame(),res.getString("msgSupplierErrorProductSize"),res.getString("msgError"),JOptionPane.ERROR_MESSAGE);
		}
        else{
            clearField();
            supplier = null;
        }
    }

	/**
	 * Whatever the flag, setAccessRights(0) is called, and the editor's enabled and editable
	 * states follow the flag.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setAccessRights(0);
		getEditor().setEnabled(enabled);
		getEditor().setEditable(enabled);
	}
}
