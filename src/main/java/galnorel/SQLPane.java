package galnorel;

import common.gui.GroupUndoManager;
import common.gui.UndoContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * A panel for executing SQL queries.
 */
@SuppressWarnings("serial")
class SQLPane extends JSplitPane
{
   private JTextArea m_SQLEditor;

   private JTable m_resultsTable;

   private JButton m_executeButton;

   private JButton m_cancelButton;

   private JComboBox m_tableComboBox;

   private JLabel m_statusLabel;

   private Connection m_dbConnection;

   private Statement m_stmt;

   private SQLWorker m_sqlWorker;

   private CodePointAnnotator m_annotator;

   private UndoContainer m_undoContainer;

   private JMenu m_editMenu;

   // Icon names
   private static final String DISPLAY_SETTINGS_ICON =
      "images/interface_preferences.png";

   private static final String INSERT_TABLE_NAME_ICON =
      "images/table_add.png";

   // Content for SQL NULL results
   private static final String NULL_CONTENT = "<html><i>null</i>";


   /**
    * Creates an SQL panel.
    */
   SQLPane()
   {
      // Splits the pane vertically, with the SQL editor on top and the results and status bar
      // below.
      super(JSplitPane.VERTICAL_SPLIT);

      setOneTouchExpandable(true);
      setContinuousLayout(true);

      // Top component
      {
         JPanel panel = new JPanel(new BorderLayout());

         // Add SQL editor
         {
            m_SQLEditor = new JTextArea(5, 20);
            panel.add(new JScrollPane(m_SQLEditor), BorderLayout.CENTER);

            // Enable undo for text editor
            m_undoContainer = new UndoContainer(new GroupUndoManager());
            m_SQLEditor.getDocument()
               .addUndoableEditListener(m_undoContainer);

            m_SQLEditor.setFont(Font.decode("Monospaced"));
            m_SQLEditor.setTabSize(5);
            m_SQLEditor.setDragEnabled(true);
         }

         // Add Execute button
         {
            m_executeButton = new JButton(new AbstractAction("Execute") {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  executeSQL();
               }
            });

            m_tableComboBox = new JComboBox();

            JToolBar bar = new JToolBar();
            bar.add(Box.createHorizontalGlue());
            bar.add(m_tableComboBox);
            bar.add(createInsertTableNameButton());
            bar.add(createInsertCodePointButton());
            bar.add(createDisplaySettingsButton());
            bar.add(m_executeButton);
            bar.setFloatable(false);

            panel.add(bar, BorderLayout.SOUTH);
         }

         setTopComponent(panel);
      }

      // Bottom component
      {
         JPanel panel = new JPanel(new BorderLayout());

         // Add status label and Cancel button
         {
            JToolBar statusBar = new JToolBar();
            statusBar.setFloatable(false);

            m_statusLabel = new JLabel();
            statusBar.add(Box.createRigidArea(new Dimension(4, 0)));
            statusBar.add(m_statusLabel);
            statusBar.add(Box.createHorizontalGlue());

            m_cancelButton = new JButton(new AbstractAction("Cancel") {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  // The button is only enabled while a worker runs, but the reference is checked
                  // too so a stray click after done() cleared it does nothing.
                  if (null == m_sqlWorker)
                      return;

                  m_statusLabel.setText("Cancelling...");
                  // Passes false so the running JDBC call is not interrupted; the row loop in
                  // createTableModel sees isCancelled() and stops after the current row.
                  m_sqlWorker.cancel(false);
               }
            });
            m_cancelButton.setEnabled(false);
            statusBar.add(m_cancelButton);

            panel.add(statusBar, BorderLayout.NORTH);
         }

