/*
 * Provides a Swing table panel of standard delivery records for one distribution point, with a
 * data entry dialog for editing a row that is built on first use. The panel stores the
 * distribution point, standard delivery and plpc presentation object, and hands them to the dialog
 * each time it is requested; setters also forward to a dialog that already exists. After a save or
 * cancel, the dialog reloads the shared StandardDeliveryHistoryTableModel from the server, taking
 * the data from the product list per customer, from a freshly loaded standard delivery on a BDE
 * database, or from the standard delivery's lines. Subclasses supply the column model.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.models.customer.StandardDeliveryHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSTableMap;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Cursor;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.TableColumnModel;

public abstract class StandardDeliveryHistoryTable extends JABSTablePanel {
    /**
     * Resource bundle for captions; the inner dialog and the subclass each declare their own field
     * of the same name.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res"); //$NON-NLS-1$
    protected StandardDeliveryHistoryDialog sdhDlg;
	protected DistributionPoint dip;
	protected StandardDelivery sd;
    /**
     * True only when the server's database code equals the BDE customer code, ignoring case; it
     * stays false if that lookup throws. The dialog's reload uses it to decide whether histories
     * come from a freshly loaded StandardDelivery.
     */
    private boolean hasBDE;
    private JABSPresentationObject plpcPresentation;
    /**
     * Read only when the dialog's createPresentationObject runs, so a later change does not reach
     * a presentation object that already exists.
     */
    private boolean openFromContract;

    public StandardDeliveryHistoryTable(Frame f) {
		// default table panel configuration flags
		this(f, 111);
	}

	public StandardDeliveryHistoryTable(Frame f,int config) {
		this(f, config, true);
	}

	public StandardDeliveryHistoryTable(Frame f,int config,boolean sortOnFirstColumn) {
		super(false, config, true, sortOnFirstColumn);

		setTitle(res.getString("Products")); //$NON-NLS-1$
		setDelFromDatabase(true);
    	setEditable(true);
      table.setNextRowOnEnter(false);
      try {
          hasBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
      } catch (Exception ex) {
          ExceptionHandler.handle(ex);
      }
	}

  public Collection<?> getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}
    
	/**
	 * Builds the dialog once and then reuses it. On every call it passes the current distribution
	 * point, standard delivery and plpc presentation, so values set before the dialog existed
	 * still reach it.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
        if (sdhDlg == null)
            sdhDlg = new StandardDeliveryHistoryDialog(getAccessLevel(), tableModel);
        sdhDlg.setDistributionPointAndStandardDelivery(dip, sd);
        sdhDlg.setPlpcPresentation(plpcPresentation);
		return sdhDlg;
	}

	protected abstract TableColumnModel initTableColumnModel();

	/**
	 * These stored values are also the ones read by getHeaderForPrint and by the dialog's reload
	 * after save or cancel.
	 */
	public void setDistributionPointAndStandardDelivery(DistributionPoint dip,StandardDelivery sd) {
		this.dip = dip;
        this.sd = sd;
        if (sdhDlg != null)
            sdhDlg.setDistributionPointAndStandardDelivery(dip, sd);
	}

    /**
     * The customer is not stored on the panel, so a call made before the dialog exists has no
     * effect on it.
     */
    public void setCustomer(Customer c) {
        if (sdhDlg != null)
            sdhDlg.setCustomer(c);
    }

	/**
	 * Needs dip, its department and that department's customer to be set. It builds three rows,
	 * each with a caption, a number and a description, for customer, department and distribution
	 * point, in that order.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		header.add(new ABSPrintGridHeaderRow(res.getString("Customer"),
				Long.valueOf(dip.getDepartment().getCustomer().getNumber()),
				dip.getDepartment().getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("Department1"),
				Long.valueOf(dip.getDepartment().getNumber()),
				dip.getDepartment().getDescription()));
        header.add(new ABSPrintGridHeaderRow(res.getString("Consumption_Point3"), //$NON-NLS-1$
				Long.valueOf(dip.getDistributionPointNumber()),
				dip.getDescription()));                 
		return header;
	}


	@Override
	public boolean actionDestroy(boolean poolJPO) {
		// Clearing the reference makes the next createDataEntryDialog build a new dialog instead
		// of reusing the destroyed one.
		if(sdhDlg!=null){
			sdhDlg.actionDestroy();
			sdhDlg=null;
		}
		return super.actionDestroy(poolJPO);
	}

    /**
     * Edit dialog bound to the panel's table model; every forwarding method below casts its
     * presentation object to JStandardDeliveryHistory, the type createPresentationObject returns.
     */
    class StandardDeliveryHistoryDialog extends JDataEntryDialog {
		ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res"); //$NON-NLS-1$
        ProductListPerCustomer plpc;

		public StandardDeliveryHistoryDialog(int accessLevel,IABSTableModel myModel) throws Exception {
            super(accessLevel, myModel, true);
			setSize(800,650);
            setTitleForm(res.getString("Consumption_Point")); //$NON-NLS-1$
			setFocusTraversalPolicy(null);
		}

        protected JABSPresentationObject createPresentationObject() {
            return new JStandardDeliveryHistory(this, openFromContract);
		}
        
        public void setUseFromPLPC(boolean useFromPLPC) {
            ((JStandardDeliveryHistory)absPresentationObject).setUseFromPLPC(useFromPLPC);
        }

        public void setDistributionPointAndStandardDelivery(DistributionPoint dip,StandardDelivery sd) {
            ((JStandardDeliveryHistory)absPresentationObject).setDistributionPointAndStandardDelivery(dip,sd);
        }

        public void setCustomer(Customer c) {
            ((JStandardDeliveryHistory) absPresentationObject).setCustomer(c);
        }

        /**
         * A null argument is ignored, so the previous plpc stays in effect for later reloads.
         */
        public void setProductListPerCustomer(ProductListPerCustomer plpc) {
            if (plpc == null) {
                return;
            }
            this.plpc = plpc;
            ((JStandardDeliveryHistory)absPresentationObject).setProductListPerCustomer(plpc);
		}


        /**
         * Records the row count before canChangeRecord, which may change the model; if the count
         * differs afterwards, the row iterator is rebuilt from the table so stepping continues
         * over the current rows. The wait cursor is reset in the finally block on every path, and
         * any exception is shown in a dialog and yields false.
         */
        public synchronized boolean actionNext() {
		try {
            int oldSize= ((ABSTableMap) tableModel).getRowCount() ;
			this.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (super.canChangeRecord()) {
                    if (oldSize != ((ABSTableMap) tableModel).getRowCount())
                        iterator = table.getModelIndexIterator();

                    if (iterator.hasNext()) {
                        super.updatePresentationObject(iterator.getNextIndex());
                        super.updateNavigationButtons();
                        absPresentationObject.setSomethingChanged(false);
                    }//if
                }//if
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				ExceptionHandler.handleWithDialog(e, e.getMessage());
				return false;
			} finally {
			this.getRootPane().setCursor(Cursor.getDefaultCursor());
		}
		}//actionNext


    /**
     * Chooses the data source in priority order: a plpc whose ID is not -1 loads its lines;
     * otherwise, on a BDE database, the standard delivery is reloaded, replacing the panel's sd
     * field, and its histories are used; otherwise the lines for sd's ID are loaded. The
     * previously selected row index is then selected again, and any exception, including one from
     * that reselection, is only logged.
     */
    private void repopulateTableAfterSaveOrCancelAction() {
        try {
            int row = table.getSelectedRow();
            // repopulate table
            if (plpc != null && plpc.getID() != -1) {
                StandardDeliveryHistoryTableModel.getInstance().setDataArray(
                        ProxyAppServer.getInstance().getContractMgr().getAllStandardDeliveryLinesForPLPC(plpc.getID()));
            } else if (hasBDE) {
                sd = (StandardDelivery) ProxyAppServer.getInstance().getContractMgr().genericLoad(sd.getID(), StandardDelivery.class);
                StandardDeliveryHistoryTableModel.getInstance().setDataArray(sd.getAllStandardDeliveryHistories());
            } else {
                StandardDeliveryHistoryTableModel.getInstance().setDataArray(
                        ProxyAppServer.getInstance().getContractMgr().getAllStandardDeliveryLinesForSD(sd.getID()));
            }
            table.setRowSelectionInterval(row, row);
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Error"); //$NON-NLS-1$
        }
    }

        /**
         * Saving always clears the shared instructions changed flag. The table is not reloaded
         * while the plpc has ID -1, and otherwise it is reloaded only in modes 1 and 2.
         */
        public boolean saveCurrentRecord() {
            boolean bOk;
            bOk = super.saveCurrentRecord();
            //instructii
            JStandardDeliveryInstructions.isChanged = false;
            if (plpc != null && plpc.getID() == -1) return bOk;

            if (getMode() == 2 || getMode() == 1)
            {
                this.repopulateTableAfterSaveOrCancelAction();
            }


            return bOk;
        }

        public void setPlpcPresentation(JABSPresentationObject plpcPresentation) {
            ((JStandardDeliveryHistory)absPresentationObject).setPlpcPresentation(plpcPresentation);
        }


        /**
         * Reloads the table like a save does, but without the mode check; a plpc with ID -1 still
         * skips the reload.
         */
        public void actionCancel() {
            super.actionCancel();

            // repopulate table
            if (plpc != null && plpc.getID() == -1) return;

            repopulateTableAfterSaveOrCancelAction();
        }

    }

    public void setOpenFromContract(boolean openFromContract) {
        this.openFromContract = openFromContract;
    }
}
