/*
 * Builds and runs the DDL for the character-property database, one CREATE TABLE or CREATE VIEW per
 * EDatabaseObject constant. create walks EDatabaseObject.values() in declaration order three
 * times: to execute each statement, to set table-level locking on objects whose statement is a
 * CREATE TABLE, and, through fillObjectsTable, to record each object with its type and a running
 * order number. baseStatementString picks a template by the object's EnumSet group or by a
 * per-object switch, and fillObjectName fills in <name> and <basename>. databaseObjectType
 * recovers the type by parsing that same text, so every statement must begin with CREATE after any
 * whole comment lines. Because statements run in enum order, a view's constant must follow the
 * tables it reads, or its CREATE fails and is only reported.
 */
package galnorel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.regex.Pattern;

/**
  * Contains the database schema as SQL CREATE TABLE and CREATE VIEW strings
  */
class GalnorelSchema
{
	/**
	 * SQLState that create treats as meaning the database rejected the LOCKSIZE clause, so it
	 * stops trying to set lock granularity on the remaining tables.
	 */
	static String SQL_STATE_SYNTAX_ERROR = "42X01";

	/**
	 * Kind of object a generated statement creates, read from the word after CREATE by
	 * databaseObjectType; fillObjectsTable stores its name in the TYPE column.
	 */
	enum EObjectType
	{
		TABLE, VIEW, INDEX;

		/**
		 * True for TABLE and VIEW, the kinds a SELECT can read from, and false for INDEX.
		 */
		boolean isSelectFromItem()
		{
			return TABLE == this || VIEW == this;
		}
	}

	/**
	  * Regular expression pattern used to find line comments
	  * (used while filtering comments out in {@link #databaseObjectType(EDatabaseObject)})
	  */
	final static Pattern SQL_LINE_COMMENT = Pattern.compile("--");


	/**
	  * Creates the schema (i.e. database tables and views) for the Galnorel database
	  * @param connection the database connection on which to execute
	  * @param schemaName the schema name
	  * @param reporter the reporter used to output messages
	  * @throws SQLException when creating the statement or the schema fails
	  */
	static void create(final Connection connection, final String schemaName, final IReporter reporter) throws SQLException
	{
		// One Statement is reused for every DDL command below and closed at the end of the method.
		final Statement statement = connection.createStatement();
		// With a null or empty name no schema is created, and objects go into the connection's
		// current schema.
		if(null != schemaName && !schemaName.isEmpty())
		{
			// A failure here leaves the method at once, so the statement is closed before it goes.
			try
			{
				statement.executeUpdate("CREATE SCHEMA " + schemaName);
				// SET SCHEMA is needed so the unqualified names in every later statement resolve
				// to the new schema.
				statement.executeUpdate("SET SCHEMA " + schemaName);
			}
			catch(final SQLException e)
			{
				statement.close();
				throw e;
			}
		}
		reporter.report("Creating tables");
		// A failing CREATE is reported and the loop carries on. Objects that depend on the failed
		// one then fail in turn and are reported the same way.
		for(final EDatabaseObject object : EDatabaseObject.values())
		{
			try
			{
				final String sql = createStatementString(object);
				// A null string means the object has no statement of its own (the default branch
				// of baseStatementString), so nothing is run for it.
				if(null != sql)
					statement.executeUpdate(sql);
			}
			catch(final SQLException e)
			{
				reporter.report(e, object.name());
			}
		}
		reporter.report("Setting table lock granularities");
		for(final EDatabaseObject object : EDatabaseObject.values())
		{
			try
			{
				// databaseObjectType rebuilds and parses the statement text, so only objects whose
				// statement is CREATE TABLE get LOCKSIZE; views are skipped.
				if(EObjectType.TABLE == databaseObjectType(object))
					statement.executeUpdate("ALTER TABLE " + object.name() + " LOCKSIZE TABLE");
			}
			catch(final SQLException e)
			{
				reporter.report(e, object.name());
				// A missing SQLState or the syntax-error state is taken to mean the database lacks
				// LOCKSIZE. Any other error is reported and the loop moves on to the next table.
				if(null == e.getSQLState() || e.getSQLState().equals(SQL_STATE_SYNTAX_ERROR))
				{
					reporter.report("(table lock granularity apparently not supported; skipping)");
					// Leaving the loop avoids one identical failure per remaining table.
					break;
				}
			}
		}
		// This runs after all CREATE statements, so the GALNOREL_OBJECTS table exists before rows
		// are inserted into it. Insert failures are reported inside and never thrown to the
		// caller.
		fillObjectsTable(connection, reporter);
		statement.close();
	}

