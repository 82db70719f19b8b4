/*
 * Reads line-based text data, turns each value into typed pieces and passes them to an
 * IGalnorelHandler, sending progress messages and parse errors to an IReporter. loadCJKRadicals
 * reads a resource stored beside the class, and loadGalnorelFile reads a stream the caller
 * supplies; both skip blank lines and lines that start with '#'. For each tab-separated data line,
 * the field name is looked up in EDatabaseObject, and dispatchGalnorelField chooses a parser by
 * the enum set the field belongs to, or else by a switch on the field itself. The process helpers
 * split the value and call the matching handler method, while unknown field names are collected in
 * a set the caller can read after loading.
 */
package galnorel;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The unknown-name set lives as long as the instance, so calling loadGalnorelFile for several
 * files on one reader gathers the names from all of them.
 */
class GalnorelFileReader {
	
	
	//------------------------------------
	// Constructor
	//------------------------------------
	
    GalnorelFileReader(IGalnorelHandler theHandler, IReporter theReporter) {
    	m_handler = theHandler;
    	m_reporter = theReporter;
    }

    /**
     * The handler receives every parsed value; the reader keeps no parsed data of its own.
     */
    private IGalnorelHandler m_handler;
    private IReporter m_reporter;
	
    // Record the fields we find in the data file that are not part of the enumeration
    private Set<String> m_fieldsNotEnumerated = new HashSet<String>();
    /**
     * Returns the reader's own set object, so changes made by the caller are seen by later loads.
     */
    Set<String> fieldsNotEnumerated() { return m_fieldsNotEnumerated; }

	
	//------------------------------------
	// Constants
	//------------------------------------

    // Load the support files from the same directory as the Java class
    private static final String GALNOREL_ENCODING = "UTF-8";
    /**
     * A line counts as a comment only when '#' is its very first character; a '#' after leading
     * spaces does not skip the line.
     */
    private static final char GALNOREL_COMMENT = '#';
    /**
     * parseCodePoint needs this exact, case-sensitive prefix, so a value like "u+5E99" is
     * rejected.
     */
    private static final String GALNOREL_CODE_POINT_PREFIX = "U+";
    private static final String CJK_RADICALS_FILENAME = "CJKRadicals.txt";

    /**
     * Swallows the spaces after each semicolon, so "12; 2F00; 4E00" splits into "12", "2F00" and
     * "4E00".
     */
    private static final Pattern SEMICOLON_PATTERN = Pattern.compile("; *");
    /**
     * Used with a limit of 3, so any tabs after the second one stay inside the value field.
     */
    private static final Pattern TAB_PATTERN = Pattern.compile("\t");
    
    private static final Pattern SPACES_PATTERN = Pattern.compile(" +");
    /**
     * Quoted so that the pattern matches a literal period rather than any character.
     */
    private static final Pattern PERIOD_PATTERN = Pattern.compile(Pattern.quote("."));
    private static final Pattern DASH_PATTERN = Pattern.compile("-");
    
    private static final Pattern LESS_THAN_PATTERN = Pattern.compile(Pattern.quote("<"));
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    private static final Pattern COLON_PATTERN = Pattern.compile(":");
    private static final Pattern PLUS_PATTERN = Pattern.compile(Pattern.quote("+"));
    private static final Pattern SLASH_PATTERN = Pattern.compile(Pattern.quote("/"));
    private static final Pattern LEFT_PARENTHESIS_PATTERN = Pattern.compile(Pattern.quote("("));
    /**
     * Matches one character followed by "[U+" and exactly four hex digits; group 1 is the
     * character and group 2 is the digits, e.g. "X[U+1234]" gives "X" and "1234".
     */
    private static final Pattern RADICAL_PATTERN = Pattern.compile("(.)\\[U\\+(\\p{XDigit}{4})\\]");

    /**
     * Used with matches(), so the whole value must fit: an optional dash and then exactly five
     * decimal digits, e.g. "MAC-00123" gives group 1 "00123", later parsed as 123.
     */
    private static final Pattern MSOURCE_PATTERN = Pattern.compile("MAC-?([0-9]{5})");
    private static final Pattern USOURCE_PATTERN = Pattern.compile("UTC-?([0-9]{5})");
    
    
    //------------------------------------
    // Load data files
    //------------------------------------
    
