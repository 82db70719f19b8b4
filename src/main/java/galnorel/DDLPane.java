package galnorel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This {@link JPanel} displays a set of SQL data definition language statements from selections made within the list.
 * 
 * @see GalnorelSchema
 * @see EDatabaseObject
 * 
 */
class DDLPane extends JPanel
{

  /**
   * Icon for the horizontal arrangement button.
   */
  private static final String HORIZONTAL_ICON = "images/application_tile_horizontal.png";

  /**
   * Icon for the vertical arrangement button.
   */
  private static final String VERTICAL_ICON = "images/application_tile_vertical.png";

  /**
   * Constructor
   */
  DDLPane()
  {
    super(new BorderLayout());
    final JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    pane.setOneTouchExpandable(true);
    pane.setContinuousLayout(true);
    add(pane, BorderLayout.CENTER);

    // Create a simple text area to display the DDL.
    final JTextArea textArea = new JTextArea(25, 96);
    textArea.setEditable(false);
    // Font.decode with just a name gives the logical monospaced font, plain, at 12pt.
    textArea.setFont(Font.decode("Monospaced"));
    textArea.setDragEnabled(true);

    // Create a list to select the table to show the DDL for.
    final JList list = new JList(EDatabaseObject.valuesSorted());
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    list.addListSelectionListener(new ListSelectionListener()
    {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Intermediate events are skipped while the selection is still changing, so the statement
        // is built once per final choice.
        if (e.getValueIsAdjusting())
        {
          return;
        }
        Object obj = list.getSelectedValue();
        if (null == obj)
        {
          // A null value means the selection was cleared; the text area keeps its previous
          // content.
          return;
        }
        // Update the text area with the DDL for this object.
        String sql = GalnorelSchema.createStatementString((EDatabaseObject) obj);
        // A null statement is shown as placeholder text instead of an empty area.
        if (null == sql)
        {
          sql = "(not supported yet)";
        }
        textArea.setText(sql);
        // Moving the caret to the start makes the scroll pane show the beginning of the new
        // statement.
        textArea.setCaretPosition(0);
      }
    });
    pane.setLeftComponent(new JScrollPane(list));
    pane.setRightComponent(new JScrollPane(textArea));
    list.requestFocusInWindow();

    JToolBar toolbar = new JToolBar();
    ButtonGroup orientationGroup = new ButtonGroup();
    // The horizontal button starts selected, matching the HORIZONTAL_SPLIT the pane was created
    // with. The shared group keeps exactly one button selected.
    addOrientationButton(toolbar, orientationGroup, pane, list, HORIZONTAL_ICON, "Arrange horizontally", true, true);
    addOrientationButton(toolbar, orientationGroup, pane, list, VERTICAL_ICON, "Arrange vertically", false, false);
    toolbar.addSeparator();

    // Let user set word wrap option
    JCheckBox wrap = new JCheckBox("Word wrapping");
    wrap.setMnemonic(KeyEvent.VK_W);
    // A non-opaque check box lets the toolbar background show through.
    wrap.setOpaque(false);
    wrap.addItemListener(new ItemListener()
    {
      @Override
      public void itemStateChanged(ItemEvent e)
      {
        boolean active = e.getStateChange() == ItemEvent.SELECTED;
        textArea.setLineWrap(active);
        // Line wrapping and word-boundary wrapping are switched together.
        textArea.setWrapStyleWord(active);
      }
    });
    toolbar.add(wrap);

    toolbar.setFloatable(false);
    add(toolbar, BorderLayout.NORTH);
  }

  /**
   * Adds an orientation toggle button to the toolbar.
   * 
   * @param toolbar the toolbar to add to.
   * @param orientationGroup the button group for the toggle.
   * @param splitPane the split pane whose orientation is changed.
   * @param list the list to update with the display orientation.
   * @param imagePath the location of the image for the button.
   * @param tooltip the button tooltip.
   * @param selected {@code true} iff the button is initially selected.
   * @param horizontal {@code true} iff the list and text should be displayed side-by-side.
   */
  protected void addOrientationButton(JToolBar toolbar, ButtonGroup orientationGroup, final JSplitPane splitPane,
      final JList list, String imagePath, String tooltip, boolean selected, final boolean horizontal)
  {
    // The path is resolved relative to this class's package, so the image must be on the classpath
    // under galnorel/images.
    JToggleButton orientationButton = new JToggleButton(new ImageIcon(DDLPane.class.getResource(imagePath)), selected);
    orientationButton.setToolTipText(tooltip);
    toolbar.add(orientationButton);
    orientationGroup.add(orientationButton);
    orientationButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Side by side, the list is a single column; stacked, VERTICAL_WRAP lets the wide, short
        // list area fill with columns.
        list.setLayoutOrientation(horizontal ? JList.VERTICAL : JList.VERTICAL_WRAP);
        splitPane.setOrientation(horizontal ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
        // in case it is currently off-screen
        list.ensureIndexIsVisible(list.getSelectedIndex());
      }
    });
  }

}
