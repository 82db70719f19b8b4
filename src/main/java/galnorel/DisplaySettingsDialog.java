package galnorel;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This dialog panel allows the user to configure the behavior of the {@link CodePointAnnotator} object.
 * 
 */
class DisplaySettingsDialog extends JPanel
{

  /**
   * Display character, always.
   */
  private JRadioButton m_rbDisplayCharacterAlways;

  /**
   * Display character if font supports it.
   */
  private JRadioButton m_rbDisplayCharacterIfSupported;

  /**
   * Display code point value, always.
   */
  private JRadioButton m_rbDisplayCodePointAlways;

  /**
   * Display code point value if font does not support the character.
   */
  private JRadioButton m_rbDisplayCodePointIfUnsupported;

  /**
   * Runs this dialog.
   * 
   * @param parent the dialog's parent component.
   * @param model the model whose settings are used to initialize the dialog and then updated based on user interaction.
   */
  static void run(Component parent, CodePointAnnotator model)
  {
    DisplaySettingsDialog panel = new DisplaySettingsDialog();
    // The buttons are loaded from the model first, so Cancel leaves the model untouched and OK
    // writes both flags back.
    panel.loadSettings(model);
    if (JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(parent, panel, "Display Settings", JOptionPane.OK_CANCEL_OPTION,
        JOptionPane.PLAIN_MESSAGE))
    {
      panel.storeSettings(model);
    }
  }

  /**
   * Constructor
   */
  protected DisplaySettingsDialog()
  {
    // Setup the general layout
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    m_rbDisplayCharacterAlways = new JRadioButton("Always (for copy-paste)");
    m_rbDisplayCharacterAlways.setMnemonic(KeyEvent.VK_A);
    m_rbDisplayCharacterIfSupported = new JRadioButton("Only if supported");
    m_rbDisplayCharacterIfSupported.setMnemonic(KeyEvent.VK_S);
    // Each pair gets its own ButtonGroup, so the character and code point choices are independent.
    add(createRadioButtonPanel("Display character", m_rbDisplayCharacterAlways, m_rbDisplayCharacterIfSupported));
    m_rbDisplayCodePointAlways = new JRadioButton("Always");
    // W is used here because A already belongs to the character "Always" button.
    m_rbDisplayCodePointAlways.setMnemonic(KeyEvent.VK_W);
    m_rbDisplayCodePointIfUnsupported = new JRadioButton("Only for unsupported characters");
    m_rbDisplayCodePointIfUnsupported.setMnemonic(KeyEvent.VK_U);
    add(createRadioButtonPanel("Display code point value", m_rbDisplayCodePointAlways,
        m_rbDisplayCodePointIfUnsupported));
  }

  /**
   * Creates a panel containing a set of radio buttons.
   * 
   * @param title the visual title for the panel and buttons.
   * @param buttons the buttons to display.
   * @return the panel.
   */
  protected JPanel createRadioButtonPanel(String title, JRadioButton... buttons)
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.setBorder(BorderFactory.createTitledBorder(title));

    ButtonGroup group = new ButtonGroup();
    for (JRadioButton button : buttons)
    {
      panel.add(button);
      group.add(button);
    }

    return panel;
  }

  /**
   * Loads the view settings from the given model.
   * 
   * @param model the model to load.
   */
  void loadSettings(CodePointAnnotator model)
  {
    JRadioButton requestedButton;
    requestedButton = (model.getFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CHARACTER) ? m_rbDisplayCharacterAlways
        : m_rbDisplayCharacterIfSupported);
    // Exactly one button in each pair is selected, so storeSettings can read each flag from the
    // "Always" button alone.
    requestedButton.setSelected(true);

    requestedButton = (model.getFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CODE_POINT) ? m_rbDisplayCodePointAlways
        : m_rbDisplayCodePointIfUnsupported);
    requestedButton.setSelected(true);
  }

  /**
   * Stores the user's stated preferences into the given model.
   * 
   * @param model the model to store into.
   */
  void storeSettings(CodePointAnnotator model)
  {
    // Each flag is set from its "Always" button alone; choosing the "Only ..." option clears it.
    model.setFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CHARACTER, m_rbDisplayCharacterAlways.isSelected());
    model.setFlag(CodePointAnnotator.Flag.ALWAYS_DISPLAY_CODE_POINT, m_rbDisplayCodePointAlways.isSelected());
  }

}