         // Add results table
         {
            // Show the column header value as the header's tool tip
            m_resultsTable = new JTable() {
               @Override
               protected JTableHeader createDefaultTableHeader()
               {
                  return new JTableHeader(columnModel) {
                     @Override
                     public String getToolTipText(MouseEvent event)
                     {
                        Point point = event.getPoint();
                        int index = columnModel.getColumnIndexAtX(point.x);

                        // The header can be wider than the columns, so a point past the last
                        // column gives -1 and no tool tip is shown.
                        if (-1 == index)
                            return null;

                        return columnModel.getColumn(index)
                           .getHeaderValue().toString();
                     }
                  };
               }

               @Override
               public TableCellRenderer getCellRenderer(int row, int column)
               {
                  // A NULL cell holds the italic HTML string, which the renderers for Boolean,
                  // Double or Date columns cannot show, so it takes the Object renderer.
                  if (NULL_CONTENT == getValueAt(row, column))
                     return getDefaultRenderer(Object.class);
                  return super.getCellRenderer(row, column);
               }
            };

            // With auto-resize off, wide results scroll sideways instead of being squeezed to the
            // viewport width.
            m_resultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            m_resultsTable.setCellSelectionEnabled(true);
            m_resultsTable.setDragEnabled(true);

            panel.add(new JScrollPane(m_resultsTable), BorderLayout.CENTER);
         }

