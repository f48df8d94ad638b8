/*
 * A modal dialog that shows the repair history of one scanned item in a table and lets the user
 * page through it with buttons or the Page Up and Page Down keys. initialize builds the whole
 * layout once, and showRepairHistory then fills the ID field, has the table panel populate itself,
 * merges in-memory repairs into the loaded rows and shows the dialog. After each page move,
 * actionPage enables each page button according to whether the table can still move that way.
 * dispose destroys the table panel and sets it to null, so the next showRepairHistory call must
 * build a new panel.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JIDCodeField;
import obvatia.scan.JIDCodeLabel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSFirstButton;
import obvatia.swing.button.JABSLastButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class JRepairHistory extends JDialog implements ActionListener {
	ABSResourceBundle res = ABSResourceBundle.getBundle("Repairscan_Res");

	// Title label
	//
	private JABSFaddingLabel titleLabel = new JABSFaddingLabel();

	// IDcode components
	//
	protected JIDCodeLabel IDCodeLabel;
	/**
	 * Display only: initialize disables this field, and showRepairHistory writes the item's
	 * primary ID into it.
	 */
	protected JIDCodeField IDCodeField;

	// Table panel
	private RepairHistoryTablePanel repairHistoryPanel; 

	// Button panel
	private JABSFirstButton btnPgUp = new JABSFirstButton(false);
	private JABSLastButton btnPgDown = new JABSLastButton(false);
	private JABSOKButton btnClose = new JABSOKButton(false);

	public JRepairHistory(Frame f) {
		super(f);
		initialize();
		setResizable(false);
	}

