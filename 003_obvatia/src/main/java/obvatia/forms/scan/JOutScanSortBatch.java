/*
 * Swing panel for outscan where an operator picks a batch job from a table, either by clicking a
 * row or by typing week and batch digits. The typed digits are combined with the current plant
 * department code into a batch number and matched against the table rows. Selecting a batch locks
 * it through the app server's scan manager and stores it as current. It then swaps the first panel
 * for a JOutscanSortBatch2 panel, which is created on first use and reused, and opens that panel's
 * com ports. Separate windows show batch details, a customer search and a CPL frame, and
 * actionDestroy tears all of them down. Two flags, selectionChanged and findBatch, stop the table
 * selection listener and the field listeners from re-triggering each other.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.BatchJob;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ABSScanSettings;
import obvatia.scan.JScanButton;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Title:        JOutscanSortBatch
 * Description:  This is the first panel of outscan.<br>
 * Here the user can choose a batch job that he wants to complete.<br>
 * After selecting the batch job the screen changes.
 * @see JOutscanSortBatch2
 */

public class JOutScanSortBatch extends JABSPresentationObject {
	ABSResourceBundle res;
    JABSFaddingLabel titleSelectBatch;
    // first screen
    JLabel lblWeek;
    JABSNumberTextField txtWeek;
    JLabel lblLine;
    JABSRedisplayField txtLine;
    JLabel lblBatch;
    JABSStringTextField txtBatch;
    BatchJobsTable batchJobsTable;

    JScanButton btnSearch;
    JScanButton btnSelect;
    JScanButton btnCancel;
    JScanButton btnDetails;
    JScanButton btnCPL;
    
    /**
     * Week and batch texts of the last typed lookup that matched no row; selectEnteredBatchNr
     * skips the lookup while the fields still hold them, so the not-found message is not shown
     * again on every Enter or focus loss.
     */
    String week = "";
    String batch = "";

    JFrame detailsFrame;
    BatchJobContentTable detailsTable;
    JPanel firstPanel;
    /**
     * Screen shown after a batch is selected; searchPanel below is a separate instance built by
     * actionSearch.
     */
    JOutscanSortBatch2 secondPanel;
    JOutscanSortBatch2 searchPanel;
    CPLFrame cplFrame;
    
    /**
     * Set only after lockBatchJob succeeds, so a failed lock leaves the previous batch current.
     */
    private BatchJob currentBatchJob;

    public JOutScanSortBatch() {}

    
    /**
     * Before any batch has been selected there is no second panel, so nothing is opened or closed.
     */
    public void openComports() throws Exception {
    	if (secondPanel != null)
    		secondPanel.openComports();
    }
    
    public void closeComports() {
    	if (secondPanel != null)
    		secondPanel.closeComports();
    }
    
   /**
    * The persistence hooks below are empty and load returns null, so this panel stores no object
    * through them.
    */
   protected void mapObjectToScreen(PersistentObject persObj)
   {
   }

   protected void mapScreenToObject(PersistentObject po)
   {
   }

   public PersistentObject load(long oID) throws Exception
   {
   	return null;
   }

   public void store() throws Exception
   {
   	
   }

   public void create() throws Exception
   {
   	
   }

   public void remove() throws Exception
   {
   	
   }

