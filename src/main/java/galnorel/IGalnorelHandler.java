package galnorel;

/**
 * 
 * Receives the entries parsed from the Galnorel source data files for further
 * processing.
 *
 */
interface IGalnorelHandler {

	void onGalnorelNumeric(int codePoint, EDatabaseObject numericType, Long value);

	/**
	 * For fields with several readings, i is the position of this reading within the field's
	 * value.
	 */
	void onGalnorelReading(int codePoint, EDatabaseObject type, short i, String value);

	/**
	 * volume and virtualPosition are boxed so that null can stand for no value; they are filled
	 * only for dictionaries where hasDictionaryVolume or hasDictionaryVirtualPosition is true.
	 */
	static class DictionaryPagePosition {
		int page;
		int position;
		Byte volume;
		Byte virtualPosition;
	}

	void onGalnorelHanyuPinyin(int codePoint, DictionaryPagePosition position, byte i, String value);

	void onGalnorelRadicalStrokes(int codePoint, EDatabaseObject type, short radical, byte strokes);

	void onGalnorelRSUnicode(int codePoint, short radical, boolean simplified, byte strokes);

	void onGalnorelRSAdobe(int codePoint, boolean direct, short cid, short radical, byte radicalStrokes, byte strokes);

	void onGalnorelSingleSource(int codePoint, EDatabaseObject registry, int mapping);

	/**
	 * This overload is the form without a submapping; the next overload also carries one.
	 */
	void onGalnorelMultiSource(int codePoint, EDatabaseObject registry, String sourceId, int mapping);

	void onGalnorelMultiSource(int codePoint, EDatabaseObject registry, String sourceId, int mapping, byte submapping);

	void onGalnorelIICore(int codePoint);

	/**
	 * trailing holds the characters after the index, of the length given by
	 * dictionaryIndexTrailingCount.
	 */
	void onGalnorelDictionaryIndex(int codePoint, EDatabaseObject registry, int index, String trailing);

	void onGalnorelDictionaryIndex(int codePoint, EDatabaseObject registry, int index);

	void onGalnorelDictionaryPosition(int codePoint, EDatabaseObject databaseType, DictionaryPagePosition value);

	void onGalnorelHanyuPosition(int codePoint, EDatabaseObject databaseType, byte order,
			DictionaryPagePosition dictionaryValue);

	void onGalnorelHDZRadBreak(int codePoint, char radicalValue, DictionaryPagePosition value);

	void onGalnorelXHC1983(int codePoint, String reading, short page, byte position, byte variant, boolean substitute);

	void onGalnorelHanyuPinlu(int codePoint, String reading, int frequency);

	void onGalnorelCihaiT(int codePoint, short page, byte row, byte position);

	void onGalnorelFenn(int codePoint, short phonetic, boolean suffixA, char frequency);

	void onGalnorelCNS(int codePoint, EDatabaseObject registry, char plane, short cell);

	void onGalnorelJIS0213(int codePoint, byte plane, byte row, byte position);

	void onGalnorelXerox(int codePoint, short part, short no);

	/**
	 * The value is boxed, so it may be null for the fields in EGalnorelShort.
	 */
	void onGalnorelShort(int codePoint, EDatabaseObject type, Short value);

	void onGalnorelInt(int codePoint, EDatabaseObject type, int value);

	void onGalnorelVariant(int codePoint, EDatabaseObject variantType, int linkedCharacterCodePoint);

	/**
	 * source and usage carry the source text attached to a variant field in
	 * EVariantWithSource.
	 */
	void onGalnorelVariantSource(int codePoint, EDatabaseObject variantSourceType, int variant,
			String source, String usage);

	void onGalnorelString(int codePoint, EDatabaseObject type, String value);

	/**
	 * Called for each radical row read from the CJK radicals data.
	 */
	void onCJKRadical(short radical, boolean simplified, char cjkRadical, char ideograph);

	/**
	 * Called once a source file has been fully read, with that file's name.
	 */
	void finishedFile(String fileName);
}
