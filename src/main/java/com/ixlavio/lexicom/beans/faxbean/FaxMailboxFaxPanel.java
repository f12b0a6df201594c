/*
 * Shows a three-column table (command, parameter label, value) for one fax mailbox and converts
 * between that table and the mailbox's parameter strings. reset builds one row per parameter from
 * the host's FaxSyntax and copies in stored values whose macro and stripped key match a row. set
 * commits any open cell editor and then rebuilds the parameter vector from the rows that have a
 * value. apply gives that vector back to the mailbox. Each value cell chooses its editor from its
 * label: password, file chooser, combo box or plain text. Edits and typing enable the owning
 * panel's Apply and Reset buttons, and apply and reset detach the table listener while they change
 * the model.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexBeanSubPanel;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexKeyValue;
import com.ixlavio.lexicom.help.LexHelp;
import com.ixlavio.lexicom.html.HTMLAgent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class FaxMailboxFaxPanel extends JPanel implements LexBeanSubPanel, ActionListener, KeyListener, TableModelListener
{
  protected FaxMailbox mailbox;
  protected FaxHost host;
  /**
   * Owning bean panel; its jApply and jReset buttons are enabled from here and their events reach
   * actionPerformed.
   */
  LexBeanPanel panel;
  /**
   * Starts as the same Vector object as mailbox.parameter, so set() rewrites the mailbox's vector
   * in place until one of the two fields is reassigned.
   */
  public Vector<String> parameter;

  private String helpID = LexHelp.getHelpID("VLFax.Mailbox.Fax"); 

  private FaxBeanText rbTxt = new FaxBeanText("FaxMailboxFaxPanel");

  /**
   * Column indexes 0, 1 and 2 are command, parameter label and value throughout the class; rbTxt
   * is initialized first because fields initialize in textual order.
   */
  String[] columnNames = {
    rbTxt.getText("columnNames.Command"),
    rbTxt.getText("columnNames.Parameter"),
    rbTxt.getText("columnNames.ParameterDefault")};

  /**
   * A failure in jbInit is only printed, so the panel can still be built without its layout.
   */
  public FaxMailboxFaxPanel(FaxMailbox mailbox, LexBeanPanel panel)
  {
    super();
    this.mailbox = mailbox;
    this.host = (FaxHost)mailbox.getParent();
    this.panel = panel;
    this.parameter = this.mailbox.parameter;
    try {
      jbInit();
    } catch (Exception e) {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }

    panel.jApply.addActionListener(this);
    panel.jReset.addActionListener(this);
  }

  BorderLayout borderLayout = new BorderLayout();
  /**
   * These initializers run before the constructor body, so dm and jTable already exist when jbInit
   * runs; dm comes after columnNames, so it gets the three headers.
   */
  protected DataModel dm = new DataModel(columnNames);
  protected JTable jTable = new Table(dm);
  protected JScrollPane jScroll = new JScrollPane(jTable);

  JTextField textField = new JTextField();
  JLabel label = new JLabel();
  JPasswordField passwordField = new JPasswordField();
  JComboBox<String> comboboxField = new JComboBox<String>();
  JTextField fileField = new JTextField();
  /**
   * One instance of each editor component serves every row; the editor picked for the current cell
   * is recorded in lastEditor.
   */
  Renderer renderer = new Renderer(this);
  TextfieldEditor textfieldEditor = new TextfieldEditor(textField);
  DefaultCellEditor passwordEditor = new DefaultCellEditor(passwordField);
  DefaultCellEditor comboboxEditor = new DefaultCellEditor(comboboxField);
  FileEditor fileEditor = new FileEditor(fileField);

  /**
   * Set by Table.getCellEditor and read by set and actionPerformed, which use it to find the
   * component that holds the uncommitted text.
   */
  TableCellEditor lastEditor = null;

  /**
   * Build the panel components.
   */
  protected void jbInit() throws Exception {
    setLayout(borderLayout);

    // This empty spacer is component 0; reset relies on that when it swaps the centre component.
    add(new JPanel(), BorderLayout.NORTH);

    jScroll.setBorder(BorderFactory.createLineBorder(Color.gray));

    jTable.getTableHeader().setReorderingAllowed(false);
    jTable.setRowSelectionAllowed(false);
    jTable.setColumnSelectionAllowed(false);
    jTable.setDefaultRenderer(Object.class, renderer);

    textField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    // Also used as the fallback editor, because DefaultTableModel reports Object.class for every
    // column.
    jTable.setDefaultEditor(Object.class, textfieldEditor);
    textfieldEditor.setClickCountToStart(1);
    fileEditor.setClickCountToStart(1);
    passwordField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    comboboxField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
    // Editable, so a value outside the offered list can be typed; actionPerformed reacts to
    // selections made in the popup.
    comboboxField.setEditable(true);
    comboboxField.addActionListener(this);
    comboboxField.setRenderer(new ComboBoxRenderer());
    fileField.setBorder(BorderFactory.createLineBorder(Color.black, 1));

    // Typing does not change the model until the edit is committed, so these listeners enable
    // Apply and Reset earlier.
    textField.addKeyListener(this);
    passwordField.addKeyListener(this);
    comboboxField.getEditor().getEditorComponent().addKeyListener(this);
    fileField.addKeyListener(this);

    // Widens the value column to four times its preferred width, for example 75 becomes 300.
    TableColumn column = jTable.getColumnModel().getColumn(2);
    int width = column.getPreferredWidth();
    column.setPreferredWidth(width * 4);
  }

  public String getPanelName(boolean internalName)
  {
    if (internalName)
      return "Fax";
    return rbTxt.getText("PanelName");
  }

  public void setHelpID(String hlpID)
  {
    this.helpID = hlpID;
  }

  public String getHelpID()
  {
      return helpID;
  }

  /*
   * Set the designated parameter value
   *
   * @param  name parameter name
   * @param  value parameter value
   */
  public void  setParameter(String name, String value)
  {
    // Only rows whose command is "PUT" and whose label starts with name followed by "=" match, and
    // every such row gets the value.
    String srchName = name + "=";
    int len = srchName.length();

    for (int i = 0; i < jTable.getRowCount(); i++) {
      if ( ((String)jTable.getValueAt(i, 0)).equals("PUT")) {
        String tblCell = (String)jTable.getValueAt(i, 1);
        // The length check keeps substring from throwing on labels shorter than the search text.
        if (tblCell != null && tblCell.length() >= len) {
          if (tblCell.substring(0, len).equals(srchName))
            jTable.setValueAt(value, i, 2);
        }
      }
    }
  }

  public LexBeanPanel getPanel() {
    return panel;
  }

  /**
  * Return the designated parameter
  *
  * @param  name  parameter name
  * @param  returnValue true = return value, false return name
  * @return parameter value or null if not found
  */
  public String getParameter(String name, boolean returnValue) {
    String srchName = name + "=";
    int len = srchName.length();
    // The first matching PUT row is returned: its value column when returnValue is true, otherwise
    // its full label.
    int retCol = returnValue ? 2 : 1;

    for (int i = 0; i < jTable.getRowCount(); i++) {
      if ( ( (String) jTable.getValueAt(i, 0)).equals("PUT")) {
        String tblCell = (String) jTable.getValueAt(i, 1);
        if (tblCell != null && tblCell.length() >= len) {
          if (tblCell.substring(0, len).equals(srchName))
            return (String)jTable.getValueAt(i, retCol);
        }
      }
    }
    return null;
  }

  /**
   * An open editor has not yet pushed its text into the model, so the text is read straight from
   * the matching component and written to the editing cell first.
   */
  public void set() {
    if (jTable.isEditing()) {
      if (lastEditor == passwordEditor) {
        jTable.setValueAt(new String(passwordField.getPassword()),
                          jTable.getEditingRow(),
                          jTable.getEditingColumn());
      }
      else if (lastEditor == comboboxEditor) {
        jTable.setValueAt(((JTextField)comboboxField.getEditor().
                           getEditorComponent()).getText(),
                          jTable.getEditingRow(),
                          jTable.getEditingColumn());
      }
      else if (lastEditor == fileEditor) {
        jTable.setValueAt(fileField.getText(),
                          jTable.getEditingRow(),
                          jTable.getEditingColumn());
      }
      else {
        jTable.setValueAt(textField.getText(),
                          jTable.getEditingRow(),
                          jTable.getEditingColumn());
      }
      lastEditor.stopCellEditing();
    }

    // swap in all the table values every time
    parameter.clear();
    // One LexKeyValue is reused; its toString result is stored for each row, so clearing it for
    // the next row is fine.
    LexKeyValue lexKeyValue = new LexKeyValue();
    for (int i = 0; i < jTable.getRowCount(); i++) {
      String value = (String)jTable.getValueAt(i, 2);

      int j = value.indexOf("%%");           // if there is an embedded "%%" marker
      if (j >= 0) {
        value = value.substring(0,j);        // cut it and the rest off
        // Writing the trimmed value back keeps the table in step with what is stored. For example,
        // "A%%B" becomes "A". If the listener is attached, this also fires tableChanged.
        jTable.setValueAt(value, i, 2);
      }

      // for each non-empty parameter
      if(value.length() > 0) {
        lexKeyValue.clear();
        lexKeyValue.setMacro((String)jTable.getValueAt(i, 0));
        // Keys are stored in stripKey(..., true) form, the same form that refresh, reset and
        // tableChanged use for matching.
        lexKeyValue.setKey(LexKeyValue.stripKey((String)jTable.getValueAt(i, 1), true));
        lexKeyValue.setValue(value);
        parameter.add(lexKeyValue.toString());
      }
    }
  }

  /**
   * Keeps the current, possibly unapplied, values across a rebuild of the rows. Values whose macro
   * and key no longer match any row are dropped.
   */
  public void refresh() {
    set();
    // A copy is needed because the set() inside reset clears the vector it came from.
    Vector savedParameter = (Vector)parameter.clone();
    reset();
    LexKeyValue[] parameter = LexKeyValue.getKeyValue(savedParameter);
    for (int i=0; i<parameter.length; i++) {
      int row = 0;
      while (row < dm.getRowCount()) {
        if (parameter[i].getMacro().equals(jTable.getValueAt(row, 0)) &&
            parameter[i].getKey().equals(LexKeyValue.stripKey((String)jTable.getValueAt(row, 1), true)))
          break;
        else row++;
      }
      if (row < dm.getRowCount()) {
        jTable.setValueAt(parameter[i].getValue(), row, 2);
      }
    }
  }

  /**
   * Detaching the listener stops the editor commit and the "%%" trimming in set from firing
   * tableChanged; the method always returns true.
   */
  public boolean apply() {
    // temporarily disconnect from the tableModel while updating
    jTable.getModel().removeTableModelListener(this);
    set();
    // After this the mailbox and the panel share one vector again.
    mailbox.parameter = parameter;
    // and add the listener back in
    jTable.getModel().addTableModelListener(this);
    return true;
  }

  public void reset() {
    // temporarily disconnect from the tableModel while updating
    jTable.getModel().removeTableModelListener(this);
    while (dm.getRowCount() > 0)
      dm.removeRow(0);

    // Collect all of the available parameters and load the table
    FaxSyntax syntax[] = FaxSyntax.getSyntax(host.syntaxVector());
    for (int i = 0; i < syntax.length; i++) {
      String[] missingParameters = syntax[i].getParameters(true, false, true);
      for (int j = 0; j < missingParameters.length; j++) {
        String[] newRow = { syntax[i].getMacro(), missingParameters[j], "" };
        dm.addRow(newRow);
      }
    }

    // depending on content, place or remove the jScroll; the north panel is component 0 and the
    // centre one, when placed, is component 1
    if (this.getComponentCount() > 1)
      this.remove(1);
    // With no rows, a centred message label takes the table's place.
    if (dm.getRowCount() == 0)
      this.add(new JLabel(rbTxt.getText("JLabel"), SwingConstants.CENTER),
               BorderLayout.CENTER);
    else {
      this.add(jScroll, BorderLayout.CENTER);

      // Parse existing parameters and install in the table
      LexKeyValue[] parameter = LexKeyValue.getKeyValue(mailbox.parameter);
      for (int i = 0; i < parameter.length; i++) {
        int row = 0;
        while (row < dm.getRowCount()) {
          // The first row whose macro and stripped key match takes the stored value; later
          // duplicate rows stay empty.
          if (parameter[i].getMacro().equals(jTable.getValueAt(row, 0)) &&
              parameter[i].getKey().equals(LexKeyValue.stripKey((String)jTable.getValueAt(row, 1), true))) break;
          else row++;
        }
        if (row < dm.getRowCount()) {
          jTable.setValueAt(parameter[i].getValue(), row, 2);
        }
      }
    }
    set();

    // In HTML mode the table is flagged dirty after its rows are replaced.
    if (LexiCom.HTML) HTMLAgent.setComponentDirty(jTable, true);

    // add the listener back in
    jTable.getModel().addTableModelListener(this);
  }

  protected class DataModel extends DefaultTableModel {
    public DataModel(String columnNames[]) {
      super(columnNames,0);
    }
  }

  class Table extends JTable {
    public Table(TableModel dm) {
      super(dm);
    }

    /**
     * Command and label columns are read-only, and a value cell is editable only when the label to
     * its left is non-empty.
     */
    public boolean isCellEditable(int row, int column) {
      if (column <= 1) return false;
      String string = (String)jTable.getValueAt(row, column - 1);
      if (string == null || string.length() == 0) return false;
      return true;
    }

    /**
     * The label decides the editor: a password label gets passwordEditor, a file label gets
     * fileEditor, possible values or trading partners get the combo box, and anything else gets
     * the default text editor. A read-only cell returns null.
     */
    public TableCellEditor getCellEditor(int row, int column) {
      lastEditor = null;
      if (isCellEditable(row, column)) {
        String string = (String)jTable.getValueAt(row, column - 1);
        if (LexKeyValue.isPassword(string)) {
          lastEditor = passwordEditor;
        }
        else if (LexKeyValue.isChooseFile(string)) {
          lastEditor = fileEditor;
        }
        else {
          // The combo list is rebuilt on every call, so items from a previous row never carry
          // over.
          comboboxField.removeAllItems();

          String[] possibleValues = LexKeyValue.getPossibleValues(string, false);

          if (possibleValues != null && possibleValues.length > 0) {
            for (int i=0; i<possibleValues.length; i++)
              if (possibleValues[i] != null && possibleValues[i].trim().length()>0)
                comboboxField.addItem(possibleValues[i]);
            // For an optional parameter a blank item is added so that no value can be chosen.
            if (LexKeyValue.isOptional(string))
              comboboxField.addItem(""); // add a blank as 'none'
            lastEditor = comboboxEditor;
          }

          // Trading partner aliases are added after any possible values, each prefixed with "%".
          if (LexKeyValue.isTradingPartner(string) && host.getTradingPartner().length > 0) {
            Object[] tps = host.getTradingPartner();
            for (int i=0; i<tps.length; i++) comboboxField.addItem("%"+((LexBean)tps[i]).getAlias());
            lastEditor = comboboxEditor;
          }

          if (LexHostBean.HTML) {  // preselect the current cell value
            String value = (String) getValueAt(row, column);
            if (value == null) value = "";
            comboboxField.setSelectedItem(value);
          }
        }

        // Falls back to the column default, which is textfieldEditor.
        if (lastEditor == null) lastEditor = super.getCellEditor(row, column);
      }
      return lastEditor;
    }
  }

  class Renderer extends DefaultTableCellRenderer {
    FaxMailboxFaxPanel panel;

    public Renderer(FaxMailboxFaxPanel faxPanel) {
      this.panel = faxPanel;
    }

    public Component getTableCellRendererComponent
                          (JTable table, Object value, boolean isSelected,
                           boolean hasFocus, int row, int column) {
      // One renderer instance draws every cell, so alignment, tooltip and border are set again on
      // each call instead of carrying over from the last cell.
      setHorizontalAlignment(SwingConstants.LEFT);
      if (jTable.isCellEditable(row, column)) {
        setBackground(Color.white);
      }
      else {
        setBackground(panel.getBackground());
        if (column==1 || column==3) 
          setHorizontalAlignment(SwingConstants.RIGHT);
      }

      // The super call resets the font to the table's font, so the italic set below applies only
      // to column 0.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      String text = (String)value;
      boolean password = false;
      if (column == 2) {
          password = LexKeyValue.isPassword((String)jTable.getValueAt(row, column-1));
      }
      // A fresh JPasswordField masks the value of password rows instead of showing the plain text.
      if (password) {
        JPasswordField field = new JPasswordField();
        field.setText(text);
        field.setFont(this.getFont());

        if (isSelected || hasFocus)
          field.setBorder(BorderFactory.createLineBorder(Color.black, 1));
        else
          field.setBorder(BorderFactory.createEmptyBorder());
        passwordField.setFont(this.getFont());
        return field;
      }
      setToolTipText(null);
      // Rows from one syntax are added one after another, so a command equal to the row above is
      // shown blank and its name moves to the tooltip.
      if (column == 0 && row > 0) {        // don't display duplicate commands
        String previousText = (String)jTable.getValueAt(row - 1, column);
        if (previousText.equals(text)) { 
          setText("");
          setToolTipText(text);
        }
      } else if (column == 1) {            // don't display any equal signs
        text = LexKeyValue.stripKey(text, true);
        setText(text + ' ');               // and right-justify section label
      }

      if (LexHostBean.HTML && getText().length() == 0) setText(" ");

      // The tooltip shows the full text only when it is wider than the column, allowing one pixel
      // of margin.
      if (table.getColumnModel().getColumn(column).getWidth() - 1 < getPreferredSize().width)
        setToolTipText(text);
      if (column == 0) setFont(getFont().deriveFont(Font.ITALIC));
      if (isSelected || hasFocus)
        setBorder(BorderFactory.createLineBorder(Color.black, 1));
      else
        setBorder(BorderFactory.createEmptyBorder());
      return this;
    }
  }

  /**
   * The event's first row and column are checked against the stored entry with the same macro and
   * stripped key. Apply and Reset are enabled when the value differs, or when no entry exists and
   * the value is non-empty. This method never disables them.
   */
  public void tableChanged(TableModelEvent e) {
    // need to deal with the change to the model
    String command = (String)jTable.getValueAt(e.getFirstRow(), 0);
    int column = e.getColumn();
    String key = LexKeyValue.stripKey((String)jTable.getValueAt(e.getFirstRow(), column - 1), true);
    String value = (String)jTable.getValueAt(e.getFirstRow(), column);
    LexKeyValue keyvalue[] = LexKeyValue.getKeyValue(mailbox.parameter);
    // If the loop ends without a break, i equals keyvalue.length, which means no entry was found.
    int i = 0;
    for (i=0; i < keyvalue.length; i++) {
      if (keyvalue[i].getMacro().equals(command) && keyvalue[i].getKey().equals(key)) {
        if (!value.equals(keyvalue[i].getValue())) panel.setApplyResetEnabled(true);
        break;
      }
    }
    // the key value element was not found among the saved parameters, so enable apply anyway
    if ( i == keyvalue.length && value.length() > 0 )
      panel.setApplyResetEnabled(true); 
  }

  public void keyTyped(KeyEvent e) {
    if (! e.isActionKey()) {
      // Apply is enabled only when the host is editable, while Reset is always enabled.
      panel.jApply.setEnabled(host.isEditable());
      panel.jReset.setEnabled(true);
    }
  }
  public void keyPressed(KeyEvent e) { }
  public void keyReleased(KeyEvent e) { }

  public void actionPerformed(ActionEvent e) {
    String action = e.getActionCommand();
    // When a popup item contains "%%", the part before it is added as a new item and selected. For
    // example, "X%%Y" becomes "X".
    if (action.equals("comboBoxChanged") && comboboxField.isPopupVisible()) {
      String value = (String)comboboxField.getSelectedItem();
      if (value != null) {
        int i = value.indexOf("%%");
        if (i >= 0) {
          value = value.substring(0,i);
          comboboxField.addItem(value);
          comboboxField.setSelectedItem(value);
        }
      }
    }
    else if (action.equals("Apply")) {
      // The uncommitted editor text is pushed into the model before allApply, and nothing happens
      // here when no cell is being edited.
      if (jTable.isEditing()) {
        if (lastEditor == passwordEditor) {
          jTable.setValueAt(new String(passwordField.getPassword()),
                            jTable.getEditingRow(),
                            jTable.getEditingColumn());
        }
        else if (lastEditor == comboboxEditor) {
          jTable.setValueAt(((JTextField)comboboxField.getEditor()
                               .getEditorComponent()).getText(),
                            jTable.getEditingRow(),
                            jTable.getEditingColumn());
        }
        else if (lastEditor == fileEditor) {
          jTable.setValueAt(fileField.getText(),
                            jTable.getEditingRow(),
                            jTable.getEditingColumn());
        }
        else {
          jTable.setValueAt(textField.getText(),
                            jTable.getEditingRow(),
                            jTable.getEditingColumn());
        }
        lastEditor.stopCellEditing();
        panel.allApply();
      }
    }
    else if (action.equals("Reset")) {
      // The editor component gets the cell's model value back and the edit is cancelled, so the
      // text being typed is thrown away.
      if (jTable.isEditing()) {
        if (lastEditor == passwordEditor) {
          passwordField.setText((String)jTable
            .getValueAt(jTable.getEditingRow(),jTable.getEditingColumn()));
        }
        else if (lastEditor == comboboxEditor) {
          comboboxField.setSelectedItem(jTable
            .getValueAt(jTable.getEditingRow(),jTable.getEditingColumn()));
        }
        else if (lastEditor == fileEditor) {
          fileField.setText((String)jTable
            .getValueAt(jTable.getEditingRow(),jTable.getEditingColumn()));
        }
        else {
          textField.setText((String)jTable
            .getValueAt(jTable.getEditingRow(),jTable.getEditingColumn()));
        }
      lastEditor.cancelCellEditing();
      panel.allReset();
      }
    }
  }

  /**
   * Shows every "%%" as two spaces, for example "A%%B" as "A  B"; each pass searches again from
   * the start.
   */
  class ComboBoxRenderer extends BasicComboBoxRenderer {
    public Component getListCellRendererComponent(JList list, Object value,
                                int index, boolean isSelected, boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value != null) {
        int i = ((String)value).indexOf("%%");
        if (i >= 0) {
          StringBuffer sb = new StringBuffer((String)value);
          while (i >= 0) {
            sb.replace(i, i + 2, "  ");
            i = sb.toString().indexOf("%%");
          }
          value = sb.toString();
        }
        setText((String)value);
      }
      return this;
    }
  }

  /**
   * Non-editable cells get a plain label instead of the text field.
   */
  class TextfieldEditor extends DefaultCellEditor {
    public TextfieldEditor(JTextField textfield) {
      super(textfield);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                        boolean isSelected, int row, int column) {
      if (!jTable.isCellEditable(row, column)) return label;
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
  }

  /**
   * The text field stretches across the row, and the "..." button stays at its natural width on
   * the right, matched to the field's height.
   */
  class FileEditor extends DefaultCellEditor implements ActionListener {
    JPanel panel = new JPanel();
    JTextField jFile;
    JButton jBrowse = new JButton("...");

    public FileEditor(JTextField jFile) {
      super(jFile);
      this.jFile = jFile;
      panel.setLayout(new GridBagLayout());
      panel.add(jFile, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
      panel.add(jBrowse, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
      // Field height is row height minus one so the editor fits the row; jTable is already
      // initialized because it is declared before fileEditor.
      int height = jTable.getRowHeight() - 1;
      jFile.setPreferredSize(
          new Dimension(jFile.getPreferredSize().width, height));
      // use a slimmer border where JButtons are oversized
      if (LexBean.oversizedJButton())
        jBrowse.setBorder(new JToggleButton().getBorder());
      jBrowse.setPreferredSize(
          new Dimension(jBrowse.getPreferredSize().width, jFile.getPreferredSize().height));
      // The button label is bold and four points smaller than the button's font.
      jBrowse.setFont(jBrowse.getFont().deriveFont(Font.BOLD, jBrowse.getFont().getSize() - 4));
      jBrowse.addActionListener(this);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
                        boolean isSelected, int row, int column) {
      jFile.setText((String)value);
      return panel;
    }

    public Object getCellEditorValue() {
      return jFile.getText();
    }

    /**
     * The chooser opens in the directory of the current path when there is one, otherwise in
     * systemUserDir. An approved file is stored as a relative path. In HTML mode it goes straight
     * into the model and the editing row is cleared; otherwise the edit is stopped normally.
     */
    public void actionPerformed(ActionEvent e) {
      JFileChooser fc = new JFileChooser(LexHostBean.systemUserDir);
      if (LexHostBean.HTML) jFile.setText((String)jTable.getValueAt(jTable.getEditingRow(), 
                                                                    jTable.getEditingColumn()));
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setMultiSelectionEnabled(false);
      if (jFile.getText() != null && jFile.getText().length() > 0)
        fc.setCurrentDirectory(LexBean.getAbsolute(new LexFile(jFile.getText())));
      fc.setSelectedFile(new LexFile(jFile.getText()));
      if (fc.showDialog(FaxMailboxFaxPanel.this, "Select") == JFileChooser.APPROVE_OPTION) {
        jFile.setText(LexBean.getRelative(fc.getSelectedFile().getPath()));
        if (LexHostBean.HTML) jTable.setValueAt(jFile.getText(), 
                                                jTable.getEditingRow(), 
                                                jTable.getEditingColumn());
        else stopCellEditing();
      }
      if (LexHostBean.HTML) jTable.setEditingRow(-1);
    }
  }
}