    protected void initializeFirstScreen()
    {
        this.titleSelectBatch = new JABSFaddingLabel();
        this.titleSelectBatch.setText(res.getString("titleSelectBatch_Text"));
        this.titleSelectBatch.setFont(UIManager.getFont("ABSTitleLabel.font"));

        this.lblWeek = new JLabel();
        this.lblWeek.setText(res.getString("lblWeek_Text"));
        lblWeek.setFont(ABSScanSettings.IDCODE_FONT);
        this.txtWeek = new JABSNumberTextField();
        this.txtWeek.setNoOfChars(2);
        this.txtWeek.setPreferredSize(new Dimension(50, 35));
        this.txtWeek.setFont(ABSScanSettings.IDCODE_FONT);
        // Both Enter and focus loss run the lookup; the remembered week and batch texts keep a
        // failed lookup from repeating.
        txtWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectEnteredBatchNr();
			}
        });
        txtWeek.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				selectEnteredBatchNr();
			}
        });        

        this.lblLine = new JLabel();
        this.lblLine.setText(res.getString("lblLine_Text"));
        lblLine.setFont(ABSScanSettings.IDCODE_FONT);
        this.txtLine = new JABSRedisplayField();
        txtLine.setFont(ABSScanSettings.IDCODE_FONT);
        this.txtLine.setPreferredSize(new Dimension(50,35));

        this.lblBatch = new JLabel();
        this.lblBatch.setText(res.getString("lblBatch_Text"));
        lblBatch.setFont(ABSScanSettings.IDCODE_FONT);
        this.txtBatch = new JABSStringTextField();
        this.txtBatch.setNoOfChars(4);
        this.txtBatch.setAllowOnlyDigits(true);
        this.txtBatch.setPreferredSize(new Dimension(100,35));
        this.txtBatch.setFont(ABSScanSettings.IDCODE_FONT);
        txtBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectEnteredBatchNr();
			}
        });
        txtBatch.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				selectEnteredBatchNr();
			}
        });        
        
        this.batchJobsTable = new BatchJobsTable();
        this.batchJobsTable.setPreferredSize(new Dimension(400, 300));        
        // Every selection change, including one made by selectBatchInTable, rewrites the week,
        // line and batch fields unless findBatch is set.
        batchJobsTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				batchJobSelectionChanged();
			}
        });        

        // Each button is bound to a key: F3 search, Enter select, Escape cancel, F8 details, F12
        // CPL.
        btnSearch = new JScanButton(KeyEvent.VK_F3, res.getString("Search"), new SearchAction());
        btnSelect = new JScanButton(KeyEvent.VK_ENTER, res.getString("Select"), new SelectAction());
		btnSelect.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
        btnCancel = new JScanButton(KeyEvent.VK_ESCAPE, res.getString("Cancel"), new CancelAction());
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
        btnDetails = new JScanButton(KeyEvent.VK_F8, res.getString("Details"), new DetailsAction());
		btnDetails.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnCPL = new JScanButton(KeyEvent.VK_F12, "CPL", new CPLAction());
		btnCPL.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/customer.gif"));
        
        JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        northPanel.add(lblWeek);
        northPanel.add(txtWeek);
        northPanel.add(lblLine);
        northPanel.add(txtLine);
        northPanel.add(lblBatch);
        northPanel.add(txtBatch);
        
        JPanel southPanel = new JPanel(new GridLayout(1,6));
        // The two glue cells push the buttons to the right.
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(btnSearch);
        southPanel.add(btnSelect);
        southPanel.add(btnCancel);
        southPanel.add(btnCPL);
        southPanel.add(btnDetails);

        firstPanel = new JPanel(new BorderLayout());
        firstPanel.add(titleSelectBatch, BorderLayout.NORTH);
        JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(northPanel, BorderLayout.NORTH);
        centerPanel.add(batchJobsTable, BorderLayout.CENTER);
        firstPanel.add(centerPanel, BorderLayout.CENTER);
        firstPanel.add(southPanel, BorderLayout.SOUTH);
    }

    protected void jbInit() {
    	// The bundle must be loaded before initializeFirstScreen, which reads every label and
    	// button text from it.
    	res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
        initializeFirstScreen();     
        
        this.setLayout(new BorderLayout());
        this.add(firstPanel, BorderLayout.CENTER);
    }
    
    private class SelectAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionSelect();
        }
    }

    private class CancelAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
        	actionCancel();
        }
    }
    
    private class DetailsAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionDetails(false, null);
        }
    }
    
    private class SearchAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionSearch();
        }
    }
    
    private class CPLAction extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            actionCPL();
        }
    }
    
    private void actionCPL() {
        try {
        	// The batch is locked and made current without leaving the first screen; any previous
        	// CPL frame is destroyed and disposed before a new one is opened.
        	if (actionSelect(false)) {
	            if (cplFrame != null) {
	                cplFrame.actionDestroy();
	                cplFrame.dispose();
	            }
	            cplFrame = new CPLFrame(this, null);
	            cplFrame.setLocationRelativeTo(getParentFrame());
	            cplFrame.setVisible(true);
        	}
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, "Error");
        }
    }


    public boolean actionSelect() {
    	return actionSelect(true);
    }
    
    // allows choosing a batch without opening the second screen
    public boolean actionSelect(boolean showSecondScreen) {
        // A null batch means the selected table row is used.
        return actionSelect(showSecondScreen, null);
    }

    /**
     * Without an explicit batch, the selected table row is used. It returns false when nothing is
     * selected, the batch is reserved by another workstation or the lock fails.
     */
    public boolean actionSelect(boolean showSecondScreen, BatchJob bj) {
    	if (bj == null)
    		bj = (BatchJob)batchJobsTable.getTableModel().getObjectAt(batchJobsTable.getTable().convertViewRowToModelRow(batchJobsTable.getTable().getSelectedRow()));
        if (bj == null) {
            JOptionPane.showMessageDialog(this, res.getString("Please_select_a_batch")); 
            return false;
        }
        // A batch reserved by another workstation is not locked and not made current.
        if (bj.getUseAtWorkstation() != null && !bj.getUseAtWorkstation().equals(ABSSettings.getWorkstationSettings().getCode())) {
            JOptionPane.showMessageDialog(this, res.getString("Selected_batch_is_now") + " " + bj.getUseAtWorkstation()); 
            return false;
        }

        try {
        	ProxyAppServer.getInstance().getScanMgr().lockBatchJob(bj);
            currentBatchJob = bj;
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
            return false;
        }
        
        // Callers such as actionCPL only need the lock and the current batch, so they stop here.
        if (!showSecondScreen)
        	return true;

        // select only one open table
        if (cplFrame != null)
        	cplFrame.dispose();
        showSecondScreen(bj);

        try {
        	// A com port failure is only reported; the batch stays locked and shown, so true is
        	// still returned.
        	openComports();
        } catch (Exception ex) {
        	ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
        }

        return true;
    }
    
    /**
     * Re-locks the current batch and returns true when there is none; false only when the lock
     * call throws.
     */
    public boolean lockcurrentBatchJob() {
        if (currentBatchJob != null) {
            try {
            	ProxyAppServer.getInstance().getScanMgr().lockBatchJob(currentBatchJob);
            } catch (Exception e) {
                ExceptionHandler.handleWithDialog(e, res.getString("Error"));
                return false;
            }
        }
        return true;
    }

  public BatchJob getCurrentBatchJob() {
    return currentBatchJob;
  }
  
  /**
   * If a second panel exists and its completion check returns false, cancelling stops here;
   * otherwise the second panel is placed in the centre and the tab is closed.
   */
  private void actionCancel() {
  	// ask confirmation if necessary
    if (secondPanel != null) {
    	if (!secondPanel.checkBatchJobNotCompleted(false))
    		return;
    	else {
            this.remove(firstPanel);
            this.add(secondPanel, BorderLayout.CENTER);
            this.revalidate();
            this.repaint();
    	}
    }
    
    // close the tab
    MainFrame.getInstance().closeTab();
  }

  
    /**
     * From the first screen the batch comes from the selected row and the passed one is ignored. A
     * visible earlier details frame is hidden and replaced. Only when opened from the second
     * screen does closing the frame return focus to the second panel's ID code field.
     */
    public void actionDetails(boolean fromSecondScreen, BatchJob bj) {
    	if (!fromSecondScreen)
    		bj = (BatchJob)batchJobsTable.getTableModel().getObjectAt(batchJobsTable.getTable().convertViewRowToModelRow(batchJobsTable.getTable().getSelectedRow()));
    	boolean fromSecScreen = fromSecondScreen;
        if (detailsFrame != null && detailsFrame.isVisible())
        	detailsFrame.setVisible(false);
        detailsFrame = new MyDetailsFrame(res.getString("Batch_Details"));
        if (fromSecondScreen)
        	detailsFrame.addWindowListener(new MyWindowListener());
        detailsFrame.setIconImage(getParentFrame().getIconImage());
        detailsTable = new BatchJobContentTable(detailsFrame, this, fromSecondScreen);
        detailsTable.setParentBatchJob(bj);
        JPanel contentPane = (JPanel)detailsFrame.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(detailsTable);
        detailsFrame.pack();
        detailsFrame.setLocationRelativeTo(getParentFrame());
        detailsFrame.setVisible(true);
    }

    public class MyWindowListener extends WindowAdapter {
        public void windowOpened(WindowEvent e) {
        }
        public void windowClosed(WindowEvent e) {
            secondPanel.IDCodeField.requestFocus();
        }
    }

    public class MyDetailsFrame extends JFrame {
    	public MyDetailsFrame(String text) {
    		super(text);
    	}
    	/**
    	 * On closing, the batch selected before is remembered and the table is repopulated without
    	 * auto-selecting the first line. The list is then scanned by equals to reselect that
    	 * batch. For example, if it is now at model index 3, that index is converted to its view
    	 * row and selected. If it is no longer present, the selection is left as populate leaves
    	 * it.
    	 */
    	protected void processWindowEvent(WindowEvent e) {
    		super.processWindowEvent(e);
    		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
	    		setVisible(false);
	    		dispose();
	            BatchJob batchJob = (BatchJob)batchJobsTable.getTableModel().getObjectAt(batchJobsTable.getTable().convertViewRowToModelRow(batchJobsTable.getTable().getSelectedRow()));
	    		batchJobsTable.setSelectFirstLineAfterPopulate(false);
	    		batchJobsTable.populate();
	    		List l = batchJobsTable.getTableModel().getDataArray();
	    		int currentIndex = 0;
	    		for (Iterator iter = l.iterator(); iter.hasNext();) {
					Object elem = (Object) iter.next();
					if (elem.equals(batchJob)) {
						currentIndex = batchJobsTable.getTable().convertModelRowToViewRow(currentIndex);
						batchJobsTable.getTable().setRowSelectionInterval(currentIndex, currentIndex);
						break;
					}
					currentIndex++;
				}
    		}
    	}
    }
    
    /**
     * The dialog is modal, so setVisible blocks until it closes. A fresh second-screen panel with
     * open com ports is kept in searchPanel for the search. A failure while building it is only
     * logged through the handler, and the dialog still opens.
     */
    public void actionSearch() {
        JDialog searchDialog = new JDialog(getParentFrame(), res.getString("titleSearchCustomerInBatch"), true);
        searchDialog.setIconImage(getParentFrame().getIconImage());
       
        try {
            searchPanel = new JOutscanSortBatch2(getParentFrame(), this);
            searchPanel.openComports();
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        SearchCustomerInBatchTable searchTable = new SearchCustomerInBatchTable(searchDialog, this);
        JPanel contentPane = (JPanel)searchDialog.getContentPane();
        contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(searchTable);
        searchDialog.pack();
        searchDialog.setLocationRelativeTo(getParentFrame());
        searchDialog.setVisible(true);
    }
    
    // to avoid focus listener problems
    boolean selectionChanged;
    boolean findBatch;
    private void batchJobSelectionChanged() {
    	if (findBatch)
    		return;
    	// Clearing the remembered texts lets the next typed lookup run even if it repeats a
    	// previously failed one.
    	batch = "";
    	week = "";
    	selectionChanged = true;
    	txtLine.setText(ABSSettings.getCurrentPlantDepartment().getCode());
        BatchJob bj = (BatchJob)batchJobsTable.getTableModel().getObjectAt(batchJobsTable.getTable().convertViewRowToModelRow(batchJobsTable.getTable().getSelectedRow()));
        btnDetails.setEnabled(bj != null);
        if (bj != null) {
        	// The batch number is left-padded with spaces to eight characters; characters 0–1 go
        	// to the week field and characters from index 4 to the batch field. For example,
        	// 12345678 gives week "12" and batch "5678", and characters 2–3 are not shown here.
        	String text = ABSUtil.LeftPad(bj.getBatchnumber()+"", 8, ' ');
        	txtWeek.setText(text.substring(0, 2));
        	txtBatch.setText(text.substring(4));
        } else {
            txtWeek.setText("");
            txtBatch.setText("");
        }
    	selectionChanged = false;
    }
    
    private void selectEnteredBatchNr() {
    	if (selectionChanged)
    		return;
    	
    	// Nothing changed since the last failed lookup, so it is not repeated.
    	if (txtWeek.getText().equals(week) && txtBatch.getText().equals(batch))
    		return;    		

    	findBatch = true;
    	BatchJob bj = (BatchJob)batchJobsTable.getTableModel().getObjectAt(batchJobsTable.getTable().convertViewRowToModelRow(batchJobsTable.getTable().getSelectedRow()));
    	long batchnr = 0;
    	try {
    		// The number is built as (week × 100 + department code) × 10000 + batch. For example,
    		// week 12, code 34 and batch 5678 give 1234, then 12345678, which is the reverse of
    		// the split done in batchJobSelectionChanged. A non-numeric batch field or department
    		// code ends the lookup silently.
    		batchnr = txtWeek.getValue() * 100L + Integer.parseInt(ABSSettings.getCurrentPlantDepartment().getCode());
    		batchnr = batchnr * 10000L + Integer.parseInt(txtBatch.getText());
    	} catch (NumberFormatException e) {
    		findBatch = false;
    		return;
    	}
    	
    	// The row already selected has this number, so the selection is left alone.
    	if (bj != null && bj.getBatchnumber() == batchnr) {
	    	findBatch = false;
	    	return;
    	}
        
    	selectBatchInTable(batchnr);

    }

    /**
     * Linear scan over model rows, with the match converted to a view row before selecting. When
     * called from selectEnteredBatchNr, findBatch is true, so the selection listener returns early
     * and the typed text is kept. On no match, the typed texts are remembered, the user is told,
     * and findBatch is cleared on both paths.
     */
    public void selectBatchInTable(long batchnr) {
    	int maxIndex = batchJobsTable.getTableModel().getRowCount();
    	for (int i = 0; i < maxIndex; i++) {
			BatchJob bj2 = (BatchJob) batchJobsTable.getTableModel().getObjectAt(i);
			if (bj2.getBatchnumber() == batchnr) {
				int row = batchJobsTable.getTable().convertModelRowToViewRow(i);
				batchJobsTable.getTable().getSelectionModel().setSelectionInterval(row, row);
				findBatch = false;
		    	return;
			}
		}
        week = txtWeek.getText();
        batch = txtBatch.getText();
		JOptionPane.showMessageDialog(this, res.getString("Batch_number_not")); 
    	findBatch = false;
    }
    
    /**
     * Disposes every window this panel opened and destroys the second and search panels, so their
     * resources go with the tab.
     */
    public void actionDestroy() {
        if (detailsFrame != null)
           detailsFrame.dispose();
        if (detailsTable != null)
            detailsTable.actionDestroy();
        if (secondPanel != null)
            secondPanel.actionDestroy();
        if (searchPanel != null)
            searchPanel.actionDestroy();
        if (cplFrame != null) {
            cplFrame.actionDestroy();
            cplFrame.dispose();
        }
        super.actionDestroy(); 
    }
    
    public void populateFirstTab() {
        txtLine.setText(ABSSettings.getCurrentPlantDepartment().getCode());
        batchJobsTable.populate();
        // Details is enabled only when the reloaded table has at least one row.
        btnDetails.setEnabled(batchJobsTable.getTableModel().getRowCount()>0);
    }

    /**
     * The second panel is created on first use and given the batch before the panels are swapped;
     * revalidate and repaint make the new centre component show. An exception is shown in a
     * dialog, and if it occurs before the swap the first panel stays visible.
     */
    public void showSecondScreen(BatchJob bj) {
    	try {
        	if (secondPanel == null) 
        		secondPanel = new JOutscanSortBatch2(getParentFrame(), this);
        	
    		secondPanel.setBatchJob(bj);
            this.remove(firstPanel);
            this.add(secondPanel, BorderLayout.CENTER);
            this.revalidate();
            this.repaint();
            secondPanel.IDCodeField.requestFocus();
		} catch (Exception e) {
            ExceptionHandler.handleWithDialog(e, res.getString("Error"));
		}
    }
    
    /**
     * Reverses the swap done by showSecondScreen and reloads the table so the list reflects
     * changes made on the second screen.
     */
    public void showFirstScreen() {
        this.remove(secondPanel);
        this.add(firstPanel, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
        batchJobsTable.populate();
    }

}
