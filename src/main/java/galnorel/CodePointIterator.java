package galnorel;

import java.util.Iterator;

/**
 * An iterator that runs over the code points in a string.
 * 
 */
class CodePointIterator implements Iterable<CodePoint>
{

  /**
   * The string we are iterating over.
   */
  private String m_string;

  /**
   * Constructor
   * 
   * @param string the string to iterate over.
   */
  CodePointIterator(String string)
  {
    m_string = string;
  }

  /**
   * Creates an iterator over this string's code points.
   * 
   * @return an iterator for the code points in the string.
   */
  @Override
  public Iterator<CodePoint> iterator()
  {
    // Each call returns a fresh cursor at index 0, so the string can be walked more than once.
    return new Implementor();
  }

  /**
   * Iterator implementation.
   */
  protected class Implementor implements Iterator<CodePoint>
  {
    private int m_index = 0;

    Implementor()
    {

    }

    @Override
    public boolean hasNext()
    {
      return m_index < m_string.length();
    }

    @Override
    public CodePoint next()
    {
      int codePoint = m_string.codePointAt(m_index);
      // The cursor advances by 2 chars for a surrogate pair and 1 otherwise. An unpaired surrogate
      // comes back as its own code point.
      m_index += Character.charCount(codePoint);
      return new CodePoint(codePoint);
    }

    @Override
    public void remove()
    {
      // The iterator is read-only over an immutable string.
      throw new UnsupportedOperationException();
    }

  }

}
