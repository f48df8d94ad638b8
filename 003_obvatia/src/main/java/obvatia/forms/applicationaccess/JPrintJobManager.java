/*
 * Modal dialog that asks the user to pick a printer and hands the choice back through getPrinter.
 * The constructor runs jbInit, which first calls initialize to build the title label, buttons and
 * printer combo and then lays them out. After that the constructor packs the dialog, centres it on
 * the main window, sets the title and shows it. Because the dialog is modal, the constructor
 * returns only once actionOk or actionCancel has hidden it, so callers read getPrinter right after
 * construction.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Printer;
import obvatia.forms.MainFrame;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class JPrintJobManager extends JDialog {
	ABSResourceBundle res;
	 
	 /**
     * Currently selected Printer
     */
    Printer selectedPrinter;
    
    JLabel lblPrinter;
    PrinterComboBox cmbPrinter;
    
    /**
     * Dialog constructor
     * @param frame Owner frame
     */
    public JPrintJobManager(Frame frame) {
        // Passing true makes the dialog modal, so setVisible(true) at the end of the constructor
        // blocks until one of the actions hides the dialog.
        super(frame, true);
        try {
            jbInit();
        } catch (Exception e) {
            // If building the widgets fails, the dialog is never shown and selectedPrinter stays
            // null, so getPrinter reports no printer.
            ExceptionHandler.handle(e);
			return;
        }
        pack();
        centerDialog();
        // The title is set only after jbInit because the overridden setTitle also writes into
        // titleFaddingLabel, which initialize creates; called earlier, it would hit a null field.
        this.setTitle(res.getString("titleSelect_Printer"));
        
        this.setVisible(true);
    }
    
    /**
     * Centers the dialog depending on main window position
     */
    protected void centerDialog() {
        // Centring uses the main frame's size and position, not the screen's.
        Dimension screenSize = MainFrame.getInstance().getSize();
        Point p = MainFrame.getInstance().getLocation();
        Dimension frameSize = this.getSize();
        // Clamping only changes the copy returned by getSize, so an oversized dialog keeps its
        // size and is placed at the frame's top-left corner. For example, a 1000x800 frame at
        // (100,50) with a 400x200 dialog gives location (100+300, 50+300) = (400,350).
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        this.setLocation((int) p.getX() + (screenSize.width - frameSize.width) / 2, (int) p.getY() + (screenSize.height - frameSize.height) / 2);
    }
    
    /**
	 * @see java.awt.Window#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		super.setTitle(title);
		this.titleFaddingLabel.setText(title);
	}
	
	protected void mapObjectToScreen(PersistentObject o) {
		if (o == null)
			return;
	}
	
	protected void mapScreenToObject(PersistentObject o) {
		if (o == null)
			return;
	}

	 /** <code>JLabel</code> containing the title of the form */
		protected JABSFaddingLabel titleFaddingLabel;

		/** <code>JPanel</code> containing buttons */
		protected JPanel southPanel;
		  /** <code>JABSOKButton</code> for closing the form and accepting new data */
		protected JABSOKButton btnOk;
		  /** <code>JABSCancelButton</code> for closing the form */
		protected JABSCancelButton btnCancel;
     
	protected void initialize() {
		res = ABSResourceBundle.getBundle("PrintJobManager_Res");
		titleFaddingLabel = new JABSFaddingLabel();
		titleFaddingLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));

		this.setFont(UIManager.getFont("ABSTitleLabel.font"));
		
		//		OK button
		btnOk = new JABSOKButton(false);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionOk();
			}
		});
		btnOk.setPreferredSize(new Dimension(120,35));
		
		//		Cancel button
		btnCancel = new JABSCancelButton(false);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});
		AbstractAction closeAction = new AbstractAction("close") {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		};
		
		btnCancel.setTABTraverseable(false);
		// Releasing Escape anywhere in the focused dialog maps to the name "close". The next line
		// registers closeAction under that same name, and both must match for Escape to cancel.
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), 
				"close");
		btnCancel.getActionMap().put(closeAction.getValue(AbstractAction.NAME),closeAction);
		
		btnCancel.setPreferredSize(new Dimension(120,35));
		
// Every key released on the dialog itself is consumed, and Escape also cancels here, as a second
// path beside the key binding above.
this.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				//          Eliminates the inserting of ESC key char in the screen 
				e.consume(); 			
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					actionCancel();
				}
			}
		});
		
		
		
		southPanel = new JPanel();
		southPanel.add(btnOk);
		southPanel.add(btnCancel);
		

		lblPrinter = new JLabel();
		lblPrinter.setText(res.getString("lblPrinter_Text"));
		cmbPrinter = PrinterComboBox.createComboBox();
		cmbPrinter.refresh();
		lblPrinter.setLabelFor(cmbPrinter);
		cmbPrinter.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


		
           }
    
    /**
     * Creates the GUI
     */
    protected void jbInit() {
		initialize();
      ABSGridBagPanel mainPanel = new ABSGridBagPanel();
		mainPanel.addComponent(lblPrinter,1,1);
		mainPanel.addComponent(cmbPrinter,1,2,2,1);

		this.getContentPane().setLayout(new BorderLayout());
		getContentPane().add(titleFaddingLabel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);        
        
    }

	  /**
	   * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
	   */
	  protected void processWindowEvent(WindowEvent e) {
		// Closing through the window frame counts as cancel, so the selection is cleared before
		// the default close handling runs.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
		  actionCancel();
		}
		super.processWindowEvent(e);
	  }

    
    /**
     * Cancel the dialog
     */
    public void actionCancel() {
        // Every cancel path ends here, which is why getPrinter returns null after Escape, Cancel
        // or closing the window.
        selectedPrinter = null;
        this.setVisible(false);
    }
    
    /**
     * Close the dialog accepting current settings
     */
    public void actionOk() {
        // If the combo has no selection, this stores null, the same result as cancelling.
        selectedPrinter = (Printer) cmbPrinter.getSelectedItem();
        this.setVisible(false);
    }
    
    /**
     * Returns the selected printer
     * @return The selected printer
     */
    public Printer getPrinter() {
        return selectedPrinter;
    }
}