    void loadCJKRadicals() {
    	// Opens the CJK Radicals file for reading.
    	// Data lines have three fields: Radical-Number; two hexadecimal code points
    	
	    m_reporter.report("Processing " + CJK_RADICALS_FILENAME);
	    
	    // The stream is closed when the method leaves, whether the file is read to its end or not.
	    try (InputStream inStream = GalnorelFileReader.class.getResourceAsStream(CJK_RADICALS_FILENAME)) {
	    	// getResourceAsStream returns null for a missing resource; turning that into
	    	// FileNotFoundException sends it to the same catch, so the problem is reported and the
	    	// method returns without throwing.
	    	if (null == inStream) throw new FileNotFoundException(CJK_RADICALS_FILENAME);
	    	BufferedReader br = new BufferedReader(new InputStreamReader(inStream, GALNOREL_ENCODING));
	    	for (String s; null != (s=br.readLine());) {
	    		if (s.isEmpty()) continue;
	    		if (GALNOREL_COMMENT == s.charAt(0)) {
	    			continue;
	    		}
	        		
	    		// The limit of 3 leaves any further semicolons inside the third part; every line
	    		// must have all three parts, since all three are read below.
	    		String[] fields = SEMICOLON_PATTERN.split(s, 3);
	    		
	    		// Simplified Radical is indicated by a ' mark
	    		boolean isSimplified = false;
	    		// E.g. "120'" becomes radical 120 with isSimplified true, while "120" stays
	    		// unsimplified.
	    		if (fields[0].endsWith("'")) {
	    			isSimplified = true;
	    			fields[0] = fields[0].substring(0, fields[0].length()-1);
	    		}
	    		
				m_handler.onCJKRadical(Short.parseShort(fields[0]),
						isSimplified,
						(char) Integer.parseInt(fields[1], 16),
						(char) Integer.parseInt(fields[2], 16));
	    	}
	    } catch (IOException e) {
	    	m_reporter.report(e);
	    }
    }
    
    /**
     * The stream is read to its end but not closed here, so closing it stays with the caller.
     */
    void loadGalnorelFile(String fileName, InputStream inStream) {
    	// Opens the Galnorel???Data_.txt file.  This will specify a set of data values 
    	// to be associated with a character.
	    try {
	    	m_reporter.report("Processing " + fileName);
	    	
	    	BufferedReader br = new BufferedReader(new InputStreamReader(inStream, GALNOREL_ENCODING));
	    	for (String s; null != (s=br.readLine());) {
	    		if (s.isEmpty()) continue;
	    		if (GALNOREL_COMMENT == s.charAt(0)) {
	    			continue;
	    		}
	        		
	    		// Splits into code point, field name and value; with the limit of 3, tabs inside
	    		// the value are kept.
	    		String[] fields = TAB_PATTERN.split(s, 3);
	    		// NumberFormatException is a subclass of IllegalArgumentException, so a missing
	    		// "U+" prefix and bad hex digits are both reported with the code point text, and
	    		// the loop moves on to the next line.
	    		try {
	    			// Get the Code-Point
	    			int codePoint = parseCodePoint(fields[0]);
	    			
	    			// See if we can find a known field name in the enum
	    			// If not found, remember the field
	    			EDatabaseObject field = null;
	    			try {
	    				// valueOf needs the exact, case-sensitive constant name; any other name
	    				// throws and is recorded instead of dispatched.
	    				field = EDatabaseObject.valueOf(fields[1]);
	    			} catch (IllegalArgumentException e) {
	    				m_fieldsNotEnumerated.add(fields[1]);
	    			}
	    			
		    		if (null != field) {
	    				dispatchGalnorelField(codePoint, field, fields[2]);
		    		}
	    		} catch (IllegalArgumentException e) {
	    			m_reporter.report(e, fields[0]);
	    		}
	    	}
	    	// Reached only when the whole stream was read; an IOException skips finishedFile and
	    	// is only reported.
	    	m_handler.finishedFile(fileName);
	    } catch (IOException e) {
	    	m_reporter.report(e);
	    }
	}
	
    
    
