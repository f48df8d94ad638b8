/*
 * Maps survey type questions to the SURVEYTYPEQUESTION table. Private static helpers build the SQL
 * text, and the insert, update and delete strings go to the PDPOChild constructor. create and
 * store both funnel into createOrStore, which binds one parameter list whose first and last
 * positions depend on whether a row is inserted or updated. loadAll and load read rows by fixed
 * column positions in the shared select order. The remaining lookups find questions by survey type
 * and question number, by survey code, or by number within a category. Each query method takes its
 * connection from Transaction and closes what it opened in finally.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PDSurveyTypeQuestion.java - processing of data access:
 * REMARK : please keep sql-statements of this activity in there to have all related
 * methods together.
 */
@Repository
public final class PDSurveyTypeQuestion extends PDPOChild<SurveyTypeQuestion> implements IPDSurveyTypeQuestion {

	/**
	 * Built once when the class loads; its column order matches getSQLSelectAll, so both readers
	 * use the same positions.
	 */
	private static final String LOAD = getSQLSelectOneRecord();

    /**
     * Common constructor, call super class to make parametrized queries to manipulate object
     * (INSERT, UPDATE, DELETE)..
     */
    public PDSurveyTypeQuestion()
    {
    	// Static helpers are needed here because an argument to super cannot call instance
    	// methods.
    	super( getSQLInsert(), getSQLUpdate(), getSQLDelete() );
    }

  /**
   * loadAll - to load all questions of a survey type question category
   * @param parentID the ID of the parent reference related to current object
   * @return an ArrayList object containing all survey questions
   * @throws ServerArchipelException it may throw an ServerArchipelException exception
   */
  public ArrayList loadAll( long parentID ) throws ServerArchipelException {

    Connection con = Transaction.getConnection();

    PreparedStatement stmtLoadAll = null;
    ResultSet rs = null;
    ArrayList al = null;

    try{
      // parentID is bound as SURVEYTYPEQUESTIONCATEGORY_ID, so the list holds the questions of one
      // category; no matching rows yield an empty list.
      stmtLoadAll = con.prepareStatement( getSQLSelectAll() );
      stmtLoadAll.setLong( 1, parentID );

      rs = stmtLoadAll.executeQuery();

      al = new ArrayList();
      while( rs.next() ){

        int index = 1 ;
        SurveyTypeQuestion surveytypequestion = null;

        long id = rs.getLong( index++ );

        surveytypequestion = new SurveyTypeQuestion( id );

        long id1 = rs.getLong( index++ );
        // getLong returns 0 for SQL NULL, so wasNull decides whether a category reference is set.
        if( rs.wasNull() )
          surveytypequestion.setSurveyTypeQuestionCategory( null );
        else
          surveytypequestion.setSurveyTypeQuestionCategory( new SurveyTypeQuestionCategory( id1 ) );

        surveytypequestion.setQuestionNumber( rs.getInt( index++ ) );

        surveytypequestion.setDescription( rs.getString( index++ ) );

        surveytypequestion.setOption1( rs.getString( index++ ) );

        surveytypequestion.setOption2( rs.getString( index++ ) );

        surveytypequestion.setOption3( rs.getString( index++ ) );

        surveytypequestion.setOption4( rs.getString( index++ ) );

        surveytypequestion.setOption5( rs.getString( index++ ) );

        surveytypequestion.setSystemUserID( rs.getLong( index++ ) );

        surveytypequestion.setTimestamp( rs.getTimestamp( index++ ) );

        al.add( surveytypequestion );
      }

    } catch( Exception e ) {
      ExceptionHandlerServer.handle( e );

    } finally {
      // The result set is closed before its statement, and a failure while closing goes to the
      // handler.
      try {
        DbUtils.close( rs ); // force to close the resultSet (invoke -- free) is important
        if( stmtLoadAll != null )stmtLoadAll.close();
      } catch( Exception e ) {
        ExceptionHandlerServer.handle( e );
      }
    }// end try-catch-finally
    return al;
  }  // -- end loadAll

