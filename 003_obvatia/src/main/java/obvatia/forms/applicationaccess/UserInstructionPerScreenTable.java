/*
 * Swing table panel listing the screens a user instruction is shown on, with the system user and
 * timestamp for each. A customerSpecific flag, fixed at construction, decides whether
 * actionRefreshGrid reads rows from a CustomerUserInstruction or a GeneralUserInstruction parent.
 * The same flag is passed to the dialog that adds screens. Deletes go through the application
 * access manager by id. The inner model turns each UserInstructionPerScreen into screen, user and
 * timestamp cells.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.CustomerUserInstruction;
import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.bl.applicationaccess.IUserInstruction;
import obvatia.bl.applicationaccess.UserInstructionPerScreen;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class UserInstructionPerScreenTable extends JABSTablePanel {
	
  /**
   * Decides which parent type actionRefreshGrid casts to and which mode the add dialog opens in;
   * false by default.
   */
  boolean customerSpecific;
  
  ABSResourceBundle res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");
		
  public UserInstructionPerScreenTable(JABSPresentationObject parentDataEntryForm) {
		// The one-argument form builds the non-customer-specific variant.
		this(parentDataEntryForm, false);
	}

	public UserInstructionPerScreenTable(JABSPresentationObject parentDataEntryForm, boolean customerSpecific) {
    super(false, 101);
    setTitle(res.getString("lblShow_At"));
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setDelFromDatabase(true);
	  setParentPresentationObject(parentDataEntryForm);
	  this.customerSpecific = customerSpecific;
	}
 
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new AvailablePredefinedScreens(getAccessLevel(), this, customerSpecific);
	}
  
  public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// Rows are not fetched by criteria here; actionRefreshGrid loads them from the parent
		// object.
		return null;
	}

	public void deleteRecord(long id) throws Exception { 
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, UserInstructionPerScreen.class);		
	}

  protected IABSTableModel initTableModel() {
		return new UserInstructionPerScreenTableModel();
	}
 
	public void actionRefreshGrid() {
		// A false result from actionsBeforeRefresh cancels the refresh; with no parent the grid is
		// left as it is, but actionsAfterRefresh still runs.
		if (!actionsBeforeRefresh()) return;
		if (getParentObject() != null) {
		  // The parent must match the flag, or this cast throws ClassCastException.
		  if (customerSpecific) {
		  	populate(((CustomerUserInstruction)getParentObject()).getAllScreens());
      } else {
		  	populate(((GeneralUserInstruction)getParentObject()).getAllScreens());
      }      
		}
		actionsAfterRefresh();
	}
  
  public void populate(ArrayList data) {
    // Relies on tableModel being the ABSPOChildTableModel subclass returned by initTableModel.
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
    poChildTM.populate(data);    
  }

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Only model column 0, 200 pixels wide, is added, so the grid shows the screen column
		// although the model reports three.
		tcm.addColumn(new TableColumn(0, 200));
		return tcm;
	}

  public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		IUserInstruction obj = (IUserInstruction)getParentObject();
		// The label key comes from the parent's runtime class, so a CustomerUserInstruction parent
		// gives "lblCustomerUserInstruction".
		String labelKey = "lbl".concat(obj.getClass().getSimpleName());
		header.add(new ABSPrintGridHeaderRow(res.getString(labelKey), obj.getHeaderForPrint()));
		return header;
	}

	public class UserInstructionPerScreenTableModel extends ABSPOChildTableModel {
	
	  public int getColumnCount() { return 3; }
	
	  public String getColumnName(int col) {
	    // The field initializer for res runs only after the superclass constructor returns. A call
	    // made earlier would find res null, so the bundle is loaded here in that case.
	    if(res == null)
	      res = ABSResourceBundle.getBundle("CustomerUserInstruction_Res");
	    switch (col) {
	    	case 0: { return res.getString("Screen"); }
	      case 1: { return res.getString("System_User"); }
	      case 2: { return res.getString("Timestamp"); }
	      default: break;
	    }
	    return null;
	  }
	
	  public Class getColumnClass(int col) {
	    switch (col) {
	    case 0: { return String.class; }
	    case 1: { return String.class; }
	    case 2: {return Timestamp.class; }
	    default: break;
	    }
	    return null;
	  }
	
	  protected Object getValueAtColumn(IPOChild poChild, int col) {
	  	UserInstructionPerScreen uips = (UserInstructionPerScreen)poChild;
	  	String currentLanguageCode = ABSSettings.getCurrentLanguage().getCode();
	    // Looks up a description for the current language first. Only when none exists does case 0
	    // fall back by language-code prefix, e.g. "DE" gives getDescription3 and an unlisted
	    // prefix gives getDescription.
	    DescriptionObject descObj = uips.getDialog().getDescription(ABSSettings.getCurrentLanguage());
	    switch (col) {
	    	case 0: { 
          if (descObj != null)
            return descObj.getDescription();
          if (currentLanguageCode.startsWith("EN"))
            return uips.getDialog().getDescription();
          if (currentLanguageCode.startsWith("NL"))
            return uips.getDialog().getDescription2();
          if (currentLanguageCode.startsWith("DE")) 
            return uips.getDialog().getDescription3();
          if (currentLanguageCode.startsWith("FR")) 
            return uips.getDialog().getDescription4();
          if (currentLanguageCode.startsWith("DA")) 
            return uips.getDialog().getDescription5();
          if (currentLanguageCode.startsWith("ES")) 
            return uips.getDialog().getDescription6();
          return uips.getDialog().getDescription(); 
        }
	      // Each cell resolves the stored user id to a name through the app server.
	      case 1: { return ProxyAppServer.getInstance().getSysUserName(uips.getSystemUserID()); }
	      case 2: { return uips.getTimestamp(); }
	      default : break;
	    }
	    return null;
	  }
	}
}
