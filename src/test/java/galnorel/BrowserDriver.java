package galnorel;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as its main method does and works its windows as a user would.
 */
class BrowserDriver
{
   final GalnorelBrowser m_frame;

   private BrowserDriver(GalnorelBrowser frame)
   {
      m_frame = frame;
   }

   /** Starts the program through GalnorelBrowser.main and waits for its window. */
   static BrowserDriver start() throws Exception
   {
      // Frames open before main are remembered so that a window from an earlier test is not taken
      // for the new one.
      List<Frame> before = Arrays.asList(Frame.getFrames());
      GalnorelBrowser.main(new String[0]);
      // The window may appear only later on the event dispatch thread, so it is polled for.
      waitFor("the main window", () -> newFrame(before) != null);
      return new BrowserDriver(newFrame(before));
   }

   private static GalnorelBrowser newFrame(List<Frame> before)
   {
      for (Frame frame : Frame.getFrames()) {
         if (frame instanceof GalnorelBrowser && frame.isShowing() && !before.contains(frame))
            return (GalnorelBrowser) frame;
      }
      return null;
   }

   /** Starts the program and runs setup; a null zip ticks "Don't load Galnorel". */
   static BrowserDriver connect(String url, String schemaName, File zip) throws Exception
   {
      BrowserDriver driver = start();
      onEdt(() -> {
         driver.field("Database URL").setText(url);
         driver.field("Schema Name").setText(schemaName);
         // The first check box found is taken as "Don't load Galnorel"; it is ticked only when no
         // zip is given.
         find(driver.m_frame, JCheckBox.class, box -> true).setSelected(null == zip);
         return null;
      });
      if (null != zip)
         driver.browse(zip);
      onEdt(() -> click(driver.m_frame, "Connect"));
      // Setup ends either with "Ready." in the log or, after a failure, with Connect enabled
      // again.
      waitFor("setup to end", () -> driver.log().contains("Ready.") || driver.button("Connect").isEnabled());
      return driver;
   }

   /** Chooses the zip in the file chooser that Browse opens. */
   void browse(File zip) throws Exception
   {
      // Browse opens a modal chooser, so it is clicked later rather than through onEdt, which
      // would wait on a click that does not return while the chooser is open.
      SwingUtilities.invokeLater(() -> click(m_frame, "Browse"));
      JDialog dialog = waitForDialog(null);
      onEdt(() -> {
         JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
         chooser.setSelectedFile(zip);
         chooser.approveSelection();
         return null;
      });
      waitFor("the file status", () -> null != find(m_frame, JLabel.class, l -> "Ready".equals(l.getText())));
   }

   /** Continues to the SQL view with an empty editor. */
   void showSQLView() throws Exception
   {
      onEdt(() -> {
         // Continue is shown only before the first switch to the SQL view, so it is clicked only
         // then.
         if (button("Continue").isShowing())
            click(m_frame, "Continue");
         editor().setText("");
         return null;
      });
   }

   /** Starts the SQL in the SQL view, as Execute does. */
   void run(String sql) throws Exception
   {
      showSQLView();
      onEdt(() -> {
         editor().setText(sql);
         return click(m_frame, "Execute");
      });
   }

   /** Runs the SQL and waits for its results. */
   JTable execute(String sql) throws Exception
   {
      run(sql);
      // The status must read like "1 result" or "2 results", not a progress message, and Execute
      // must be enabled again.
      waitFor("the results", () -> button("Execute").isEnabled() && status().matches("\\d+ results?"));
      return onEdt(() -> find(m_frame, JTable.class, t -> true));
   }

   JTextArea editor()
   {
      // The first text area in the SQLPane is taken as the editor, and below, its first label as
      // the status.
      return find(find(m_frame, SQLPane.class, p -> true), JTextArea.class, a -> true);
   }

   String status()
   {
      return find(find(m_frame, SQLPane.class, p -> true), JLabel.class, l -> true).getText();
   }

   String log()
   {
      return find(find(m_frame, SetupPanel.class, p -> true), JTextArea.class, a -> true).getText();
   }

