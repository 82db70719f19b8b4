/*
 * Loads the lines in DATA once into an in-memory Derby database, as the program does: creating the
 * schema, loading the CJK radicals, then reading the text as a Galnorel file through
 * GalnorelFileReader into GalnorelTableWriter. Every message sent to the reporter is collected in
 * s_reports. Each test only reads, querying one table or view through rows and comparing trimmed,
 * comma-joined text, so the tests can share the load in any order. The reader and writer are kept
 * to ask which fields were unknown or not handled.
 */
package galnorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The parsing rules of GalnorelFileReader, and the tables and views they fill, on one load joined as
 * GalnorelBrowser joins it.
 */
public class GalnorelDataTest
{
	/**
	 * Each line holds a code point, a field name and a value, separated by tabs. After the comment
	 * line, each line is bad in one way. The blank line comes next, and the valid kTotalStrokes
	 * line shows that loading goes on past all of them.
	 */
	private static final String DATA = String.join("\n",
		"U+4E00	kPrimaryNumeric	1",
		"U+4E8C	kAccountingNumeric	2",
		"U+4E00	kMandarin	yi1 yi2",
		"U+4E00	kDefinition	one",
		"U+4E00	kRSUnicode	1.0",
		"U+4E2C	kRSUnicode	90'.3",
		"U+4E00	kRSKangXi	1.0",
		"U+4E00	kIRG_GSource	G0-523B",
		"U+4E01	kIRG_GSource	GKX-0075.01",
		"U+4E02	kIRG_GSource	GHZ",
		"U+4E03	kIRG_GSource	GGH1234",
		"U+4E00	kIRG_HSource	H-1234",
		"U+4E00	kIRG_MSource	MAC00001",
		"U+4E00	kIRG_USource	UTC-00002",
		"U+4E01	kIRG_USource	bogus",
		"U+4E00	kIRG_JSource	J0-306C",
		"U+4E00	kCowles	2a",
		"U+4E00	kNelson	1 2",
		"U+4E00	kHanYu	10001.012",
		"U+4E00	kKangXi	0075.011",
		"U+4E00	kSBGY	075.01",
		"U+4E00	kHanyuPinyin	10001.010,10002.020:y\u012B,y\u00ED",
		"U+4E00	kSimplifiedVariant	U+4E01",
		"U+4E00	kSemanticVariant	U+5F0C<kMatthews,kMeyerWempe U+58F9<kFenn:T",
		"U+4E00	kCNS1986	1-4421",
		"U+4E00	kCheungBauer	001/00;M;jat1",
		"U+4E00	kCihaiT	1.101",
		"U+4E00	kFenn	1A",
		"U+4E01	kFenn	89aG",
		"U+4E00	kHDZRadBreak	\u2F00[U+2F00]:10001.010",
		"U+4E00	kXHC1983	1151.080,1151.091*:y\u012B",
		"U+4E00	kJIS0213	1,16,1",
		"U+4E00	kRSAdobe_Japan1_6	C+1200+1.1.0 V+13910+1.1.0",
		"U+4E00	kXerox	241:035",
		"U+4E00	kIICore	2.1",
		"U+4E00	kHanyuPinlu	y\u012B(32747)",
		"# bad lines follow",
		"U+4E00	kTotalStrokes	x",
		"X+4E00	kDefinition	a",
		"U+4E00	kFoo	1",
		"U+4E01	kHDZRadBreak	\u2F00[U+2F01]:10001.010",
		"U+4E02	kHanyuPinyin_reading	y",
		"",
		"U+4E01	kTotalStrokes	2");

	private static Connection s_connection;
	/**
	 * A list, not a set, so the order of the first reports can be checked.
	 */
	private static List<String> s_reports = new ArrayList<String>();
	private static GalnorelFileReader s_reader;
	private static GalnorelTableWriter s_writer;

