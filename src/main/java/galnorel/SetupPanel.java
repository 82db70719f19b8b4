package galnorel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Set up panel for application.
 */
@SuppressWarnings("serial")
class SetupPanel
   extends JPanel
   implements DocumentListener, IReporter
{
   /**
    * An in-memory Derby database, created on first connect and lost when the JVM exits.
    */
   private String DEFAULT_DB_URL = "jdbc:derby:memory:galnorel;create=true";

   // Text fields
   private JTextField m_databaseURL;
   private JTextField m_schemaName;
   private JTextField m_jdbcDriver;

   // Buttons
   private JButton m_connectButton;
   private JButton m_continueButton;

   // Progress file
   private JLabel m_galnorelStatus;
   private JCheckBox m_dontLoadGalnorel;
   private JProgressBar m_progressBar;

   // Load logging
   private JTextArea m_progress;

   private GalnorelBrowser m_parent;
   private FileChooser m_fileChooser = new FileChooser();
   private InputStream m_galnorelFile;
   private Date m_startTime;
   /**
    * Formats elapsed milliseconds as a date. For example, 65123 ms prints "[01:05.123] ". Minutes
    * wrap after an hour, since hours are not shown.
    */
   private DateFormat m_dateFormat = new SimpleDateFormat("[mm:ss.SSS] ");

   // Icons
   private static final String CONNECT_ICON = "images/database_connect.png";
   private static final String CONTINUE_ICON = "images/database_go.png";
   private static final String BROWSE_ICON = "images/folder_explore.png";


   /**
    * Constructs the set up panel for the application.
    * @param parent Parent frame that holds this panel.
    */
   SetupPanel(GalnorelBrowser parent)
   {
      m_parent = parent;

      // Elapsed times are formatted as dates, so avoid time zone offsets
      m_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

      setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

      JPanel topPanel = new JPanel();
      GroupLayout layout = new GroupLayout(topPanel);
      topPanel.setLayout(layout);
      add(topPanel);

      layout.setAutoCreateGaps(true);
      layout.setAutoCreateContainerGaps(true);

      // Database parameters
      {
         // Database URL
         m_databaseURL = new JTextField(DEFAULT_DB_URL);
         m_databaseURL.getDocument().addDocumentListener(this);

         JLabel databaseUrlLabel = new JLabel("Database URL");
         databaseUrlLabel.setLabelFor(m_databaseURL);
         databaseUrlLabel.setDisplayedMnemonic(KeyEvent.VK_D);

         // Schema name
         m_schemaName = new JTextField();

         JLabel schemaNameLabel = new JLabel("Schema Name");
         schemaNameLabel.setLabelFor(m_schemaName);
         schemaNameLabel.setDisplayedMnemonic(KeyEvent.VK_S);

         // JDBC driver
         m_jdbcDriver = new JTextField();

         JLabel jdbcLabel = new JLabel("JDBC Driver");
         jdbcLabel.setLabelFor(m_jdbcDriver);
         jdbcLabel.setDisplayedMnemonic(KeyEvent.VK_J);

         JLabel ifNeededLabel = new JLabel("(if needed)");

         // Galnorel ZIP files
         JLabel galnorelLabel = new JLabel("Galnorel ZIP file");

         JButton button = new JButton(new AbstractAction("Browse",
            new ImageIcon(getClass().getResource(BROWSE_ICON)))
            {
                  @Override
                  public void actionPerformed(ActionEvent event)
                  {
                     onBrowsePressed();
                  }
            });
         button.setMnemonic(KeyEvent.VK_B);

         m_galnorelStatus = new JLabel("(unspecified)");

         m_dontLoadGalnorel = new JCheckBox("Don't load Galnorel");
         m_dontLoadGalnorel.setMnemonic(KeyEvent.VK_N);
         m_dontLoadGalnorel.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event)
            {
               updateConnectButton();
            }
         });

         // Database buttons
         m_connectButton = new JButton(new AbstractAction("Connect",
            new ImageIcon(getClass().getResource(CONNECT_ICON))) {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  onConnectPressed();
               }
            });
         updateConnectButton();

         m_continueButton = new JButton(new AbstractAction("Continue",
            new ImageIcon(getClass().getResource(CONTINUE_ICON))) {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  m_parent.onSetupPanelContinuePressed();
               }
            });
         m_continueButton.setEnabled(false);
         m_continueButton.setVisible(false);

         // The Browse and Connect buttons are given the same size so the column lines up.
         layout.linkSize(m_connectButton, button);
         Component horzGlue = Box.createHorizontalGlue();

         // Horizontal grouping
         layout.setHorizontalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup().
                      addComponent(databaseUrlLabel).
                      addComponent(schemaNameLabel).
                      addComponent(jdbcLabel).
                      addComponent(galnorelLabel))
            .addGroup(layout.createParallelGroup().
                      addComponent(m_databaseURL).
                      addGroup(layout.createSequentialGroup()
                                   .addGroup(layout.createParallelGroup()
                                               .addComponent(m_schemaName)
                                               .addComponent(m_jdbcDriver))
                                               .addComponent(ifNeededLabel)
                                   ).
                      addGroup(layout.createSequentialGroup()
                                   .addComponent(button)
                                   .addComponent(m_galnorelStatus)
                                   .addComponent(horzGlue)
                                   .addComponent(m_dontLoadGalnorel)).
                      addComponent(m_connectButton).
                      addComponent(m_continueButton)));

         //Vertical grouping
         layout.setVerticalGroup(layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(databaseUrlLabel)
                      .addComponent(m_databaseURL))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(jdbcLabel)
                      .addComponent(m_jdbcDriver)
                      .addComponent(ifNeededLabel))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(schemaNameLabel)
                      .addComponent(m_schemaName))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                      .addComponent(galnorelLabel)
                      .addComponent(button)
                      .addComponent(m_galnorelStatus)
                      .addComponent(horzGlue)
                      .addComponent(m_dontLoadGalnorel))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                      .addComponent(m_connectButton)
                      .addComponent(m_continueButton)));
      }

      // Loading Galnorel data progress bar
      m_progressBar = new JProgressBar();
      add(m_progressBar);

      // Loading Galnorel data progress
      m_progress = new JTextArea(10, 20);
      m_progress.setLineWrap(true);
      m_progress.setWrapStyleWord(true);
      m_progress.setEditable(false);
      add(new JScrollPane(m_progress));
   }


   /**
    * Gets the value of the Database URL field.
    * @return The value of the Database URL field.
    */
   String databaseURL()
   {
      return m_databaseURL.getText();
   }


   /**
    * Gets the value of the JDBC Driver field.
    * @return The value of the JDBC Driver field.
    */
   String jdbcDriver()
   {
      return m_jdbcDriver.getText();
   }


   /**
    * Gets the value of the Schema Name field.
    * @return The value of the Schema Name field.
    */
   String schemaName()
   {
      return m_schemaName.getText();
   }


   /**
    * Gets the InputStream of the Galnorel data file.
    * @return The InputStream of the Galnorel data file.
    */
   InputStream galnorelFile()
   {
      return m_galnorelFile;
   }


   /**
    * Returns whether the Don't Load Galnorel button is selected.
    * @return true if the Don't Load Galnorel button is selected.
    */
   boolean dontLoadGalnorel()
   {
      return m_dontLoadGalnorel.isSelected();
   }


   /**
    * Returns the default button.
    * @return The default button.
    */
   JButton defaultButton()
   {
      return m_connectButton;
   }


   /**
    * Initializes progress file data.
    * @param maximum If given maximum, then uses determinate progress bar;
    * otherwise uses an indeterminate progress bar.
    */
   void initFileProgress(int maximum)
   {
      // A negative maximum means the total size is unknown.
      if (maximum < 0) {
         m_progressBar.setIndeterminate(true);
      }
      else {
         m_progressBar.setMaximum(maximum);
      }

      m_progressBar.setValue(0);
   }


   /**
    * Updates the progress file data.
    * @param increment The increment in number of bytes read.
    */
   void updateFileProgress(int increment)
   {
      // Progress adds to the current value, so initFileProgress must run first to reset it to 0.
      m_progressBar.setValue(m_progressBar.getValue() + increment);
   }


   /**
    * Resets the progress file data.
    */
   void resetFileProgress()
   {
      // Clears indeterminate mode too, so the next initFileProgress with a known size shows a real
      // bar.
      m_progressBar.setIndeterminate(false);
      m_progressBar.setValue(0);
   }


   /**
    * Updates the connect button when text is inserted.
    * @param event The document event.
    */
   @Override
   public void insertUpdate(DocumentEvent event)
   {
      updateConnectButton();
   }


   /**
    * Updates the connect button when text is removed.
    * @param event The document event.
    */
   @Override
   public void removeUpdate(DocumentEvent event)
   {
      updateConnectButton();
   }


   /**
    * Ignores attribute changes.
    * @param event The document event.
    */
   @Override
   public void changedUpdate(DocumentEvent event)
   {
   }


   /**
    * Updates the connect button.
    */
   protected void updateConnectButton()
   {
      // Connect needs a URL and either a chosen Galnorel file or the skip option; schema and driver
      // are optional.
      m_connectButton.setEnabled(!m_databaseURL.getText().isEmpty() &&
                                 (null != m_galnorelFile || dontLoadGalnorel()));
   }


   /**
    * Reports the specified message by appending a time-stamped message
    * and new-line to the output pane.
    * @param message The message to be reported.
    * @see IReporter#report(java.lang.String)
    */
   @Override
   public void report(String message)
   {
      // The first report of a run starts the clock and shows 00:00.000; onConnectPressed clears
      // m_startTime so each run restarts at zero.
      if (null == m_startTime) {
         m_startTime = new Date();
         m_progress.append(m_dateFormat.format(new Date(0)));
      }
      else {
         long elapsedTime = new Date().getTime() - m_startTime.getTime();
         // DateFormat.format(Object) accepts a Number as milliseconds, so the elapsed long is
         // formatted directly.
         m_progress.append(m_dateFormat.format(elapsedTime));
      }

      m_progress.append(message + '\n');
   }


   /**
    * Reports the specified exception.
    * @param throwable The throwable to be reported.
    * @see IReporter#report(java.lang.Throwable)
    */
   @Override
   public void report(Throwable throwable)
   {
      report(throwable, null);
   }


   /**
    * Reports the specified exception.
    * @param throwable The throwable to be reported.
    * @param message Additional text to report.
    * @see IReporter#report(java.lang.Throwable, java.lang.String)
    */
   @Override
   public void report(Throwable throwable, String message)
   {
      // Unlike report(String), exception reports carry no time stamp.
      String className = throwable.getClass().getName();

      m_progress.append(className);

      // If it's a SQL exception reported with a SQL state, report it too
      if (throwable instanceof SQLException) {
         String sqlState = ((SQLException)throwable).getSQLState();

         if (null != sqlState)
            m_progress.append(" (" + sqlState + ")");
      }

      if (null != message)
         m_progress.append(" on " + message);

      // The message may be null and is then appended as the text "null".
      m_progress.append(": " + throwable.getMessage() + '\n');
   }


   /**
    * Updates the button panel when setup is complete.
    * @param success true if setup succeeded, which shows the Continue button;
    * otherwise the Connect button is shown.
    */
   void setupComplete(boolean success)
   {
      JButton enableButton = success ? m_continueButton : m_connectButton;
      JButton disableButton = success ? m_connectButton : m_continueButton;

      disableButton.setEnabled(false);
      disableButton.setVisible(false);

      enableButton.setEnabled(true);
      enableButton.setVisible(true);

      // Enter then triggers whichever button is visible, so the Enter key follows the current
      // step.
      getRootPane().setDefaultButton(enableButton);
   }


   /**
    * Called when the connect button is pressed.
    */
   protected void onConnectPressed()
   {
      // Disabled until setupComplete re-enables one of the buttons, so Connect cannot be pressed
      // twice.
      m_connectButton.setEnabled(false);

      // Set up for new run
      m_startTime = null;
      m_progress.setText(null);

      m_parent.onSetupPanelConnectPressed();
   }


   /**
    * Called if the browse button is pressed.
    * Opens a file selection dialog so that the user can specify a data file
    * and enables the connect button.
    */
   protected void onBrowsePressed()
   {
      try {
         InputStream inputStream = m_fileChooser.openInputFile(this,
                                                               "Galnorel.zip",
                                                               "zip");
         // A null stream means the dialog was cancelled, and the previous file and status are
         // kept.
         if (null == inputStream)
            return;

         // The stream stays open and is handed to the caller through galnorelFile(); this panel
         // closes it only when another file replaces it.
         if (null != m_galnorelFile)
            m_galnorelFile.close();
         m_galnorelFile = inputStream;
         m_galnorelStatus.setText("Ready");
         updateConnectButton();
      }
      catch (Throwable throwable) {
         JOptionPane.showMessageDialog(this,
            throwable.getClass().getName() + ": " + throwable.getMessage(),
            "Error", JOptionPane.ERROR_MESSAGE);
      }
   }
}