    /**
     * E.g. "U+5E99" gives 0x5E99 = 24217; the number of digits is not checked, and "U+" alone
     * makes parseInt throw.
     */
    static int parseCodePoint(String codePoint) {
		// format = U+\p{XDigit}{2,6}    U+5E99
    	if (!codePoint.startsWith(GALNOREL_CODE_POINT_PREFIX)) {
    		throw new IllegalArgumentException("Expected \"" + GALNOREL_CODE_POINT_PREFIX +"\"");
    	}
    	return Integer.parseInt(codePoint.substring(GALNOREL_CODE_POINT_PREFIX.length()), 16);
    }

    /**
     * The set tests run in order and the first set containing the field wins, so the switch only
     * sees fields in none of them. Any exception, including one thrown by the handler, is caught
     * at the end and reported with the field name and value, so a bad value never ends the file
     * loop in loadGalnorelFile.
     */
    void dispatchGalnorelField(int codePoint, EDatabaseObject field, String value) {
        try {
        	if (EDatabaseObject.ENumericType.contains(field)) {
            	// The whole value must be one decimal number, e.g. "12" becomes 12L.
            	m_handler.onGalnorelNumeric(codePoint, field, Long.parseLong(value));
            }
        	else if (EDatabaseObject.ESimpleReading.contains(field)) {
        		// Readings are numbered 0, 1, 2… in the order they appear in the value.
        		short readingIndex = 0;
        		for (String s : SPACES_PATTERN.split(value)) m_handler.onGalnorelReading(codePoint, field, readingIndex++, s);
        	}
        	else if (EDatabaseObject.ERadicalStrokeCount.contains(field)) {
            	processRadicalStrokeCount(codePoint, field, value);
            }
            else if (EDatabaseObject.EIRGMultiSource.contains(field)) {
            	processIRGMultiSource(codePoint, field, value);
            }
            else if (EDatabaseObject.EDictionaryIndex.contains(field)) {
        		for (String s : SPACES_PATTERN.split(value)) {
	        		if (field.dictionaryIndexTrailingCount() > 0) {
	        			int digits = 0;
	        			// Counts the leading digits; e.g. "0123ab" gives 123 and suffix "ab",
	        			// while a token without leading digits makes parseInt throw and is
	        			// reported by the catch below.
	        			for (; digits < s.length(); ++digits) if (!Character.isDigit(s.charAt(digits))) break;
	        			m_handler.onGalnorelDictionaryIndex(codePoint, 
	        					field,
	        					Integer.parseInt(s.substring(0, digits)),
	        					s.substring(digits));
	        		}
	        		else {
	        			m_handler.onGalnorelDictionaryIndex(codePoint, 
	        					field, 
	        					Integer.parseInt(s));
	        		}
        		}
            }
            else if (EDatabaseObject.EDictionaryPagePosition.contains(field)) {
            	for (String s : SPACES_PATTERN.split(value)) {
            		// Each space-separated token yields its own position and callback.
            		IGalnorelHandler.DictionaryPagePosition dpp = parseDictionaryPagePosition(field, s);
            		m_handler.onGalnorelDictionaryPosition(codePoint, field, dpp);
            	}

            }
            else if (EDatabaseObject.EGalnorelShort.contains(field)) {
            	m_handler.onGalnorelShort(codePoint, field, Short.parseShort(value));
            }
        	else if (EDatabaseObject.EGalnorelHexInt.contains(field)) {
            	// The value is read as a base-16 int, e.g. "1F" becomes 31.
            	m_handler.onGalnorelInt(codePoint, field, Integer.parseInt(value, 16));
            }
            else if (EDatabaseObject.ESimpleVariant.contains(field)) {
            	for (String s : SPACES_PATTERN.split(value)) {
            		// Every token must carry the "U+" prefix, or parseCodePoint throws and the
            		// rest of the value is dropped.
            		m_handler.onGalnorelVariant(codePoint, field, parseCodePoint(s));
            	}
            }
            else if (EDatabaseObject.EVariantWithSource.contains(field)) {
            	processVariantWithSource(codePoint, field, value);
            }
        	else switch(field) {
			case kPhonetic:
			case kFourCornerCode:
				for (String s : SPACES_PATTERN.split(value)) {
	        		m_handler.onGalnorelString(codePoint, field, s);
	        	}
				break;
			case kCNS1986:
			case kCNS1992:
				processCNS(codePoint, field, value);
				break;
			case kCheungBauer:
				processCheungBauer(codePoint, value);
				break;
			case kCihaiT:
				processCihaiT(codePoint, value);
				break;
			case kFenn:
				processFenn(codePoint, value);
				break;
			case kHDZRadBreak:
            	processHDZRadBreak(codePoint, value);
            	break;
			case kHanyuPinyin:
            	processHanyuPinyin(codePoint, value);
            	break;
			case kHanyuPinlu:
				processHanyuPinlu(codePoint, value);
				break;
				
			case kIICore:
				m_handler.onGalnorelIICore(codePoint);
				break;
				
			case kIRG_GSource:
				processGSource(codePoint, value);
				break;
			case kIRG_HSource:
				// An optional "H-" prefix is removed and the rest is read as hex, e.g. "H-9FA0"
				// becomes 0x9FA0.
				if (value.startsWith("H-")) value = value.substring("H-".length());
	    		m_handler.onGalnorelSingleSource(codePoint, field, Integer.parseInt(value, 16));
				break;
			case kIRG_MSource:
			case kIRG_USource: {
					Matcher m = (field == EDatabaseObject.kIRG_MSource 
							? MSOURCE_PATTERN 
							: USOURCE_PATTERN).matcher(value);
					// A value that does not match the pattern produces no callback and no report.
					if (m.matches()) {
						m_handler.onGalnorelSingleSource(codePoint, field, Integer.parseInt(m.group(1)));
					}
				}
				break;
				
			case kJIS0213: {
					// The first three comma-separated parts must each fit a byte (-128 to 127);
					// extra parts are ignored and fewer than three throw.
					String[] x = COMMA_PATTERN.split(value);
					m_handler.onGalnorelJIS0213(codePoint, Byte.parseByte(x[0]), Byte.parseByte(x[1]), Byte.parseByte(x[2]));
				}
				break;
			case kRSAdobe_Japan1_6:
				processRSAdobe(codePoint, value);
				break;
			case kXerox: {
	    			// Expects two colon-separated numbers that fit a short, e.g. "12:34".
	    			String[] x = COLON_PATTERN.split(value);
	    			m_handler.onGalnorelXerox(codePoint, Short.parseShort(x[0]), Short.parseShort(x[1]));
			    }
				break;
			case kXHC1983:
				processXHC1983(codePoint, value);
				break;
	            // Default is a simple string (may need more specialized tests)
            default:
            	m_handler.onGalnorelString(codePoint, field, value);
			} // end-switch

        } 
        catch (Exception e) {
        	m_reporter.report("Invalid data for field " + field.name() + ": " + value);
			m_reporter.report(e);
        }
    }
    
    
    //------------------------------------
    // Parsing functions for specific fields
    //------------------------------------
    
