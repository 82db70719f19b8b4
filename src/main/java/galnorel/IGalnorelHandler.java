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

	void onGalnorelHanyuPinyin(int codePoint, DictionaryPagePosition type, byte i, String value);

	void onGalnorelRadicalStrokes(int codePoint, EDatabaseObject type, short number, byte value);

	void onGalnorelRSUnicode(int codePoint, short number, boolean simplified, byte value);

	void onGalnorelRSAdobe(int codePoint, boolean japan16, short collection, short cid, byte radical, byte strokes);

	void onGalnorelSingleSource(int codePoint, EDatabaseObject registry, int name);

	/**
	 * This overload is the form without a sub-id; the next overload also carries one.
	 */
	void onGalnorelMultiSource(int codePoint, EDatabaseObject registry, String name, int id);

	void onGalnorelMultiSource(int codePoint, EDatabaseObject registry, String name, int id, byte subId);

	void onGalnorelIICore(int codePoint);

	/**
	 * extra holds the trailing characters after the index, of the length given by
	 * dictionaryIndexTrailingCount.
	 */
	void onGalnorelDictionaryIndex(int codePoint, EDatabaseObject registry, int page, String extra);

	void onGalnorelDictionaryIndex(int codePoint, EDatabaseObject registry, int index);

	void onGalnorelDictionaryPosition(int codePoint, EDatabaseObject databaseType, DictionaryPagePosition value);

	void onGalnorelHanyuPosition(int codePoint, EDatabaseObject databaseType, byte virtualPosition,
			DictionaryPagePosition dictionaryValue);

	void onGalnorelHDZRadBreak(int codePoint, char radicalValue, DictionaryPagePosition value);

	void onGalnorelXHC1983(int codePoint, String page, short volume, byte position, byte some, boolean extra);

	void onGalnorelHanyuPinlu(int codePoint, String phonetic, int frequency);

	void onGalnorelCihaiT(int codePoint, short fascicle, byte page, byte position);

	void onGalnorelFenn(int codePoint, short radical, boolean virtual, char value);

	void onGalnorelCNS(int codePoint, EDatabaseObject registry, char plane, short row);

	void onGalnorelJIS0213(int codePoint, byte plane, byte row, byte subRow);

	void onGalnorelXerox(int codePoint, short part, short no);

	/**
	 * The value is boxed, so it may be null for the fields in EGalnorelShort.
	 */
	void onGalnorelShort(int codePoint, EDatabaseObject type, Short islValue);

	void onGalnorelInt(int codePoint, EDatabaseObject type, int islValue);

	void onGalnorelVariant(int codePoint, EDatabaseObject variantType, int linkedCharacterCodePoint);

	/**
	 * valueMatch and issValue carry the source text attached to a variant field in
	 * EVariantWithSource.
	 */
	void onGalnorelVariantSource(int codePoint, EDatabaseObject variantSourceType, int dictionaryCodePoint,
			String valueMatch, String issValue);

	void onGalnorelString(int codePoint, EDatabaseObject type, String value);

	/**
	 * Called for each radical row read from the CJK radicals data.
	 */
	void onCJKRadical(short id, boolean rightSimplified, char simplified, char traditional);

	/**
	 * Called once a source file has been fully read, with that file's name.
	 */
	void finishedFile(String fileName);
}
