/*
 * Lists special charges fetched from the billing manager and edits them in a modal-style dialog
 * that shows a JSpecialCharge form. Before each query, getCollection turns a frequency filter
 * typed as text into its numeric code by matching it against the localized labels in the resource
 * bundle. configureTable formats the amount columns: two of them always use two decimals, and the
 * other two use the currency decimals of the current business unit's plant country. The
 * constructor loads the data straight away, right after setting the title.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Country;
import obvatia.models.billing.SpecialChargeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.AmountCellRenderer;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpecialChargeTable extends JABSTablePanel {
	/**
	 * Supplies the panel and dialog titles, and also the frequency labels that
	 * getFrequencyAsNumber compares user text against, so matching depends on the loaded language.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("SpecialCharge_Res");
	
	public SpecialChargeTable(Frame f) {
        super(true, 127);
        setTitle(res.getString("Special_Charges"));
        // Loads the rows as soon as the panel is built, so the first query runs inside the
        // constructor.
        populate();
    }

    /**
     * With no criteria, the call goes straight to the server. Otherwise, a frequency condition is
     * swapped for one on the numeric code. For example, text equal to the Every_Invoice label,
     * ignoring case, becomes a condition on Integer 3, and text that matches no label becomes -1.
     */
    public Collection getCollection(SelectionCriteria conditions) throws Exception {
    	if (conditions != null) {
			SelectionCriteria.ConditionObject co = conditions.getConditionForField("frequency");
			if (co != null) {
				// the frequency is typed as text; replace it by its numeric code
				String cond = String.valueOf((Object) co.value);
				if (cond != null) {
					int freqNo = getFrequencyAsNumber(cond);
					conditions.addCondition("frequency", 1, Integer.valueOf(freqNo), 9, 0);
				}
				// The textual condition is removed after the numeric one is added, so only the
				// numeric frequency filter reaches the server.
				conditions.removeCondition(co);
			}
		}
    	return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(conditions, SpecialCharge.class);
    }
    
    /**
     * Checks the labels in a fixed order and returns 1 to 10 for the first match, ignoring case.
     * The codes depend only on this order, so inserting a label in the middle would shift the
     * meaning of the stored numbers.
     */
    private int getFrequencyAsNumber(String freq) {
		if (freq.equalsIgnoreCase(res.getString("Weekly"))){ 
			return 1;
		} else if (freq.equalsIgnoreCase(res.getString("Every_Delivery"))) {
			return 2;
		} else if (freq.equalsIgnoreCase(res.getString("Every_Invoice"))) {
			return 3;
		} else if (freq.equalsIgnoreCase(res.getString("Every_DirectInvoice"))) {
			return 4;
		} else if (freq.equalsIgnoreCase(res.getString("PerDeliveredPiece"))) {
			return 5;
		} else if (freq.equalsIgnoreCase(res.getString("EveryPrintedDeliveryNote"))) {
			return 6;
		} else if (freq.equalsIgnoreCase(res.getString("everyNormalVisit"))) {
			return 7;
		} else if (freq.equalsIgnoreCase(res.getString("everySpecialVisit"))) {
			return 8;
		}  else if (freq.equalsIgnoreCase(res.getString("everyActiveWearerForEveryInvoice"))) {
			return 9;
		} else if (freq.equalsIgnoreCase(res.getString("perRegisteredWeight"))) {
			return 10;
		} else {
			return -1;
		}
	}

	public void deleteRecord(long id) throws Exception {
        ProxyAppServer.getInstance().getBillingMgr().genericDelete(id, SpecialCharge.class);
    }

    protected DataEntryFormIC createDataEntryDialog() throws Exception {
        // The dialog receives the same tableModel as this panel, so edits made in it act on the
        // rows shown here.
        return new SpecialChargeDialog(getAccessLevel(), tableModel);
    }

    protected IABSTableModel initTableModel() {
        return new SpecialChargeTableModel(); 
    }

    /**
     * Seven visible columns, mapped to model indexes 0 to 6 with fixed starting widths.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 75));
        tcm.addColumn(new TableColumn(5, 75));
        tcm.addColumn(new TableColumn(6, 50));
        return tcm;
    }

    /**
     * Columns 3 and 8 always show two fraction digits. Columns 2 and 7 use the currency precision
     * looked up below.
     */
    protected void configureTable() {
    	AmountCellRenderer amountRenderer = new AmountCellRenderer();
    	amountRenderer.setFractionDigits(2);
    	table.setCellRenderer(3, amountRenderer);
    	table.setCellRenderer(8, amountRenderer);

        int decimals = 2;
    	try {
    		Country country = ABSSettings.getCurrentBusinessUnit().getPlant().getCountry();
    		// The country is loaded again by ID from the customer manager before its default
    		// currency is read, rather than read from the plant object.
    		country = (Country) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(country.getID(), Country.class);
    		decimals = country.getDefaultCurrency().getDecimals();
    	}
    	catch(Exception e) {
    		// If any step of the lookup fails, the error is reported and the renderer keeps the
    		// default of two decimals.
    		ExceptionHandler.handle(e);
    	}
		AmountCellRenderer renderer = new AmountCellRenderer();
		renderer.setFractionDigits(decimals);
		table.setCellRenderer(2, renderer);
		table.setCellRenderer(7, renderer);
    }

    /**
     * Edit dialog for one special charge. Its title comes from the enclosing panel's bundle.
     */
    private class SpecialChargeDialog extends JDataEntryDialog{
    	
        public SpecialChargeDialog(int accessLevel, IABSTableModel myModel) throws Exception{
            super(accessLevel, myModel, true);
            setTitleForm(SpecialChargeTable.this.res.getString("Special_Charge"));
        }
        
        protected JABSPresentationObject createPresentationObject() {
            return new JSpecialCharge();
        }

    }

    
}