  /**
   * load - to load an instance/object, primary key of the object is set
   * before invoking this method.
   * @param po the object to be loaded to persistence storage
   * @throws ServerArchipelException it may throw an ServerArchipelException
   */
  public void load( SurveyTypeQuestion po ) throws ServerArchipelException {
    int index = 1;
    SurveyTypeQuestion surveytypequestion = po;

    Connection con = Transaction.getConnection();

    getSysUserID();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {

      stmt = con.prepareStatement( LOAD );
      // Only the key is bound; it must already be set on the object, which is filled in place.
      stmt.setLong( 1, surveytypequestion.getID() );

      index++;
      rs = stmt.executeQuery();

    	// A missing row becomes an SQLException with NO_DATA_FOUND as vendor code, which the catch
    	// below passes to ExceptionHandlerServer.
    	if( !rs.next() )
    		throw new SQLException( "" , "", ExceptionHandlerServer.NO_DATA_FOUND );

      // Column 1 is the question key the object already holds, so reading starts at column 2.
      index = 2;

        long id2 = rs.getLong( index++ );
        if( rs.wasNull() )
          surveytypequestion.setSurveyTypeQuestionCategory( null );
        else
          surveytypequestion.setSurveyTypeQuestionCategory( new SurveyTypeQuestionCategory( id2 ) );

        surveytypequestion.setQuestionNumber( rs.getInt( index++ ) );

        surveytypequestion.setDescription( rs.getString( index++ ) );

        surveytypequestion.setOption1( rs.getString( index++ ) );

        surveytypequestion.setOption2( rs.getString( index++ ) );

        surveytypequestion.setOption3( rs.getString( index++ ) );

        surveytypequestion.setOption4( rs.getString( index++ ) );

        surveytypequestion.setOption5( rs.getString( index++ ) );

        surveytypequestion.setSystemUserID( rs.getLong( index++ ) );

        surveytypequestion.setTimestamp( rs.getTimestamp( index++ ) );

    } catch( Exception e ) {
      ExceptionHandlerServer.handle( e );

    } finally {
      DbUtils.close( rs, stmt );
    }
  }  // -- end load