    protected void processRadicalStrokeCount(int codePoint, EDatabaseObject field, String s) {
    	// Each entry looks like "120.3", giving radical 120 and 3 strokes; the apostrophe marking
    	// a simplified radical is stripped only for kRSUnicode, so for other fields "120'.3" fails
    	// in parseShort.
    	for (String s1 : SPACES_PATTERN.split(s)) {
    		String[] s2 = PERIOD_PATTERN.split(s1);
    		boolean isSimplified = false;
    		if ((field == EDatabaseObject.kRSUnicode) && (s2[0].endsWith("'"))) {
    			isSimplified = true;
    			s2[0] = s2[0].substring(0, s2[0].length()-1);
    		}
    		short radical = Short.parseShort(s2[0]);
    		byte strokes = Byte.parseByte(s2[1]);
    		if (field == EDatabaseObject.kRSUnicode) {
				// kRSUnicode has its own callback so the isSimplified flag reaches the handler;
				// every other field goes to the generic radical-stroke callback.
				m_handler.onGalnorelRSUnicode(codePoint, radical, isSimplified, strokes);
    		}
    		else {
    			m_handler.onGalnorelRadicalStrokes(codePoint, field, radical, strokes);
    		}
    	}
    }

    /**
     * Parse an IRG Multi-Source field which is: source-hexcode
     * @param codePoint
     * @param field
     * @param s
     */
    protected void processIRGMultiSource(int codePoint, EDatabaseObject field, String s) {
    	String[] x = null;
    	// Values starting with "JH" carry no dash: the first five characters are the source, and
    	// the rest is the hex code with any final 'S' removed, e.g. "JHxyz01AFS" gives source
    	// "JHxyz S" and code 0x01AF.
    	if ((EDatabaseObject.kIRG_JSource == field)
    			&& (s.startsWith("JH")))
    	{
        	// The source name is the first five characters, a trailing S is appended to it
        	boolean isSimplified = s.endsWith("S");
    		x = new String[] { 
    				s.substring(0, 5) + (isSimplified ? " S" : ""),
    				s.substring(5, s.length() - (isSimplified ? 1 : 0))
    		};
    		
    	}
    	else {
    		// Splits at the first dash only, e.g. "G0-3021" gives source "G0" and code 0x3021; a
    		// value without a dash has no second part and throws.
    		x = DASH_PATTERN.split(s, 2);
    	}
		m_handler.onGalnorelMultiSource(codePoint, field, x[0], Integer.parseInt(x[1], 16));
    }

