/*
 * Provides a spinner for entering a time of day, backed by a date model whose arrows move by a set
 * number of hours or minutes and which accepts a new value only when its hour or minute differs
 * from the current one. The constructor installs that model, sets stepping to one hour, and picks
 * a 12-hour AM/PM editor for a USA default locale or a 24-hour editor otherwise. Each editor
 * installed through setEditor, and the shared change listener, report edits as a "text" property
 * change.
 */
package obvatia.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JABSTimeField extends JSpinner implements ABSDataEntryField
{
    public static final String DEFAULT_FORMAT = "hh:mm";
    public static final String SHORT_FORMAT = "hh:mm a";
    public static final String DEFAULT24_FORMAT = "HH:mm";

    private String          fieldName     = "";
    private Color           notNullColor  = null;
    private String          notNullText   = "";
    private boolean         notNull       = false;
    private String          absToolTipText = "";
    private int             stepSizeHour   = 1;
    private int             stepSizeMinute = 1;
    private int             incrementField;
    private JFormattedTextField text;
    /**
     * Starts at the current date and time with no start or end bound; its own calendarField is 0
     * until setStep runs, so the constructor's setStepHour call is what makes the arrows move by
     * hours.
     */
    private StepSpinnerDateModel model = new StepSpinnerDateModel( new Date(), null, null, Calendar.MINUTE );

    public JABSTimeField()
    {
        super();
        this.setModel(model);
        this.setStepHour(1);
        setNotNull(false);
        String isoCountry = null;
        // getISO3Country throws MissingResourceException when the country has no three-letter
        // code; isoCountry then stays null and the 24-hour editor is used.
        try {
        isoCountry = Locale.getDefault().getISO3Country();
        } catch (MissingResourceException e) {}
		
		if (isoCountry != null && isoCountry.equals("USA")) {
			 this.setEditor(new JSpinner.DateEditor(this, SHORT_FORMAT) );
		} else {
                this.setEditor(new JSpinner.DateEditor(this, DEFAULT24_FORMAT) );
            }
        text = ((DefaultEditor)getEditor()).getTextField();
        // One static listener serves every field and finds its field through the event source.
        this.addChangeListener( changeListener );
    }

    public void setFormat( String format )
    {
        this.setEditor(new JSpinner.DateEditor(this, format) );
    }

    /**
     * Each call adds a new focus listener and key listener to the new editor's text field; the
     * cast requires a JSpinner.DefaultEditor, or a ClassCastException follows.
     */
    public void setEditor( JComponent editor )
    {
        super.setEditor(editor);
        text = ((DefaultEditor)getEditor()).getTextField();
        text.addFocusListener( new FocusAdapter()
        {
            public void focusGained(FocusEvent e)
            {
                text.selectAll();
            }

        });

        text.addKeyListener( new KeyAdapter()
        {
            public void keyTyped( KeyEvent event )
            {
                // Old and new values always differ, so every letter, digit or colon notifies
                // listeners; one keystroke can pass this test in all three callbacks and fire up
                // to three events.
                if( Character.isLetterOrDigit( event.getKeyChar() ) || event.getKeyChar() == ':' )
                {
                    firePropertyChange( "text", false, true);
                }
            }

            public void keyPressed( KeyEvent event )
            {
                if( Character.isLetterOrDigit( event.getKeyChar() ) || event.getKeyChar() == ':')
                {
                    firePropertyChange( "text", false, true);
                }
            }

            public void keyReleased( KeyEvent event )
            {
                if( Character.isLetterOrDigit( event.getKeyChar() ) || event.getKeyChar() == ':')
                {
                    firePropertyChange( "text", false, true);
                }
            }
        });
    }

    /**
     * The milliseconds are copied as they are, so the Time also carries the date part of the model
     * value.
     */
    public Time getTime()
    {
        Date date = (Date)model.getValue();
        return new Time( date.getTime() );
    }

    /**
     * A null time is ignored and the value stays; clearField passes null here.
     */
    public void setTime( Time time )
    {
        if( null == time )
            return;

        model.setValue( time );
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
     }

    public String getFieldName()
    {
        return fieldName;
     }

    public void setNotNullColor(Color notNullColor)
    {
        this.notNullColor = notNullColor;
    }

    public Color getNotNullColor()
    {
        return notNullColor;
    }

    public void setNotNullText(String notNullText)
    {
        this.notNullText = notNullText;
    }

    public String getNotNullText()
    {
        return notNullText;
    }

    public void setNotNull( boolean notNull )
    {
        this.notNull = notNull;
    }

    public boolean isNotNull()
    {
        return notNull;
    }

    /**
     * Tests the editor's text, not the model value.
     */
    public boolean isFilled()
    {
        return (0 != text.getDocument().getLength());
    }

    public void setABSToolTipText( String toolTip )
    {
        absToolTipText = toolTip;
    }

    public String getABSToolTipText()
    {
        return absToolTipText;
    }

    /**
     * Steps by its own step and calendarField; setCalendarField does nothing, so only setStep
     * chooses the field that moves.
     */
    private static class StepSpinnerDateModel extends SpinnerDateModel
    {
        public StepSpinnerDateModel(Date value, Comparable start, Comparable end, int calendarField)
        {
           super(value, start, end, calendarField);
        }

        public void setCalendarField(int calendarField)
        {
        }

        // stepSize
        private int step = 1;

        // time field to change
        private int calendarField;

        public int getStep()
        {
            return step;
        }

        public void setStep( int step, int calendarField )
        {
            this.step = step;
            this.calendarField = calendarField;
        }

        public int getCalendarField()
        {
            return this.calendarField;
        }

        /**
         * A null result tells the spinner there is no earlier value; with no start bound, as here,
         * every step back is returned.
         */
        public Object getPreviousValue()
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)getValue());
            cal.add( calendarField, -step );
            Date prev = cal.getTime();
            return ((getStart() == null) || (getStart().compareTo(prev) <= 0)) ? prev : null;

        }

        /**
         * With no end bound the stepped date is returned; example: step 15 on MINUTE from 10:50
         * gives 11:05, since Calendar.add carries into the hour.
         */
        public Object getNextValue()
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime((Date)getValue());
            cal.add( calendarField, step );
            Date next = cal.getTime();
            return ((getEnd() == null) || (getEnd().compareTo(next) <= 0)) ? next : null;
        }

        /**
         * Only hour of day and minute are compared: with 10:15 current, a 10:15 on another day or
         * with other seconds is dropped without a change event, while 10:16 is stored. Null or
         * non-Date values throw IllegalArgumentException.
         */
        public void setValue( Object value )
        {
            if ((value == null) || !(value instanceof Date))
                throw new IllegalArgumentException("illegal value");

            Date currentValue = (Date)getValue();
            Calendar calendervalue = Calendar.getInstance();
            calendervalue.setTime((Date)value);
            Calendar calendarcur = Calendar.getInstance();
            calendarcur.setTime(currentValue);
            if( (calendervalue.get(Calendar.HOUR_OF_DAY) != calendarcur.get(Calendar.HOUR_OF_DAY)) ||
                (calendervalue.get(Calendar.MINUTE) != calendarcur.get(Calendar.MINUTE)) )
            {
                super.setValue( value );
            }
        }
    }

    private static ChangeListener changeListener = new ChangeListener()
    {
        public void stateChanged(ChangeEvent event)
        {
            JABSTimeField spinner = (JABSTimeField)event.getSource();
            spinner.firePropertyChange( "text", null, spinner.getModel().getValue().toString() );
        }
   };

    public void clearField()
    {
        this.setTime( null );
    }

    public int getStep()
    {
        return model.getStep();
    }

    /**
     * Calendar.HOUR is the 12-hour field, but add still moves by whole hours; example: step 2 from
     * 10:15 gives 12:15 next and 08:15 previous.
     */
    public void setStepHour(int step)
    {
        model.setStep( step, Calendar.HOUR );
    }

    public void setStepMinute(int step)
    {
        model.setStep( step, Calendar.MINUTE );
    }

    public void actionDestroy()
    {
        return;
    }

    public Component getTextFieldEditor()
    {
        return text;
    }
}
