/*
 * A Swing main window switches between a setup panel and an SQL panel through a card layout.
 * Pressing connect on the setup panel starts a background worker that opens a JDBC connection,
 * then either only selects a schema or creates the schema and loads matching entries from a zip
 * stream, publishing byte counts that the event thread sums into file progress. When the worker
 * ends, schemaSetupComplete hands the shared connection and the unhandled fields to the SQL panel,
 * or reports the failure. An Info menu opens a single DDL window, a connection summary and an
 * about dialog, and closing the main window disposes the DDL window and closes the connection.
 */
package galnorel;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * User-interface for browsing the Galnorel database via SQL Queries
 */

class GalnorelBrowser extends JFrame {
	private static final String VERSION = "0.20";
	private static final String GALNOREL_VERSION = "6.0";
	private static final String HOME_PAGE = "http://galnorel-browser.example/galnorel-sql-browser/Galnorel%20SQL%20Browser.html";
	/**
	 * An entry is loaded only when its name equals one of these exactly, and loading follows the
	 * order of entries in the zip, not this list.
	 */
	private static final List<String> GALNOREL_FILENAMES =
			Arrays.asList("Galnorel_NumericValues.txt",
						  "Galnorel_Readings.txt",
						  "Galnorel_RadicalStrokeCounts.txt",
						  "Galnorel_IRGSources.txt",
						  "Galnorel_DictionaryIndices.txt",
						  "Galnorel_DictionaryLikeData.txt",
						  "Galnorel_OtherMappings.txt",
						  "Galnorel_Variants.txt");
	private CardLayout m_cardLayout;
	private SetupPanel m_setupView;
	private SQLPane m_SQLView;
	/**
	 * Holds the open DDL window, or null when none is open; its own close listener resets it to
	 * null.
	 */
	private JFrame m_DDLDisplay;
	private static final String SETUP_VIEW = "Setup view";
	private static final String SQL_VIEW = "SQL view";
	private static final String ICON_URL_SETUP = "images/database_galnorel_32.png";
	private static final String ICON_URL_DDL = "images/database_table.png";
	ImageIcon m_appIcon;
	/**
	 * Shared by the worker thread that opens it and the event thread that uses it; it is replaced
	 * on each setup run and closed when the main window closes.
	 */
	private Connection m_dbConnection;
	/**
	 * Set only after a full load finishes; the "don't load" path returns earlier and leaves any
	 * value from an earlier load in place.
	 */
	private EnumSet<EDatabaseObject> m_fieldsNotHandled;