	/**
	 * Reads "page.position", with the field's flags deciding whether the first page digit is a
	 * volume and whether the last position digit is a virtual position.
	 */
	protected IGalnorelHandler.DictionaryPagePosition parseDictionaryPagePosition(EDatabaseObject field, String s) {
    	String[] x = PERIOD_PATTERN.split(s, 2);
    	IGalnorelHandler.DictionaryPagePosition dpp = new IGalnorelHandler.DictionaryPagePosition();
    	
		// Handle field that includes the volume in the front of the page digits.
		if (field.hasDictionaryVolume()) {
			// E.g. "21234.05" gives volume 2 and page 1234; the first character is turned into a
			// number by subtracting '0' without checking that it is a digit.
			dpp.volume = (byte) (x[0].charAt(0) - '0');
   			dpp.page = Integer.parseInt(x[0].substring(1));
		}
		else {
			dpp.page = Integer.parseInt(x[0]);
		}
    		
		// Handle position field that includes 
		// a "virtual position number" as the last digit of the position
		if (field.hasDictionaryVirtualPosition()) {
    		// E.g. position text "123" gives position 12 and virtual position 3.
    		int px = x[1].length();
    		dpp.virtualPosition = (byte)(x[1].charAt(px-1) - '0');
    		dpp.position = Integer.parseInt(x[1].substring(0,px-1));
		}
		else {
			dpp.position = Integer.parseInt(x[1]);
		}
		
		return dpp;
	}

    protected void processHanyuPinyin(int codePoint, String str) {
    	// pos is not reset between entries, so every location in the whole value gets its own
    	// running number.
    	byte pos = 0;
    	for (String s1 : SPACES_PATTERN.split(str)) {
    		String[] s2 = COLON_PATTERN.split(s1, 2);
    		String[] pinyins = COMMA_PATTERN.split(s2[1]);
    		// Each entry looks like "loc,loc:pinyin,pinyin"; every pinyin of the entry is reported
    		// against each of its locations, with p counting from 0, so two locations and two
    		// readings make two position calls and four pinyin calls.
    		for (String loc : COMMA_PATTERN.split(s2[0])) {
        		IGalnorelHandler.DictionaryPagePosition dpp = parseDictionaryPagePosition(EDatabaseObject.kHanyuPinyin_position, loc);
        		m_handler.onGalnorelHanyuPosition(codePoint, EDatabaseObject.kHanyuPinyin_position, pos++, dpp);
        		for (byte p = 0; p < pinyins.length; ++p) {
        			m_handler.onGalnorelHanyuPinyin(codePoint, dpp, p, pinyins[p]);
        		}
    		}
    	}
	}

    protected void processHanyuPinlu(int codePoint, String str) {
    	for (String s1 : SPACES_PATTERN.split(str)) {
    		String[] x = LEFT_PARENTHESIS_PATTERN.split(s1);
    		// E.g. "word(123)" gives "word" and 123; the character after the number is dropped by
    		// length alone, without checking that it is ')'.
    		m_handler.onGalnorelHanyuPinlu(codePoint, x[0], Integer.parseInt(x[1].substring(0, x[1].length()-1)));
    	}
	}

