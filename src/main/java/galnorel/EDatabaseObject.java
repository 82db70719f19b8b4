/*
 * Names each Galnorel field and derived database object as an enum constant, and groups them into
 * static final sets by the shape of their values, so a caller can test membership with contains.
 * Instance methods answer per-constant questions about dictionary layout and map derived constants
 * back to the name of the field they came from. GSourceRadix picks the number base for a G source
 * value. No mutable state is held.
 */
package galnorel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;

/**
 * Galnorel fields and derived database objects, grouped by the kind of value
 * they hold in the sets below.
 */
enum EDatabaseObject {
	/**
	 * Constants ending in _codePoint, _source, _ID, _mapping or _submapping are parts of one
	 * field; galnorelBaseName maps those in EVariantSource and ESimpleVariant, and the three
	 * kIRG_GSource_ parts, back to the field name.
	 */
	kPrimaryNumeric, kAccountingNumeric, kOtherNumeric, Numeric_any, kCantonese, kDefinition, kHangul, kHanyuPinlu, kHanyuPinyin_position, kHanyuPinyin_reading, kHanyuPinyin, kJapaneseKun, kJapaneseOn, kKorean, kMandarin, kTang, kVietnamese, kXHC1983, kRSAdobe_Japan1_6, kRSJapanese, kRSKangXi, kRSKanWa, kRSKorean, kRSUnicode, kIICore_any, kIICore, kIRG_GSource_ID, kIRG_GSource_mapping, kIRG_GSource_submapping, kIRG_GSource, kIRG_HSource, kIRG_JSource, kIRG_KPSource, kIRG_KSource, kIRG_MSource, kIRG_TSource, kIRG_USource, kIRG_VSource, IRGSource_any, kCheungBauerIndex, kCowles, kDaeJaweon, kFennIndex, kGSR, kHanYu, kIRGDaeJaweon, kIRGDaiKanwaZiten, kIRGHanyuDaZidian, kIRGKangXi, kKangXi, kKarlgren, kLau, kMatthews, kMeyerWempe, kMorohashi, kNelson, kSBGY, kCangjie, kCheungBauer_RS, kCheungBauer_cangjie, kCheungBauer_reading, kCheungBauer, kCihaiT, kFenn, kFourCornerCode, kFrequency, kGradeLevel, kHDZRadBreak, kHKGlyph, kPhonetic, kTotalStrokes, kBigFive, kCCCII, kCNS1986, kCNS1992, kEACC, kGB0, kGB1, kGB3, kGB5, kGB7, kGB8, kHKSCS, kIBMJapan, kJis0, kJis1, kJIS0213, kKPS0, kKPS1, kKSC0, kKSC1, kMainlandTelegraph, kPseudoGB1, kTaiwanTelegraph, kXerox, kCompatibilityVariant, kSemanticVariant_codePoint, kSemanticVariant_source, kSemanticVariant, kSimplifiedVariant, kSpecializedSemanticVariant_codePoint, kSpecializedSemanticVariant_source, kSpecializedSemanticVariant, kTraditionalVariant, kZVariant_codePoint, kZVariant_source, kZVariant, Variant_codePoint, Variant_source, Variant_any,

	CJKRadicals, KangxiRadicals,

	HAN_BLOCK, GALNOREL_OBJECTS;

	static final EnumSet<EDatabaseObject> ENumericType = EnumSet.of(
			kPrimaryNumeric, kAccountingNumeric, kOtherNumeric);
	static final EnumSet<EDatabaseObject> ESimpleReading = EnumSet.of(
			kCantonese, kHangul, kJapaneseKun, kJapaneseOn, kKorean, kMandarin, kTang, kVietnamese,
			kCheungBauer_reading);
	static final EnumSet<EDatabaseObject> ERadicalStrokeCount = EnumSet.of(
			kRSJapanese, kRSKangXi, kRSKanWa, kRSKorean, kRSUnicode,
			kCheungBauer_RS);
	static final EnumSet<EDatabaseObject> EIRGSingleSource = EnumSet.of(kIRG_HSource, kIRG_MSource, kIRG_USource);
	/**
	 * Only the mapping part of the G source is listed here, not kIRG_GSource itself.
	 */
	static final EnumSet<EDatabaseObject> EIRGMultiSource = EnumSet.of(kIRG_GSource_mapping,
			kIRG_JSource, kIRG_KPSource, kIRG_KSource, kIRG_TSource, kIRG_VSource);
	static final EnumSet<EDatabaseObject> EDictionaryIndex = EnumSet.of(
			kCowles, kGSR, kIRGDaiKanwaZiten, kKarlgren, kLau, kMatthews, kMeyerWempe, kMorohashi, kNelson);
	static final EnumSet<EDatabaseObject> EDictionaryPagePosition = EnumSet.of(
			kCheungBauerIndex,
			kFennIndex, kSBGY, kDaeJaweon, kIRGDaeJaweon, kIRGKangXi, kKangXi, kHanYu, kIRGHanyuDaZidian
	);
	static final EnumSet<EDatabaseObject> EGalnorelShort = EnumSet.of(
			kFrequency, kGradeLevel,
			kHKGlyph, kTotalStrokes,
			kMainlandTelegraph, kPseudoGB1, kTaiwanTelegraph,
			kGB0, kGB1, kGB3, kGB5, kGB7, kGB8,
			kJis0, kJis1, kKSC0, kKSC1);
	static final EnumSet<EDatabaseObject> EGalnorelHexInt = EnumSet.of(
			kBigFive, kCCCII, kEACC, kHKSCS, kIBMJapan, kKPS0, kKPS1);
	static final EnumSet<EDatabaseObject> ESimpleVariant = EnumSet.of(
			kCompatibilityVariant, kSimplifiedVariant, kTraditionalVariant,
			kSemanticVariant_codePoint, kSpecializedSemanticVariant_codePoint, kZVariant_codePoint);
	static final EnumSet<EDatabaseObject> EVariantWithSource = EnumSet.of(
			kSemanticVariant, kSpecializedSemanticVariant, kZVariant);
	static final EnumSet<EDatabaseObject> EVariantSource = EnumSet.of(
			kSemanticVariant_source, kSpecializedSemanticVariant_source, kZVariant_source);
	static final String VARIANT_SOURCE_SUFFIX = "_source";
	static final String VARIANT_CODE_POINT_SUFFIX = "_codePoint";

