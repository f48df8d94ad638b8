/*
 * Shows statistics of log messages fetched from the application server, capped at a count the user
 * chooses. The filters come from the parent JAbsLog form. populate copies the parent's field
 * conditions into the criteria and then hands off to the base populate, which fetches through
 * getCollection with the current count. A number field in the header sets the count; pressing
 * Enter or leaving the field with a non-zero value stores it and reloads. The modify button is
 * relabelled as a "view last" action that opens AbsLogDetailsDialog.
 */
package obvatia.forms.applicationaccess;

import obvatia.models.applicationaccess.StatisticsAbsLogTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabela za pregled logova
 */
public class StatisticsAbsLogTable extends JABSTablePanel{
	/**
	 * Loaded at construction; createHeaderPanel reloads it only if it is still null at that point.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("AbsLogForm_Res");
	JLabel lblNoOfMessages;
	JABSNumberTextField txtNoOfMessages;
	
	/**
	 * Count sent to the server while the user has not entered a non-zero value.
	 */
	private static final int DEFAULT_NO_OF_MESSAGES = 10;
	
	/**
	 * 0 means no count has been stored yet.
	 */
	private long noOfMessages;
	
	public StatisticsAbsLogTable(JABSPresentationObject parentDataEntryForm){
    	super(false, 66, false, true, false);
    	setTitle(res.getString("titleStatisticsLogMessagesTable"));
    	setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);
		// The button may not exist, depending on the base panel's setup, so relabelling is
		// guarded.
		if (btnModify != null) {
			btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
			btnModify.setText(res.getString("btnViewLast"));
			btnModify.setToolTipText(res.getString("btnViewLast"));
			// The label is also shown on the toolbar when the settings ask for toolbar text.
			if (ABSSettings.isShowToolbarText()) {
				btnModify.setABSText();
			}
		}
	}
    
    protected DataEntryFormIC createDataEntryDialog() throws Exception{
    	return new AbsLogDetailsDialog(getAccessLevel(), tableModel);
    }
    
	protected IABSTableModel initTableModel(){
		return new StatisticsAbsLogTableModel();
	}
	
    protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 80));
		// Column 1 gets 500, by far the widest of the three.
		tcm.addColumn(new TableColumn(1, 500 ));
		tcm.addColumn(new TableColumn(2, 125));
		return tcm;
    }
	
    public Collection getCollection(SelectionCriteria sc) throws Exception{
    	// A stored 0 sends the default, so 0 becomes 10, while 25 stays 25.
    	return ProxyAppServer.getInstance().getApplicationAccessMgr().getAbsLogMessagesStatistics(sc, noOfMessages == 0 ? DEFAULT_NO_OF_MESSAGES : noOfMessages);
    }
    
	public void populate(SelectionCriteria sc, boolean loadParentSelections) {
		// With false, the criteria pass to the base populate unchanged and the parent is not
		// consulted.
		if (loadParentSelections) {
			SelectionCriteria parentSc = null;
			// Only a JAbsLog parent supplies criteria; with any other parent parentSc stays null
			// and the table is cleared.
			if (getParentPresentationObject() != null && getParentPresentationObject() instanceof JAbsLog) {
				parentSc = ((JAbsLog)getParentPresentationObject()).getSelectionCriteriaFromFields();
			}
			// The parent is marked unchanged on every parent-driven load, even when the table then
			// ends up cleared.
			getParentPresentationObject().setSomethingChanged(false);
			if (parentSc == null) {
				clearTable();
				return;
			}
			// The parent's conditions are appended to sc, which is created if it is null; null
			// entries are skipped.
			if (parentSc.getConditions() != null && parentSc.getConditions().size() > 0) {
				if (sc == null) {
					sc = new SelectionCriteria();
				}
				SelectionCriteria.ConditionObject co = null;
				Iterator it = parentSc.getConditions().iterator();
				while(it.hasNext()){
					co = (SelectionCriteria.ConditionObject)it.next();
					if(co != null){
						sc.addCondition(co);
					}
				}
			}
		}
		super.populate(sc);
	}
	
    public void populate(SelectionCriteria sc) {
    	// The one-argument form always merges the parent's conditions, so the header listeners'
    	// populate(null) reloads with the parent's filters only.
    	populate(sc, true);
    }
	
	public void deleteRecord(long id) {
	}
	
	protected void createHeaderPanel(){
		setShowFaddingLabelBelowHeaderPanel(false);
		headerPanel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		if(res == null){
			res = ABSResourceBundle.getBundle("AbsLogForm_Res");
		}
		
		lblNoOfMessages = new JLabel();
		lblNoOfMessages.setText(res.getString("lblNoOfMessages"));
		txtNoOfMessages = new JABSNumberTextField();
		// Accepts up to 10 characters and only positive numbers.
		txtNoOfMessages.setNoOfChars(10);
		txtNoOfMessages.setPositive(true);
		txtNoOfMessages.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		
		txtNoOfMessages.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A value of zero is ignored, so the stored count and the table stay as
						// they were.
						if (txtNoOfMessages.getValue() != 0 && txtNoOfMessages != null) {
							noOfMessages = txtNoOfMessages.getValue();
							populate(null);
						}
					}
				});
		
		txtNoOfMessages.addFocusListener(
				new FocusListener() {
					public void focusGained(FocusEvent e) {
						// do nothing
					}
					public void focusLost(FocusEvent e) {
						// The same rule applies when focus leaves the field, so tabbing away also
						// applies a new count.
						if (txtNoOfMessages.getValue() != 0) {
							noOfMessages = txtNoOfMessages.getValue();
							populate(null);
						}
					}
				});

		// The field starts at the same default of 10 that getCollection uses while nothing is
		// stored.
		txtNoOfMessages.setValue(DEFAULT_NO_OF_MESSAGES);
		
		headerPanel.add(lblNoOfMessages);
		headerPanel.add(txtNoOfMessages);
	}
	
}