  /**
   * createOrStore - create/store SurveyTypeQuestion object (based on "createOperation" flag)
   * @param stmt the prepared statement
   * @param parentID the parent foreign key
   * @param po the object to be stored on persistence
   * @param sysUserID the id (the primary key) of user doing operation
   */
  public long createOrStore( PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation ) throws SQLException {

    long id = 0;
    SurveyTypeQuestion surveytypequestion = (SurveyTypeQuestion)po;
    int index = 1;
    // On create the new key is drawn and bound first, shifting all positions by one against the
    // update: the insert puts the category at 2 and the timestamp at 11, while the update puts the
    // category at 1, the timestamp at 10 and the key at 11.
    if( createOperation ) {
      try {
        id = getTableNextID( Transaction.getConnection(), "SURVEYTYPEQUESTION" );
      } catch( Exception ex ) {
        throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID") );
      }
      surveytypequestion.setID( id );
      stmt.setLong( index++, surveytypequestion.getID() );
    }

      // The category column is taken from the question object, not from parentID; a question
      // without a category is written as NULL.
      if( surveytypequestion.getSurveyTypeQuestionCategory() == null )
        stmt.setNull( index++, Types.NUMERIC );
      else
        stmt.setLong( index++, surveytypequestion.getSurveyTypeQuestionCategory().getID() );



    stmt.setInt( index++, surveytypequestion.getQuestionNumber() );



    stmt.setString( index++, surveytypequestion.getDescription() );



    stmt.setString( index++, surveytypequestion.getOption1() );



    stmt.setString( index++, surveytypequestion.getOption2() );



    stmt.setString( index++, surveytypequestion.getOption3() );



    stmt.setString( index++, surveytypequestion.getOption4() );



    stmt.setString( index++, surveytypequestion.getOption5() );

    stmt.setLong( index++, sysUserID );

    stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis() ) );

    // Only the update statement has a WHERE placeholder, so the key is bound last only then.
    if( !createOperation )
      stmt.setLong( index++, po.getID() );

    int rows = stmt.executeUpdate();
    // The zero-row check applies to updates, where it means the key is not in the table; the
    // result is the new key on create and 0 on store.
    if( !createOperation && rows == 0 )
      throw new SQLException( "" , "", ExceptionHandlerServer.NO_DATA_FOUND );
    return id;

  }

  /**
   * create - creates a SurveyTypeQuestion object
   * @param stmt the prepared statement
   * @param parentID the parent foreign key
   * @param po the object to be stored on persistence
   * @param sysUserID the id (the primary key) of user doing operation
   */
  public long create( PreparedStatement stmt, long parentID, SurveyTypeQuestion po, long sysUserID ) throws SQLException {
    return createOrStore( stmt, parentID, po, sysUserID, true );
  }

  public void store( PreparedStatement stmt, long parentID, SurveyTypeQuestion po, long sysUserID ) throws SQLException {
    // The return value, 0 on this path, is dropped.
    createOrStore( stmt, parentID, po, sysUserID, false );
  }

  /**
   * getParentID - returns the ID of an objects parent object
   * This varies from object to object!!
   * @param po the object to be used
   */
  public long getParentID( PersistentObject po ) {
    SurveyTypeQuestion surveytypequestion = (SurveyTypeQuestion)po;
    // Returns -1 for every object.
    return -1 ;
  }

  /**
   *
   * getErrorMessage - returns a error message of an object
   *
   * @param po the object to be used
   *
   */
  public String getErrorMessage( PersistentObject po ) {

    SurveyTypeQuestion surveytypequestion = (SurveyTypeQuestion)po;

    // A fixed text is returned whatever the object holds.
    return "formatted message here";

  }

  /**
   * The column order here defines the positions loadAll reads.
   */
  private static String getSQLSelectAll()
  {
  	return( "select SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, " +
  		  			"QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, " +
  		  			"OPTION3, OPTION4, OPTION5, SYSTEMUSER_ID, TIMESTAMP " +
  		  			"from SURVEYTYPEQUESTION " +
  		  			"where SURVEYTYPEQUESTIONCATEGORY_ID = ?");
  }

  private static String getSQLSelectOneRecord()
  {
  	return( "select SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, " +
          		"QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, OPTION3, " +
          		"OPTION4, OPTION5, SYSTEMUSER_ID, TIMESTAMP " +
          		"from SURVEYTYPEQUESTION where " +
          		"SURVEYTYPEQUESTION_ID = ?" );
  }

  /**
   * getParams( 11 ) supplies the values list for the eleven listed columns, matching the create
   * binding in createOrStore.
   */
  private static String getSQLInsert()
  {
  	return( "insert into SURVEYTYPEQUESTION " +
	  			"(SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, " +
	  			"QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, OPTION3, " +
	  			"OPTION4, OPTION5, SYSTEMUSER_ID, TIMESTAMP ) " +
	  			"values ( " +
	  			// ? 11 times
	  			getParams( 11 ) +  ")" );
  }

  /**
   * Ten SET placeholders and the key in the WHERE clause give eleven binds.
   */
  private static String getSQLUpdate()
  {
  	return( "update SURVEYTYPEQUESTION set " +
						"SURVEYTYPEQUESTIONCATEGORY_ID = ?, QUESTIONNUMBER = ?, " +
						"DESCRIPTION = ?, OPTION1 = ?, OPTION2 = ?, OPTION3 = ?, " +
						"OPTION4 = ?, OPTION5 = ?, SYSTEMUSER_ID = ?, " +
						"TIMESTAMP = ?  where SURVEYTYPEQUESTION_ID = ? " );
  }

  private static String getSQLDelete()
  {
  	return( "delete from SURVEYTYPEQUESTION where SURVEYTYPEQUESTION_ID = ? " );
  }

  /**
   * FOR UPDATE locks the selected row until the current transaction ends.
   */
  private static String getLockAndGetUpdateInfo()
  {
  	return( "select SYSTEMUSER_ID, TIMESTAMP from SURVEYTYPEQUESTION where " +
	  			"SURVEYTYPEQUESTION_ID = ? for update " );
  }

  /**
   * Joins questions to their categories to find a question number within a survey type; only the
   * first row is used, and the result carries just its key, or is null when nothing matches.
   */
  public SurveyTypeQuestion getSurveyTypeQuestionForStockTake( long surveyTypeId, int questionNumber ) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    SurveyTypeQuestion svtq = null;

    try{
      sqlStatement = "select svtq.surveytypequestion_id " +
                     "  from surveytypequestion svtq, surveytypequestioncategory svtqc " +
                     " where svtq.surveytypequestioncategory_id = svtqc.surveytypequestioncategory_id " +
                     "   and svtqc.surveytype_id = ? " +
                     "   and svtq.questionnumber = ? ";
      stmt = con.prepareStatement( sqlStatement );
      stmt.setLong( 1, surveyTypeId );
      stmt.setInt( 2, questionNumber );
      rs = stmt.executeQuery();

      if( rs.next() ) {
        long id = rs.getLong( 1 );
        svtq = new SurveyTypeQuestion( id );
      }
    } catch( Exception ex ) {
      // The transaction is rolled back before the handler sees the error.
      Transaction.rollback();
      ExceptionHandlerServer.handle( ex );
    } finally {
      try {
        if( rs != null ) rs.close();
        if( stmt != null ) stmt.close();
      } catch( Exception ex ) {
        ExceptionHandlerServer.handle( ex );
      }
    }
    return svtq;
  }

  public ArrayList<SurveyTypeQuestion> getSurveyTypeQuestionsForSurveyCode( String surveyCode ) throws ServerArchipelException {

    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;

    // Created before the query so an unmatched code yields an empty list instead of null.
    ArrayList<SurveyTypeQuestion> surveyTypeQuestions = new ArrayList<SurveyTypeQuestion>();
    try{
      String sqlStatement = "select surveytypequestion.surveytypequestion_id, " +
                                  "       surveytypequestion.questionnumber, " +
                                  "       surveytypequestion.description, " +
                                  "       surveytypequestion.option1, " +
                                  "       surveytypequestion.option2, " +
                                  "       surveytypequestion.option3, " +
                                  "       surveytypequestion.option4, " +
                                  "       surveytypequestion.option5, " +
                                  "       surveytypequestioncategory.surveytypequestioncategory_id, " +
                                  "       surveytypequestioncategory.description, " +
                                  "       surveytype.surveytype_id, " +
                                  "       surveytype.code " +
                            "  from surveytypequestioncategory, surveytypequestion, surveytype " +
                            " where surveytypequestion.surveytypequestioncategory_id = " +
                                     "       surveytypequestioncategory.surveytypequestioncategory_id " +
                                     "   and surveytypequestioncategory.surveytype_id = surveytype.surveytype_id " +
                                     "   and surveytype.code = ? " +
                           " order by surveytypequestioncategory.surveytypequestioncategory_id asc ";
      stmt = con.prepareStatement( sqlStatement );
      stmt.setString( 1, surveyCode );

      rs = stmt.executeQuery();

      while( rs.next() ){

        // Columns come in select order: eight question fields, then category ID and description,
        // then survey type ID and code, which become nested objects.
        int index = 1 ;

        SurveyTypeQuestion survTypeQuestion = new SurveyTypeQuestion( rs.getLong( index++ ));
                 survTypeQuestion.setQuestionNumber( rs.getInt( index++ ));
                 survTypeQuestion.setDescription( rs.getString( index++ ));
                 survTypeQuestion.setOption1( rs.getString( index++ ));
                 survTypeQuestion.setOption2( rs.getString( index++ ));
                 survTypeQuestion.setOption3( rs.getString( index++ ));
                 survTypeQuestion.setOption4( rs.getString( index++ ));
                 survTypeQuestion.setOption5( rs.getString( index++ ));

                 survTypeQuestion.setSurveyTypeQuestionCategory( new SurveyTypeQuestionCategory( rs.getLong( index++ )));
                 survTypeQuestion.getSurveyTypeQuestionCategory().setDescription( rs.getString( index++ ));

                 survTypeQuestion.getSurveyTypeQuestionCategory().setSurveyType( new SurveyType( rs.getLong( index++ )));
                 survTypeQuestion.getSurveyTypeQuestionCategory().getSurveyType().setCode( rs.getString( index++ ));

                 surveyTypeQuestions.add( survTypeQuestion );
      }

    } catch( SQLException e ) {
      ExceptionHandlerServer.handle( e );
    } finally {
      DbUtils.close( rs, stmt );
    }
    return surveyTypeQuestions;
  }

  /**
   * Finds the question with this number in one category and fills it through load; returns null
   * when no row matches.
   */
  public SurveyTypeQuestion getSurveyTypeQuestionsForSurveyCode( int questionNumber, long surveyTypeQuestionCategoryID ) throws ServerArchipelException {

    Connection con = Transaction.getConnection();

    PreparedStatement stmt = null;
    ResultSet rs = null;
    SurveyTypeQuestion surveyTypeQuestion = null;
    try{
      String sqlStatement = " SELECT STQ.SURVEYTYPEQUESTION_ID " +
                            " FROM SURVEYTYPEQUESTION STQ " +
                            " WHERE STQ.QUESTIONNUMBER = ? " ;

       // Both conditions apply together, e.g. number 3 in category 12 matches rows with
       // QUESTIONNUMBER 3 and SURVEYTYPEQUESTIONCATEGORY_ID 12, and the first such row is taken.
       sqlStatement+= " AND STQ.SURVEYTYPEQUESTIONCATEGORY_ID = ? ";

      stmt = con.prepareStatement( sqlStatement );
      stmt.setInt( 1, questionNumber );
      stmt.setLong( 2, surveyTypeQuestionCategoryID );

      rs = stmt.executeQuery();

      // Returning here still runs finally, so the statement and result set are closed.
      if( !rs.next() ) return null;

      surveyTypeQuestion = new SurveyTypeQuestion( rs.getLong( 1 ));

      // load runs its own statement on the same connection while this result set is still open.
      load( surveyTypeQuestion );

    } catch( SQLException e ) {
      ExceptionHandlerServer.handle( e );
    } finally {
      DbUtils.close( rs, stmt );
    }
    return surveyTypeQuestion;
  }

}  // -- end PDSurveyTypeQuestion.java