    protected void processXHC1983(int codePoint, String str) {
    	for (String s1 : SPACES_PATTERN.split(str)) {
    		// Each entry looks like "loc,loc:reading", and the reading after the colon is passed
    		// with every location; an entry without a colon throws.
    		String[] s2 = COLON_PATTERN.split(s1);
    		for (String loc : COMMA_PATTERN.split(s2[0])) {
    			// A trailing '*' on a location is stripped and passed on as the isSubstitute flag.
    			boolean isSubstitute = loc.endsWith("*");
    			if (isSubstitute) loc = loc.substring(0, loc.length()-1);
        		IGalnorelHandler.DictionaryPagePosition dpp = parseDictionaryPagePosition(EDatabaseObject.kXHC1983, loc);
        		// Page and position are narrowed to short and byte for the callback.
        		m_handler.onGalnorelXHC1983(codePoint, s2[1], (short)dpp.page, (byte)dpp.position, dpp.virtualPosition, isSubstitute);
    		}
    	}
	}

    protected void processRSAdobe(int codePoint, String str) {
    	for (String s1 : SPACES_PATTERN.split(str)) {
    		// Each entry has three '+'-separated parts: a prefix, a CID and
    		// "radical.radicalStrokes.strokes", e.g. "C+1234+12.3.4".
    		String[] x = PLUS_PATTERN.split(s1, 3);
    		// Only a first character of 'C' counts as direct; any other prefix counts as not
    		// direct.
    		boolean isDirect = (x[0].charAt(0) == 'C');
    		short cid = Short.parseShort(x[1]);
    		String[] x2 = PERIOD_PATTERN.split(x[2], 3);
    		short radical = Short.parseShort(x2[0]);
    		byte radicalStrokes = Byte.parseByte(x2[1]);
    		byte strokes = Byte.parseByte(x2[2]);
    		m_handler.onGalnorelRSAdobe(codePoint, isDirect, cid, radical, radicalStrokes, strokes);
    	}
	}

    protected void processGSource(int codePoint, String str) {
    	// With a dash, the text before it names the mapping, and EDatabaseObject.GSourceRadix
    	// chooses the radix for the code; an extra ".n" part selects the submapping callback.
    	int dash = str.indexOf('-');
    	if (dash >= 0) {
    		String mapping = str.substring(0, dash);
    		String[] x = PERIOD_PATTERN.split(str.substring(dash+1), 2);
    		int code = Integer.parseInt(x[0], EDatabaseObject.GSourceRadix(mapping));
    		if (x.length > 1) {
    			// The same code maps into multiple characters in the extra section
    			// The second part represents the extra digit
    			m_handler.onGalnorelMultiSource(codePoint, EDatabaseObject.kIRG_GSource_submapping, mapping, code, Byte.parseByte(x[1]));
    		}
    		else {
    			m_handler.onGalnorelMultiSource(codePoint, EDatabaseObject.kIRG_GSource_mapping, mapping, code);
    		}
    	}
    	else {
    		// Without a dash, digits are scanned back from the end, so "ABC123" gives mapping
    		// "ABC" and number 123, while a value with no trailing digits is passed on whole as a
    		// string.
    		int i = str.length();
    		for (; i > 0; --i){
    			char c = str.charAt(i-1);
    			if (Character.isDigit(c)) continue;
    			break;
    		}
    		if (i == str.length()) {
    			m_handler.onGalnorelString(codePoint, EDatabaseObject.kIRG_GSource, str);
    		}
    		else {
    			m_handler.onGalnorelMultiSource(codePoint, EDatabaseObject.kIRG_GSource_mapping, str.substring(0, i), Integer.parseInt(str.substring(i)));
    		}
    	}
    }

    protected void processCNS(int codePoint, EDatabaseObject field, String str) {
    	// E.g. "1-4421" gives plane '1' and cell 0x4421; the plane part must be exactly one
    	// character.
    	String[] x = DASH_PATTERN.split(str);
    	if (x[0].length() != 1) throw new IllegalArgumentException("Invalid CNS mapping: " + str);
    	char plane = x[0].charAt(0);
    	short cell = Short.parseShort(x[1], 16);
    	m_handler.onGalnorelCNS(codePoint, field, plane, cell);
    }

