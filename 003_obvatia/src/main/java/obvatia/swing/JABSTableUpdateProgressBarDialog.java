/*
 * Modal dialog that loads the remaining rows of a table panel in batches on a background thread,
 * with a progress bar and a cancel button. The constructor builds the UI, estimates the number of
 * batches, then starts the worker thread, whose run loop calls addRemainingRowsToModel until the
 * panel reports completion or cancellation is requested. The two volatile flags are shared between
 * threads. Cancel, window close and dispose set processCancelled and then wait while
 * processRunning is set, so they return only after the current batch ends. The worker disposes the
 * dialog when the loop exits.
 */
package obvatia.swing;

import obvatia.forms.MainFrame;
import obvatia.swing.button.JABSCancelButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.AbsThreadFactory;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class JABSTableUpdateProgressBarDialog extends JDialog implements Runnable {

  private static ABSResourceBundle res = ABSResourceBundle.getBundle("JABSTablePanel_Res");
	
private JABSCancelButton btnCancel;
  private JProgressBar jProgressBar;

  /**
   * Estimated number of batches, used as the progress denominator and to tell the panel how many
   * units remain.
   */
  private int noOfUnits;
  private int howManyAtOnce;
  private int totalNumberOfRecords;
  
  private Frame parentFrame;
  private IABSUpdateAll panelToUpdate;
  private Thread myUpdateThread;
  
  private volatile boolean processCancelled;
  private volatile boolean processRunning;
  
  public JABSTableUpdateProgressBarDialog(Frame parentFrame, int howManyAtOnce, int remainingRecords, int totalNumberOfRecords, IABSUpdateAll panelToUpdate) {
    super(parentFrame, true);
    this.parentFrame = parentFrame;
    this.howManyAtOnce = howManyAtOnce;
    this.totalNumberOfRecords = totalNumberOfRecords;
    this.panelToUpdate = panelToUpdate;
    // Integer division plus one: 250 remaining rows at 100 per batch gives 3, and an exact 200
    // also gives 3. A batch size of 0 gives 1, avoiding a division by zero.
    noOfUnits =  (howManyAtOnce != 0) ? remainingRecords / howManyAtOnce + 1  : 1;
    
    try {
      jbInit();
    }
    catch(Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
    }
    pack();
    setResizable(false);
    setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    setTitle(res.getString("titleLoading") + " " + remainingRecords + " " +  res.getString("titleAdditionalRows") + "...");
    // Fires after the window is disposed, including the dispose at the end of run. By then
    // processRunning is false, so the cancel path does not wait.
    addWindowListener(new WindowAdapter() {
    	public void windowClosed(WindowEvent e) {
    		btnCancel_actionPerformed();
		}});
    
    if (parentFrame != null)
      setLocationRelativeTo(parentFrame);
    else
      MainFrame.centerDialog(this);

    setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    repaint();

  	// Cleared before the thread starts so the loop can enter.
  	processCancelled = false; 
    
    myUpdateThread = AbsThreadFactory.getInstance().newThread(this,"Populate grid " + panelToUpdate.getClass().getName());
    myUpdateThread.start();
  }

  /**
   * Clamps the dialog size to the screen, or to the parent frame's size, and centers within those
   * dimensions. For a parent frame, the parent's size is used but not its position.
   */
  public void centerDialog() {
    Dimension frameSize;
    Dimension screenSize = null ;
     if (parentFrame == null)
     	screenSize = Toolkit.getDefaultToolkit().getScreenSize();
     else
  	screenSize = parentFrame.getSize();

  frameSize = getSize();
  if (frameSize.height > screenSize.height) {
    frameSize.height = screenSize.height;
  }
  if (frameSize.width > screenSize.width) {
    frameSize.width = screenSize.width;
  }
  setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
}

private void jbInit() throws Exception {
	ABSGridBagPanel panelFields = new ABSGridBagPanel();
	ABSGridBagPanel panelButtons = new ABSGridBagPanel();

	btnCancel = new JABSCancelButton();
	btnCancel.setHorizontalAlignment(SwingConstants.CENTER);
	btnCancel.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(ActionEvent e) {
			btnCancel_actionPerformed();
		}});

	jProgressBar = new JProgressBar();
  jProgressBar.setPreferredSize(new Dimension(300,19));
  jProgressBar.setStringPainted(true);
  jProgressBar.setMinimum(0);
  jProgressBar.setMaximum(100);
  jProgressBar.setValue(0);

  panelFields.addAnchoredComponent(jProgressBar, 1, 1, 5, 1, GridBagConstraints.NORTH);
  panelButtons.addComponent(btnCancel,         1, 3, 1, 1);
  
  getContentPane().add(panelFields, BorderLayout.NORTH);
  getContentPane().add(panelButtons, BorderLayout.SOUTH);

  jProgressBar.setVisible(true);
}

 private void btnCancel_actionPerformed()
 {
	 btnCancel_actionPerformed(false);
 }
 
 private void btnCancel_actionPerformed(boolean closeDlg) {
	 btnCancel_actionPerformed(closeDlg, null);
 }
	 
 /**
  * Sleeps in 10 ms steps while a batch is running; an interrupt is logged and the wait continues.
  * The cursor is restored in the finally block even if hiding the dialog or showing the error
  * throws.
  */
 private void btnCancel_actionPerformed(boolean closeDlg, Exception exception)
 {
	 try
	 {
		 processCancelled = true;
		 // wait for the running iteration to finish
		 while (processRunning)
		 {
			 try
			 {
				 Thread.sleep(10);
			 }
			 catch (InterruptedException ie) {
				 ExceptionHandler.handleWithLogOnly(ie, "");
			 }
		 }
		
		 if(closeDlg)
		 {
			 this.setVisible(false);
		 }
		
		 if (exception != null)
		 {
			 ExceptionHandler.handleWithDialog(exception, res.getString("msgError"), panelToUpdate.getParentFrame());
		 }
	 }
	 finally
	 {
		 this.setCursor(Cursor.getDefaultCursor());
	 }
}

