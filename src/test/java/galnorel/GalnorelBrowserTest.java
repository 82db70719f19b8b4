/*
 * Runs each job of the program end to end through BrowserDriver, which starts the main window and
 * works its controls on the Swing event thread. Most tests connect to a fresh in-memory Derby
 * database, some after loading a small Galnorel ZIP, and then check the setup log, the result
 * table, the status text or the contents of a dialog. The after-each hook disposes of every
 * window, so the next start finds only its own new frame. Modal dialogs are opened with
 * invokeLater and then waited for, because a blocking click would stall the event thread.
 */
package galnorel;

import static galnorel.BrowserDriver.answer;
import static galnorel.BrowserDriver.click;
import static galnorel.BrowserDriver.find;
import static galnorel.BrowserDriver.onEdt;
import static galnorel.BrowserDriver.waitFor;
import static galnorel.BrowserDriver.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test a job of the program, run through its windows as a user runs them.
 */
public class GalnorelBrowserTest
{
   /**
    * JUnit creates this folder before each test and deletes it afterwards; it holds the on-disk
    * database that must outlive one connection.
    */
   @Rule
   public TemporaryFolder m_folder = new TemporaryFolder();

   /**
    * The counter is static so that URLs stay unique across the per-test instances JUnit creates.
    * An in-memory Derby database lasts until the JVM exits, so a reused name would already hold
    * earlier tables.
    */
   private static int s_databaseCount;

   /**
    * Reassigned by tests that start the program twice; the after-each hook does not rely on it.
    */
   private BrowserDriver m_driver;

   @After
   public void closeWindows() throws Exception
   {
      // Disposing of every window, not just the driver's frame, also closes leftover dialogs and
      // the DDL window.
      onEdt(() -> {
         for (Window window : Window.getWindows())
            window.dispose();
         return null;
      });
   }

   private static String memoryURL()
   {
      // The first call returns "jdbc:derby:memory:browser1;create=true", and create=true tells
      // Derby to make the database.
      return "jdbc:derby:memory:browser" + (++s_databaseCount) + ";create=true";
   }

   /** A ZIP with a bad line, an unknown field, a field not handled and an entry that is not Galnorel data. */
   private static File galnorelZip() throws Exception
   {
      // The first two entry names are loaded and Other.txt is expected to be skipped. The readings
      // give two kDefinition rows, one for a supplementary code point. In the dictionary entry,
      // "x" is invalid for kTotalStrokes and only the later value 1 is stored.
      return BrowserDriver.zip(
         "Galnorel_Readings.txt",
         "# comment\nU+4E00\tkDefinition\tone\nU+20000\tkDefinition\tsupp\nU+4E00\tkMandarin\tyi1\n",
         "Galnorel_DictionaryLikeData.txt",
         "U+4E00\tkTotalStrokes\tx\nU+4E00\tkFoo\t1\nU+4E00\tkHanyuPinyin_reading\ty\nU+4E00\tkTotalStrokes\t1\n",
         "Other.txt",
         "U+4E01\tkDefinition\tnot loaded\n");
   }

   private static void assertInOrder(String text, String... parts)
   {
      // Each part is searched for from the end of the previous match, so the parts must appear in
      // the given order without overlapping; a missing or misplaced part fails with the whole text
      // in the message.
      int from = 0;
      for (String part : parts) {
         int at = text.indexOf(part, from);
         assertTrue("\"" + part + "\" in order in:\n" + text, at >= 0);
         from = at + part.length();
      }
   }

   private static String cell(JTable table, int row, int column)
   {
      // String.valueOf turns a null cell into "null", so comparisons never throw.
      return String.valueOf(table.getValueAt(row, column));
   }