	public static void main(String[] args) {
		// Swing components must be built on the event dispatch thread, so construction is queued
		// there.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new GalnorelBrowser().createAndShowGUI();
			}
		});
	}

	private GalnorelBrowser() {
		super("Galnorel SQL Browser");
	}

	private void createAndShowGUI() {
		// Create and set up the window.
		m_cardLayout = new CardLayout();
		m_setupView = new SetupPanel(this);
		m_SQLView = new SQLPane();
		Container cp = getContentPane();
		cp.setLayout(m_cardLayout);
		cp.add(m_setupView, SETUP_VIEW);
		cp.add(m_SQLView, SQL_VIEW);
		createMenu();
		// windowClosed fires only after dispose, which the DISPOSE_ON_CLOSE setting below triggers
		// when the user closes the window.
		addWindowListener(
				new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent event) {
						if (null != m_DDLDisplay) {
							m_DDLDisplay.dispose();
						}

						if (null == m_dbConnection) {
							return;
						}

						try {
							m_dbConnection.close();
							System.out.println("Database connection closed.");
						} catch (SQLException e) {
							System.out.println(e.getClass().getName() + " while closing database connection: " + e.getMessage());
						}
					}
				});

		// Display the window.
		pack();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Pressing Enter in the setup view activates the setup panel's default button.
		getRootPane().setDefaultButton(m_setupView.defaultButton());
		setLocationRelativeTo(null); // center
		m_appIcon = new ImageIcon(GalnorelBrowser.class.getResource(ICON_URL_SETUP));
		setIconImage(m_appIcon.getImage());
		setVisible(true);
	}

	void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Info");
		menu.setMnemonic(KeyEvent.VK_I);
		JMenuItem menuItem = new JMenuItem("DDL Statements", KeyEvent.VK_D);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showDDLStatements();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("Connection", KeyEvent.VK_C);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showConnectionInfo();
			}
		});
		menu.add(menuItem);
		menuItem = new JMenuItem("About", KeyEvent.VK_A);
		menuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showAboutBox();
			}
		});
		menu.add(menuItem);
		menuBar.add(menu);
		setJMenuBar(menuBar);
	}

	/**
	 * Setup runs off the event thread, and its outcome comes back through done() and
	 * schemaSetupComplete.
	 */
	void onSetupPanelConnectPressed() {
		new GalnorelLoader().execute();
	}
	/**
	 * Class that handles loading the database schema and data
	 */

	protected class GalnorelLoader extends SwingWorker<Void, Long> {

		/**
		 * Exceptions thrown here are not shown directly; get() in schemaSetupComplete rethrows
		 * them wrapped in an ExecutionException.
		 */
		@Override
		protected Void doInBackground() throws SQLException, ClassNotFoundException {
			setupSchema();
			return null;
		}

		@Override
		protected void process(List<Long> list) {
			// process runs on the event thread. Chunks that arrive after the worker has finished
			// are dropped so they don't update the progress display after completion.
			if (isDone()) {
				return;
			}

			// Several publish calls can be merged into one list, so the deltas are summed; for
			// example, chunks 4096, 4096 and 1024 pass 9216 to updateFileProgress.
			long sum = 0;
			for (Long l : list) {
				sum += l;
			}
			m_setupView.updateFileProgress((int)sum);
		}

		@Override
		protected void done() {
			schemaSetupComplete(this);
		}

		protected void setupSchema() throws SQLException, ClassNotFoundException {
			String jdbcDriver = m_setupView.jdbcDriver();

			// The driver class is loaded only when a name is given; otherwise DriverManager must
			// find a suitable driver by itself.
			if (null != jdbcDriver && !jdbcDriver.isEmpty()) {
				Class c = Class.forName(jdbcDriver);
				m_setupView.report("Loading " + c);
			}

			String url = m_setupView.databaseURL();
			m_setupView.report("Connecting to " + url);
			// A connection left by a failed setup is rolled back and closed first, so its open
			// transaction no longer holds locks on the objects it created.
			Connection earlierConnection = m_dbConnection;
			// Clearing the field first means that if rollback or close throws, the field no longer
			// refers to the old connection.
			m_dbConnection = null;
			if (null != earlierConnection) {
				earlierConnection.rollback();
				earlierConnection.close();
			}
			m_dbConnection = DriverManager.getConnection(url);
			String schemaName = m_setupView.schemaName();
			InputStream galnorelZipStream = m_setupView.galnorelFile();

			/** if "Don't load..." was selected */
			if (m_setupView.dontLoadGalnorel()) {
				// Nothing will be read, so the chosen file's stream is closed unused.
				if (null != galnorelZipStream) {
					try {
						galnorelZipStream.close();
					} catch (IOException e) {
						m_setupView.report(e);
					}
				}

				// A failed schema switch is only reported and does not make the setup fail.
				if (null != schemaName && !schemaName.isEmpty()) {
					try (Statement changeSchema = m_dbConnection.createStatement()) {
						changeSchema.executeUpdate("SET SCHEMA " + schemaName);
					} catch (SQLException e) {
						m_setupView.report(e);
					}
				}

				return;
			}

			// With auto-commit off, schema creation and the data load form one transaction, and
			// switching auto-commit back on below commits it.
			m_dbConnection.setAutoCommit(false);
			GalnorelSchema.create(m_dbConnection, schemaName, m_setupView);
			GalnorelTableWriter tableWriter = new GalnorelTableWriter(m_dbConnection, m_setupView);
			GalnorelFileReader fileReader = new GalnorelFileReader(tableWriter, m_setupView);
			fileReader.loadCJKRadicals();
			// IOExceptions from the zip are caught and reported inside loadGalnorelData, so an
			// unreadable archive still reaches the commit.
			loadGalnorelData(fileReader, galnorelZipStream);
			m_setupView.report("Committing");

			// A failure here is thrown, so the setup is reported as failed and not as Ready.
			m_dbConnection.setAutoCommit(true);

			if (!fileReader.fieldsNotEnumerated().isEmpty()) {
				m_setupView.report("Fields not enumerated: " + fileReader.fieldsNotEnumerated());
			}

			m_fieldsNotHandled = tableWriter.fieldsNotHandled();

			if (!m_fieldsNotHandled.isEmpty()) {
				m_setupView.report("Fields not handled: " + m_fieldsNotHandled);
			}
		}

		protected void loadGalnorelData(GalnorelFileReader fileReader, InputStream galnorelZipStream) {
			// Starts as null so the finally block can tell whether the zip stream was ever
			// created.
			ZipInputStream stream = null;

			try {
				stream = new ZipInputStream(galnorelZipStream);
				ZipEntry galnorelEntry;

				while ((galnorelEntry = stream.getNextEntry()) != null) {
					String filename = galnorelEntry.getName();

					// Entries whose names are not in GALNOREL_FILENAMES are skipped, and the reader
					// stays positioned for getNextEntry(). A name with a directory prefix never
					// matches.
					if (!GALNOREL_FILENAMES.contains(filename)) {
						continue;
					}

					// getSize returns -1 when the entry header does not record the size, and that
					// -1 is passed on as is.
					m_setupView.initFileProgress((int)galnorelEntry.getSize());
					// The ZipInputStream yields only the current entry's bytes, and the wrapper
					// reports each read's byte count, which publish forwards to process.
					fileReader.loadGalnorelFile(filename, new TrackableInputStream(stream, new TrackableInputStream.Tracker() {
						@Override
						public void bytesRead(long delta) {
							publish(delta);
						}
					}));
					m_setupView.resetFileProgress();
				}
			} catch (IOException e) {
				m_setupView.report(e);
			} finally {
				// Closing the ZipInputStream also closes the underlying stream from the setup
				// panel.
				if (null != stream) {
					try {
						stream.close();
					} catch (IOException e) {
						m_setupView.report(e);
					}
				}
			}
		}
	}

	/**
	 * Performs tasks that need to be done after the SwingWorker has finished
	 * loading the Galnorel database
	 */
	protected void schemaSetupComplete(SwingWorker task) {
		Throwable t = null;

		try {
			// get() rethrows a worker failure as an ExecutionException, whose cause is unwrapped
			// below; other throwables, including any thrown by the SQL panel calls, count as
			// failures too.
			task.get();
			m_SQLView.setConnection(m_dbConnection);
			m_SQLView.updateTableList(m_fieldsNotHandled);
			m_setupView.report("Ready.");
			m_setupView.setupComplete(true);
		} catch (ExecutionException e1) {
			t = e1.getCause();
		} catch (Throwable e2) {
			t = e2;
		}

		if (null != t) {
			m_setupView.report(t);
			m_setupView.setupComplete(false);
		}
	}

	void onSetupPanelContinuePressed() {
		m_cardLayout.show(getContentPane(), SQL_VIEW);
	}

	protected void showDDLStatements() {
		// At most one DDL window exists; a second menu choice only brings it to the front.
		if (null != m_DDLDisplay) {
			m_DDLDisplay.toFront();
			return;
		}

		m_DDLDisplay = new JFrame("DDL Statements");
		m_DDLDisplay.add(new DDLPane());
		m_DDLDisplay.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		m_DDLDisplay.addWindowListener(
				new WindowAdapter() {
					@Override
					public void windowClosed(WindowEvent event) {
						// Clearing the field lets the next menu choice build a fresh window.
						m_DDLDisplay = null;
					}
				});
		m_DDLDisplay.pack();
		m_DDLDisplay.setLocationRelativeTo(GalnorelBrowser.this);
		m_DDLDisplay.setIconImage((new ImageIcon(getClass().getResource(ICON_URL_DDL))).getImage());
		m_DDLDisplay.setVisible(true);
	}

	protected void showConnectionInfo() {
		try {
			String s;

			// Without a connection a plain sentence is shown; otherwise the metadata is shown as
			// an HTML table, which JOptionPane renders because the string starts with an HTML tag.
			if (null == m_dbConnection) {
				s = "No connection established";
			} else {
				DatabaseMetaData dbmd = m_dbConnection.getMetaData();
				s = "<HTML><TABLE><TR><TD>Database product:</TD><TD>" + dbmd.getDatabaseProductName()
						+ " "
						+ dbmd.getDatabaseProductVersion() + "</TD></TR>"
						+ "<TR><TD>JDBC driver:</TD><TD>" + dbmd.getDriverName()
						+ " "
						+ dbmd.getDriverVersion() + "</TD></TR>"
						+ "<TR><TD>Database URL:</TD><TD>" + dbmd.getURL() + "</TD></TR>"
						+ "</TABLE></HTML>";
			}

			JOptionPane.showMessageDialog(this, s, "Connection Information", JOptionPane.INFORMATION_MESSAGE);
		} catch (SQLException e) {
			JOptionPane.showMessageDialog(this, e.getClass().getName() + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void showAboutBox() {
		String homePageText = null;

		try {
			// The link text is decoded so percent escapes appear as characters, such as %20 as a
			// space, while the href keeps the encoded form.
			homePageText = URLDecoder.decode(HOME_PAGE, "UTF-8");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.getClass().getName() + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		JEditorPane aboutTextPane = new JEditorPane("text/html", "<table style=\"font-weight:bold\"><tr><td colspan=2>" + "SQL Browser for Galnorel " + GALNOREL_VERSION + "</td></tr>" + "<tr><td>Version:</td>"
				+ "<td>" + VERSION + "</td></tr>" + "<tr><td>Author:</td><td>Jane Doe</td></tr>" + "<tr><td>Home page:</td><td><a style=\"font-weight:normal\" href=\"" + HOME_PAGE + "\">" + homePageText + "</a></td></tr>"
				+ "<tr><td colspan=2>Icons from the " + "<a style=\"font-weight:normal\" " + "href=http://www.fatcow.com/free-icons/>FatCow</a> collection</td>" + "</table>");
		aboutTextPane.setEditable(false);
		aboutTextPane.setOpaque(false);
		aboutTextPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
		aboutTextPane.addHyperlinkListener(
				new HyperlinkListener() {
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						// Only clicks open the browser; hover enter and exit events are ignored.
						if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
							try {
								Desktop.getDesktop().browse(e.getURL().toURI());
							} catch (Exception ex) {
								JOptionPane.showMessageDialog(GalnorelBrowser.this, ex.getClass().getName() + ": " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				});
		// The last two slots stay null unless there are unhandled fields to list.
		Object[] aboutDialogContents = new Object[] {
			aboutTextPane, new JSeparator(SwingConstants.HORIZONTAL),
			null,
			null
		};

		if (null != m_fieldsNotHandled && !m_fieldsNotHandled.isEmpty()) {
			// With four slots, idx starts at 2, so the label fills slot 2 and the list fills slot
			// 3.
			int idx = aboutDialogContents.length - 2;
			aboutDialogContents[idx++] = "Fields not handled:";
			JList fieldsNotHandledJList = new JList(m_fieldsNotHandled.toArray());
			// Four rows are visible, and the scroll pane reaches the rest.
			fieldsNotHandledJList.setVisibleRowCount(4);
			aboutDialogContents[idx++] = new JScrollPane(fieldsNotHandledJList);
		}

		JOptionPane.showMessageDialog(this, aboutDialogContents, "About", JOptionPane.INFORMATION_MESSAGE, m_appIcon);
	}
}
