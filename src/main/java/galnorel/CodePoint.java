package galnorel;

/**
 * A Unicode code point.
 * 
 */
class CodePoint
{

  /**
   * The value of the code point.
   */
  private int m_value;

  /**
   * Constructor
   * 
   * @param value the code point value.
   */
  CodePoint(int value)
  {
    m_value = value;
  }

  /**
   * The string representation of this code point.
   */
  @Override
  public String toString()
  {
    return toString(m_value);
  }

  /**
   * Returns the string representation of the code point with the given value.
   * 
   * @param codePoint a code point value.
   * @return the string representation of the given code point value.
   */
  static String toString(int codePoint)
  {
    // Character.toChars gives one char for values up to 0xFFFF and a surrogate pair above that. It
    // throws IllegalArgumentException for values outside the code point range.
    return String.valueOf(Character.toChars(codePoint));
  }

  /**
   * The value of this code point.
   * 
   * @return this code point's value.
   */
  public int value()
  {
    return m_value;
  }

  /**
   * The hex string representation of this code point, using the given prefix.
   * 
   * @param prefix any prefix text to go before this code point's hex value.
   * @return this code point's string representation.
   */
  public String hex(String prefix)
  {
    // No zero padding: 0x41 gives "41", 0x4E00 gives "4E00", 0x20000 gives "20000".
    return prefix + Integer.toHexString(m_value).toUpperCase();
  }

  /**
   * The hex string representation of this code point, with no prefix.
   * 
   * @return this code point's string representation.
   * @see #hex(String)
   */
  public String hex()
  {
    return hex("");
  }

}