   @Test
   public void loadsGalnorelZip() throws Exception
   {
      // An empty schema name is passed as the user would leave the field.
      m_driver = BrowserDriver.connect(memoryURL(), "", galnorelZip());

      String log = m_driver.log();
      assertInOrder(log, "Connecting to jdbc:derby:memory:browser", "Creating tables",
         "Setting table lock granularities", "Processing CJKRadicals.txt", "Processing Galnorel_Readings.txt",
         "Processing Galnorel_DictionaryLikeData.txt", "Invalid data for field kTotalStrokes: x",
         "Committing", "Fields not enumerated: [kFoo]", "Fields not handled: [kHanyuPinyin_reading]", "Ready.");
      assertFalse(log.contains("Other.txt"));
      // A successful setup hides the setup panel with its Connect button.
      assertFalse(onEdt(() -> m_driver.button("Connect").isShowing()));

      // UNION ALL puts the two definitions' count in row 0 and the one stored stroke count in row
      // 1.
      JTable table = m_driver.execute("SELECT COUNT(*) FROM kDefinition UNION ALL SELECT kTotalStrokes FROM kTotalStrokes");
      assertEquals("2", cell(table, 0, 0));
      assertEquals("1", cell(table, 1, 0));
   }

   @Test
   public void connectsWithoutLoadingToASchemaLoadedEarlier() throws Exception
   {
      // A file-based database survives closing the first connection, so the second connection,
      // made without a ZIP, must find the GS schema already filled.
      String url = "jdbc:derby:" + new File(m_folder.getRoot(), "gdb") + ";create=true";
      m_driver = BrowserDriver.connect(url, "GS", galnorelZip());
      assertTrue(m_driver.log().contains("Ready."));
      m_driver.close();

      m_driver = BrowserDriver.connect(url, "GS", null);
      assertTrue(m_driver.log().contains("Ready."));
      assertFalse(m_driver.log().contains("Creating tables"));
      assertEquals("one", cell(m_driver.execute("SELECT kDefinition FROM kDefinition ORDER BY 1"), 0, 0));
      JTable table = m_driver.execute("SELECT COUNT(*) FROM SYS.SYSTABLES T JOIN SYS.SYSSCHEMAS S"
         + " ON T.SCHEMAID = S.SCHEMAID WHERE S.SCHEMANAME = 'GS'");
      // Derby's SYS.SYSTABLES lists views as well as tables, so the count covers every database
      // object the program defines.
      assertEquals(String.valueOf(EDatabaseObject.values().length), cell(table, 0, 0));
   }

   @Test
   public void setupMistakesAreReported() throws Exception
   {
      m_driver = BrowserDriver.start();
      // With "Don't load Galnorel" ticked and an empty URL there is nothing to connect to, and
      // Connect is expected to be disabled.
      assertFalse(onEdt(() -> {
         click(m_driver.m_frame, "Don't load Galnorel");
         m_driver.field("Database URL").setText("");
         return m_driver.button("Connect").isEnabled();
      }));

      // An unknown JDBC subprotocol and an unknown driver class are each expected to be logged.
      // Connect must be enabled again after each, so setup can be retried in the same window.
      for (String[] mistake : new String[][] {
         { "jdbc:nosuch:db", "", "java.sql.SQLException" },
         { memoryURL(), "no.such.Driver", "java.lang.ClassNotFoundException: no.such.Driver" } }) {
         onEdt(() -> {
            m_driver.field("Database URL").setText(mistake[0]);
            m_driver.field("JDBC Driver").setText(mistake[1]);
            return click(m_driver.m_frame, "Connect");
         });
         waitFor("Connect again", () -> m_driver.button("Connect").isEnabled());
         assertTrue(m_driver.log(), m_driver.log().contains(mistake[2]));
      }
   }