	@BeforeClass
	public static void load() throws SQLException
	{
		// Exceptions are recorded as class name, " on ", the message and the exception's own
		// message. A bad code point therefore reads "java.lang.IllegalArgumentException on X+4E00:
		// Expected \"U+\"".
		IReporter reporter = new IReporter() {
			@Override
			public void report(String message) {
				s_reports.add(message);
			}

			@Override
			public void report(Throwable t, String message) {
				s_reports.add(t.getClass().getName() + " on " + message + ": " + t.getMessage());
			}

			@Override
			public void report(Throwable t) {
				report(t, null);
			}
		};
		s_connection = DriverManager.getConnection("jdbc:derby:memory:rules;create=true");
		// The load runs in one transaction. Switching autocommit back on afterwards commits it, as
		// JDBC requires when the mode changes mid-transaction.
		s_connection.setAutoCommit(false);
		GalnorelSchema.create(s_connection, null, reporter);
		s_writer = new GalnorelTableWriter(s_connection, reporter);
		s_reader = new GalnorelFileReader(s_writer, reporter);
		// Radicals are loaded before the file, matching the order of the reports checked first.
		s_reader.loadCJKRadicals();
		s_reader.loadGalnorelFile("Galnorel_Readings.txt",
			new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)));
		s_connection.setAutoCommit(true);
	}

	@AfterClass
	public static void close() throws SQLException
	{
		s_connection.close();
	}

	/** Each row as its trimmed values joined by commas. */
	private static List<String> rows(String sql) throws SQLException
	{
		List<String> rows = new ArrayList<String>();
		try (Statement statement = s_connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
			while (resultSet.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); ++i) {
					String value = resultSet.getString(i);
					// A SQL NULL is written as the text "null". Other values are trimmed, so
					// padded columns compare as their plain text.
					row.append(i > 1 ? "," : "").append(null == value ? null : value.trim());
				}
				rows.add(row.toString());
			}
		}
		return rows;
	}

	@Test
	public void schemaCreatesAndListsEveryObject() throws SQLException
	{
		assertEquals(Arrays.asList("Creating tables", "Setting table lock granularities", "Processing CJKRadicals.txt",
			"Processing Galnorel_Readings.txt"), s_reports.subList(0, 4));
		assertEquals(Collections.singletonList(String.valueOf(EDatabaseObject.values().length)),
			rows("SELECT COUNT(*) FROM GALNOREL_OBJECTS"));
		// kIICore is created as a view and kIRG_GSource_ID as a table.
		assertEquals(Arrays.asList("kIICore,VIEW", "kIRG_GSource_ID,TABLE"),
			rows("SELECT NAME, TYPE FROM GALNOREL_OBJECTS WHERE NAME IN ('kIRG_GSource_ID', 'kIICore') ORDER BY NAME"));
	}

	@Test
	public void cjkRadicals() throws SQLException
	{
		assertEquals(Collections.singletonList("214"), rows("SELECT COUNT(*) FROM KangxiRadicals"));
		// Radical 90 has two rows, one not simplified and one simplified, each with its radical
		// character and its unified ideograph.
		assertEquals(Arrays.asList("90,N,\u2F59,\u723F", "90,Y,\u2EA6,\u4E2C"),
			rows("SELECT * FROM CJKRadicals WHERE RADICAL_INDEX = 90 ORDER BY RADICAL_SIMPLIFIED"));
	}

	@Test
	public void numbersReadingsAndRadicalStrokes() throws SQLException
	{
		assertEquals(Arrays.asList("\u4E00,kPrimaryNumeric,1", "\u4E8C,kAccountingNumeric,2"),
			rows("SELECT * FROM Numeric_any ORDER BY NUMERIC_VALUE"));
		// "yi1 yi2" splits into two rows, with ordinals 0 and 1 in the order given.
		assertEquals(Arrays.asList("\u4E00,0,yi1", "\u4E00,1,yi2"), rows("SELECT * FROM kMandarin ORDER BY kMandarin_ord"));
		// "1.0" gives radical 1, not simplified, 0 residual strokes. "90'.3" gives radical 90,
		// simplified (the apostrophe), 3 residual strokes.
		assertEquals(Arrays.asList("\u4E00,1,N,0", "\u4E2C,90,Y,3"), rows("SELECT * FROM kRSUnicode ORDER BY RADICAL_INDEX"));
		assertEquals(Arrays.asList("\u4E00,1,0"), rows("SELECT * FROM kRSKangXi"));
	}

	@Test
	public void irgSources() throws SQLException
	{
		// The part after "G0-" is read as hex: 523B is 21051. "GKX-0075.01" gives 75 and 1, "GHZ"
		// has no number, and "GGH1234" keeps 1234 as decimal.
		assertEquals(Arrays.asList("\u4E00,G0,21051,null", "\u4E01,GKX,75,1", "\u4E02,GHZ,null,null", "\u4E03,GGH,1234,null"),
			rows("SELECT * FROM kIRG_GSource ORDER BY CODE_POINT"));
		// H-1234 and J0-306C are read as hex (4660 and 12396); MAC00001 and UTC-00002 give 1 and
		// 2. U+4E01's "bogus" value leaves no row.
		assertEquals(Arrays.asList("kIRG_HSource,null,4660", "kIRG_JSource,J0,12396", "kIRG_MSource,null,1",
			"kIRG_USource,null,2"),
			rows("SELECT SOURCE, SOURCE_ID, MAPPING FROM IRGSource_any WHERE SOURCE <> 'kIRG_GSource' ORDER BY SOURCE"));
	}

	@Test
	public void dictionaryIndicesAndPositions() throws SQLException
	{
		assertEquals(Arrays.asList("\u4E00,2,a"), rows("SELECT * FROM kCowles"));
		assertEquals(Arrays.asList("\u4E00,1", "\u4E00,2"), rows("SELECT * FROM kNelson ORDER BY kNelson"));
		// "10001.012" splits into volume 1, page 1, position 1 and virtual 2. "0075.011" and
		// "075.01" give page 75 with their positions.
		assertEquals(Arrays.asList("\u4E00,1,1,1,2"), rows("SELECT * FROM kHanYu"));
		assertEquals(Arrays.asList("\u4E00,75,1,1"), rows("SELECT * FROM kKangXi"));
		assertEquals(Arrays.asList("\u4E00,75,1"), rows("SELECT * FROM kSBGY"));
		// The radical before the bracket must match the bracketed code point; here U+2F00 matches.
		// The location 10001.010 gives 1, 1, 1.
		assertEquals(Arrays.asList("\u4E00,\u2F00,1,1,1"), rows("SELECT * FROM kHDZRadBreak"));
		// "1151.080" gives page 1151, position 8, virtual 0. The starred "1151.091*" gives
		// position 9, virtual 1, flag Y.
		assertEquals(Arrays.asList("\u4E00,y\u012B,1151,8,0,N", "\u4E00,y\u012B,1151,9,1,Y"),
			rows("SELECT * FROM kXHC1983 ORDER BY kXHC1983_position"));
	}

	@Test
	public void hanyuPinyinJoinsPositionsAndReadings() throws SQLException
	{
		// Two locations and two readings give four rows, each location paired with each reading,
		// with ordinals taken from their places in the value.
		assertEquals(Arrays.asList("0,1,1,0,y\u012B", "0,1,1,1,y\u00ED", "1,2,2,0,y\u012B", "1,2,2,1,y\u00ED"),
			rows("SELECT kHanYu_ord, kHanYu_page, kHanYu_position, kHanyuPinyin_ord, kHanyuPinyin FROM kHanyuPinyin"
				+ " ORDER BY kHanYu_ord, kHanyuPinyin_ord"));
	}

	@Test
	public void variantsAndTheirSources() throws SQLException
	{
		// "<kFenn:T" gives usage T. Sources without ":" get an empty usage, not null, while
		// kSimplifiedVariant has neither source nor usage.
		assertEquals(Arrays.asList("kSemanticVariant,\u58F9,kFenn,T", "kSemanticVariant,\u5F0C,kMatthews,",
			"kSemanticVariant,\u5F0C,kMeyerWempe,", "kSimplifiedVariant,\u4E01,null,null"),
			rows("SELECT VARIANT_TYPE, VARIANT, SOURCE, USAGE FROM Variant_any ORDER BY VARIANT_TYPE, VARIANT, SOURCE"));
	}

	@Test
	public void fieldsOfTheirOwnKind() throws SQLException
	{
		// The CNS part after "1-" is read as hex: 4421 is 17441.
		assertEquals(Arrays.asList("\u4E00,1,17441"), rows("SELECT * FROM kCNS1986"));
		assertEquals(Arrays.asList("\u4E00,1,0,M,0,jat1"), rows("SELECT * FROM kCheungBauer"));
		assertEquals(Arrays.asList("\u4E00,1,1,1"), rows("SELECT * FROM kCihaiT"));
		// A lower-case letter after the number marks the Y rows: "89aG" gives 89, Y, G, while "1A"
		// gives 1, N, A.
		assertEquals(Arrays.asList("\u4E00,1,N,A", "\u4E01,89,Y,G"), rows("SELECT * FROM kFenn ORDER BY CODE_POINT"));
		assertEquals(Arrays.asList("\u4E00,1,16,1"), rows("SELECT * FROM kJIS0213"));
		// The two space-separated Adobe values become two rows: "C+" is stored as Y and "V+" as N.
		assertEquals(Arrays.asList("\u4E00,Y,1200,1,1,0", "\u4E00,N,13910,1,1,0"),
			rows("SELECT * FROM kRSAdobe_Japan1_6 ORDER BY kRSAdobe_CID"));
		assertEquals(Arrays.asList("\u4E00,241,35"), rows("SELECT * FROM kXerox"));
		assertEquals(Arrays.asList("\u4E00,2.1"), rows("SELECT * FROM kIICore"));
		assertEquals(Arrays.asList("\u4E00,y\u012B,32747"), rows("SELECT * FROM kHanyuPinlu"));
	}

	@Test
	public void badLinesAreReportedAndLoadingGoesOn() throws SQLException
	{
		// Each bad line is reported and skipped. "x" is not a valid stroke count, the "X+" code
		// point fails to parse, and the HDZ radical U+2F00 does not match the bracketed U+2F01.
		assertTrue(s_reports.contains("Invalid data for field kTotalStrokes: x"));
		assertTrue(s_reports.contains("java.lang.IllegalArgumentException on X+4E00: Expected \"U+\""));
		assertTrue(s_reports.contains("Invalid data for field kHDZRadBreak: \u2F00[U+2F01]:10001.010"));
		assertEquals(Collections.singleton("kFoo"), s_reader.fieldsNotEnumerated());
		assertEquals(Collections.singleton(EDatabaseObject.kHanyuPinyin_reading), s_writer.fieldsNotHandled());
		// Only U+4E01's count, read after the bad and blank lines, is stored, and the "X+4E00"
		// definition is dropped.
		assertEquals(Arrays.asList("\u4E01,2"), rows("SELECT * FROM kTotalStrokes"));
		assertEquals(Arrays.asList("\u4E00,one"), rows("SELECT * FROM kDefinition"));
	}
}