	/** Gets the CREATE TABLE or VIEW SQL string for a specified database object */
	static String createStatementString(final EDatabaseObject object)
	{
		// Null passes through unchanged, so callers can use it to tell that no statement exists
		// for the object.
		final String sql = baseStatementString(object);
		return null == sql ? sql : fillObjectName(object, sql);
	}

	/**
	  * Gets the CREATE TABLE or VIEW SQL string for a specified database object excluding the object name
	  * Occurrences of the string "<name>" and "<basename>" are treated as replacement strings for {@link EDatabaseObject#name()}
	  * and {@link EDatabaseObject#galnorelBaseName()}
	  * @param object the database object
	  * @return the CREATE SQL statement, excluding the object name
	  * or <code>null</code> if no CREATE statement has been defined for <var>object</var>
	  */
	protected static String baseStatementString(final EDatabaseObject object)
	{
		// Groups are tested in this order, so if an object were in more than one set, the first
		// matching branch would decide its layout. CODE_POINT is VARCHAR(2) throughout because a
		// supplementary character takes two UTF-16 units.
		if(EDatabaseObject.ENumericType.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL CONSTRAINT <name>_PK PRIMARY KEY,"
			+ "\n	<name> BIGINT NOT NULL)";
		}
		else if(EDatabaseObject.ESimpleReading.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	<name>_ord SMALLINT NOT NULL,"
			+ "\n	<name> VARCHAR(32) NOT NULL,"
			+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>_ord))";
		}
		else if(EDatabaseObject.ERadicalStrokeCount.contains(object))
		{
			final StringBuilder sb = new StringBuilder("CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	RADICAL_INDEX SMALLINT NOT NULL,");
			// Only kRSUnicode gets the extra RADICAL_SIMPLIFIED column, and it also joins the
			// primary key. The check constraint is named explicitly because the default name,
			// RADICAL_SIMPLIFIED_CK, would be the same one CJKRadicals produces for its own
			// column.
			if(object == EDatabaseObject.kRSUnicode)
				sb.append("\n	" + booleanField("RADICAL_SIMPLIFIED", "kRSUnicode_SIMPLIFIED_CK") + ',');
			sb.append( "\n	STROKES SMALLINT NOT NULL,"
			+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, RADICAL_INDEX, ");
			if(object == EDatabaseObject.kRSUnicode)
				sb.append("RADICAL_SIMPLIFIED, ");
			sb.append( "STROKES))");
			return sb.toString();
		}
		else if(EDatabaseObject.EIRGSingleSource.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	<name>_mapping INT NOT NULL,"
			+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>_mapping))";
		}
		else if(EDatabaseObject.EIRGMultiSource.contains(object))
		{
			// kIRG_GSource_mapping uses the prefix kIRG_GSource, so its columns are
			// kIRG_GSource_ID and kIRG_GSource_mapping, matching kIRG_GSource_ID and
			// kIRG_GSource_submapping for the UNION in the kIRG_GSource view. Any other member X
			// gets X_ID and X_mapping.
			final String sourceName = object == EDatabaseObject.kIRG_GSource_mapping ? "kIRG_GSource" : object.name();
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	" + sourceName + "_ID VARCHAR(8) NOT NULL,"
			+ "\n	" + sourceName + "_mapping INT NOT NULL,"
			+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, " + sourceName + "_ID, " + sourceName + "_mapping))";
		}
		else if(EDatabaseObject.EDictionaryIndex.contains(object))
		{
			final byte trailingCount = object.dictionaryIndexTrailingCount();
			final StringBuilder sb = new StringBuilder("CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,");
			// With a trailing count of 2, the table holds <name>_index INT plus <name>_trailing
			// VARCHAR(2), and both are in the key. With 0 it holds a single INT column named after
			// the object.
			if(trailingCount > 0)
			{
				sb.append("\n	<name>_index INT NOT NULL,"
				+ "\n	<name>_trailing VARCHAR(" + trailingCount + ") NOT NULL,"
				+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>_index, <name>_trailing))");
			}
			else
			{
				sb.append("\n	<name> INT NOT NULL,"
				+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>))");
			}
			return sb.toString();
		}
		else if(EDatabaseObject.EDictionaryPagePosition.contains(object))
		{
			final boolean hasVolume = object.hasDictionaryVolume();
			final boolean hasVirtualPosition = object.hasDictionaryVirtualPosition();
			final StringBuilder sb = new StringBuilder("CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,");
			if(hasVolume)
				sb.append("\n	<name>_volume SMALLINT NOT NULL,");
			sb.append("\n	<name>_page SMALLINT NOT NULL,"
			+ "\n	<name>_position SMALLINT NOT NULL,");
			if(hasVirtualPosition)
			{
				// The check allows virtual positions 0 to 3 for kHanYu and 0 to 1 for every other
				// object. The bound is appended as a char, so it must stay a single digit.
				sb.append(	"\n	<name>_virtual SMALLINT NOT NULL"
				+ " CONSTRAINT <name>_virtual_CK CHECK(<name>_virtual BETWEEN 0 AND "
				+ (object == EDatabaseObject.kHanYu ? '3' : '1') + "),");
			}
			// With both a volume and a virtual position, the key becomes (CODE_POINT,
			// <name>_volume, <name>_page, <name>_position, <name>_virtual). Without them, only
			// page and position follow CODE_POINT.
			sb.append("\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, "
			+ (hasVolume ? "<name>_volume, " : "")
			+ "<name>_page, <name>_position" + (hasVirtualPosition ? ", <name>_virtual" : "") + "))");
			return sb.toString();
		}
		else if(EDatabaseObject.EGalnorelShort.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL CONSTRAINT <name>_PK PRIMARY KEY,"
			+ "\n	<name> SMALLINT NOT NULL)";
		}
		else if(EDatabaseObject.EGalnorelHexInt.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL CONSTRAINT <name>_PK PRIMARY KEY,"
			+ "\n	<name> INT NOT NULL)";
		}
		else if(EDatabaseObject.ESimpleVariant.contains(object))
		{
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	<basename> VARCHAR(2) NOT NULL,"
			+ "\n	CONSTRAINT <name>_PK PRIMARY KEY (CODE_POINT, <basename>))";
		}
		else if(EDatabaseObject.EVariantSource.contains(object))
		{
			// The foreign key gives no column list, so it points at the primary key of
			// <basename>_codePoint. (CODE_POINT, <basename>) must match that key in count and
			// order.
			return "CREATE TABLE <name>("
			+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
			+ "\n	<basename> VARCHAR(2) NOT NULL,"
			+ "\n	<name> VARCHAR(16) NOT NULL,"
			+ "\n	<basename>_usage VARCHAR(3) NOT NULL,"
			+ "\n	CONSTRAINT <name>_FK FOREIGN KEY (CODE_POINT, <basename>) REFERENCES <basename>_codePoint)";
		}
		else if(EDatabaseObject.EVariantWithSource.contains(object))
		{
			// For a view named V, tables V_codePoint and V_source must already exist. The LEFT
			// JOIN keeps code-point rows that have no source row.
			return "CREATE VIEW <name> AS"
			+ "\n	SELECT * FROM <name>_codePoint"
			+ "\n	NATURAL LEFT JOIN <name>_source";
		}
		else
		{
			switch(object)
			{
				case kRSAdobe_Japan1_6:
					return "CREATE TABLE kRSAdobe_Japan1_6("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	" + booleanField("kRSAdobe_direct") + ','
					+ "\n	kRSAdobe_CID SMALLINT NOT NULL,"
					+ "\n	RADICAL_INDEX SMALLINT NOT NULL,	-- For NATURAL JOIN with CJKRadicals table"
					+ "\n	kRSAdobe_RADICAL_STROKES SMALLINT NOT NULL,"
					+ "\n	STROKES SMALLINT NOT NULL,	-- For NATURAL JOIN with CJKRadicals table"
					+ "\n	CONSTRAINT kRSAdobe_PK PRIMARY KEY(CODE_POINT, kRSAdobe_CID, RADICAL_INDEX, STROKES))";
				case kIRG_GSource_ID:
					return "-- Table for G_source mappings consisting only of a source ID"
					+ "\nCREATE TABLE kIRG_GSource_ID("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	kIRG_GSource_ID VARCHAR(8) NOT NULL,"
					+ "\n	CONSTRAINT kIRG_GSource_ID_PK PRIMARY KEY(CODE_POINT, kIRG_GSource_ID))";
				case kIRG_GSource_submapping:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	<basename>_ID VARCHAR(8) NOT NULL,"
					+ "\n	<basename>_mapping INT NOT NULL,"
					+ "\n	<basename>_submapping SMALLINT NOT NULL,"
					+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <basename>_ID, <basename>_mapping, <basename>_submapping))";
				case kIRG_GSource:
					// Each branch is padded with typed NULL casts so that all three SELECTs give
					// four columns in the same order: ID-only rows get two NULLs and mapping rows
					// get one.
					return "-- View containing all G-Source mappings"
					+ "\nCREATE VIEW kIRG_GSource AS"
					+ "\n	SELECT * FROM kIRG_GSource_submapping"
					+ "\n	UNION ALL	-- One source for each character, so no duplicates should exist"
					+ "\n	SELECT kIRG_GSource_mapping.*, CAST(NULL AS SMALLINT) AS kIRG_GSource_submapping FROM kIRG_GSource_mapping"
					+ "\n	UNION ALL"
					+ "\n	SELECT kIRG_GSource_ID.*, CAST(NULL AS INT) AS kIRG_GSource_mapping,"
					+ "\n		CAST(NULL AS SMALLINT) AS kIRG_GSource_submapping FROM kIRG_GSource_ID";
				case kIICore_any:
					return "-- Since kIICore only has the value 2.1 in Galnorel 5.2, the actual table doesn't contain it"
					+ "\nCREATE TABLE kIICore_any ("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL CONSTRAINT kIICore_any_PK PRIMARY KEY)";
				case kIICore:
					// Every row of kIICore_any is shown with the constant value '2.1', so the
					// stored table needs no value column.
					return "CREATE VIEW kIICore AS"
					+ "\n	SELECT CODE_POINT, '2.1' AS kIICore FROM kIICore_any";
				case kHanyuPinyin_position:
					// The UNIQUE constraint covers volume, page, position and virtual, so no two
					// ordinals of any code point can share a dictionary location.
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	-- Column names common to kHanYu, kHDZRadBreak and kHanyuPinyin_position"
					+ "\n	kHanYu_ord SMALLINT NOT NULL,"
					+ "\n	kHanYu_volume SMALLINT NOT NULL,"
					+ "\n	kHanYu_page SMALLINT NOT NULL,"
					+ "\n	kHanYu_position SMALLINT NOT NULL,"
					+ "\n	kHanYu_virtual SMALLINT NOT NULL"
					+ " CONSTRAINT <name>_virtual_CK CHECK(kHanYu_virtual BETWEEN 0 AND 3),"
					+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, kHanYu_ord),"
					+ "\n	-- Backing index used for loading kHanyuPinyin_reading:"
					+ "\n	CONSTRAINT <name>_UQ UNIQUE(kHanYu_volume, kHanYu_page, kHanYu_position, kHanYu_virtual))";
				case kHanyuPinyin_reading:
					// The foreign key ties each reading to a (CODE_POINT, kHanYu_ord) row of
					// kHanyuPinyin_position. The kHanyuPinyin view then joins the two tables on
					// exactly those two shared column names.
					return "CREATE TABLE kHanyuPinyin_reading("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	kHanYu_ord SMALLINT NOT NULL,"
					+ "\n	kHanyuPinyin_ord SMALLINT NOT NULL,"
					+ "\n	kHanyuPinyin VARCHAR(8) NOT NULL,"
					+ "\n	CONSTRAINT kHanyuPinyin_reading_FK FOREIGN KEY(CODE_POINT, kHanYu_ord)"
					+ " REFERENCES kHanyuPinyin_position,"
					+ "\n	CONSTRAINT kHanyuPinyin_ord_UQ UNIQUE(CODE_POINT, kHanYu_ord, kHanyuPinyin_ord))";
				case kHanyuPinyin:
					return "CREATE VIEW kHanyuPinyin AS"
					+ "\n	SELECT * FROM kHanyuPinyin_position NATURAL JOIN kHanyuPinyin_reading";
				case kHanyuPinlu:
					return "CREATE TABLE kHanyuPinlu("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	kHanyuPinlu_reading VARCHAR(8) NOT NULL,"
					+ "\n	kHanyuPinlu_frequency INT NOT NULL,"
					+ "\n	CONSTRAINT kHanyuPinlu_PK PRIMARY KEY(CODE_POINT, kHanyuPinlu_reading))";
				case kXHC1983:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL,"
					+ "\n	kXHC1983_reading VARCHAR(8) NOT NULL,"
					+ "\n	kXHC1983_page SMALLINT NOT NULL,"
					+ "\n	kXHC1983_position SMALLINT NOT NULL,"
					+ "\n	kXHC1983_variant SMALLINT NOT NULL,"
					+ "\n	" + booleanField("kXHC1983_substitute") + ','
					+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, kXHC1983_reading,"
					+ "\n		kXHC1983_page, kXHC1983_position, kXHC1983_variant, kXHC1983_substitute))";
				case kPhonetic:
				case kFourCornerCode:
					// Column length comes from varcharLen. kPhonetic gets 5 and kFourCornerCode
					// gets 6, and both are part of a composite key, so a code point may have
					// several values.
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2),"
					+ "\n	<name> VARCHAR(" + varcharLen(object) + ") NOT NULL,"
					+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>))";
				case kCangjie:
				case kCheungBauer_cangjie:
				case kDefinition:
					// These three hold at most one value per code point, because CODE_POINT alone
					// is the key. Lengths are 5, 5 and 512.
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) CONSTRAINT <name>_PK PRIMARY KEY,"
					+ "\n	<name> VARCHAR(" + varcharLen(object) + ") NOT NULL)";
				case kCheungBauer:
					return "CREATE VIEW kCheungBauer AS"
					+ "\n	SELECT * FROM"
					+ "\n	-- The following JOIN must be performed first in order to preserve all rows"
					+ "\n	(kCheungBauer_RS NATURAL LEFT JOIN kCheungBauer_cangjie)"
					+ "\n	NATURAL JOIN kCheungBauer_reading";
				case kCihaiT:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2),"
					+ "\n	<name>_page SMALLINT NOT NULL,"
					+ "\n	<name>_row SMALLINT NOT NULL,"
					+ "\n	<name>_position SMALLINT NOT NULL,"
					+ "\n	CONSTRAINT <name>_PK PRIMARY KEY(CODE_POINT, <name>_page, <name>_row, <name>_position))";
				case kFenn:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) CONSTRAINT <name>_PK PRIMARY KEY,"
					+ "\n	kFenn_phonetic SMALLINT NOT NULL,"
					+ "\n	" + booleanField("kFenn_a") + ','
					+ "\n	kFenn_frequency CHAR(1) NOT NULL)";
				case kHDZRadBreak:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) NOT NULL CONSTRAINT kHDZRadBreak_PK PRIMARY KEY,"
					+ "\n	CJK_RADICAL CHAR(1) NOT NULL,"
					+ "\n	-- Column names common to kHanYu, kHDZRadBreak and kHanyuPinyin_position"
					+ "\n	kHanYu_volume SMALLINT NOT NULL,"
					+ "\n	kHanYu_page SMALLINT NOT NULL,"
					+ "\n	kHanYu_position SMALLINT NOT NULL)"
					+ "\n	-- Virtual position is always 0 for kHDZRadBreak";
				case kCNS1986:
				case kCNS1992:
					return "CREATE TABLE <name>("
					+ "\n	CODE_POINT VARCHAR(2) CONSTRAINT <name>_PK PRIMARY KEY,"
					+ "\n	<name>_plane CHAR(1) NOT NULL,"
					+ "\n	<name>_value SMALLINT NOT NULL)";
				case kJIS0213:
					return "CREATE TABLE kJIS0213("
					+ "\n	CODE_POINT VARCHAR(2) CONSTRAINT kJIS0213_PK PRIMARY KEY,"
					+ "\n	kJIS0213_min SMALLINT NOT NULL,"
					+ "\n	kJIS0213_ku  SMALLINT NOT NULL,"
					+ "\n	kJIS0213_ten SMALLINT NOT NULL)";
				case kXerox:
					return "CREATE TABLE kXerox("
					+ "\n	CODE_POINT VARCHAR(2) CONSTRAINT kXerox_PK PRIMARY KEY,"
					+ "\n	kXerox_1 SMALLINT NOT NULL,"
					+ "\n	kXerox_2 SMALLINT NOT NULL)";
				case HAN_BLOCK:
					return "-- Unicode block names containing Han characters."
					+ "\n-- Values are copied from the UCD file blocks.txt."
					+ "\nCREATE VIEW HAN_BLOCK AS"
					+ "\n	SELECT * FROM (VALUES"
					+ "\n	('\u2E80', '\u2EFF', 'CJK Radicals Supplement'),"
					+ "\n	('\u2F00', '\u2FDF', 'Kangxi Radicals'),"
					+ "\n	('\u3400', '\u4DBF', 'CJK Unified Ideographs Extension A'),"
					+ "\n	('\u4E00', '\u9FFF', 'CJK Unified Ideographs'),"
					+ "\n	('\uF900', '\uFAFF', 'CJK Compatibility Ideographs'),"
					+ "\n	('" + CodePoint.toString(0x20000) + "', '" + CodePoint.toString(0x2A6DF) + "', 'CJK Unified Ideographs Extension B'),"
					+ "\n	('" + CodePoint.toString(0x2A700) + "', '" + CodePoint.toString(0x2B73F) + "', 'CJK Unified Ideographs Extension C'),"
					+ "\n	('" + CodePoint.toString(0x2B740) + "', '" + CodePoint.toString(0x2B81F) + "', 'CJK Unified Ideographs Extension D'),"
					+ "\n	('" + CodePoint.toString(0x2F800) + "', '" + CodePoint.toString(0x2FA1F) + "', 'CJK Compatibility Ideographs Supplement'))"
					+ "\n	AS T(BLOCK_FIRST, BLOCK_LAST, BLOCK_NAME)";
				case Numeric_any:
					// For a member X of ENumericType, each branch reads "SELECT CODE_POINT, 'X' AS
					// NUMERIC_TYPE, X AS NUMERIC_VALUE FROM X", and the branches are joined with
					// UNION ALL.
					return createUnionView(object, EDatabaseObject.ENumericType, "'<name>' AS NUMERIC_TYPE, <name> AS NUMERIC_VALUE");
				case Variant_codePoint:
					return createUnionView(object, EDatabaseObject.ESimpleVariant, "'<basename>' AS VARIANT_TYPE, <basename> AS VARIANT");
				case Variant_source:
					return createUnionView(object, EDatabaseObject.EVariantSource,
						"'<basename>' AS VARIANT_TYPE, <basename> AS VARIANT, \n" + "<name> AS SOURCE, <basename>_usage AS USAGE");
				case Variant_any:
					return "CREATE VIEW <name> AS"
					+ "\n	SELECT * FROM Variant_codePoint"
					+ "\n	NATURAL LEFT JOIN Variant_source";
				case IRGSource_any:
					// EnumSet.clone gives a copy, so removing kIRG_GSource_mapping here leaves the
					// shared group unchanged. Those rows are already covered by the first branch,
					// which reads the kIRG_GSource view.
					final EnumSet<EDatabaseObject> multiSourceExclMapping = EDatabaseObject.EIRGMultiSource.clone();
					multiSourceExclMapping.remove(EDatabaseObject.kIRG_GSource_mapping);
					return "CREATE VIEW IRGSource_any AS"
					+ "\n	SELECT CODE_POINT, 'kIRG_GSource' AS SOURCE, kIRG_GSource_ID AS SOURCE_ID," 
					+ " kIRG_GSource_mapping AS MAPPING, \n"
					+ "		kIRG_GSource_submapping AS SUBMAPPING FROM kIRG_GSource"
					+ "\n	UNION ALL"
					+ createUnionView(null, multiSourceExclMapping,
						"'<name>' AS SOURCE, <name>_ID AS SOURCE_ID, <name>_mapping AS MAPPING, \n"
						+ "CAST(NULL AS SMALLINT) AS SUBMAPPING")
					+ "\n	UNION ALL"
					+ createUnionView(null, EDatabaseObject.EIRGSingleSource,
						"'<name>' AS SOURCE, CAST(NULL AS CHAR(1)) AS SOURCE_ID, <name>_mapping AS MAPPING, \n"
						+ "CAST(NULL AS SMALLINT) AS SUBMAPPING");
				case CJKRadicals:
					return "CREATE TABLE CJKRadicals("
					+ "\n	RADICAL_INDEX SMALLINT NOT NULL,"
					+ "\n	" + booleanField("RADICAL_SIMPLIFIED", "CJKRadicals_SIMPLIFIED_CK") + ","
					+ "\n	CJK_RADICAL CHAR NOT NULL,"
					+ "\n	RADICAL CHAR NOT NULL,"
					+ "\n	CONSTRAINT CJKRadicals_PK PRIMARY KEY(RADICAL_INDEX, RADICAL_SIMPLIFIED))";
				case KangxiRadicals:
					// Only the unsimplified rows ('N') of CJKRadicals are shown, leaving one row
					// per radical index.
					return "CREATE VIEW KangxiRadicals AS"
					+ "\n	SELECT RADICAL_INDEX, CJK_RADICAL, RADICAL"
					+ "\n	FROM CJKRadicals"
					+ "\n	WHERE RADICAL_SIMPLIFIED = 'N'";
				case GALNOREL_OBJECTS:
					// Rows are written by fillObjectsTable. TYPE holds an EObjectType name, and
					// CREATION_ORDER holds the 1-based position among objects that have a
					// statement.
					return "CREATE TABLE GALNOREL_OBJECTS("
					+ "\n	NAME VARCHAR(64) PRIMARY KEY,"
					+ "\n	TYPE VARCHAR(6) NOT NULL,"
					+ "\n	CREATION_ORDER SMALLINT NOT NULL)";
				default:
					return null;
			}
		}
	}

	/** Creates a CHAR(1) field definition string for a "Yes or No" field */
	static String booleanField(final String fieldName)
	{
		// For example, booleanField("kFenn_a") gives "kFenn_a CHAR(1) NOT NULL CONSTRAINT
		// kFenn_a_CK CHECK(kFenn_a IN ('Y', 'N'))".
		return booleanField(fieldName, fieldName + "_CK");
	}

	/** Creates a named CHAR(1) field definition string for a "Yes or No" field */
	static String booleanField(final String fieldName, final String checkName)
	{
		return fieldName + " CHAR(1) NOT NULL CONSTRAINT " + checkName + " CHECK(" + fieldName + " IN ('Y', 'N'))";
	}

	/**
	  * Creates a CREATE VIEW statement for a view containing the same fields as each of the input
	  * tables or views in a given set, and any field(s) gotten by filling in a template string
	  * with the common database object field(s)
	  * @param object the view, null if this is to be included in a larger query
	  * @param inputs the set of tables or views to be included in the union view
	  * @param fieldTemplate the template string, in which "<name>" and "<basename>" are
	  * replaced by the input table name and the input table field prefix respectively
	  */
	static String createUnionView(final EDatabaseObject object, final EnumSet<EDatabaseObject> inputs,
	final String fieldTemplate)
	{
		// If inputs is empty, no SELECT is appended, and the result is just the CREATE header or
		// an empty string.
		final StringBuilder sb = new StringBuilder(null == object ? "" : "CREATE VIEW " + object.name() + " AS");
		boolean first = true;
		for(final EDatabaseObject source : inputs)
		{
			if(first)
				first = false;
			else
				sb.append("\n	UNION ALL");
			// Newlines in the template are re-indented so that multi-line field lists line up
			// under their SELECT. Each input is read from the table or view named after that
			// input.
			sb.append("\n	SELECT CODE_POINT, "
			+ fillObjectName(source, fieldTemplate).replace("\n", "\n		") + " FROM " + source.name());
		}
		return sb.toString();
	}

	/**
	  * Fills in common statement strings in an SQL statement which is specific to a certain object
	  * "<name>" and "<basename>" are treated as replacement strings for {@link EDatabaseObject#name()}
	  * and {@link EDatabaseObject#galnorelBaseName()}
	  * @param object the database object
	  * @param sql the SQL to fill
	  * @return the filled SQL statement
	  */
	protected static String fillObjectName(final EDatabaseObject object, String sql)
	{
		// Both placeholders are replaced wherever they occur. "<basename>" does not contain
		// "<name>", so the first replacement leaves it intact for the second.
		sql = sql.replace("<name>", object.name());
		sql = sql.replace("<basename>", object.galnorelBaseName());
		return sql;
	}

	/** Gets the database object type of a specified database object */
	static EObjectType databaseObjectType(final EDatabaseObject object)
	{
		// The type is taken from the full generated statement, so it always agrees with what
		// create executes. Objects without a statement give null.
		final String sql = createStatementString(object);
		if(null == sql)
			return null;
		final Scanner scanner = new Scanner(sql);
		// hasNext(Pattern) must match a whole token, so only a standalone "--" opening a line
		// counts as a comment line and nextLine discards the rest of it.
		while(scanner.hasNext(SQL_LINE_COMMENT))
			scanner.nextLine();	// Skip comment line
		if(scanner.next().equalsIgnoreCase("CREATE"))
			return EObjectType.valueOf(scanner.next());
		throw new IllegalArgumentException("CREATE keyword not found");
	}

	/** Gets the VARCHAR field length for a specified object */
	static int varcharLen(final EDatabaseObject object)
	{
		// Lengths are given only for the objects whose templates in baseStatementString call this
		// method. Any other object gets 0.
		switch(object)
		{
			case kPhonetic:
				return 5;
			case kFourCornerCode:
				return 6;
			case kCangjie:
			case kCheungBauer_cangjie:
				return 5;
			case kDefinition:
				return 512;
			default:
				return 0;
		}
	}

	/**
	 * Inserts one GALNOREL_OBJECTS row for each object that has a statement, in enum order,
	 * whether or not its CREATE succeeded earlier. Errors are reported, never thrown.
	 */
	static void fillObjectsTable(final Connection connection, final IReporter reporter)
	{
		try
		{
			final PreparedStatement statement = connection.prepareStatement("INSERT INTO GALNOREL_OBJECTS VALUES(?,?,?)");
			// The counter advances only for objects that get a row, so numbers stay dense. The
			// first row gets 1.
			short index = 0;
			for(final EDatabaseObject object : EDatabaseObject.values())
			{
				final EObjectType type = databaseObjectType(object);
				if(null != type)
				{
					try
					{
						statement.setString(1, object.name());
						statement.setString(2, type.name());
						statement.setShort(3, ++index);
						statement.executeUpdate();
					}
					catch(final Exception e)
					{
						// A failed insert, such as a duplicate name from a second run, is
						// reported, and the loop continues with the next object.
						reporter.report(e, "inserting " + object.name() + " into Galnorel objects table");
					}
				}
			}
			statement.close();
		}
		catch(final Exception e)
		{
			// The outer catch also receives failures from prepareStatement, such as a missing
			// table, and from databaseObjectType. Either one ends the fill after the rows already
			// inserted.
			reporter.report(e, "Galnorel objects table");
		}
	}
}
