/*
 * Checks how CodePointAnnotator chooses between a character, its bracketed code point or both,
 * based on its flags and font. It also checks that CodePointDialog's text field accepts only
 * hexadecimal text whose value stays within the Unicode range. The dialog is built directly and
 * its field is driven through the document, as typing would drive it.
 */
package galnorel;

import static org.junit.Assert.assertEquals;

import java.awt.Font;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * The rules of code point annotation and input.
 */
public class CodePointRulesTest
{
  /**
   * This supplementary code point is expected not to be displayable in the Dialog font, so it
   * exercises the undisplayable path.
   */
  private static final String UNSUPPORTED = new String(Character.toChars(0x10FFFD));

  @Test
  public void annotatorFlagsChooseWhatIsShown()
  {
    CodePointAnnotator annotator = new CodePointAnnotator();
    annotator.setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
    // By default an undisplayable character shows only as "[U+…]". Turning on
    // ALWAYS_DISPLAY_CHARACTER puts the character itself before the bracket.
    assertEquals("[U+10FFFD]", annotator.annotate(UNSUPPORTED));
    annotator.setFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CHARACTER, true);
    assertEquals(UNSUPPORTED + " [U+10FFFD]", annotator.annotate(UNSUPPORTED));

    // Without a font every character counts as displayable
    annotator.setFont(null);
    // Flags persist across calls, so the code point is still added here until
    // ALWAYS_DISPLAY_CODE_POINT is turned off.
    assertEquals("\u4E00 [U+4E00]", annotator.annotate("\u4E00"));
    annotator.setFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CODE_POINT, false);
    assertEquals("\u4E00", annotator.annotate("\u4E00"));
  }

  @Test
  public void annotatorProcessesCJKBlocksAndSupplementaryCharacters()
  {
    CodePointAnnotator annotator = new CodePointAnnotator();
    String extensionB = new String(Character.toChars(0x20000));
    // No font is set, so every character counts as displayable. "a" and U+3042 pass unchanged,
    // while U+2F00, U+20000 and U+3400 each get their code point, and the spaces are kept.
    assertEquals("a \u3042 \u2F00 [U+2F00] " + extensionB + " [U+20000] \u3400 [U+3400]",
        annotator.annotate("a \u3042 \u2F00 " + extensionB + " \u3400"));
  }

  @Test
  public void dialogInputStaysAValidCodePoint() throws Exception
  {
    CodePointDialog dialog = new CodePointDialog();
    JTextField input = BrowserDriver.find(dialog, JTextField.class, f -> true);

    // Keys go in one at a time at the end. "x" is refused because it is not hex. After "10FFFF"
    // (0x10FFFF, 1114111) the next "F" is refused because the value would pass the largest code
    // point.
    for (char key : "1x0FFFFF".toCharArray())
    {
      input.setCaretPosition(input.getText().length());
      input.replaceSelection(String.valueOf(key));
    }
    assertEquals("10FFFF", input.getText());
    assertEquals(Integer.valueOf(0x10FFFF), dialog.codePoint());

    // "0FFFF" is accepted because 0xFFFF is in range. Removing everything leaves "0" rather than
    // an empty field, and the next key replaces that "0" instead of following it.
    input.getDocument().remove(0, 1);
    assertEquals("0FFFF", input.getText());
    input.getDocument().remove(0, input.getDocument().getLength());
    assertEquals("0", input.getText());
    input.replaceSelection("a");
    assertEquals("a", input.getText());
  }
}