//======================
	// Event listeners
	//======================
	@Override
	public void actionPerformed(ActionEvent e) {
		// Returns early because dispose sets repairHistoryPanel to null, so the actionPage call
		// below would fail on it.
		if (e.getSource() == btnClose) {
			dispose();
			return;
		}
		
		if (e.getSource() == btnPgUp) {
			// Reuses the table's own page-up action from its action map, firing it with a
			// synthetic Page Up key event so the selection moves as if the key had been pressed on
			// the table.
			Action act = repairHistoryPanel.getTable().getActionMap().get("scrollUpChangeSelection");
			SwingUtilities.notifyAction(
					act,
					KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0),
					new KeyEvent(repairHistoryPanel.getTable(), 401, 2, 0, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED),
					repairHistoryPanel.getTable(),
					0);
		} else if (e.getSource() == btnPgDown) {
			Action act = repairHistoryPanel.getTable().getActionMap().get("scrollDownChangeSelection");
			SwingUtilities.notifyAction(
					act,
					KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0),
					new KeyEvent(repairHistoryPanel.getTable(), 401, 2, 0, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED),
					repairHistoryPanel.getTable(),
					0);
		}

		
		actionPage();
	}

	/**
	 * Each button is enabled only while the panel reports it can still move in that direction, so
	 * at the first page Page Up is disabled.
	 */
	public void actionPage() {
		if (repairHistoryPanel.canNavigatePageDown()) {
			btnPgDown.setEnabled(true);
		} else {
			btnPgDown.setEnabled(false);
		}
		if (repairHistoryPanel.canNavigatePageUp()) {
			btnPgUp.setEnabled(true);
		} else {
			btnPgUp.setEnabled(false);
		}
	}
	
	/**
	 * When uniqueItemScanInfo is null, nothing is reloaded and the dialog shows whatever it last
	 * held; currentRepairs is expected to hold RepairHistory objects.
	 */
	public void showRepairHistory(UniqueItemScanInfo uniqueItemScanInfo, ArrayList currentRepairs) {
		if (uniqueItemScanInfo != null) {
			IDCodeField.setText(uniqueItemScanInfo.getPrimaryID());
			// dispose() nulls the panel, so a reused dialog gets a fresh panel here; that new
			// panel replaces the old one in the content pane.
			if (repairHistoryPanel == null) {
				repairHistoryPanel = new RepairHistoryTablePanel();
				repairHistoryPanel.getTable().setSortingAllowed(false);
				// BorderLayout keeps one component per region, so the old, destroyed panel in
				// CENTER is removed before the new one takes its place.
				getContentPane().remove(((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
				getContentPane().add(repairHistoryPanel, BorderLayout.CENTER);
			}
			repairHistoryPanel.setUniqueItemScanInfo(uniqueItemScanInfo);

			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			repairHistoryPanel.populate();
			
			// Without current repairs, the table keeps exactly the rows that populate loaded.
			if(currentRepairs != null && currentRepairs.size()>0){
				repairHistoryPanel.getTableModel().setDataArray(addCurrentRepairHistoryToTable(currentRepairs));
				// Sorting is disabled for the user, but the merged rows are still sorted here
				// before the first row is selected.
				repairHistoryPanel.getTable().sort();
				repairHistoryPanel.getTable().setRowSelectionInterval(0, 0);
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			actionPage();
		}
		
		repaint();
		// The dialog is modal, so this call blocks until the dialog is closed.
		setVisible(true);
	}
	
	/**
	 * Merges in-memory repairs into the loaded rows. Example: loaded IDs [5, 7], current [-1, 5
	 * flagged 'U', 7 flagged 'D', 9]; -1 is appended, row 5 takes the new repair type and minutes,
	 * row 7 is removed and 9 is appended, giving [5, -1, 9].
	 */
	private ArrayList addCurrentRepairHistoryToTable(ArrayList currentRepairs){
		ArrayList dataArray = repairHistoryPanel.getTableModel().getDataArray();
		if(dataArray == null || dataArray.size() == 0){
			// With no loaded rows, the current list is returned as is and its flags are not
			// checked.
			return currentRepairs;
		}
		else{
			RepairHistory rhc = null;
			RepairHistory rh = null;
			boolean found = false;
			Iterator it;
			Iterator itc=currentRepairs.iterator();
			while(itc.hasNext()){
				rhc = (RepairHistory)itc.next();
				// An ID of -1 marks a repair that has never been stored, so there is no loaded row
				// to match it against.
				if(rhc.getID() == -1){
					dataArray.add(rhc);
				}
				else{//has been to db.
					// The whole list is scanned even after a match, and rows are removed through
					// the iterator so the list can change during the loop.
					it=dataArray.iterator();
					found = false;
					while(it.hasNext()){
						rh = (RepairHistory)it.next();
						if(rh.getID() == rhc.getID()){
							found = true;
							if(rhc.getDbFlag() == 'U'){//has been updated
								rh.setRepairType(rhc.getRepairType());
								rh.setMinutes(rhc.getMinutes());
							} 
							else if(rhc.getDbFlag() == 'D'){//has been deleted
								it.remove();
							}
						}
						
					}
					// A stored repair that is not among the loaded rows is appended whatever its
					// flag.
					if(!found){
						dataArray.add(rhc);
					}
					
				}
			}
			return dataArray;
		}
		
	}
	
	//======================
	// UI definition
	//======================
	private void initialize() {
		setModal(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// Title Panel
		//
		titleLabel.setText(res.getString("titleLabel_Text"));
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		
		// IDCode
		//
		IDCodeLabel = new JIDCodeLabel();
		IDCodeField = new JIDCodeField();
		IDCodeField.setEnabled(false);
		// If the configurations cannot be fetched, the exception is swallowed and the dialog is
		// still built.
		try {
			IDCodeField.setUniqueIdConfigurations(
					ProxyAppServer.getInstance().getConfigurationMgrHelper().getAllUniqueIdConfigurations(
							ABSSettings.getCurrentBusinessUnit().getID(),
							1));
		} catch (Exception e1) {}

		// Close
		//
		btnClose.setText(res.getString("btnClose_Text"));
		btnClose.setHorizontalTextPosition(SwingConstants.CENTER);
		btnClose.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnClose.addActionListener(this);
		btnClose.setFont(ABSScanSettings.BUTTON_FONT);

		// Page up
		//
		btnPgUp.setText(res.getString("btnPgUp_Text"));
		btnPgUp.setHorizontalTextPosition(SwingConstants.CENTER);
		btnPgUp.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnPgUp.addActionListener(this);
		btnPgUp.setFont(ABSScanSettings.BUTTON_FONT);
		btnPgUp.setToolTipText(res.getString("btnPgUp_ToolTipText"));
		// One PageAction is shared by both page buttons, since all it does is refresh their
		// enabled states.
		PageAction pgAction = new PageAction();
		// The accelerator fires on key release, so the button refresh comes after anything that
		// handled the key press.
		linkActionToButton(pgAction, btnPgUp, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, true));
		
		// Page down
		//
		btnPgDown.setText(res.getString("btnPgDown_Text"));
		btnPgDown.setHorizontalTextPosition(SwingConstants.CENTER);
		btnPgDown.setVerticalTextPosition(SwingConstants.BOTTOM);
		btnPgDown.addActionListener(this);
		btnPgDown.setFont(ABSScanSettings.BUTTON_FONT);
		btnPgDown.setToolTipText(res.getString("btnPgDown_ToolTipText"));
		linkActionToButton(pgAction, btnPgDown, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, true));
		
		//------------
		// Build the panels
		//------------
		
		JPanel codePanel = new JPanel();
		codePanel.setOpaque(false);
		codePanel.add(IDCodeLabel);
		codePanel.add(IDCodeField);
		
		JPanel IDCodePanel = new JPanel();
		IDCodePanel.setLayout(new BorderLayout());
		IDCodePanel.add(codePanel,BorderLayout.WEST);
		
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.add(titleLabel, BorderLayout.NORTH);
		northPanel.add(IDCodePanel,BorderLayout.CENTER);

		// Repair history table
		//
		repairHistoryPanel = new RepairHistoryTablePanel();
		repairHistoryPanel.getTable().setSortingAllowed(false);
		
		//Tool bar
		JPanel toolBarWest = new JPanel();
		toolBarWest.add(btnClose);
		
		JPanel toolBarEast = new JPanel();
		toolBarEast.add(btnPgUp);
		toolBarEast.add(btnPgDown);
		
		JPanel toolBox = new JPanel();
		toolBox.setLayout(new BorderLayout());
		toolBox.add(toolBarWest, BorderLayout.WEST);
		// The glue fills the centre so the Close button and the page buttons sit at opposite
		// edges.
		toolBox.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
		toolBox.add(toolBarEast, BorderLayout.EAST);
		
		getContentPane().add(northPanel, BorderLayout.NORTH);
		getContentPane().add(repairHistoryPanel, BorderLayout.CENTER);
		getContentPane().add(toolBox, BorderLayout.SOUTH);
		// The dialog is sized only here; a panel swapped in later by showRepairHistory does not
		// repack it.
		pack();
	}

	/**
	 * Simple utility to hook up actions to buttons
	 */
	public static final void linkActionToButton(Action action, JButton button, KeyStroke accelerator) {
		// The action's class name is the binding key, so a second action of the same class bound
		// to one button replaces the first.
		String actionName = action.getClass().getName();
		// WHEN_IN_FOCUSED_WINDOW lets the key work wherever focus is inside the dialog, not only
		// on the button.
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, actionName);
		button.getActionMap().put(actionName, action);
		// Also added as a listener, so a mouse click runs the action as well as the key.
		button.addActionListener(action);
	}

	//======================
	// Action for the page buttons and their keyboard accelerators
	//======================
	protected class PageAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Only refreshes the buttons; the scrolling for clicks is done in the dialog's own
			// actionPerformed.
			actionPage();
		}
	}
	
	@Override
	public void dispose() {
		// Clean up the table panel
		//
		if (repairHistoryPanel != null) {
			repairHistoryPanel.actionDestroy(false);
			// Setting the panel to null tells showRepairHistory to build a new panel if this
			// dialog is shown again.
			repairHistoryPanel = null;
		}
		super.dispose();
	}
}
