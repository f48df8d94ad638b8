/*
 * Shows the Contract objects of a master agreement as a 14-column table with headers from the
 * MasterAgreement_Res bundle. Contract type, status and currency cells fall back to an empty
 * string when the reference is null. Rows are rejected as duplicates by contract code, and the
 * visible rows are recomputed after every add or remove through the active-child base model.
 */
package obvatia.models.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.contract.Contract;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOActiveChildTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Table model listing the contracts of a master agreement.
 */
public class ContractMasterAgreementTableModel  extends ABSPOActiveChildTableModel {

	private static final long serialVersionUID = 1L;
	ABSResourceBundle res = ABSResourceBundle.getBundle("MasterAgreement_Res");

	public int getColumnCount() {
		return 14;
	}

  public String getColumnName(int col) {

    switch (col) {

    case 0:
      return res.getString("colCode");

    case 1:
      return res.getString("colDescription");

    case 2:
      return res.getString("colContractTypeDesc");

    case 3:
      return res.getString("colStartDate");

    case 4:
      return res.getString("colEndDate");

    case 5:
      return res.getString("colStatusDesc");

    case 6:
      return res.getString("colStatusCode");

    case 7:
      return res.getString("colContractTypeCode");

    case 8:
      return res.getString("colSignDate");

    case 9:
      return res.getString("colTerminationDate");

    case 10:
      return res.getString("colCurrencyCode");

    case 11:
      return res.getString("colCurrencyDesc");

    case 12:
      return res.getString("colSystemUser");

    case 13:
      return res.getString("colTimestamp");

    default:
      return "";
    }
  }
  
  /**
   * Columns 3, 4, 8 and 9 are dates and column 13 a timestamp; all others report String.
   */
  public Class getColumnClass(int col) {

    switch (col) {
      
    case 3:
      return Date.class;
      
    case 4:
      return Date.class;
      
    case 8:
      return Date.class;

    case 9:
      return Date.class;

    case 13:
      return Timestamp.class;
      
    default:
      return String.class;
   }
  }

  
  protected Object getValueAtColumn(IPOChild poChild, int col) {

    // Rows are cast to Contract, so only Contract objects may be stored in this model.
    Contract contract = (Contract) poChild;

    switch (col) {

    case 0:
      return contract.getCode();

    case 1:
      return contract.getDescription();

    case 2:
      return contract.getContractType() != null ? 
                    contract.getContractType().getDescription() : "";

    case 3:
      return contract.getStartDate();

    case 4:
      return contract.getEndDate();

    case 5:
      // The status description uses the language current in ABSSettings each time the cell is
      // read.
      return contract.getStatus() != null ? 
                contract.getStatus().getDescription(
                    ABSSettings.getCurrentLanguage()) : "";
    case 6:
      return contract.getStatus() != null ? contract.getStatus().getCode() : "";

    case 7:
      return contract.getContractType() != null ? 
                                contract.getContractType().getCode() : "";

    case 8:
      return contract.getSignDate();

    case 9:
      return contract.getTerminationDate();

    case 10:
      return contract.getCurrency() != null ? 
                            contract.getCurrency().getCode() : "";

    case 11:
      return contract.getCurrency() != null ? 
                    contract.getCurrency().getDescription() : "";
      
    case 12:
      // The user name is looked up on the app server on every read of this cell.
      return ProxyAppServer.getInstance().getSysUserName(contract.getSystemUserID());

    case 13:
      return contract.getTimestamp();

    default:
      return null;
    }
  }

  /**
   * Returns null for every column.
   */
  public String getColumnProperty(int col) {
    return null;
  }

  /**
   * Scans every stored contract and throws on the first one whose code equals the new contract's
   * code; for example, adding a second A1 fails. Each stored contract must have a non-null code,
   * because equals is called on the stored code.
   */
  public void checkDuplicate(Object obj) 
                          throws TableModelConstraintException {
    Contract contract = (Contract) obj;
    ArrayList data = getDataArray();
    for(Iterator it = data.iterator();it.hasNext();) {
      Contract con = (Contract) it.next();
      if (con.getCode().equals(contract.getCode())) {
        throw new TableModelConstraintException(
            res.getString("msgDuplicatePrice"));
      }
    }
  }
  
  public void addObject(Object obj) throws TableModelConstraintException {
    // The visible rows are recomputed only after the base class has stored the object, so the new
    // row appears.
    super.addObject(obj);
    updateVisibleRows();
  }
  
  public void removeRow(int row) {
    // The visible rows are recomputed after the row is removed, so the view no longer shows it.
    super.removeRow(row);
    updateVisibleRows();
  }
	
}
