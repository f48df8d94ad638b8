/*
 * Shows, for a chosen country and market segment, the turnover groups with their specific ledger
 * account links, fetched from the billing manager. Both header combo boxes share one listener that
 * calls populate on every change. populate copies the two selections into the country and
 * marketSegment fields, and getCollection and getHeaderForPrint read those fields rather than the
 * combos. The grid stays empty until both a country and a segment are picked. Rows are edited in a
 * SpecificLedgerAccountLinksDialog that works on this table's own model.
 */
package obvatia.forms.billing;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.MarketSegment;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.MarketSegmentComboBox;
import obvatia.models.billing.SpecificLedgerAccountLinkTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SpecificLedgerAccountLinkTable extends JABSTablePanel {
	
	ABSResourceBundle res=ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");
	private JLabel lblCountry;
	private CountryComboBox cmbCountry;
	private JLabel lblMarketSegment;
	private MarketSegmentComboBox cmbMarketSegment;
	
	private Country country;
	private MarketSegment marketSegment;
	
    public SpecificLedgerAccountLinkTable(Frame parent){    
        super(true, 98);  
        setTitle(res.getString("titleSpecificLedgerAccountLink")); 
    }
    
    public void setTitle(String title){
    	super.setTitle(title);
    	// Each call, including the one from the constructor, also sets the inner label through
    	// setInnerFaddingLabelText to the turnover groups text from the same bundle.
    	setInnerFaddingLabelText(res.getString("titleTurnoverGroups"));
    }
    
    public void deleteRecord(long id) throws Exception
    {
		return; 
    }
    
    /**
     * Ignores the passed criteria and filters only by the IDs stored in country and marketSegment.
     * Returns null if either is unset, or if the server call fails after ExceptionHandler has
     * reported the error.
     */
    public Collection getCollection(SelectionCriteria conditions){
    	
    	if(country==null||marketSegment==null)return null;
 	    
    	try
    	{
    		return ProxyAppServer.getInstance().getBillingMgr().getAllTurnoverGroupsWithSpLedgerAcc(country.getID(),marketSegment.getID());
    	}
    	catch(Exception ex)
    	{
    		ExceptionHandler.handle(ex);
    		return null;
    	}	
    }
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception { 
    	// The dialog gets the same table model instance that backs this grid, together with this
    	// panel's access level.
    	SpecificLedgerAccountLinksDialog dlg=new SpecificLedgerAccountLinksDialog(getAccessLevel(),tableModel); 
		return dlg;
    }
    
    protected IABSTableModel initTableModel() { 
        return new SpecificLedgerAccountLinkTableModel();
    } 
    
    protected TableColumnModel initTableColumnModel() {
    	// Three columns bound to model columns 0 to 2, at preferred widths of 75, 200 and 200.
    	TableColumnModel tcm = new DefaultTableColumnModel();
    	tcm.addColumn(new TableColumn(0, 75));
    	tcm.addColumn(new TableColumn(1, 200));
    	tcm.addColumn(new TableColumn(2, 200));    	
    	return tcm;
    } 
    
    protected void createHeaderPanel(){
		// Field initializers run only after the superclass constructor returns. If this method is
		// reached from there, res is still null, so the bundle has to be loaded here.
		if (res == null)
			res = ABSResourceBundle.getBundle("SpecificLedgerAccountLink_Res");		
    	ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		lblCountry = new JLabel();
		lblCountry.setText(res.getString("lblCountry"));
		cmbCountry = CountryComboBox.createComboBox();
		cmbCountry.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCountry.setLabelFor(cmbCountry);
		lblMarketSegment = new JLabel();
		lblMarketSegment.setText(res.getString("lblMarketSegment"));
		cmbMarketSegment = MarketSegmentComboBox.createComboBox();
		cmbMarketSegment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblMarketSegment.setLabelFor(cmbMarketSegment);		
		
		gridBagPanel.addComponent(lblCountry, 1,1);
		gridBagPanel.addComponent(cmbCountry, 1,2,2,1);
		gridBagPanel.addComponent(lblMarketSegment, 2,1);
		gridBagPanel.addComponent(cmbMarketSegment, 2,2,2,1);
		
		// A single listener serves both combos, so a change to either one refreshes the grid.
		MyActionListener myActionListener=new MyActionListener();		
		cmbCountry.addActionListener(myActionListener);
		cmbMarketSegment.addActionListener(myActionListener);
		
		//Add all to the presentation panel
		headerPanel=new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(gridBagPanel,BorderLayout.WEST);
		
		// Both combos start without a selection, so no rows are shown until the user chooses both
		// a country and a segment.
		cmbCountry.setSelectedItem(null);
		cmbMarketSegment.setSelectedItem(null);			
    }  
    
    public ArrayList getHeaderForPrint(){
    	ArrayList list = new ArrayList();
    	// Uses the values captured by the last populate call, not the combos' current selection. A
    	// value that is unset prints as an empty string.
    	list.add(new ABSPrintGridHeaderRow(res.getString("lblCountry"), country != null ? country.getCode() + " " + country.getDescription() : ""));
    	list.add(new ABSPrintGridHeaderRow(res.getString("lblMarketSegment"), marketSegment != null ? marketSegment.getCode() + " " + marketSegment.getDescription(ABSSettings.getCurrentLanguage()).getDescription() : ""));
    	return list;
    }
    
    public void populate(){
    	// The casts assume the combos hold Country and MarketSegment items. With both values set,
    	// super.populate(null) is called and getCollection filters by the stored IDs. If either
    	// value is missing, the existing rows are removed so rows from an earlier pair do not stay
    	// on screen.
    	country = (Country)cmbCountry.getSelectedItem();
    	marketSegment = (MarketSegment)cmbMarketSegment.getSelectedItem();
    	if (country != null && marketSegment != null)
    		super.populate(null);
    	else
    		getTableModel().removeAllRows();
    }
    
    private class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        	populate();
        }
    }
    
	public Country getCountry(){
		return country;
	}
	
	public MarketSegment getMarketSegment(){
		return marketSegment;
	}
	
}