         setBottomComponent(panel);
      }

      // Initialize code point annotator
      m_annotator = new CodePointAnnotator();
      // Annotated strings are laid out with the results table font, so the annotator needs it
      // before any query runs.
      m_annotator.setFont(m_resultsTable.getFont());

      // Each time the panel is shown it takes the default button, the Edit menu and the editor
      // focus.
      addComponentListener(new ComponentAdapter() {
         @Override
         public void componentShown(ComponentEvent event)
         {
            onShown();
         }
      });
   }


   /**
    * Sets the JDBC database connection.
    * @param dbConnection The JDBC connection interface.
    */
   void setConnection(Connection dbConnection)
      throws SQLException
   {
      m_dbConnection = dbConnection;
      // One Statement is created per connection and reused by every worker, so calling this again
      // replaces the one a running worker may still hold.
      m_stmt = m_dbConnection.createStatement();
   }


   /**
    * Updates the table list.
    * <p>
    * Table names in the list are inserted into the SQL editor by the
    * Insert Table Name button.
    *
    * @param excludeList Objects that are left out of the list.
    */
   void updateTableList(EnumSet<EDatabaseObject> excludeList)
   {
      EDatabaseObject[] objects = EDatabaseObject.valuesSorted();

      // A null exclude list is treated as an empty set, so every select-from object is listed.
      if (null == excludeList)
         excludeList = EnumSet.noneOf(EDatabaseObject.class);

      for (EDatabaseObject object : objects) {
         GalnorelSchema.EObjectType type = GalnorelSchema.databaseObjectType(object);

         // Only objects whose schema type exists and can follow FROM are offered; objects with no
         // type are skipped.
         if (null != type &&
             type.isSelectFromItem() &&
             !excludeList.contains(object)) {
            m_tableComboBox.addItem(object);
         }
      }

      // The listener is added after the items, so filling the combo box does not insert a table
      // name. Each call adds another listener, so a second call would insert each selection twice.
      m_tableComboBox.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            insertSelectedTableName();
         }
      });
   }


   /**
    * Called when the panel is shown.
    */
   protected void onShown()
   {
      // Set this panel's Execute button as root pane's default button
      getRootPane().setDefaultButton(m_executeButton);

      // Update menu bar
      updateMenu();

      // Give SQL editor keyboard focus
      m_SQLEditor.requestFocusInWindow();
   }


   /**
    * Updates the menu bar.
    */
   protected void updateMenu()
   {
      // The Edit menu is added on the first show only, so showing the panel again adds no more.
      if (null != m_editMenu)
         return;
      JMenuBar menuBar = getRootPane().getJMenuBar();
      JMenu menu = new JMenu("Edit");
      menu.setMnemonic(KeyEvent.VK_E);
      m_undoContainer.addMenuItems(menu);
      menuBar.add(menu);
      menuBar.validate();
      m_editMenu = menu;
   }


   /**
    * Executes the SQL in the top component if there's no active execution.
    */
   protected void executeSQL()
   {
      // Only one worker may run at a time, because all workers share the single Statement.
      if (null != m_sqlWorker) {
         JOptionPane.showMessageDialog(this, "SQL already in progress",
                                       "Error", JOptionPane.ERROR_MESSAGE);
         return;
      }

      m_executeButton.setEnabled(false);
      m_cancelButton.setEnabled(true);
      m_statusLabel.setText("Executing SQL...");

      m_sqlWorker = new SQLWorker();
      m_sqlWorker.execute();
   }


   /**
    * Creates the Display Settings button.
    */
   protected JButton createDisplaySettingsButton()
   {
      JButton button = new JButton(new AbstractAction(null,
         new ImageIcon(getClass().getResource(DISPLAY_SETTINGS_ICON)))
         {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            DisplaySettingsDialog.run(SQLPane.this, m_annotator);
         }
         });
      button.setToolTipText("Display settings");
      return button;
   }


   /**
    * Creates the Insert Table Name button.
    */
   protected JButton createInsertTableNameButton()
   {
      JButton button = new JButton(new AbstractAction(null,
         new ImageIcon(getClass().getResource(INSERT_TABLE_NAME_ICON)))
         {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            insertSelectedTableName();
         }
         });
      button.setToolTipText("Insert table name");
      return button;
   }


   /**
    * Inserts the selected table name into the SQL text editor.
    */
   protected void insertSelectedTableName()
   {
      // Nothing is inserted while the combo box is empty, because no item is selected.
      Object selected = m_tableComboBox.getSelectedItem();
      if (null != selected)
         m_SQLEditor.replaceSelection(selected.toString());
      m_SQLEditor.requestFocusInWindow();   // return focus to the editor
   }


   /**
    * Creates the Insert Code Point button.
    */
   protected JButton createInsertCodePointButton()
   {
      JButton button = new JButton(new AbstractAction("U+") {
         @Override
         public void actionPerformed(ActionEvent event)
         {
            Integer codePoint = CodePointDialog.run(SQLPane.this);

            if (null != codePoint) {
               // A null code point means the dialog was dismissed, so nothing is inserted, but
               // focus still returns to the editor.
               m_SQLEditor.replaceSelection(CodePoint.toString(codePoint));
            }

            m_SQLEditor.requestFocusInWindow();
         }
      });
      button.setToolTipText("Insert Unicode code point");
      button.setMnemonic(KeyEvent.VK_U);
      return button;
   }


   /**
    * Shows a long option pane to prevent horizontal scrolling of messages.
    * @param parent The frame requesting the confirmation.
    * @param message The message to be displayed.
    * @param title The title for the dialog.
    * @param messageType The message type (e.g. <code>JOptionPane.ERROR_MESSAGE</code>).
    */
   void showLongMessage(Component parent, Object message,
                      String title, int messageType)
   {
      JOptionPane pane = new JOptionPane(message, messageType) {
         @Override
         public int getMaxCharactersPerLineCount()
         {
            // Messages longer than 128 characters wrap onto new lines instead of widening the
            // dialog; SQL error texts are often long.
            return 128;
         }
      };

      pane.createDialog(parent, title).setVisible(true);
   }



   /**
    * Worker for building a table model.
    */
   protected class SQLWorker
      extends SwingWorker<TableModel, Integer>
      {
      /**
       * Queries the database and creates the table model.
       * Note: Database access is all done in this method.
       * @see javax.swing.SwingWorker#doInBackground()
       */
      @Override
      protected TableModel doInBackground()
         throws SQLException
      {
         // A cancelled worker is done at once but goes on to the end of its current row, so the
         // next worker waits here until the shared Statement is free.
         synchronized (m_stmt) {
            // execute() returns false for updates and DDL; the null model then leaves the previous
            // results in the table.
            if (m_stmt.execute(m_SQLEditor.getText())) {
               return createTableModel(m_stmt.getResultSet());
            }

            return null;
         }
      }


      /**
       * Reports the most recent progress value.
       * @param chunks The number of rows retrieved.
       */
      @Override
      protected void process(List<Integer> chunks)
      {
         // Progress that arrives after a cancel is dropped, so it cannot overwrite the
         // "Cancelling..." text.
         if (isCancelled())
            return;

         // publish() calls may be merged into one batch, so only the last, highest row count is
         // shown.
         int rowNumber = chunks.get(chunks.size() - 1);
         m_statusLabel.setText("Retrieving results... " + rowNumber);
      }


      /**
       * Updates GUI after model building is completed.
       */
      @Override
      protected void done()
      {
         Throwable exception = null;

         try {
            // get() on a cancelled worker throws CancellationException. That is expected and shows
            // no error.
            TableModel model = get();

            if (null != model)
               m_resultsTable.setModel(model);
         }
         catch (InterruptedException e) {
            exception = e;
         }
         catch (ExecutionException e) {
            // The cause is shown, usually the SQLException thrown by doInBackground, not the
            // wrapper.
            exception = e.getCause();
         }
         catch (CancellationException e) {
            // ignore
         }

         if (null != exception) {
            showLongMessage(SQLPane.this,
               exception.getClass().getName() + ": " + exception.getMessage(),
               "Error", JOptionPane.ERROR_MESSAGE);
         }

         m_executeButton.setEnabled(true);
         m_cancelButton.setEnabled(false);
         // Clearing the worker re-enables executeSQL; it happens only after the buttons are
         // restored, on the event thread.
         m_sqlWorker = null;

         // After a failure or a non-query statement, the count is of whatever table is currently
         // displayed.
         int rowCount = m_resultsTable.getRowCount();
         m_statusLabel.setText(rowCount +
            (1 == rowCount ? " result" : " results"));
      }

      /**
       * Creates a table model from a result set returned by a query.
       * @param resultSet The result set to display in the table model.
       * @return The table model that displays the result set.
       */
      protected TableModel createTableModel(ResultSet resultSet)
         throws SQLException
      {
         if (null == resultSet)
            return null;

         // Publishing 0 shows "Retrieving results... 0" before the first row is fetched.
         publish(0);

         ResultSetMetaData metaData = resultSet.getMetaData();
         int columnCount = metaData.getColumnCount();

         // Create array of column classes
         Class<?>[] columnClasses = new Class<?>[columnCount];

         DefaultTableModel model = new DefaultTableModel() {
            @Override
            public boolean isCellEditable(int row, int col)
            {
               return false;
            }

            @Override
            public Class<?> getColumnClass(int col)
            {
               // Reads this query's own array, so a later query leaves the column classes of a
               // model already displayed as they are.
               return columnClasses[col];
            }
         };

         // Get column names and column classes
         for (int i = 1 ; i <= columnCount ; ++i) {
            // Uses the label, so an alias in the SELECT becomes the column heading.
            model.addColumn(metaData.getColumnLabel(i));

            try {
               columnClasses[i - 1] =
                  Class.forName(metaData.getColumnClassName(i));
            }
            catch (Exception e) {
               System.out.println(e.getClass().getName() + ": " + e.getMessage());
               // A class name that cannot be loaded falls back to Object, so the column renders as
               // plain text instead of failing the query.
               columnClasses[i - 1] = Object.class;
            }
         }

         // Display result rows
         Object[] rowData = new Object[columnCount];
         int rowNumber = 0;

         // next() is called before the cancel check, so one extra row is fetched after a cancel
         // but not added.
         while (resultSet.next() && !isCancelled()) {
            // Get cells
            for (int i = 1 ; i <= columnCount ; ++i) {
               Object object = resultSet.getObject(i);

               // NULL cells hold an italic HTML string, so the column holds both this String and
               // values of the declared class.
               if (null == object)
                  rowData[i - 1] = NULL_CONTENT;
               else if (object instanceof String)
                  rowData[i - 1] = m_annotator.annotate(object.toString());
               else
                  rowData[i - 1] = object;
            }

            // Reusing rowData is allowed because addRow copies the array into a new row.
            model.addRow(rowData);

            publish(++rowNumber);
         }

         return model;
      }
   }

}