   JTextField field(String label)
   {
      // The field is reached through the labelFor of the label with that text.
      return (JTextField) find(m_frame, JLabel.class, l -> label.equals(l.getText())).getLabelFor();
   }

   JButton button(String text)
   {
      return find(m_frame, JButton.class, b -> text.equals(b.getText()));
   }

   /** Clicks the menu item with the given text later, so that a modal dialog it opens can be found. */
   void menu(String text)
   {
      SwingUtilities.invokeLater(() -> {
         for (int i = 0; i < m_frame.getJMenuBar().getMenuCount(); ++i) {
            JMenu menu = m_frame.getJMenuBar().getMenu(i);
            for (int j = 0; j < menu.getItemCount(); ++j) {
               JMenuItem item = menu.getItem(j);
               // Every item with this text in every menu is clicked, not only the first.
               if (text.equals(item.getText()))
                  item.doClick();
            }
         }
      });
   }

   /** Disposes of the main window, which closes the connection. */
   void close() throws Exception
   {
      onEdt(() -> {
         m_frame.dispose();
         return null;
      });
   }

   static Object click(Container container, String text)
   {
      find(container, AbstractButton.class, b -> text.equals(b.getText())).doClick();
      return null;
   }

   /** Waits for a shown dialog with the given title, or for any shown dialog if the title is null. */
   static JDialog waitForDialog(String title) throws Exception
   {
      Callable<JDialog> shown = () -> {
         for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()
                && (null == title || title.equals(((JDialog) window).getTitle())))
               return (JDialog) window;
         }
         return null;
      };
      waitFor("dialog " + title, () -> null != shown.call());
      // The dialog is looked up once more on the event dispatch thread to hand it back.
      return onEdt(shown);
   }

   /** Reads the message of a shown option pane dialog and closes it with OK. */
   static Object answer(String title) throws Exception
   {
      JDialog dialog = waitForDialog(title);
      return onEdt(() -> {
         Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
         click(dialog, "OK");
         return message;
      });
   }

   /** Finds a component by type and test, depth first; renderer panes are left out. */
   static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
   {
      for (Component component : root.getComponents()) {
         // Renderer panes are skipped so that renderer components of tables and lists are never
         // matched.
         if (component instanceof CellRendererPane)
            continue;
         if (type.isInstance(component) && test.test(type.cast(component)))
            return type.cast(component);
         if (component instanceof Container) {
            T found = find((Container) component, type, test);
            if (null != found)
               return found;
         }
      }
      return null;
   }

   static <T> T onEdt(Callable<T> callable) throws Exception
   {
      FutureTask<T> task = new FutureTask<T>(callable);
      SwingUtilities.invokeLater(task);
      // This gives up with a TimeoutException after 30 s. A call from the event dispatch thread
      // would always end that way, because the queued task cannot run while that thread waits.
      return task.get(30, TimeUnit.SECONDS);
   }

   static void waitFor(String what, Callable<Boolean> condition) throws Exception
   {
      // The deadline is 60 s from now, and the condition is checked every 50 ms.
      long end = System.currentTimeMillis() + 60000;
      while (!Boolean.TRUE.equals(onEdt(() -> {
         try {
            return condition.call();
         } catch (NullPointerException e) {
            // A finder returns null while a component is missing, so a NullPointerException counts
            // as "not yet".
            return false;   // not built yet
         }
      }))) {
         if (System.currentTimeMillis() > end)
            fail("Timed out waiting for " + what);
         Thread.sleep(50);
      }
   }

   /** Writes a Galnorel ZIP from pairs of entry names and contents. */
   static File zip(String... namesAndContents) throws Exception
   {
      File file = File.createTempFile("Galnorel", ".zip");
      // The file is deleted when the JVM exits.
      file.deleteOnExit();
      try (ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(file))) {
         // Arguments alternate between entry name and contents, so an odd count throws
         // ArrayIndexOutOfBoundsException.
         for (int i = 0; i < namesAndContents.length; i += 2) {
            stream.putNextEntry(new ZipEntry(namesAndContents[i]));
            stream.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
         }
      }
      return file;
   }
}
