/*
 * Writes parsed per-character field records into database tables, with one handler method for each
 * kind of field. Most methods bind the codepoint string as column 1, then the field's values, and
 * run a single INSERT. Statements are prepared on first use and cached per table in m_statements
 * until finishedFile closes and clears them, so each file processed starts with fresh statements.
 * SQL errors go to the reporter and are not rethrown, so one bad row does not stop later rows.
 * Passing a field that a method does not accept throws IllegalArgumentException. String fields the
 * writer has no table for are collected and exposed by fieldsNotHandled.
 */
package galnorel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.EnumSet;

/**
 * Receives callbacks through IGalnorelHandler. The caller must call finishedFile after each file
 * so the cached statements are closed.
 */
class GalnorelTableWriter implements IGalnorelHandler {
	
	  /**
	   * Construct a new GalnorelTableWriter.
	   * 
	   * Insert statements are prepared lazily, the first time each table is written.
	   * 
	   * @param dbConnection	The database connection to use.
	   * @param reporter		A IReporter object, for error reporting
	   */
	  GalnorelTableWriter(Connection dbConnection, IReporter reporter) {
	    // The connection is only used to prepare statements. Nothing in this class commits it or
	    // closes it.
	    m_dbConnection = dbConnection;
	    m_reporter = reporter;
	  }
	  
	  /**
	   * Single numeric field.  Stored in the table named after the field.
	   */
	  public void onGalnorelNumeric(final int codepoint, final EDatabaseObject field, final Long n) {
	    // The check runs before any statement is prepared, so a rejected field never adds an entry
	    // to the statement cache.
	    if( !EDatabaseObject.ENumericType.contains(field) ) {
	      throw( new IllegalArgumentException("onGalnorelNumeric called on " + field.name()) );
	    }
	    
	    try {
	      // There are two placeholders: the codepoint string, then the number.
	      PreparedStatement insertStatement = getInsertStatement(field, 2);
	      insertStatement.setString(1, CodePoint.toString(codepoint));
	      // n is unboxed, so a null n throws NullPointerException. That is not an SQLException, so
	      // it escapes the catch below.
	      insertStatement.setLong(2, n.longValue());
	      insertStatement.executeUpdate();
	    } catch(SQLException e) {
	      // Unlike most handlers here, this one reports without a codepoint label.
	      m_reporter.report(e);
	    }
	  }
	  
