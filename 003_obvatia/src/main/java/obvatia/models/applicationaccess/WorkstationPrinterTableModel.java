/*
 * Backs a read-only six-column table of the printers assigned to a workstation, each row a
 * WorkstationPrinter held in the inherited objectList and ordered by a priority number. removeRow
 * closes the gap in priorities and marks the shifted rows for update before the inherited removal.
 * addObject fills in the label print engine through the application server before the inherited
 * add. getValueAt and getValueAtColumn read the same six fields, and the second returns null when
 * a lookup hits a null.
 */
package obvatia.models.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.models.POSequenceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.sql.Timestamp;
import java.util.Iterator;

public class WorkstationPrinterTableModel extends POSequenceTableModel{
    
    ABSResourceBundle res = ABSResourceBundle.getBundle("Workstation_Res");
    
    /**
     * Removes the row and moves the printers with a lower priority one place up.
     * 
     * @param row the row to remove
     */
    public void removeRow(int row){
        // Captured before the loop so its priority can be compared against every other row while
        // the list is still intact.
        WorkstationPrinter wpDeleted = (WorkstationPrinter) getObjectAt(row);
        Iterator it = objectList.iterator();
        while (it.hasNext()) {
            WorkstationPrinter wp = (WorkstationPrinter) it.next();
            // Example: priorities 1, 2, 3 with row 2 deleted leaves the row at 3 as 2; the deleted
            // row itself is not greater than itself, so it is untouched.
            if (wp.getPriority() > wpDeleted.getPriority()) {
                wp.setPriority(((short)(wp.getPriority()- 1)));
                // A row still flagged 'I' keeps that flag, so it is not turned into an update of a
                // row that was never stored.
                if (wp.getDbFlag() != 'I')
                    wp.setDbFlag('U');				
			}			
		}
		// Priority -1 marks the removed printer as outside the sequence before the inherited
		// removeRow handles it.
		wpDeleted.setPriority((short)-1);
		super.removeRow(row);
    }
    
    public Object getValueAt(int row, int col){
        WorkstationPrinter workstationPrinter = (WorkstationPrinter) getObjectAt(row);
		switch (col) {
		case 0: // Priority
			return workstationPrinter.getPriority();
			
		case 1: // Printer Code
			return workstationPrinter.getCode();
			
		case 2: // Description
			return workstationPrinter.getDescription();
			
		case 3: // Engine
                        // A printer without an engine shows an empty cell instead of failing.
                        return workstationPrinter.getLabelPrintEngine() == null? null : workstationPrinter.getLabelPrintEngine().getDescription();
			
		case 4: // SystemUser
			// Each read of this column asks the application server to turn the stored user ID into
			// a name.
			return ProxyAppServer.getInstance().getSysUserName(workstationPrinter.getSystemUserID());
			
		case 5: // Timestamp
			return workstationPrinter.getTimestamp();
			
		default:
			return null;
		}
    }
    
	public void setValueAt(Object value, int row, int col) {
	}

	public boolean isCellEditable(int row, int col) {
		return false;
	}

	public int getColumnCount() {
		return 6;
	}
    
    public String getColumnName(int col) {
		switch (col) {
		case 0:
			return res.getString("colPriority");
		case 1:
			return res.getString("colPrinter_Code");
		case 2:
			return res.getString("colDescription");
                case 3:
			return res.getString("colEngine");
		case 4:
			return res.getString("colSystem_User_ID");
		case 5:
			return res.getString("colTimestamp");
		default:
			return "";
		}
	}

	public Class getColumnClass(int col) {
		switch (col) {
			case 0:
				return Long.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
                        case 3:
				return String.class;
			case 4:
				return String.class;
			case 5:
				return Timestamp.class;
			default:
				return String.class;
		}
	}

	/**
	 * Only the first three columns have a property name; engine, user and timestamp return null.
	 */
	public String getColumnProperty(int col) {
		switch (col) {
			case 0:
				return "priority";
			case 1:
				return "labelprinter.code";
			case 2:
				return "labelprinter.description";
			case 3:
				return null;
			case 4:
				return null;
			case 5:
				return null;
			default:
				return null;
		}
	}

	/**
	 * Unlike getValueAt, column 3 has no explicit null check here; a missing engine or any other
	 * NullPointerException is caught below and gives null.
	 */
	protected Object getValueAtColumn(IPOChild poChild, int col) {
		WorkstationPrinter wp = (WorkstationPrinter) poChild;
		try {
			switch (col) {
				case 0:
					return Short.valueOf(wp.getPriority());
				case 1:
					return wp.getCode();
				case 2:
					return wp.getDescription();
                                case 3:
					return wp.getLabelPrintEngine().getDescription();
				case 4:
					return ProxyAppServer.getInstance().getSysUserName(wp.getSystemUserID());
				case 5:
					return wp.getTimestamp();
				default:
					return null;
			}
		}
		catch (NullPointerException e) {
			return null;
		}
	}

	public void addObject(Object obj) throws TableModelConstraintException {
		WorkstationPrinter wp = (WorkstationPrinter) obj;
		
try {
			// label printer returned from form is don't have not all feet intialized
			if(wp.getLabelPrintEngine() == null) {
				// When the engine is missing, the label printer is looked up by this object's ID
				// and its engine is copied over.
				LabelPrinter lp = (LabelPrinter) ProxyAppServer.getInstance().getApplicationAccessMgr().getLabelPrinter(wp.getID());
				wp.setLabelPrintEngine(lp.getLabelPrintEngine());
			}			
			// The engine is then always reloaded by its ID so the stored object is the server's
			// full version.
			LabelPrintEngine eng = (LabelPrintEngine) ProxyAppServer.getInstance().getApplicationAccessMgr().getLabelPrinteEngine(wp.getLabelPrintEngine().getID());
			wp.setLabelPrintEngine(eng);
		}
		catch(Exception ex) {
			// A failed lookup is reported but does not stop the add; the object is still passed to
			// the inherited addObject with whatever engine it had.
			ExceptionHandler.handle(ex);
		}
		super.addObject(obj);
	}
    
}