    protected void processCheungBauer(int codePoint, String str) {
    	// Format: radical/strokes;cangjie;readings

    	String[] sections = SEMICOLON_PATTERN.split(str);
    	// The first section is "radical/strokes", e.g. "120/3" gives radical 120 and 3 strokes.
    	String[] radical = SLASH_PATTERN.split(sections[0]);
		m_handler.onGalnorelRadicalStrokes(codePoint, EDatabaseObject.kCheungBauer_RS, 
				Short.parseShort(radical[0]), 
				Byte.parseByte(radical[1]));

    	// An empty cangjie section produces no callback, but the sections before and after it are
    	// still used.
    	if (!sections[1].isEmpty()) {
    		m_handler.onGalnorelString(codePoint, EDatabaseObject.kCheungBauer_cangjie, sections[1]);
    	}
    	
    	// Readings are comma-separated
		short readingIndex = 0;
		// Reading indexes count from 0 in the order the comma-separated readings appear.
		for (String s : COMMA_PATTERN.split(sections[2])) {
			m_handler.onGalnorelReading(codePoint, EDatabaseObject.kCheungBauer_reading, readingIndex++, s);
		}
    }

    protected void processCihaiT(int codePoint, String str) {
    	// Space-separated entries of the form number.digit+number
		// 7688	kCihaiT	678.060 79.030
    	for (String s1 : SPACES_PATTERN.split(str)) {
    		String[] x = PERIOD_PATTERN.split(s1);
    		// E.g. "678.060" gives page 678, the single digit 0 after the period and then 60 from
    		// the remaining digits.
    		m_handler.onGalnorelCihaiT(codePoint, Short.parseShort(x[0]), (byte)(x[1].charAt(0) - '0'), Byte.parseByte(x[1].substring(1)));
    	}
	}

    protected void processFenn(int codePoint, String str) {
    	// E.g. "123aB" gives phonetic 123, hasSuffixA true and frequency 'B', while "45C" gives
    	// phonetic 45 with no suffix.
    	int length = str.length();
		char frequency = str.charAt(length-1);
		// The last character is always passed on as the frequency letter; the one before it sets
		// hasSuffixA only when it is 'a'. A value shorter than two characters throws.
		boolean hasSuffixA = str.charAt(length-2) == 'a';
		short phonetic = Short.parseShort(str.substring(0, length - (hasSuffixA ? 2 : 1)));
		m_handler.onGalnorelFenn(codePoint, phonetic, hasSuffixA, frequency);
	}

	protected void processHDZRadBreak(int codePoint, String str) {
		String[] x = COLON_PATTERN.split(str);
		// The part before the colon is the radical specification and the part after it is a
		// dictionary position.
		Matcher m = RADICAL_PATTERN.matcher(x[0]);
    	if (!m.matches()) throw new IllegalArgumentException("Invalid radical specification");
    	char radical = m.group(1).charAt(0);
    	// The literal character and the hex code in brackets must name the same character, or the
    	// value is rejected.
    	if (radical != (char)(Short.parseShort(m.group(2), 16))) {
    		throw new IllegalArgumentException("Mismatch in radical specification");
    	}
		// The position is parsed with kHDZRadBreak's own volume and virtual-position flags.
		IGalnorelHandler.DictionaryPagePosition dpp = parseDictionaryPagePosition(EDatabaseObject.kHDZRadBreak, x[1]);
		// The file doesn't include the virtual id, so the value is 0
		if (0 != dpp.virtualPosition) throw new IllegalArgumentException("Invalid (virtual) position");
		m_handler.onGalnorelHDZRadBreak(codePoint, radical, dpp);
	}
	
	protected void processVariantWithSource(int codePoint, EDatabaseObject field, String str) {
		// U+XXXX<source:value,source:value
		for (String s1 : SPACES_PATTERN.split(str)) {
    		// Each entry is a variant code point, optionally followed by '<' and comma-separated
    		// "source:value" pairs.
    		String[] x = LESS_THAN_PATTERN.split(s1, 2);
    		int vcp = parseCodePoint(x[0]);
    		// The variant itself is reported before its sources, so the handler sees the variant
    		// before the source calls that refer to it.
    		m_handler.onGalnorelVariant(codePoint, field, vcp);
    		if (x.length >= 2) {
    			for (String s2 : COMMA_PATTERN.split(x[1])) {
    				String[] y = COLON_PATTERN.split(s2, 2);
    				// A pair without a colon passes an empty string as its value.
    				m_handler.onGalnorelVariantSource(codePoint, field, vcp, y[0], (y.length > 1) ? y[1] : "");
    			}
    		}
		}
	}

}
