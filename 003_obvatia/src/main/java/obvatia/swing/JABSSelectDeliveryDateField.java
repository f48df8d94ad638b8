/*
 * A delivery-date field flanked by an earlier and a later button that step the date to the
 * previous or next delivery or moved-in date supplied by the date field. Setting the date stores
 * it, pushes it into the date field and recomputes which buttons may be pressed. The date field's
 * own setDate override and a date-change listener also trigger that recomputation. A button press
 * goes through SelectDateAction, which asks changeDateOnLeftOrRight first and then sets the new
 * date with a property change.
 */
package obvatia.swing;

import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.scan.JScanButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Date;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

public class JABSSelectDeliveryDateField extends JPanel {
	private JABSPresentationObject parentPresObject;
	
	private JScanButton btnEarlier;
	private JScanButton btnLater;
	private JABSDateFieldDelivery dfDate;
	private JABSRedisplayDate txtDate;
	/**
	 * Only assigned in setDate; while it is non-null the clearField override of txtDate does
	 * nothing.
	 */
	private Date selectedDate;

	public JABSSelectDeliveryDateField() {
		this(4);
	}

	public JABSSelectDeliveryDateField(int dateType) {
		this(dateType, null);
	}

	public JABSSelectDeliveryDateField(int dateType, JABSPresentationObject parentPresObject) {
		this.parentPresObject = parentPresObject;
		initialize(dateType);
	}

	public void setDate(Date newDate) {
		setDate(newDate, false);
	}

	/**
	 * The value read back through getDate comes from the date field, so it may differ from newDate
	 * if the field converts or rejects it.
	 */
	public void setDate(Date newDate, boolean firePropertyChange) {
		this.selectedDate = newDate;
		getDateField().setDate(newDate);	
		checkButtonsState();
		if (firePropertyChange) {
			// With old value null, PropertyChangeSupport fires whenever the new date is non-null,
			// even if the date did not actually change.
			firePropertyChange("dateChanged", null, getDate());
			if (parentPresObject != null)
				parentPresObject.setSomethingChanged(true);
		}
	}

	public Date getDate() {
		return getDateField().getSQLDate();
	}

	/**
	 * Requires initialize to have created dfDate and both buttons; it reads dates from dfDate, not
	 * from selectedDate.
	 */
	private void checkButtonsState() {
		Date date = getDate();
		Date firstDate = dfDate.getFirstDeliveryAndVisitOrMovedInDate();
		Date maxDate = ABSUtil.getABSMaxDate();

		// Earlier is disabled for a null date, when the date already equals the first delivery
		// date, or when the first date equals the ABS max date.
		btnEarlier.setEnabled(date != null && ABSUtil.compareSQLDates(date, firstDate) != 0 && ABSUtil.compareSQLDates(maxDate, firstDate) != 0);
		// Later stays enabled unless the next delivery date after the current one compares equal
		// to the ABS max date.
		btnLater.setEnabled(ABSUtil.compareSQLDates(dfDate.getNextDeliveryOrMovedInDate(date), maxDate) != 0);
	}

	@SuppressWarnings("serial")
	private void initialize(int dateType) {
		setLayout(new BorderLayout());

		enableEvents(AWTEvent.FOCUS_EVENT_MASK);

		ABSResourceBundle res = ABSResourceBundle.getBundle("CompletenessCheck_Res");

		// The overridden dateChanged is empty, so the field's own handling of date-change events
		// is replaced; button refresh is done by the setDate override and the listener added
		// below.
		setDateField(new JABSDateFieldDelivery() {
			@Override
			public void setDate(Object value) {
				super.setDate(value);
				checkButtonsState();
			}
			@Override
			public void dateChanged(DateChangeEvent e) {}
		});

		getDateField().addDateChangeListener(new DateChangeListener() {
			@Override
			public void dateChanged(DateChangeEvent e) {
				checkButtonsState();
			}
		});

		
		txtDate = new JABSRedisplayDate(dateType) {
			@Override
			public void clearField() {
				if (selectedDate != null) {
					return;
				}
				super.clearField();
			}
		};
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);

		Dimension buttonsDimension = new Dimension(19, 19);
		// The step sign picks the direction: negative calls getPreviousDeliveryOrMovedInDate,
		// positive getNextDeliveryOrMovedInDate.
		btnEarlier = new JScanButton(0, null, new SelectDateAction(-1));
		btnEarlier.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_LEFT) + ": " + res.getString("Earlier"));
		btnEarlier.setText("");
		btnEarlier.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));
		btnEarlier.setPreferredSize(buttonsDimension);

		btnLater = new JScanButton(0, null, new SelectDateAction(1));
		btnLater.setToolTipText(KeyEvent.getKeyText(KeyEvent.VK_RIGHT) + ": " + res.getString("Later"));
		btnLater.setText("");  
		btnLater.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
		btnLater.setPreferredSize(buttonsDimension);		

		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(btnEarlier, 1, 1, 1, 1);
		gridBagPanel.addComponent(getDateField(), 1, 2, 2, 1);
		gridBagPanel.addComponent(btnLater, 1, 4, 1, 1);		

		add(gridBagPanel, BorderLayout.CENTER);
	}

	@Override
	public void requestFocus() {
		super.requestFocus();
		getDateField().requestFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getDateField().setEnabled(enabled);
		// When enabled, the buttons are first switched on and then narrowed by checkButtonsState,
		// so an enabled panel never leaves a button active past the first or max date.
		if (! enabled) {
			checkButtonsState();
		}
		btnEarlier.setEnabled(enabled);
		btnLater.setEnabled(enabled);
		if (enabled) {
			checkButtonsState(); // Set the correct states
		}
	}

	public JABSDateFieldDelivery getDateField() {
		return dfDate;
	}

	public void setDateField(JABSDateFieldDelivery dfDate) {
		this.dfDate = dfDate;
	}

	public boolean changeDateOnLeftOrRight() {  // Subclasses may return false to block stepping to another date
		return true;
	}

	protected class SelectDateAction extends AbstractAction {
		private int dayStep;
		
		private SelectDateAction(int dayStep) {
			this.dayStep = dayStep;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Checked on every press, so a subclass returning false makes both buttons no-ops
			// without disabling them.
			if (! changeDateOnLeftOrRight()) {
				return;
			}

			Date newDate = null;
			if (dayStep < 0)
				newDate = dfDate.getPreviousDeliveryOrMovedInDate(dfDate.getSQLDate());
			else
				newDate = dfDate.getNextDeliveryOrMovedInDate(dfDate.getSQLDate());
			// Stepping fires the dateChanged property change and marks the parent as changed.
			setDate(newDate, true);
			checkButtonsState();
		}
	}
}