   @Test
   public void runsSql() throws Exception
   {
      m_driver = BrowserDriver.connect(memoryURL(), "", galnorelZip());

      // "one" sorts before "supp", so U+4E00 is in row 0 and U+20000 in row 1.
      JTable table = m_driver.execute("SELECT CODE_POINT, CAST(NULL AS INT) AS NOTHING FROM kDefinition ORDER BY kDefinition");
      assertEquals("CODE_POINT", table.getColumnName(0));
      assertEquals("NOTHING", table.getColumnName(1));
      assertTrue(cell(table, 0, 0), cell(table, 0, 0).endsWith("[U+4E00]"));
      assertTrue(cell(table, 1, 0), cell(table, 1, 0).endsWith("[U+20000]"));
      assertEquals("<html><i>null</i>", cell(table, 0, 1));
      assertEquals("2 results", m_driver.status());

      // NULL shows in columns whose renderers take only their own class, and the shown model keeps
      // its column classes while a query with fewer columns runs.
      JTable nulls = m_driver.execute("VALUES (CAST(NULL AS BOOLEAN), CAST(NULL AS DOUBLE), CAST(NULL AS DATE))");
      // The model is kept before the next query so its column classes can be checked after a
      // one-column result replaces it on screen.
      TableModel shown = nulls.getModel();
      for (int column = 0; column < 3; ++column) {
         int c = column;
         // prepareRenderer must run on the event thread, and it is called for BOOLEAN, DOUBLE and
         // DATE columns alike.
         assertEquals("<html><i>null</i>", onEdt(() -> ((JLabel) nulls.prepareRenderer(nulls.getCellRenderer(0, c), 0, c)).getText()));
      }
      m_driver.execute("VALUES 'x'");
      assertEquals(java.sql.Date.class, shown.getColumnClass(2));

      // run does not wait, because the failure ends in a modal dialog. Derby upper-cases unquoted
      // names, so the message holds NOSUCH.
      m_driver.run("SELECT * FROM nosuch");
      assertTrue(answer("Error").toString().contains("NOSUCH"));
   }

   @Test
   public void cancelStopsALongQuery() throws Exception
   {
      m_driver = BrowserDriver.connect(memoryURL(), "", null);

      // The three-way cross join of SYS.SYSCOLUMNS returns so many rows that retrieval is still
      // going when Cancel is clicked.
      m_driver.run("SELECT * FROM SYS.SYSCOLUMNS A, SYS.SYSCOLUMNS B, SYS.SYSCOLUMNS C");
      waitFor("rows", () -> m_driver.status().startsWith("Retrieving results"));
      onEdt(() -> click(m_driver.m_frame, "Cancel"));
      waitFor("Execute again", () -> m_driver.button("Execute").isEnabled());
      assertEquals("0 results", m_driver.status());
   }

   @Test
   public void insertsTableName() throws Exception
   {
      m_driver = BrowserDriver.connect(memoryURL(), "", galnorelZip());
      m_driver.showSQLView();

      String text = onEdt(() -> {
         // The first combo box in the frame holds the table list. A handled field such as
         // kIRG_GSource is listed, but kHanyuPinyin_reading, which the loader does not handle, is
         // left out.
         JComboBox<?> tables = find(m_driver.m_frame, JComboBox.class, c -> true);
         List<Object> items = new ArrayList<Object>();
         for (int i = 0; i < tables.getItemCount(); ++i)
            items.add(tables.getItemAt(i));
         assertTrue(items.contains(EDatabaseObject.kIRG_GSource));
         assertFalse(items.contains(EDatabaseObject.kHanyuPinyin_reading));

         tables.setSelectedItem(EDatabaseObject.kDefinition);
         find(m_driver.m_frame, JButton.class, b -> "Insert table name".equals(b.getToolTipText())).doClick();
         return m_driver.editor().getText();
      });
      // The editor was emptied first, and after selecting the table and clicking the button once
      // it holds the name twice.
      assertEquals("kDefinitionkDefinition", text);
   }

   @Test
   public void insertsCodePoint() throws Exception
   {
      m_driver = BrowserDriver.connect(memoryURL(), "", null);
      m_driver.showSQLView();

      SwingUtilities.invokeLater(() -> click(m_driver.m_frame, "U+"));
      JDialog dialog = waitForDialog("Insert Code Point");
      onEdt(() -> {
         JTextField input = find(dialog, JTextField.class, f -> true);
         // "g" is not hex and is dropped, leaving "4e00". The dialog previews U+4E00 in a label
         // before OK inserts it.
         for (char key : "4eg00".toCharArray())
            input.replaceSelection(String.valueOf(key));
         assertEquals("4e00", input.getText());
         assertTrue(null != find(dialog, JLabel.class, l -> "\u4E00".equals(l.getText())));
         return click(dialog, "OK");
      });
      // Polled, because OK's insertion is not assumed to have landed when the click returns.
      waitFor("the character", () -> "\u4E00".equals(m_driver.editor().getText()));
   }

