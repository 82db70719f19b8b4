package galnorel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Dialog that allows the user to input a Unicode code point manually.
 * 
 */
class CodePointDialog extends JPanel
{

  /**
   * The user input field.
   */
  private JTextField m_input;

  /**
   * The preview of the entered code point.
   */
  private JLabel m_preview;

  /**
   * The string representation of an ideographic space.
   */
  private static final String IDEOGRAPHIC_SPACE = "\u3000";

  /**
   * Prompts the user for a Unicode code point.
   * 
   * @param parent the parent component for the dialog box.
   * @return the entered code point, or {@code null} if the user cancels the operation.
   */
  static Integer run(Component parent)
  {
    CodePointDialog panel = new CodePointDialog();
    // Cancelling or closing the dialog returns null.
    if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(parent, panel, "Insert Code Point", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE))
    {
      return panel.codePoint();
    }
    return null;
  }

  /**
   * Constructor
   */
  CodePointDialog()
  {
    JLabel label = new JLabel("Unicode scalar value: ");
    add(label);

    // The field starts at "0", so it always parses, and the first valid keystroke replaces the
    // zero.
    m_input = new JTextField("0", 6);
    add(m_input);

    label.setLabelFor(m_input);
    label.setDisplayedMnemonic('U');

    // The ideographic space is the preview text whenever the field does not parse.
    m_preview = new JLabel(IDEOGRAPHIC_SPACE, JLabel.CENTER);
    Font font = m_preview.getFont();
    // The preview is drawn at 2.5 times the label font size, e.g. 12pt becomes 30pt.
    m_preview.setFont(font.deriveFont(font.getSize2D() * 2.5f));
    // Pinning the preferred size to the size measured with the placeholder keeps FlowLayout from
    // resizing the row as the previewed character changes.
    m_preview.setPreferredSize(m_preview.getMinimumSize());
    add(m_preview);

    // Baseline alignment lines up the label, field and preview text.
    if (getLayout() instanceof FlowLayout)
    {
      ((FlowLayout) getLayout()).setAlignOnBaseline(true);
    }
    else
    {
      System.out.println("Unexpected layout manager: " + getLayout().getClass().getName());
    }

    // /CLOVER:OFF
    Document doc = m_input.getDocument();
    doc.addDocumentListener(new DocumentListener()
    {
      @Override
      public void insertUpdate(DocumentEvent e)
      {       
        updatePreview();
      }

      @Override
      public void removeUpdate(DocumentEvent e)
      {       
        updatePreview();
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      { /* Unsupported */
      }
    });
    // /CLOVER:ON
    if (doc instanceof AbstractDocument)
    {
      ((AbstractDocument) doc).setDocumentFilter(createDocumentFilter());
    }
  }

  /**
   * Reads the code point entered in the component.
   * 
   * @return the entered code point, or {@code null} if the data is unobtainable.
   */
  Integer codePoint()
  {
    try
    {
      // The text is parsed as base 16: "4e00" gives 19968.
      return Integer.parseInt(m_input.getText(), 16);
    }
    catch (NumberFormatException e)
    {
      return null;
    }
  }

  /**
   * Updates the display of the preview box.
   */
  protected void updatePreview()
  {
    Integer codePoint = codePoint();
    // CodePoint.toString would throw for an out-of-range value; the document filter keeps the
    // field within the valid code point range.
    m_preview.setText(null == codePoint ? IDEOGRAPHIC_SPACE : CodePoint.toString(codePoint.intValue()));
  }

  /**
   * Document filter that ensures all text entered into the document is a valid hex code point value.
   */
  protected DocumentFilter createDocumentFilter()
  {
    return new DocumentFilter()
    {
      @Override
      public void insertString(FilterBypass fp, int offset, String text, AttributeSet attr) throws BadLocationException
      {
        // When the field holds only "0", a valid insertion replaces the whole text, giving "5"
        // instead of "05" or "50".
        if (replace0(fp, text))
        {
          return;
        }

        // Test the resulting string is valid hex.
        StringBuilder result = getText(fp);
        result.insert(offset, text);
        String value = result.toString();
        // A rejected edit leaves the document unchanged; validate has already beeped.
        if (validate(value))
        {
          super.insertString(fp, offset, text, attr);
        }
      }

      @Override
      public void remove(FilterBypass fp, int offset, int length) throws BadLocationException
      {
        // 0 by default if we got no text.
        if (0 == offset && fp.getDocument().getLength() == length)
        {
          // Removing all the text leaves "0", so the field is never empty and always parses.
          super.replace(fp, offset, length, "0", null);
        }
        else if (validate(getText(fp).delete(offset, offset + length).toString()))
        {
          super.remove(fp, offset, length);
        }
      }

      @Override
      public void replace(FilterBypass fp, int offset, int length, String text, AttributeSet attr)
          throws BadLocationException
      {
        if (replace0(fp, text))
        {
          return;
        }

        // The would-be text is built and checked before the real document is touched.
        String value = getText(fp).replace(offset, offset + length, text).toString();
        if (validate(value))
        {
          super.replace(fp, offset, length, text, attr);
        }
      }

      /**
       * Retrieves the text from the bypass document.
       * 
       * @param fp the bypass document
       * @return a buffer for the document text.
       * @throws BadLocationException
       */
      private StringBuilder getText(FilterBypass fp) throws BadLocationException
      {
        Document bypass = fp.getDocument();
        return new StringBuilder(bypass.getText(0, bypass.getLength()));
      }

      /**
       * Tests the given text and tells you if it's a valid code point value.
       * 
       * @param hex the string value to validate.
       * @return {@code true} if this is a parsable Unicode code point value.
       */
      private boolean validate(String hex)
      {
        try
        {
          // NumberFormatException is an IllegalArgumentException, so bad hex and out-of-range
          // values such as "110000" share the same beep-and-reject path.
          if (!Character.isValidCodePoint(Integer.parseInt(hex, 16)))
          {
            throw new IllegalArgumentException();
          }
        }
        catch (IllegalArgumentException e)
        {
          Toolkit.getDefaultToolkit().beep();
          return false;
        }
        return true;
      }

      /**
       * Replaces the text, if it is 0.
       * 
       * @param fp the filter bypass.
       * @param text the text to replace.
       * @return {@code true} iff the text was replaced.
       * @throws BadLocationException if things went terribly wrong.
       */
      private boolean replace0(FilterBypass fp, String text) throws BadLocationException
      {
        // Override 0 with a valid value.
        if (!validate(text))
        {
          // Only text that is a valid value on its own may replace the zero.
          return false;
        }

        // If the current value is 0, just replace the document.
        Document doc = fp.getDocument();
        // This applies only when the whole document is the single character "0". The replacement
        // ignores the caret offset.
        if (doc.getLength() <= 1 && doc.getText(0, 1).equals("0"))
        {
          super.replace(fp, 0, 1, text, null);
          return true;
        }
        return false;
      }
    };
  }

}