	  /**
	   * Single reading, with an order.  Stored in the table named after the field.
	   */
	  public void onGalnorelReading(final int codepoint, final EDatabaseObject field, final short order, final String value) {
	    if( !EDatabaseObject.ESimpleReading.contains(field) ) {
	      throw( new IllegalArgumentException("onGalnorelReading called on " + field.name()) );
	    }
	    
	    try {
	      // There are three columns: codepoint, order, then the reading text.
	      PreparedStatement insertStatement = getInsertStatement(field, 3);
	      insertStatement.setString(1, CodePoint.toString(codepoint));
	      insertStatement.setShort(2, order);
	      insertStatement.setString(3, value);
	      insertStatement.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e);
	    }
	  }
	  
	  /**
	   * Hanyu Pinyin readings.  Stored in kHanyuPinyin_reading, linked to the matching
	   * kHanyuPinyin_position row.
	   */
	  public void onGalnorelHanyuPinyin(int codepoint, DictionaryPagePosition position, byte order, String reading) {
	    try {
	      // The cache is read directly instead of through getInsertStatement, because this table's
	      // INSERT needs a subquery rather than a plain list of placeholders.
	      PreparedStatement insertStatement = m_statements.get(EDatabaseObject.kHanyuPinyin_reading);
	      if( null == insertStatement ) {
	        // The second column is looked up from kHanyuPinyin_position by volume, page, position
	        // and virtual position. That row must already be inserted, or the subquery yields no
	        // value for the link. So onGalnorelHanyuPosition has to run before the readings that
	        // refer to it. This statement is cached under kHanyuPinyin_reading alongside those
	        // from getInsertStatement, so finishedFile closes it too.
	        insertStatement = m_dbConnection.prepareStatement("INSERT INTO kHanyuPinyin_reading VALUES(?,(SELECT kHanyu_ord FROM kHanyuPinyin_position WHERE kHanYu_volume = ? AND kHanYu_page = ?" +
	        		"AND kHanYu_position = ?AND kHanYu_virtual = ?),?,?)");
	        m_statements.put(EDatabaseObject.kHanyuPinyin_reading, insertStatement);
	      }
	      // Parameters 2 to 5 feed the subquery's WHERE clause and identify the position row.
	      // Parameters 6 and 7 are the order and the reading.
	      insertStatement.setString(1, CodePoint.toString(codepoint));
	      // byteValue keeps only the low eight bits, so an Integer volume of 300 binds as 44. The
	      // same applies to virtualPosition below.
	      insertStatement.setShort(2, position.volume.byteValue());
	      insertStatement.setInt(3, position.page);
	      insertStatement.setInt(4, position.position);
	      insertStatement.setShort(5, position.virtualPosition.byteValue());
	      // The byte order widens to short without changing its value.
	      insertStatement.setShort(6, order);
	      insertStatement.setString(7, reading);
	      insertStatement.executeUpdate();
	    } catch( SQLException e) {
	      m_reporter.report(e);
	    }
	  }
	  
	  /**
	   * Radical and strokes.  Stored in the table named after the field.
	   */
	  public void onGalnorelRadicalStrokes(final int codepoint, final EDatabaseObject field, final short radical, final byte strokes) {
	    if( !EDatabaseObject.ERadicalStrokeCount.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelRadicalStrokes called on " + field.name());
	    }
	    
	    try {
	      // There are three columns: codepoint, radical, and stroke count.
	      PreparedStatement stmt = getInsertStatement(field,3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, radical);
	      // The byte strokes widens to short. The value is unchanged, including its sign.
	      stmt.setShort(3, strokes);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      // The label is built from the codepoint by CodePoint.hex with a "U+" prefix, so the
	      // report says which character failed.
	      m_reporter.report(e, new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kRSUnicode table. 
	   */
	  public void onGalnorelRSUnicode(int codePoint, short radical, boolean simplified, byte strokes) {
	    try {
	      // There are four columns: codepoint, radical, simplified flag, and strokes.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kRSUnicode, 4);
	      stmt.setString(1, CodePoint.toString(codePoint));
	      stmt.setShort(2, radical);
	      // Booleans are stored as the text "Y" or "N". The same convention is used for every flag
	      // column in this class.
	      stmt.setString(3, simplified?"Y":"N");
	      stmt.setShort(4, strokes);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codePoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kRSAdobe_Japan1_6 table. 
	   */
	  public void onGalnorelRSAdobe(int codePoint, boolean direct, short cid, short radical, byte radicalStrokes, byte strokes) {
	    try {
	      // There are six columns: codepoint, direct flag, CID, radical, strokes in the radical,
	      // then remaining strokes. All numbers are bound as shorts.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kRSAdobe_Japan1_6, 6);
	      stmt.setString(1, CodePoint.toString(codePoint));
	      stmt.setString(2, direct?"Y":"N");
	      stmt.setShort(3, cid);
	      stmt.setShort(4, radical);
	      stmt.setShort(5, radicalStrokes);
	      stmt.setShort(6, strokes);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codePoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * IRG single source fields.
	   */
	  public void onGalnorelSingleSource(final int codepoint, final EDatabaseObject field, final int mapping) {
	    if( !EDatabaseObject.EIRGSingleSource.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelSingleSource called on " + field.name());
	    }
	    
	    try {
	      // There are two columns: codepoint and the source mapping.
	      PreparedStatement stmt = getInsertStatement(field, 2);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setInt(2, mapping);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e, new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * IRG multi source fields.
	   */
	  public void onGalnorelMultiSource(final int codepoint, final EDatabaseObject field, final String sourceId, final int mapping) {
	    if( !EDatabaseObject.EIRGMultiSource.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelMultiSource called on " + field.name());
	    }
	    
	    try {
	      // There are three columns: codepoint, source identifier, and mapping.
	      PreparedStatement stmt = getInsertStatement(field,3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, sourceId);
	      stmt.setInt(3,mapping);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e, new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Multi source fields, with an additional column to store the submapping.
	   */
	  public void onGalnorelMultiSource(final int codepoint, final EDatabaseObject field, final String sourceId, final int mapping, final byte submapping) {
	    // This overload does no field check. It binds four placeholders, but the statement is
	    // cached per table, so the count only takes effect if this is the first call for the field
	    // since the last finishedFile.
	    try {
	      PreparedStatement stmt = getInsertStatement(field,4);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, sourceId);
	      stmt.setInt(3,mapping);
	      // The byte submapping widens to short without changing its value.
	      stmt.setShort(4, submapping);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e, new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kIICore.
	   */
	  public void onGalnorelIICore(final int codepoint) {
	    try {
	      // The only column is the codepoint. The row's presence is the whole record.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kIICore_any, 1);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e);
	    }
	  }
	  
	  /**
	   * Dictionary index data without trailing information.
	   */
	  public void onGalnorelDictionaryIndex(final int codepoint, final EDatabaseObject field, final int index) {
	    // This overload takes only fields with no trailing data. The trailing overload below takes
	    // only fields with a nonzero trailing count, so each dictionary-index field fits exactly
	    // one of the two.
	    if( !EDatabaseObject.EDictionaryIndex.contains(field) || field.dictionaryIndexTrailingCount() > 0) {
	      throw new IllegalArgumentException("onGalnorelDictionaryIndex(basic) called on " + field.name());
	    }
	    
	    try {
	      // There are two columns: codepoint and index.
	      PreparedStatement stmt = getInsertStatement(field, 2);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setInt(2, index);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Dictionary index data with trailing information.
	   */
	  public void onGalnorelDictionaryIndex(final int codepoint, final EDatabaseObject field, final int index, final String trailing) {
	    // The condition is the mirror of the basic overload's check: a trailing count of zero is
	    // rejected here.
	    if( !EDatabaseObject.EDictionaryIndex.contains(field) || field.dictionaryIndexTrailingCount() == 0 ) {
	      throw new IllegalArgumentException("onGalnorelDictionaryIndex(w/trailing) called on " + field.name());
	    }
	    
	    try {
	      // There are three columns: codepoint, index, and the trailing text.
	      PreparedStatement stmt = getInsertStatement(field, 3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setInt(2, index);
	      stmt.setString(3, trailing);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Dictionary index page / position Galnorel fields.
	   */
	  public void onGalnorelDictionaryPosition(final int codepoint, final EDatabaseObject field, final DictionaryPagePosition dictData) {
	    if( !EDatabaseObject.EDictionaryPagePosition.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelDictionaryPosition called on " + field.name());
	    }
	    
	    try {
	      // The base columns are codepoint, page, and position. For a field with both a volume and
	      // a virtual position, the count becomes 3 + 1 + 1 = 5.
	      int fieldCount = 3;
	      if( field.hasDictionaryVolume() ) {
	        fieldCount++;
	      }
	      if( field.hasDictionaryVirtualPosition() ) {
	        fieldCount++;
	      }
	      PreparedStatement stmt = getInsertStatement(field,fieldCount);
	      // The index moves on after each bind, so an absent optional column shifts later ones
	      // left. With a volume but no virtual position, the binds are codepoint 1, volume 2, page
	      // 3, position 4.
	      byte index = 1;
	      stmt.setString(index++, CodePoint.toString(codepoint));
	      // Binding follows whether dictData holds a value, while the placeholder count follows
	      // the field's flags. Both must agree for a row to bind every placeholder.
	      if( null != dictData.volume ) {
	        stmt.setShort(index++, dictData.volume.byteValue());
	      }
	      stmt.setInt(index++, dictData.page);
	      stmt.setInt(index++, dictData.position);
	      if( null != dictData.virtualPosition ) {
	        stmt.setShort(index++, dictData.virtualPosition.byteValue());
	      }
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  
	  /**
	   * kHanyuPinyin_position.
	   */
	  public void onGalnorelHanyuPosition(final int codepoint, final EDatabaseObject field, final byte order, final DictionaryPagePosition dictData) {
	    // This method only accepts kHanyuPinyin_position.
	    if( field != EDatabaseObject.kHanyuPinyin_position) {
	      throw new IllegalArgumentException("onGalnorelHanyuPosition called on " + field.name());
	    }
	    
	    try {
	      // There are six columns: codepoint, order, volume, page, position, and virtual position.
	      // onGalnorelHanyuPinyin's subquery matches on the last four.
	      PreparedStatement stmt = getInsertStatement(field,6);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, order);
	      // volume and virtualPosition are unboxed, so a null in either throws
	      // NullPointerException past the SQLException catch.
	      stmt.setShort(3, dictData.volume.byteValue());
	      stmt.setInt(4,dictData.page);
	      stmt.setInt(5, dictData.position);
	      stmt.setShort(6, dictData.virtualPosition.byteValue());
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kHDZRadBreak.
	   */
	  public void onGalnorelHDZRadBreak(final int codepoint, final char c, final DictionaryPagePosition dictData) {
	    try {
	      // There are five columns: codepoint, the break character as a one-character string,
	      // volume, page, and position.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kHDZRadBreak,5);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, String.valueOf(c));
	      // volume must be non-null here, for the same reason as in onGalnorelHanyuPosition.
	      stmt.setShort(3, dictData.volume.byteValue());
	      stmt.setInt(4,dictData.page);
	      stmt.setInt(5, dictData.position);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kXHC1983.
	   */
	  public void onGalnorelXHC1983(final int codepoint, final String reading, final short page, final byte position, final byte variant, final boolean substitute) {
	    try {
	      // There are six columns: codepoint, reading, page, position, variant, and substitute
	      // flag.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kXHC1983,6);
	      if( null == stmt ) {
	        stmt = m_dbConnection.prepareStatement("INSERT INTO " + EDatabaseObject.kXHC1983.name() + " VALUES(?,?,?,?,?,?)");
	        m_statements.put(EDatabaseObject.kXHC1983, stmt);
	      }
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, reading);
	      stmt.setShort(3, page);
	      stmt.setShort(4, position);
	      stmt.setShort(5, variant);
	      stmt.setString(6, substitute?"Y":"N");
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kHanyuPinlu.
	   */
	  public void onGalnorelHanyuPinlu(final int codepoint, final String reading, final int frequency) {
	    try {
	      // There are three columns: codepoint, reading, and frequency.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kHanyuPinlu,3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, reading);
	      stmt.setInt(3, frequency);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kCihaiT.
	   */
	  public void onGalnorelCihaiT(final int codepoint, final short page, final byte row, final byte position) {
	    try {
	      // There are four columns: codepoint, page, row, and position. The bytes widen to short.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kCihaiT,4);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, page);
	      stmt.setShort(3, row);
	      stmt.setShort(4, position);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kFenn.
	   */
	  public void onGalnorelFenn(final int codepoint, final short phonetic, final boolean suffixA, final char frequency) {
	    try {
	      // There are four columns: codepoint, phonetic number, suffix flag as Y/N, and the
	      // frequency character as a one-character string.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kFenn,4);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, phonetic);
	      stmt.setString(3, suffixA?"Y":"N");
	      stmt.setString(4, String.valueOf(frequency));
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kCNS1986 and kCNS1992
	   */
	  public void onGalnorelCNS(final int codepoint, EDatabaseObject field, final char plane, final short cell) {
	    // Only these two fields are accepted. Each is written to the table of its own name.
	    if( field != EDatabaseObject.kCNS1986 && field != EDatabaseObject.kCNS1992 ) {
	      throw new IllegalArgumentException("onGalnorelCNS called on " + field.name());
	    }
	    
	    try {
	      // There are three columns: codepoint, the plane character as a string, and cell.
	      PreparedStatement stmt = getInsertStatement(field,3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, String.valueOf(plane));
	      stmt.setShort(3, cell);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kJIS0213.
	   */
	  public void onGalnorelJIS0213(final int codepoint, final byte plane, final byte row, final byte position) {
	    try {
	      // There are four columns: codepoint, plane, row, and position. Each byte is bound as a
	      // short.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kJIS0213,4);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, plane);
	      stmt.setShort(3, row);
	      stmt.setShort(4, position);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * kXerox.
	   */
	  public void onGalnorelXerox(final int codepoint, final short n1, final short n2) {
	    try {
	      // There are three columns: codepoint and the two numbers.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.kXerox,3);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setShort(2, n1);
	      stmt.setShort(3, n2);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Single short fields.  Stored in the table named after the field.
	   */
	  public void onGalnorelShort(int codepoint, EDatabaseObject field, Short n) {
	    if( !EDatabaseObject.EGalnorelShort.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelShort called on " + field.name());
	    }
	    
	    try {
	      PreparedStatement stmt = getInsertStatement(field,2);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      // n is unboxed for setShort, so a null Short throws NullPointerException, which is not
	      // caught here.
	      stmt.setShort(2, n);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  
	  /**
	   * Hex int fields.  Stored in the table named after the field.
	   */
	  public void onGalnorelInt(int codepoint, EDatabaseObject field, int i) {
	    if( !EDatabaseObject.EGalnorelHexInt.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelInt called on " + field.name());
	    }
	    
	    try {
	      // The int value is bound as it is. The name only implies the value was parsed from hex.
	      PreparedStatement stmt = getInsertStatement(field,2);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setInt(2, i);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Variant fields without source.  Fields that also carry source data are
	   * written to their "_codePoint" table.
	   */
	  public void onGalnorelVariant(final int codepoint, EDatabaseObject field, final int variant) {
	    // A field that also carries source data is redirected to the table named after it with the
	    // suffix "_codePoint". valueOf throws IllegalArgumentException if no constant with that
	    // name exists.
	    if( EDatabaseObject.EVariantWithSource.contains(field) ) {
	      field = EDatabaseObject.valueOf(field.name() + "_codePoint");
	    } else if( !EDatabaseObject.ESimpleVariant.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelVariant called on " + field.name());
	    }
	    
	    try {
	      PreparedStatement stmt = getInsertStatement(field,2);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      // The variant is stored in the same string form as the codepoint in column 1.
	      stmt.setString(2, CodePoint.toString(variant));
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * Variant fields with source data.  Stored in the field's "_source" table.
	   */
	  public void onGalnorelVariantSource(final int codepoint, EDatabaseObject field, final int variant, final String source, final String usage) {
	    // Only fields with source data are accepted. Their source rows go to a separate table from
	    // the plain codepoint rows that onGalnorelVariant writes.
	    if( !EDatabaseObject.EVariantWithSource.contains(field) ) {
	      throw new IllegalArgumentException("onGalnorelVariantSource called on " + field.name());
	    }
	    
	    // The table is the field name with "_source" appended. valueOf throws
	    // IllegalArgumentException if no such constant exists.
	    field = EDatabaseObject.valueOf(field.name() + "_source");
	    try {
	      // There are four columns: codepoint, variant, source, and usage.
	      PreparedStatement stmt = getInsertStatement(field,4);
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, CodePoint.toString(variant));
	      stmt.setString(3, source);
	      stmt.setString(4, usage);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e,new CodePoint(codepoint).hex("U+"));
	    }
	  }
	  
	  /**
	   * String fields.  Fields not listed here are recorded as not handled.
	   */
	  public void onGalnorelString(int codepoint, EDatabaseObject field, String s) {
	    try {
	      PreparedStatement stmt = null;
	      // Five fields are written to the table of their own name. kIRG_GSource is written to
	      // kIRG_GSource_ID.
	      switch(field) {
	      case kDefinition:
	      case kCangjie:
	      case kCheungBauer_cangjie:
	      case kFourCornerCode:
	      case kPhonetic:
	        stmt = getInsertStatement(field,2);
	        break;
	      case kIRG_GSource:
	        stmt = getInsertStatement(EDatabaseObject.kIRG_GSource_ID,2);
	        break;
	      default:
	        // Any other field is recorded and nothing is written. EnumSet ignores duplicates, so a
	        // field is listed once however often it arrives.
	        m_fieldsNotHandled.add(field);
	        return;
	      }
	      // stmt is non-null here, because the default branch returned.
	      stmt.setString(1, CodePoint.toString(codepoint));
	      stmt.setString(2, s);
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      m_reporter.report(e);
	    }
	  }
	  
	  /**
	   * CJK Radical record.  Goes in the CJKRadicals table.
	   */
	  public void onCJKRadical(short radical, boolean simplified, char cjkRadical, char ideograph) {
	    try {
	      // Column 1 is the radical number rather than a codepoint. The radical form and the
	      // ideograph follow as one-character strings.
	      PreparedStatement stmt = getInsertStatement(EDatabaseObject.CJKRadicals,4);
	      stmt.setShort(1, radical);
	      stmt.setString(2, simplified ? "Y" : "N");
	      stmt.setString(3, Character.toString(cjkRadical));
	      stmt.setString(4, Character.toString(ideograph));
	      stmt.executeUpdate();
	    } catch(SQLException e) {
	      // The report label is the radical number, since this record has no codepoint.
	      m_reporter.report(e,"Radical " + radical);
	    }
	  }
	  
	  /**
	   * Notification that a file has been completely processed.
	   * 
	   * This will be called after a file is read.  All prepared statements
	   * are closed and discarded.
	   * 
	   * @param name  The name of the file that was concluded.
	   */
	  public void finishedFile(String name) {
	    // Each close sits in its own try, so one failed close is reported and the remaining
	    // statements are still closed.
	    for( PreparedStatement statement : m_statements.values() ) {
	      try {
	        statement.close();
	      } catch(SQLException e) {
	        m_reporter.report(e);
	      }
	    }
	    // Clearing the cache, including the kHanyuPinyin_reading entry, makes the next write
	    // prepare a new statement.
	    m_statements.clear();
	  }
	  
	  /**
	   * Return the set of EDatabaseObject that were passed to this handler, but never
	   * handled. 
	   * 
	   * @return				an EnumSet containing the EDatabaseObject that were passed to this
	   * handler, but never handled.  An empty set means everything was handled.
	   */
	  EnumSet<EDatabaseObject> fieldsNotHandled() {
	    // This returns the same set the writer keeps adding to, so it reflects only the calls made
	    // so far.
	    return m_fieldsNotHandled;
	  }
	  
	  /**
	   * Gets (or creates) a statement that can be used to insert data into a table.
	   * 
	   * @param tableEnum			EDatabaseObject indicating the name of the table to insert into.
	   * @param fieldCount			How many fields will be inserted.
	   * @return								PreparedStatement that can insert into the table indicated.
	   * @throws SQLException		If there is a problem.
	   */
	  protected PreparedStatement getInsertStatement(EDatabaseObject tableEnum, int fieldCount) throws SQLException {
	    // The cache is keyed by table alone. fieldCount is used only when the statement is first
	    // prepared, and later calls with another count get the cached statement unchanged.
	    PreparedStatement retVal = m_statements.get(tableEnum);
	    if( null == retVal ) {
	      StringBuilder query = new StringBuilder("INSERT INTO " + tableEnum.name() + " VALUES(");
	      int i=0;
	      // The loop runs fieldCount times. For 3 it appends "?,?,?,".
	      while(i++<fieldCount) {
	        query.append("?,");
	      }
	      // The trailing comma becomes the closing parenthesis, so 3 gives "VALUES(?,?,?)". This
	      // requires fieldCount to be at least 1, and every call in this class passes 1 or more.
	      query.setCharAt(query.length()-1, ')');
	      // A failure to prepare throws SQLException, which the calling handler catches and
	      // reports. Nothing is cached in that case, so the next call tries again.
	      retVal = m_dbConnection.prepareStatement(query.toString());
	      m_statements.put(tableEnum, retVal);
	    }
	    
	    return(retVal);
	  }
	  
	  /**
	   * The database connection.
	   */
	  private Connection m_dbConnection = null;
	  
	  /**
	   * IReporter used for error reporting.
	   */
	  private IReporter m_reporter = null;
	  
	  /**
	   * Fields we got, but never handled.
	   */
	  private EnumSet<EDatabaseObject> m_fieldsNotHandled = EnumSet.noneOf(EDatabaseObject.class);
	  
	  /**
	   * Prepared statements, keyed by table.
	   */
	  private EnumMap<EDatabaseObject,PreparedStatement> m_statements = new EnumMap<EDatabaseObject, PreparedStatement>(EDatabaseObject.class);
}
