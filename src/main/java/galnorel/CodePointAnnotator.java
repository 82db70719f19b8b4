package galnorel;

import java.awt.Font;
import java.lang.Character.UnicodeBlock;
import java.util.EnumSet;

/**
 * Object that adds visual annotations to a string containing code points. The annotations can be configured via boolean
 * flags, like show only if the font can display the character, show the code point value, etc.
 * 
 */
class CodePointAnnotator
{

  /**
   * Flags for setting display preferences.
   */
  enum Flag
  {
    /**
     * If enabled, the character itself is shown alongside its code point value even when the font can't display it.
     * If disabled, only the code point value is shown for such characters.
     */
    ALWAYS_DISPLAY_CHARACTER,

    /**
     * If enabled, the hex code point value is shown for every processed character. If disabled, it is shown only for
     * characters the font can't display.
     */
    ALWAYS_DISPLAY_CODE_POINT,

    ;
  }

  /**
   * The configuration flags for this annotator.
   */
  private EnumSet<Flag> m_flags = EnumSet.of(Flag.ALWAYS_DISPLAY_CODE_POINT);

  /**
   * The font that will be used to display the text. This property's value may be {@code null} to signify that the
   * availability of the character within a specific font is ignored.
   */
  private Font m_font;

  /**
   * Updates the flags with the given value.
   * 
   * @param flag the flag to update.
   * @param value whether the flag should be set or cleared.
   */
  void setFlag(Flag flag, boolean value)
  {
    if (value)
    {
      m_flags.add(flag);
    }
    else
    {
      m_flags.remove(flag);
    }
  }

  /**
   * Accessor for a particular flag setting.
   * 
   * @param flag the flag to check.
   * @return the given flag setting.
   */
  boolean getFlag(Flag flag)
  {
    return m_flags.contains(flag);
  }

  /**
   * Updates the viewing font.
   * 
   * @param font the new viewing font to set.
   */
  void setFont(Font font)
  {
    m_font = font;
  }

  /**
   * Adds annotations to the CJK and supplementary code points in the given string.
   * 
   * @param input the string to annotate
   * @return the string with annotations.
   */
  String annotate(String input)
  {
    // Processed characters follow this rule. If the font can show them and
    // ALWAYS_DISPLAY_CODE_POINT is clear, they appear unchanged. If the font can show them and the
    // flag is set, they get the character plus its value. Otherwise they get the value, with the
    // character only when ALWAYS_DISPLAY_CHARACTER is set.
    StringBuilder result = new StringBuilder();
    // Iterating by code point keeps surrogate pairs together, so a supplementary character is
    // tested and appended as one unit.
    for (CodePoint cp : new CodePointIterator(input))
    {
      // Only process certain characters.
      if (!shouldProcess(cp))
      {
        // Characters outside the chosen ranges pass through unchanged, even if the font cannot
        // show them.
        result.append(cp);
        continue;
      }

      // Can the font display the character? Assume so if there is no font.
      boolean canDisplay = (null == m_font || m_font.canDisplay(cp.value()));

      // Annotate code point value?
      if ((!canDisplay) || (m_flags.contains(Flag.ALWAYS_DISPLAY_CODE_POINT)))
      {
        // Annotate character?
        if (canDisplay || m_flags.contains(Flag.ALWAYS_DISPLAY_CHARACTER))
        {
          // With the default flags and a font able to show it, U+4E00 becomes the character, a
          // space, then "[U+4E00]".
          result.append(cp + " " + codePointDisplay(cp));
        }
        else
        {
          // Annotate only
          result.append(codePointDisplay(cp));
        }
      }
      else
      {
        // Do nothing - we can display it properly.
        result.append(cp);
      }
    }
    return result.toString();
  }

  /**
   * Tests if the given code point should be processed.
   * 
   * @param point the code point to test.
   * @return {@code true} iff the given code point should be processed; {@code false} if it should be ignored so the
   *         original representation is preserved.
   */
  protected boolean shouldProcess(CodePoint point)
  {
    // Every code point above U+FFFF is processed, whatever its block.
    if (Character.isSupplementaryCodePoint(point.value()))
    {
      return true;
    }

    // Among BMP characters, only these blocks are annotated; everything else is left as is.
    UnicodeBlock block = UnicodeBlock.of(point.value());

    // A code point in no defined block is left as is.
    if (null == block)
    {
      return false;
    }

    // Some CJK blocks
    return block.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
        || block.equals(UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
        || block.equals(UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
        || block.equals(UnicodeBlock.KANGXI_RADICALS)
        || block.equals(UnicodeBlock.CJK_RADICALS_SUPPLEMENT)
        ;
  }

  /**
   * Builds a string representation of the given code point with disambiguating hex representation, in its specialized
   * annotation form.
   * 
   * @param point the code point
   * @return its annotation representation
   */
  protected String codePointDisplay(CodePoint point)
  {
    // For example, 0x4E00 becomes "[U+4E00]".
    return "[" + point.hex("U+") + "]";
  }

}