   @Test
   public void displaySettingsChangeLaterResults() throws Exception
   {
      m_driver = BrowserDriver.connect(memoryURL(), "", null);
      String unsupported = new String(Character.toChars(0x10FFFD));
      // With default settings an undisplayable character shows as its bracketed code point only;
      // after "Always (for copy-paste)" later results put the character first.
      assertEquals("[U+10FFFD]", cell(m_driver.execute("VALUES '" + unsupported + "'"), 0, 0));

      SwingUtilities.invokeLater(() -> find(m_driver.m_frame, JButton.class,
         b -> "Display settings".equals(b.getToolTipText())).doClick());
      JDialog dialog = waitForDialog("Display Settings");
      onEdt(() -> {
         click(dialog, "Always (for copy-paste)");
         return click(dialog, "OK");
      });

      assertEquals(unsupported + " [U+10FFFD]", cell(m_driver.execute("VALUES '" + unsupported + "'"), 0, 0));
   }

   @Test
   public void showsDDLStatements() throws Exception
   {
      m_driver = BrowserDriver.start();
      // menu clicks later, so the DDL window is polled for rather than assumed.
      m_driver.menu("DDL Statements");
      waitFor("the DDL window", () -> null != ddlWindow());

      onEdt(() -> {
         JFrame window = ddlWindow();
         JList<?> list = find(window, JList.class, l -> true);
         JTextArea text = find(window, JTextArea.class, a -> true);
         // Selecting kDefinition shows its CREATE TABLE statement. The vertical toggle turns both
         // the split pane and the list's layout, and "Word wrapping" turns on line wrap in the
         // text area.
         list.setSelectedValue(EDatabaseObject.kDefinition, true);
         assertTrue(text.getText(), text.getText().startsWith("CREATE TABLE kDefinition("));

         find(window, JToggleButton.class, b -> "Arrange vertically".equals(b.getToolTipText())).doClick();
         assertEquals(JSplitPane.VERTICAL_SPLIT, find(window, JSplitPane.class, p -> true).getOrientation());
         assertEquals(JList.VERTICAL_WRAP, list.getLayoutOrientation());

         click(window, "Word wrapping");
         assertTrue(text.getLineWrap());
         return null;
      });
   }

   private static JFrame ddlWindow()
   {
      // The DDL window is found by its title among showing frames.
      for (Frame frame : Frame.getFrames()) {
         if (frame.isShowing() && "DDL Statements".equals(frame.getTitle()))
            return (JFrame) frame;
      }
      return null;
   }

   @Test
   public void showsConnectionInformation() throws Exception
   {
      m_driver = BrowserDriver.start();
      m_driver.menu("Connection");
      // With no connection, the message is a plain string.
      assertEquals("No connection established", answer("Connection Information"));

      m_driver = BrowserDriver.connect(memoryURL(), "", null);
      m_driver.menu("Connection");
      String information = answer("Connection Information").toString();
      // The connection information names the database product and the URL in use.
      assertTrue(information, information.contains("Apache Derby"));
      assertTrue(information, information.contains("jdbc:derby:memory:browser"));
   }

   @Test
   public void showsAbout() throws Exception
   {
      m_driver = BrowserDriver.start();
      m_driver.menu("About");
      // The About message is an array. Element 0 is an editor pane with the version text, and
      // element 2 stays null until a load leaves unhandled fields. After the load it holds a
      // label, and element 3 is a scroll pane listing those fields.
      Object[] contents = (Object[]) answer("About");
      assertTrue(((JEditorPane) contents[0]).getText().contains("0.20"));
      assertNull(contents[2]);

      m_driver = BrowserDriver.connect(memoryURL(), "", galnorelZip());
      m_driver.menu("About");
      contents = (Object[]) answer("About");
      assertEquals("Fields not handled:", contents[2]);
      JList<?> list = (JList<?>) ((JScrollPane) contents[3]).getViewport().getView();
      assertEquals(EDatabaseObject.kHanyuPinyin_reading, list.getModel().getElementAt(0));
   }
}
