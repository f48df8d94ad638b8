/*
 * Shows and edits sales prices, and switches behaviour on whether the current business unit's
 * plant has the TRADE module, which is checked once at construction. With trade, the displayed
 * price is worked out from the parent's full sales price list, or a "multiple" text is shown when
 * any price has a volume above one; without trade the superclass handles it. refresh loads prices
 * from the server for stored parents or from the parent itself otherwise, hands them to the table
 * and writes them back to the parent. openDialog shows the table and then passes its rows to
 * saveChanges, which either saves them to the server or stores them on an unsaved parent, and then
 * picks the current price. The inner table adds volume-aware validation, delete rules tied to
 * ratification authorization, and a filter for active prices only.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.IPriceParent;
import obvatia.forms.contract.GenericPriceTable;
import obvatia.models.customer.GenericPriceTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JGenericSalesPriceField extends JGenericPriceField {

	private transient ABSResourceBundle res = ABSResourceBundle
	.getBundle("Prices_Res");
    /**
     * Stays false if the module check throws, because that exception is only logged.
     */
    private boolean hasTrade;

	public JGenericSalesPriceField( int type ) {
		super( type );
        try {
            // Reads the plant code of the current business unit, so ABSSettings must already have
            // one when the field is constructed.
            hasTrade = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "TRADE" );
        } catch (Exception ex) {
            ExceptionHandler.handleWithLogOnly(ex, "Cannot check module TRADE" );
        }
	}

	/**
	 * Without trade the given price is passed on unchanged; with trade the argument is ignored and
	 * the price is derived from parentPO's sales prices, and nothing happens while parentPO is
	 * null.
	 */
	public void setGenericPrice( GenericPrice genericPrice ) {
        if( !hasTrade )
            super.setGenericPrice( genericPrice );
        else if( parentPO != null ) {
            ArrayList allSalesPrices = parentPO.getAllSalesPrices();
            if( allSalesPrices != null && !allSalesPrices.isEmpty() ) {
                // When no price has a volume above one, the first price in list order whose start
                // date is today or earlier is shown. For example, with [starts tomorrow, started
                // last month, started last year] the second is chosen, because the loop stops at
                // the first match, so list order decides rather than the latest date. If no price
                // has started yet, null is passed.
                if( !isAVolumeBiggerThanOne( allSalesPrices ) ) {
                    Date today = new java.sql.Date( System.currentTimeMillis() );
                    GenericPrice genPrice = null;
                    for (Iterator it = allSalesPrices.iterator(); it.hasNext();) {
                        GenericPrice gp = (GenericPrice) it.next();
						if( ABSUtil.compareSQLDates(gp.getStartDate(), today) <= 0 ) {
                            genPrice = gp;
                            break;
                        }
                    }
                    super.setGenericPrice( genPrice );
                } else {
                    super.setGenericPrice( null );
                    // Several volume tiers cannot be shown as one value, so the price is cleared
                    // and a text is shown instead; the background tells whether the first price
                    // belongs to a general price list.
                    setText( res.getString("_multiple_1") );
                    setBackground(((GenericPrice)allSalesPrices.get(0)).getGeneralPriceList() != null ? BK_GENERAL : BK_SPECIFIC);
                }
            } else
                super.setGenericPrice( null );
        }
	}

    /**
     * Returns true at the first price with a volume above one; an empty list gives false. The
     * caller passes all sales prices here.
     */
    private boolean isAVolumeBiggerThanOne(ArrayList generalPrices) {
        for (Iterator it = generalPrices.iterator(); it.hasNext();) {
            GenericPrice gp = (GenericPrice) it.next();
            if( gp.getVolume() > 1 )
                return true;
        }
        return false;
    }

    public void setParentPO( IPriceParent parentPO ) throws Exception {
        // Closes any open dialog before the parent changes, so that no table stays bound to the
        // old parent.
        closeDialog();
        this.parentPO = parentPO;
        if(hasTrade) {
            // With trade, the data array becomes the parent's whole sales price list, and
            // setGenericPrice(null) then derives the shown price as described above.
            dataArray = parentPO.getAllSalesPrices();
            setGenericPrice( null );
            shouldRefresh = true;

            // Reapplies the stored access level to a table that already exists.
            if(priceTable!=null)
              priceTable.setAccessLevel( accessLevel );
        } else
            super.setParentPO( parentPO );
    }

	public boolean checkOverlap(GenericPrice price1, GenericPrice price2) {
        // Returns true whenever the volumes differ, without consulting the superclass; only prices
        // with equal volume get the superclass comparison.
        if(price1.getVolume() != price2.getVolume() ) return true;
		return super.checkOverlap(price1, price2);
	}

    public GenericPriceTable createPriceTable( JDialog dialog ) {

        // The superclass dialog gets this sales-specific table through this factory method.
        GenericSalesPriceTable gspt = new GenericSalesPriceTable(dialog, this);

        return gspt;
    }

	public void refresh() {

		try {
			getRootPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (specificPriority == -1) {
				setDataArray( null );
			}

            // An ID of -1 marks a parent that has not been stored yet, so its in-memory list is
            // used instead of a server lookup.
            if (((PersistentObject) parentPO).getID() != -1) {
                allCustomerPrices = ProxyAppServer.getInstance().getGarmentMgr().findAllSalesPrices((PersistentObject) parentPO);
            } else
                allCustomerPrices = parentPO
                        .getAllSalesPrices();

            setDataArray( allCustomerPrices );

            // Without trade, GeneralSalesPrice entries are removed through the iterator before the
            // list is stored on the parent; setDataArray has already been called with the list by
            // then.
            if (!hasTrade && allCustomerPrices != null && !allCustomerPrices.isEmpty()) {

                for ( Iterator<GenericPrice> it = allCustomerPrices.iterator(); it.hasNext(); )
                    if(it.next() instanceof GeneralSalesPrice)
                        it.remove();
            }

            parentPO.setAllSalesPrices(allCustomerPrices);

		} catch (Exception ex) {
			// Any failure, including one from a server call, is shown in a dialog, and the finally
			// block restores the cursor in every case.
			ExceptionHandler.handleWithDialog(ex, res
					.getString("Cannot_retrieve"));
		} finally {
			getRootPane().setCursor(Cursor.getDefaultCursor());
		}

	}

    public void setEnabled(boolean enabled) {

        // With trade the caller's flag is overridden: the field is enabled only when the access
        // level is 0.
        if(hasTrade)
            enabled = getAccessLevel() == 0;

        super.setEnabled(enabled);
    }

	public void saveChanges( ArrayList pricesToSave ) throws Exception {

		java.sql.Date currDate = new java.sql.Date(System.currentTimeMillis());

		// A nonzero parentID is copied onto the parent before the code chooses between the server
		// path and the in-memory path.
		if( parentID != 0 )
			((PersistentObject) parentPO).setID( parentID );

		// For a stored parent the prices go to the server, and the price valid today is then
		// fetched back and displayed.
		if (((PersistentObject) parentPO).getID() != -1) {
			ProxyAppServer.getInstance().getContractMgr().saveAllCustomerPrices( type, ( PersistentObject ) parentPO, pricesToSave );
			shouldRefresh = true;
            // Set current price
            GenericPrice gp = ProxyAppServer.getInstance()
                    .getContractMgr().findPrice( type, (PersistentObject)parentPO, ABSUtil.fromDateToLong( currDate ));
			setGenericPrice( gp );

		} else {
			// For an unsaved parent the prices are stored on the parent and the current price is
			// chosen here, starting from the displayed price or, if there is none, from the first
			// row.
			GenericPrice currPrice = genericPrice;
            ((IPriceParent)parentPO).setAllPrices( type, pricesToSave );

			if( pricesToSave != null && !pricesToSave.isEmpty() ) {

				for (Iterator it = pricesToSave.iterator(); it.hasNext();) {
					GenericPrice price = (GenericPrice) it.next();

					if( currPrice == null ) currPrice = price;

					// A row replaces the candidate only if it starts after the candidate and
					// before today. For example, with a candidate starting on day 1 and today
					// being day 20, a row starting on day 10 replaces it, but a row starting on
					// day 40 does not.
					if (( ABSUtil.compareSQLDates( currPrice.getStartDate(), price.getStartDate() ) == -1
								&& ABSUtil.compareSQLDates( price.getStartDate(), currDate ) == -1 )) {
						currPrice = price;
					}
				}

			}
			// Raises the chosen price's priority to specificPriority when it is lower; a higher
			// priority is kept.
			if (currPrice != null && currPrice.getPriority() < specificPriority) {
				currPrice.setPriority( specificPriority );
			}

            setGenericPrice( currPrice );
		}

        ((IPriceParent)parentPO).setCurrentPrice( type, genericPrice );
	}

    /**
     * With trade, the old table is destroyed so the dialog is rebuilt from the fresh sales price
     * list. Changes are saved after the dialog returns, and save failures are shown to the user.
     */
    public void openDialog() {
        if (hasTrade && priceTable != null) {
            priceTable.actionDestroy();
            priceTable = null;
        }
        super.openDialog();

        try {
            // Saves unconditionally once the dialog returns, passing the table model's whole data
            // array as the list of prices.
            saveChanges(priceTable.getTableModel().getDataArray());
        } catch (Exception exception) {
            ExceptionHandler.handleWithDialog(exception, res.getString("msgError"));
        }
    }

    /**
     * An inner class, so it reads the outer field's allCustomerPrices and can call the outer
     * refresh.
     */
    public class GenericSalesPriceTable extends GenericPriceTable {

        public GenericSalesPriceTable(JDialog f, JGenericPriceField field) {
            super(f, field);
            this.field = field;

            table.setNextRowOnEnter(true);

            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    actionSelectionChanged();
                }
            });
        }

        public void actionSelectionChanged() {
            // Maps the selected view row to its model row so that sorting does not select the
            // wrong price; with no price at that row, nothing changes.
            int row = table.convertViewRowToModelRow( table.getSelectedRow() );
            GenericPrice gp = ( GenericPrice ) getTableModel().getObjectAt( row );

            if (gp == null)
                return;

            // Only customer-specific prices can be deleted; general list prices cannot.
            btnDelete.setEnabled(gp instanceof CustomerSalesPrice);

            // 0 means the user has no ratification authorization
            if( hasPriceRatification && currentUser.getRatificationAuthorization()
											!= 0 ) {

                Date today = new java.sql.Date( System.currentTimeMillis() );

                // Authorization 1 or 3 allows deleting only prices that start today or later; 2
                // disables both add and delete; any other value leaves the buttons as they were
                // set above.
                switch( currentUser.getRatificationAuthorization() ) {
                    case 1:
                    case 3:
                        btnDelete.setEnabled( btnDelete.isEnabled() &&
                                ( ABSUtil.compareSQLDates( gp.getStartDate(), today ) >= 0 ));
                        break;
                    case 2:
                        btnAdd.setEnabled( false );
                        btnDelete.setEnabled( false );
                        break;
                    default:

                }
            }
        }

        public void createAddToolPanel() {
            res = ABSResourceBundle.getBundle("Prices_Res");
            addToolPanel = new JPanel();

            cbOnlyShowActive = new JCheckBox( res.getString("lblOnly_active") );
            cbOnlyShowActive.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent ie) {
                    // Turns the active-only filter on or off and reloads the same
                    // allCustomerPrices list, so the filter is applied again to the full list.
                    field.setOnlyActivePrice( cbOnlyShowActive.isSelected() );
                    field.setDataArray( allCustomerPrices );
                }
            });
            addToolPanel.add(cbOnlyShowActive);
        }

        public TableColumnModel initTableColumnModel() {
            TableColumnModel tcm = new DefaultTableColumnModel();
            tcm.addColumn(new TableColumn(0, 100));
            tcm.addColumn(new TableColumn(1, 100));
            // Model column 9 is placed third in view order and column 10 last; the second argument
            // of each column is its width.
            tcm.addColumn(new TableColumn(9, 100));
            tcm.addColumn(new TableColumn(2, 100));
            tcm.addColumn(new TableColumn(3, 150));
            tcm.addColumn(new TableColumn(4, 135));
            tcm.addColumn(new TableColumn(5, 150));
            tcm.addColumn(new TableColumn(6, 130));
            tcm.addColumn(new TableColumn(7, 135));
            tcm.addColumn(new TableColumn(8, 210));
            tcm.addColumn(new TableColumn(10, 150));
            return tcm;
        }

        public IABSTableModel initTableModel(int type) {
            return new GenericPriceTableModel(type);
        }

        /**
         * Scans allCustomerPrices in order: the first general price accepts at once, and the first
         * volume-1 price hands over to the superclass check. If neither appears, an error is
         * shown, the data is reloaded and the edit is rejected. For example, [volume 5, volume 1]
         * reaches the second entry and uses super.validateRows; a null or empty list passes.
         */
        public boolean validateRows() {
            if( allCustomerPrices != null && !allCustomerPrices.isEmpty() ) {
                for (Iterator it = allCustomerPrices.iterator(); it.hasNext();) {
                    GenericPrice gp = (GenericPrice) it.next();
                    if (gp instanceof GeneralSalesPrice)
                        return true;
                    if (gp.getVolume() == 1)
                        return  super.validateRows();
                }
                JOptionPane.showMessageDialog(this,
                        res.getString("noPriceForVolume1"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                JGenericSalesPriceField.this.refresh();
                return false;
            }

            return true;
        }

        private boolean checkTableRows() {
            GenericPrice price = (GenericPrice)tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));

            // A selected price with volume one or less may be deleted only if another volume-1
            // price with a different ID exists; prices with larger volumes, or a list of one, pass
            // at once.
            if( price.getVolume() <= 1 && allCustomerPrices.size() > 1 ) {

                for (Iterator it = allCustomerPrices.iterator(); it.hasNext();) {
                    GenericPrice p = (GenericPrice) it.next();
                    if( p.getVolume() == 1 && (p.getID() != price.getID()) )
                        return true;
                }
                JOptionPane.showMessageDialog(this,
                        res.getString("cannotDeleteVolume"),
                        res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

        protected boolean validateDelete() {
            return checkTableRows();
        }

        public void deleteRow( int modelIndex ) throws Exception {
            super.deleteRow( modelIndex );
            // Reloads afterwards so that allCustomerPrices and the parent's list match the table
            // after the deletion.
            JGenericSalesPriceField.this.refresh();
        }
    }
}
