/*
 * Builds a window around a JYear calendar, with a title, a toolbar of save, cancel and exit
 * buttons, and a year spinner limited to 2000 to 2099. initCentralPanel, actionSave,
 * actionYearChanged and the day-click callbacks do nothing here and wait for subclasses. A "text"
 * change from the spinner moves the calendar to the new year. setSomethingChanged tracks unsaved
 * edits, which enables save and brings up a confirmation on cancel or close. Access level 0 allows
 * editing; any other level disables the calendar and shows only exit.
 */
package obvatia.swing;

import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class JABSYearDialog extends JFrame implements PropertyChangeListener, IDayClickListener
{
    ABSResourceBundle       res                 = ABSResourceBundle.getBundle("NonBusinessDays_Res");
    protected JABSFaddingLabel titleLabel         = new JABSFaddingLabel();
    protected JABSButton       btnSave            = new JABSSaveAndExitButton(true);
    protected JABSCancelButton btnCancel          = new JABSCancelButton(true);
    protected JABSExitButton   btnExit            = new JABSExitButton(true);
    protected JABSScrollableToolBar toolBar = null;
    protected JLabel        lblYear;
    protected JABSSpinField spYear;
    protected JYear         jYear;
    protected JPanel        controlsPanel;
    protected boolean       somethingChanged;
    protected int           accessLevel = 0;
    /**
     * Last year sent to jYear; it is -1 until the first change, so the first parsed spinner value
     * always differs from it.
     */
    protected int           year = -1;

    public JABSYearDialog( int centerPanel )
    {
        super();
        // createToolBar must run before init, which puts toolBar in the north panel;
        // setAccessLevel then needs the jYear created by init.
        createToolBar();
        init();
        setAccessLevel( 0 );
        initCentralPanel( centerPanel );
        setSomethingChanged( false );
        Image img = Toolkit.getDefaultToolkit().createImage( getClass().getResource( "/obvatia/icons/abslogo.png" ) );
        setIconImage( img );
        // The packed size is capped at 800 by 580 before centering, so centerDialog works from the
        // capped size.
        pack();
        if( getWidth() > 800 )
            setSize( 800, getHeight() );
        if( getHeight() > 580 )
            setSize( getWidth(), 580 );
        centerDialog();
        setVisible( true );
    }

    public void setSomethingChanged( boolean somethingChanged )
    {
        this.somethingChanged = somethingChanged;
        btnSave.setEnabled(somethingChanged);
    }

    /**
     * 0 enables the calendar and shows save and cancel; any other value disables the calendar and
     * shows only exit.
     */
    public void setAccessLevel( int accessLevel )
    {
        this.accessLevel = accessLevel;
        jYear.setEnabled( accessLevel == 0 );
        refreshToolbar();
    }

    /**
     * A false result keeps the window open, both in the save handlers and in actionCancel.
     */
    public boolean actionSave()
    {
        return true;
    }

    public void actionYearChanged( int newValueYear )
    {
        return;
    }

    /**
     * Options follow JOptionPane: 0 YES saves first and stays open if saving fails, 1 NO discards,
     * and 2 CANCEL or -1 for a closed prompt keep the window. Returns true only after dispose.
     */
    public boolean actionCancel()
    {
        if( somethingChanged )
        {
            int option = JOptionPane.showConfirmDialog(this, res.getString("You_made_some_changes"),
                                                           res.getString("Confirmation"),
                                                           JOptionPane.YES_NO_CANCEL_OPTION );
            if( 0 == option )
            {
                if( !actionSave() )
                    return false;
            }
            if( (2 == option) || (-1 == option) )
            {
                return false;
            }
        }
        this.dispose();
        somethingChanged = false;
        return true;
    }

    public boolean actionClose()
    {
        return actionCancel();
    }
 
    public void setTitleLabel( String title )
    {
        titleLabel.setText( title );
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only "text" events from spYear whose value is neither null nor the string "something"
        // move the calendar.
        if( (evt.getSource() == spYear) && (evt.getPropertyName().equals("text"))
            && (evt.getNewValue() != null) && !(evt.getNewValue().equals("something")) )
        {
            int newValueSPYear = 0;

            try
            {
                // An unparsable value leaves newValueSPYear at 0.
                newValueSPYear = Integer.parseInt( evt.getNewValue().toString() );
            }
            catch( Exception e ) {}

            // Example: with year 2024, a spinner value of 2025 calls setYear(2025), clears
            // backgrounds and runs the hook, while a second 2025 event returns here.
            if ( year == newValueSPYear )
                return;
            year = newValueSPYear;
            jYear.setYear( newValueSPYear );
            jYear.resetDatesBackground();
            actionYearChanged( newValueSPYear );
        }
    }

    /**
     * JYear day clicks are no-ops here.
     */
    public void mouseLeftClicked( JButton object, Date date ){}

    public void mouseRightClicked( JButton object, Date date ){}

    public void mouseLeftClicked( JButton object, Date dateStart, Date dateEnd ){}

    protected void initCentralPanel( int centerPanel ) {}

    protected void init()
    {
        lblYear = new JLabel();
        lblYear.setText( res.getString("lblYear_Text") );

        spYear = new JABSSpinField();
        spYear.setMinMaxValues(2000, 2099);
        spYear.setIntValue(Calendar.getInstance().get(Calendar.YEAR));
        // The listener is added after the initial value is set, so that assignment is not seen by
        // propertyChange.
        spYear.addPropertyChangeListener( this );

        // This replaces the titleLabel from the field initializer; setTitleLabel and the layout
        // use this second instance.
        titleLabel = new JABSFaddingLabel();
        titleLabel.setFont( UIManager.getFont("ABSTitleLabel.font") );

        JPanel innerNorthPanel = new JPanel();
        innerNorthPanel.setLayout(new BorderLayout());
        innerNorthPanel.add(titleLabel, BorderLayout.NORTH);
        innerNorthPanel.add(toolBar, BorderLayout.CENTER);

        controlsPanel = new ABSGridBagPanel();

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        northPanel.add(innerNorthPanel, BorderLayout.NORTH);
        northPanel.add(controlsPanel, BorderLayout.CENTER);

        jYear = new JYear();
        jYear.setDayClickListener( this );

        getContentPane().add(northPanel, BorderLayout.NORTH);
        getContentPane().add(jYear, BorderLayout.CENTER);

        // The frame's close button does nothing by itself; MyWindowAdapter sends it to
        // actionCancel, so unsaved changes are confirmed there too.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new MyWindowAdapter());
    }

    private void createToolBar()
    {
        ArrayList listToolBar = new ArrayList();

        AbstractAction saveAction = new AbstractAction("save")
        {
            public void actionPerformed(ActionEvent e)
            {
                if( actionSave() )
                {
                    setSomethingChanged( false );
                    dispose();
                }
            }
        };

        btnSave.setTABTraverseable(false);
        // Releasing F10 anywhere in the focused window runs saveAction, which does what the button
        // listener does: save, clear the flag and dispose, but only on success.
        btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
        btnSave.getActionMap().put(saveAction.getValue(Action.NAME), saveAction );

        btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if( actionSave() )
                {
                    setSomethingChanged( false );
                    dispose();
                }
            }
        });

        AbstractAction cancelAction = new AbstractAction("cancel")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        };

        btnCancel.setTABTraverseable(false);
        // Escape release is bound to the same cancelAction on both the cancel and exit buttons;
        // refreshToolbar shows one or the other according to access level.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnCancel.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        });

        btnExit.setTABTraverseable(false);
        btnExit.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");
        btnExit.getActionMap().put(cancelAction.getValue(Action.NAME), cancelAction);

        btnExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        });

        listToolBar.add( btnSave );
        listToolBar.add( btnCancel );
        listToolBar.add( btnExit );
        toolBar = new JABSScrollableToolBar( listToolBar );
    }

    private void refreshToolbar()
    {
        btnSave.setVisible( accessLevel == 0 );
        btnCancel.setVisible( accessLevel == 0 );
        btnExit.setVisible( accessLevel != 0 );
    }

    private void centerDialog()
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // getSize returns a new Dimension, so clamping it affects only the computed position;
        // example: an 800 by 580 frame on a 1920 by 1080 screen goes to (560, 250).
        Dimension frameSize = getSize();


        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        setLocation((screenSize.width - frameSize.width) / 2,
                    (screenSize.height - frameSize.height) / 2);
    }

    public class MyWindowAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            actionCancel();
        }
    }

    /**
     * A non-editable field whose background shows the given color; StatusLabelText puts one beside
     * a text label in the panel's default FlowLayout.
     */
    public static class StatusLabel extends JTextField
    {
        public StatusLabel( Color color )
        {
            super();
            setPreferredSize( ABSGridBagPanel.DIMENSION_25 );
            setBackground( color );
            setEditable( false );
        }
    }

    public static class StatusLabelText extends JPanel
    {
        public StatusLabelText( String text, Color color )
        {
            super();
            add( new StatusLabel( color ) );
            add( new JLabel( text ) );
        }
    }
}
