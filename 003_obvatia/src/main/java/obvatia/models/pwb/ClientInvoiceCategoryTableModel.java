/*
 * Read-only table model listing client invoice categories in 17 columns. The constructor reads the
 * CREDITSQUEEZETYPE server setting once, and that value only changes the header text of column 11.
 * getValueAt, getColumnName, getColumnClass and getColumnProperty share the same column indexes.
 * Columns 4 and 14 are typed with the nested option models that pair the invoice-to and
 * invoice-type codes with their labels.
 */
package obvatia.models.pwb;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

public class ClientInvoiceCategoryTableModel extends ABSPOTableModel {
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
    
    /**
     * Holds 1 before the server is asked. The constructor keeps 1 if reading the setting fails.
     */
    private int creditSqueezeType = 1;

    public ClientInvoiceCategoryTableModel() {
        super();
        try {
			// Read once per model instance, so a later change of the setting shows only in a newly
			// built model.
			creditSqueezeType = ProxyAppServer.getInstance().getIntegerSettingValue("CREDITSQUEEZETYPE");
		} catch (Exception e) {
			// fall back to the default type when the setting cannot be read
			creditSqueezeType = 1;
		}
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Rows must be ClientInvoiceCategory objects; any other row object fails on this cast.
        ClientInvoiceCategory clientInvoiceCategory = (ClientInvoiceCategory)getObjectAt(row);
        switch (col) {
        case 0:
            return clientInvoiceCategory.getCode();
        case 1:
            return clientInvoiceCategory.getDescription();
        case 2:
            return clientInvoiceCategory.isActive();
        case 3:
            return clientInvoiceCategory.isDefaultCategory();
        case 4:
            return clientInvoiceCategory.getInvoiceTo();
        case 5:
            return clientInvoiceCategory.getMinInvoiceAmount();
        case 6:
            return clientInvoiceCategory.getInvoiceWeight();                
        case 7:
            return clientInvoiceCategory.getMinimumInvoiceWeight();
        case 8:
            return clientInvoiceCategory.getInvoiceLabels();                
        case 9:
            return ProxyAppServer.getInstance().getSysUserName(clientInvoiceCategory.getSystemUserID());
        case 10:
            return clientInvoiceCategory.getTimestamp();
        case 11:
        	// A zero percentage is shown as an empty cell. For example, 2.5 becomes Double 2.5,
        	// while 0 becomes null.
        	return clientInvoiceCategory.getCreditSqueezePerc() == 0 ? null : Double.valueOf(clientInvoiceCategory.getCreditSqueezePerc());
        case 12:
        	// Missing payment terms give an empty string, so the code and description columns stay
        	// blank together.
        	return clientInvoiceCategory.getPaymentTerms() != null ? clientInvoiceCategory.getPaymentTerms().getCode() : "";
        case 13:
        	// The description needs both payment terms and a description in the current UI
        	// language; if either is missing the cell is an empty string.
        	return clientInvoiceCategory.getPaymentTerms() != null && clientInvoiceCategory.getPaymentTerms().getDescription(ABSSettings.getCurrentLanguage()) != null ? clientInvoiceCategory.getPaymentTerms().getDescription(ABSSettings.getCurrentLanguage()).getDescription(): "";
        case 14:
        	return clientInvoiceCategory.getClientInvoiceType();
        case 15:
        	// Columns 15 and 16 give an empty string when there is no business unit or when its
        	// code or description is null.
        	return clientInvoiceCategory.getBusinessUnit() != null && clientInvoiceCategory.getBusinessUnit().getCode() != null ? clientInvoiceCategory.getBusinessUnit().getCode() : "";
        case 16:
        	return clientInvoiceCategory.getBusinessUnit() != null && clientInvoiceCategory.getBusinessUnit().getDescription() != null ? clientInvoiceCategory.getBusinessUnit().getDescription() : "";
        default:
            return null;
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 17;
    }

    @Override
    public String getColumnName(int col) {
        switch (col) {
        case 0:
            return res.getString("colClientInvoiceCategoryCode");
        case 1:
            return res.getString("colClientInvoiceCategoryDescription");
        case 2:
            return res.getString("colClientInvoiceCategoryActive");                
        case 3:
            return res.getString("colClientInvoiceCategoryDefault");
        case 4:
            return res.getString("colClientInvoiceCategoryInvoiceTo");
        case 5:
            return res.getString("colClientInvoiceCategoryMinInvoiceAmount");
        case 6:
            return res.getString("colClientInvoiceCategoryInvoiceWeight");                
        case 7:
            return res.getString("colClientInvoiceCategoryMinInvoiceWeight");
        case 8:
            return res.getString("colClientInvoiceCategoryInvoiceLabels");
        case 9:
            return res.getString("lblSystem_User");
        case 10:
            return res.getString("lblTimestamp");
        case 11:
        	// A setting value of 1 gives the credit squeeze header. Any other value, such as 2,
        	// gives the credit discount header. The cell value is the same percentage either way.
        	return creditSqueezeType ==1 ? res.getString("colClientInvoiceCategoryCreditSquezze"): res.getString("colClientInvoiceCategoryCreditDiscount");
        case 12:
        	return res.getString("colClientInvoiceCategoryPaymentCode");
        case 13:
        	return res.getString("colClientInvoiceCategoryPaymentDesc");
        case 14:
        	return res.getString("colClientInvoiceType");
        case 15:
        	return res.getString("colClientInvoiceCategoryBUCode");
        case 16:
        	return res.getString("colClientInvoiceCategoryBUDescription");
        default:
            return "";
        }
    }

    /**
     * Column 4 is typed with InvoiceToRBBtnGroupModel and column 14 with
     * ClientInvoiceTypeRBBtnGroupModel, which links those numeric codes to the option lists below.
     * The other types match getValueAt, for example Double for the credit percentage.
     */
    @Override
    public Class getColumnClass(int col) {
        switch (col) {
        case 0:
            return String.class;
        case 1:
            return String.class;
        case 2:
            return Boolean.class;                
        case 3:
            return Boolean.class;
        case 4:
            return InvoiceToRBBtnGroupModel.class;
        case 5:
            return Double.class;
        case 6:
            return Double.class;                
        case 7:
            return Double.class;
        case 8:
            return Integer.class;                
        case 9:
            return String.class;                
        case 10:
            return Timestamp.class; 
        case 11:
            return Double.class;   
        case 12:
        	return String.class;  
        case 13:
        	return String.class;
        case 14:
        	return ClientInvoiceTypeRBBtnGroupModel.class;
        case 15:
        	return String.class;
        case 16:
        	return String.class;
        default:
            return String.class;
        }
    }

    /**
     * Only columns 0 to 8 carry a property name. The user, timestamp, credit percentage, payment
     * terms, invoice type and business unit columns return null.
     */
    @Override
    public String getColumnProperty(int col) {
        switch (col) {
        case 0:
            return "code";
        case 1:
            return "description";
        case 2:
            return "active";
        case 3:
            return "defaultCategory";
        case 4:
            return "invoiceTo";
        case 5:
            return "minInvoiceAmount";
        case 6:
            return "invoiceWeight";
        case 7:
            return "minimumInvoiceWeight";
        case 8:
            return "invoiceLabels";
        default:
            return null;
        }
    }
    
  /**
   * Invoice-to options as parallel arrays: stored values 0, 1 and 2 pair by index with the
   * customer, client and split labels.
   */
  public static class InvoiceToRBBtnGroupModel extends ABSRBBtnGroupModel {

		/**
		 * Initialised before the constructor body runs, so the option labels can be read from it.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	
		public InvoiceToRBBtnGroupModel() {
	    	super();
	        optionValues = new int[3];
	        optionText = new String[3];
	
	        optionValues[0] = 0;
	        optionText[0] = res.getString("invoiceToCustomer");
	        optionValues[1] = 1;
	        optionText[1] = res.getString("invoiceToClient");
	        optionValues[2] = 2;
	        optionText[2] = res.getString("invoiceToSplit");
		}
	}

    
  /**
   * Invoice type options: stored value 0 pairs with the client invoice label and 1 with the direct
   * invoice receipt label.
   */
  public static class ClientInvoiceTypeRBBtnGroupModel extends ABSRBBtnGroupModel {

		ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
	
		public ClientInvoiceTypeRBBtnGroupModel() {
	    	super();
	        optionValues = new int[2];
	        optionText = new String[2];
	
	        optionValues[0] = 0;
	        optionText[0] = res.getString("typeClientInvoice");
	        optionValues[1] = 1;
	        optionText[1] = res.getString("typeDirectInvoiceReceipt");
		}
	}
}