/**
 * Asks the panel with the cycle flag set to true.
 */
public boolean isProcessFinished() {
	return panelToUpdate.isProcessCompleted(true, totalNumberOfRecords);
}

/**
 * The dialog is disposed whether the loop finished, was cancelled or failed.
 */
public void run() {

	run(jProgressBar);
	dispose();
}

public void run(JProgressBar jProgressBar) 
{
	// Set before any work; the waits in cancel and dispose depend on it.
	processRunning = true;

	Exception exception = null;
	
	try
	{
		int currentNoOfUnitsbar = 0;
		boolean oneCycleComplete = false;
		
		// Checked before the first batch, so no batch runs if the panel already reports
		// completion.
		boolean populateFinished = panelToUpdate.isProcessCompleted(oneCycleComplete, totalNumberOfRecords);
		
		while (!(processCancelled || populateFinished))
		{
			try
			{
				panelToUpdate.addRemainingRowsToModel();
			}
			catch(Exception ex)
			{
				// A batch failure stops the loop. The exception is stored here and shown once the
				// loop has ended.
				exception = ex;
				processCancelled = true;
			}
			
			oneCycleComplete = true;
			currentNoOfUnitsbar++;
			
			// With 3 units the bar reads 33, 66 and then 100 after each batch; the guard avoids
			// dividing by zero.
			if (noOfUnits > 0)
				jProgressBar.setValue(100 * currentNoOfUnitsbar / noOfUnits);
			
			jProgressBar.setStringPainted(true);	
			
			// The panel also receives the estimated number of batches still left.
			populateFinished = panelToUpdate.isProcessCompleted(oneCycleComplete, totalNumberOfRecords, noOfUnits - currentNoOfUnitsbar);
			
			repaint();
		}
	}
	catch(Exception e)
	{
		ExceptionHandler.handleWithLogOnly(e, "");
	}
	finally
	{
		processRunning = false;
	}
	// Runs only after processRunning is cleared, so the cancel path called on this worker thread
	// does not wait for itself.
	if (exception != null)
	{
		btnCancel_actionPerformed(true, exception);
	}
}

/**
 * When called from another thread during a batch, this waits for that batch to finish before
 * releasing the window.
 */
public void dispose()
{
	processCancelled = true;
	while (processRunning)
	{
		try
		{
			Thread.sleep(10);
		}
		catch (InterruptedException ie) {
			ExceptionHandler.handleWithLogOnly(ie, "");
		}
	}
	super.dispose();
}

/**
 * Returns the panel's completion check with the cycle flag set to false, not the processRunning
 * flag.
 */
public boolean isProcessRunning() {
	return panelToUpdate.isProcessCompleted(false, totalNumberOfRecords);
}
}