	/**
	 * sort the values of this enum via the name(), ignoring case
	 * 
	 * @return sorted array of values
	 */
	static EDatabaseObject[] valuesSorted() {
		// values() hands back a new array on each call, so sorting it in place leaves the
		// declaration order behind ordinal() untouched.
		EDatabaseObject[] values = values();
		Arrays.sort(values, new Comparator<EDatabaseObject>() {
			@Override
			public int compare(EDatabaseObject value1, EDatabaseObject value2) {
				// Example: CJKRadicals against kCantonese compares cjkradicals with kcantonese, so
				// CJKRadicals sorts first even though it is declared later.
				return value1.name().compareToIgnoreCase(value2.name());
			}
		});
		return values;
	}

	/**
	 * Number of trailing characters that follow the index of a dictionary index
	 * value.
	 */
	byte dictionaryIndexTrailingCount() {
		byte result = 0;
		// Example: kCowles yields 3 and kGSR yields 2, while kNelson, though in EDictionaryIndex,
		// falls to the default and yields 0.
		switch (this) {
		case kCowles:
			result = 3;
			break;
		case kGSR:
		case kMatthews:
			result = 2;
			break;
		case kIRGDaiKanwaZiten:
		case kKarlgren:
		case kMeyerWempe:
		case kMorohashi:
			result = 1;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * dictionary we support has a volume number
	 */
	boolean hasDictionaryVolume() {
		// Besides the two HanYu dictionaries, the HanyuPinyin position and HDZ radical break
		// values also answer true.
		return this == kHanYu
				|| this == kIRGHanyuDaZidian
				|| this == kHanyuPinyin_position
				|| this == kHDZRadBreak
		;
	}

	/**
	 * use this to create a virtual position, which allows dictionary that do not
	 * have page/position, to be found by simply going through the indices
	 */
	boolean hasDictionaryVirtualPosition() {
		// Of EDictionaryPagePosition this keeps the six from kDaeJaweon to kIRGHanyuDaZidian and
		// drops kCheungBauerIndex, kFennIndex and kSBGY; with the three named first, nine
		// constants answer true.
		return this == kHanyuPinyin_position
				|| this == kHDZRadBreak
				|| this == kXHC1983
				|| (EDictionaryPagePosition.contains(this) && (this != kCheungBauerIndex && this != kFennIndex && this != kSBGY));
	}

	/**
	 * Returns the source field name for a derived constant, or the constant's own name otherwise.
	 */
	String galnorelBaseName() {
		String result = this.name();
		if (EVariantSource.contains(this)) {
			// Example: kZVariant_source is 16 characters; removing the 7 of the suffix leaves
			// kZVariant.
			result = result.substring(0, result.length() - VARIANT_SOURCE_SUFFIX.length());
		} else if (ESimpleVariant.contains(this) && result.endsWith(VARIANT_CODE_POINT_SUFFIX)) {
			result = result.substring(0, result.length() - VARIANT_CODE_POINT_SUFFIX.length());
		} else {
			switch (this) {
			case kIRG_GSource_ID:
			case kIRG_GSource_mapping:
			case kIRG_GSource_submapping:
				// All three G source parts share the one field name kIRG_GSource; constants
				// matched by no branch keep their own name.
				result = kIRG_GSource.name();
				break;
			}
		}
		return result;
	}

	/**
	 * Radix of a G source value: 16 for the hexadecimal G sources, otherwise 10.
	 */
	static int GSourceRadix(String value) {
		int result = 10;
		// A leading G is dropped only from a two-character value, so G1 becomes 1 while a longer
		// value is kept whole.
		if (value.length() == 2 && value.charAt(0) == 'G') {
			value = value.substring(1);
		}
		// Any other length, empty included, stays at radix 10. Example: G1 leaves 1, which is in
		// the list, so 16; G4 leaves 4, not in it, so 10. A null value throws at the length check.
		if (value.length() != 1) {
			result = 10;
		} else {
			result = ("0135789ES".indexOf(value.charAt(0)) > -1) ? 16 : 10;
		}
		return result;
	}

}
