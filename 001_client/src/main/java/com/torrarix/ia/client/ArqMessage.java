/*
 * Builds and shows a modal message dialog from a Hashtable description and returns what the user
 * chose and entered. The constructor stores the screen centre and rebinds ENTER and F10 on
 * buttons. showMessage then reads a title, message, icon, optional default button, buttons in
 * groups of six, field descriptions and a position vector, and creates one Swing component per
 * field. It shows either a JOptionPane or BKSMessageClon prompt or the prepared MessageJDialog,
 * depending on the position size and whether any field exists. After the dialog closes it walks
 * the displayed objects in order and encodes each component's state as "id==value" strings, with
 * the pressed button index first and a count of red text fields last.
 */
package com.torrarix.ia.client;

import com.torrarix.ia.tools.AvoidF10;
import com.torrarix.ia.tools.BKSMessageClon;
import com.torrarix.ia.tools.IsbanProperties;
import com.torrarix.ia.tools.Tracer;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

/*
* Class ArqMessage. Clase encargada de mostrar mensajes y devolver
* los valores introducidos.
*/
public class ArqMessage {
    public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;
    public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;
    public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;
    public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;
    /**
     * Shared by all instances: once any constructor has run AvoidF10.Avoidf10OldMessages, later
     * instances skip that call for the rest of the run.
     */
    public static boolean arrowsExecuted=false;
    /**
     * Marker in message text that lineFeed turns into a newline.
     */
    public static final String LineSeparator = "%%%";
    /**
     * Half the screen width and height given to the constructor; getJDPosition uses them to centre
     * the dialog.
     */
    public int X = 0;
    public int Y = 0;
    /**
     * Owner of every dialog shown, and repainted after each message closes.
     */
    public JDialog parent = null;
    public ArqMessage(JDialog parent,int screenwidth,int screenheight) {
        super();
        this.parent = parent;
        X = screenwidth / 2;
        Y = screenheight / 2;
        // Changes the look and feel's shared button input map, so from here on ENTER and F10 press
        // and release any focused button that uses that map, not only buttons built by this class.
        InputMap im = (InputMap) UIManager.get("Button.focusInputMap");
        im.put(KeyStroke.getKeyStroke("ENTER"), "pressed");
        im.put(KeyStroke.getKeyStroke("released ENTER"), "released");
        im.put(KeyStroke.getKeyStroke("F10"), "pressed");
        im.put(KeyStroke.getKeyStroke("released F10"), "released");

        Tracer.writeTrace("CLTmess", "ArqMessage - arrowsExecuted: "+arrowsExecuted);
        if (!arrowsExecuted) {
          Tracer.writeTrace("CLTmess", "ArqMessage - IN avoidf10 ");
          AvoidF10 avoidf10=new AvoidF10();
          avoidf10.Avoidf10OldMessages();
          arrowsExecuted=true;
        }

    }
    /**
     * Expects the keys title, message, icon, buttons, fields and position, plus an optional
     * defbutton; a missing required key fails with an exception. Returns a Vector whose first
     * element is the chosen button index as a string, then one "id==value" entry per reported
     * component, then the error count as a string.
     */
    public Vector showMessage(Hashtable hash) {
        try {
            // With CLT.SHOWMESSAGE set to N nothing is shown and the result is button -1 with
            // error count 0. If the property is absent the equals call throws, the empty catch
            // swallows it and the dialog is shown as usual.
            if (IsbanProperties.getProperty("CLT.SHOWMESSAGE").equals("N")) {
                Vector output = new Vector();
                output.addElement("-1");
                output.addElement("0");
                return output;
            }
        } catch (Exception e) {}
        MessageJDialog jd = null;
        boolean newmessage = false;
          // Only the value S selects BKSMessageClon in place of JOptionPane, and only on the
          // simple prompt paths below.
          if (IsbanProperties.getProperty("CLT.NEWMESSAGE") != null &&
            IsbanProperties.getProperty("CLT.NEWMESSAGE").equals("S"))
            newmessage = true;

              // Created on every call, even when the simple prompt ends up being used; field
              // components are placed on its content pane with absolute bounds, which is why the
              // layout is null.
              jd = new MessageJDialog(parent);
              jd.setDefaultCloseOperation(jd.DISPOSE_ON_CLOSE);
              jd.getContentPane().setLayout(null);
              jd.setResizable(false);
           Hashtable ht_titulos = new Hashtable();      //Mantiene la correspondencia entre el
          //campo ID de los JList y el campo literal correspondiente.

        Tracer.writeTrace("CLTmess", "ArqMessage - showMessage init [hash entrada]: "+hash.toString());
        Vector returnData = new Vector();
        String sTitle = (String) hash.get("title");
        String sText = (String) hash.get("message");
        sText=lineFeed(sText);
        // icon is passed unchanged as the JOptionPane message type, so it is expected to be one of
        // the constants above.
        int icon = (new Integer(hash.get("icon").toString())).intValue();
        // Stays -1 when there is no defbutton key; the presence of that key also selects which of
        // the two display branches below runs.
        int defbutton = -1;
        if (hash.containsKey("defbutton"))
          defbutton = (new Integer(hash.get("defbutton").toString())).intValue();
        Vector buttons = (Vector) hash.get("buttons");
        Vector fields = (Vector) hash.get("fields");
        Vector vobjects = new Vector();
        vobjects.addElement(sText);
        JTextField jtf = null;
        JCheckBox jck = null;
        ButtonGroup rbg = null;
        JRadioButton jrb = null;
        JList jl = null;
        JComboBox jcb = null;
        JLabel jlb = null;
        JLabel jlbimage=null;
        String controltype = "";
        String id = "";
        String litcod = "";
        String ftype = "";
        String fmaxchars = "";
        String fdefault = "";
        String fminvalue = "";
        String fmaxvalue = "";
        String value = "";
        String texterror = "";
        Hashtable values = null;
        int cont = 1;
        int number = 0;
        // Each field Hashtable carries controltype, id, Enabled and the bounds Px, Py, Sx, Sy; the
        // if blocks are independent, so an unknown controltype adds nothing.
        for (int i = 1; i <= fields.size(); i++) {
            values = (Hashtable) fields.elementAt(i - 1);
            controltype = values.get("controltype").toString();
            id = values.get("id").toString();
            // F is a text field; MessageJTextField receives its type, default, maximum characters,
            // minimum and maximum value and error text.
            if (controltype.equals("F")) {
                vobjects.addElement(values.get("literal").toString());
                ftype = values.get("type").toString();
                fmaxchars = values.get("maxchars").toString();
                fdefault = values.get("default").toString();
                fminvalue = values.get("minvalue").toString();
                fmaxvalue = values.get("maxvalue").toString();
                texterror = values.get("error").toString();
                jtf=new MessageJTextField(ftype,fdefault,fmaxchars,fminvalue,fmaxvalue,texterror);

                try {
                  // SCR.DISABLEDTEXTCOLOR is read as "r,g,b"; missing parts keep the defaults 0,
                  // 0, 255 and parts past the third are ignored, so "128,64" gives (128,64,255). A
                  // non-numeric part throws, is traced, and leaves the field's colour unchanged.
                  Object o= IsbanProperties.getProperty("SCR.DISABLEDTEXTCOLOR");
                  if (o!=null) {
                      String color=o.toString();
                      String[] colores=color.split(",");
                      int rojo=0,verde=0,azul=255;
                      for (int j=0;j<colores.length;j++) {
                          if (j==0) rojo=(new Integer(colores[j])).intValue();
                          if (j==1) verde=(new Integer(colores[j])).intValue();
                          if (j==2) azul=(new Integer(colores[j])).intValue();
                      }

                    jtf.setDisabledTextColor(new Color(rojo,verde,azul));
                  }
                }
                catch (Exception e) {
                  Tracer.writeTrace("CLTmess", "ArqMessage - Exception "+e);
               }

               int a=(new Integer(values.get("Px").toString())).intValue();
               int b=(new Integer(values.get("Py").toString())).intValue();
               int c=(new Integer(values.get("Sx").toString())).intValue();
               int d=(new Integer(values.get("Sy").toString())).intValue();
               jtf.setBounds(a,b,c,d);
               // Any value other than the exact string true leaves the component disabled.
               jtf.setEnabled(values.get("Enabled").equals("true"));
               jd.getContentPane().add(jtf);
               jtf.setName(id);
               vobjects.addElement(jtf);
            }
            // L is a single-selection list whose items are literal1 to literalN, N being number.
            if (controltype.equals("L")) {
                vobjects.addElement(values.get("literal").toString());
                number = (new Integer(values.get("number").toString())).
                    intValue();

                Object[] rows = new Object[number];
                for (int j = 1; j <= number; j++) {
                    rows[j - 1] = (values.get("literal" + j).toString());
                }
                jl = new JList(rows);
                jl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                // literal0 holds the 1-based item to preselect; 0 becomes index -1, which leaves
                // nothing selected.
                jl.setSelectedIndex( (new Integer( (String) values.get("literal0")).intValue()) - 1);

                //El titulo del JList
                jlb=new MessageJLabel(values.get("literal").toString());
                 int aa=(new Integer(values.get("Px").toString())).intValue();
                 // The caption sits above the list with the same width and height: for Py 100 and
                 // Sy 40 its top is 100 - 20 - 10 = 70.
                 int bb=(new Integer(values.get("Py").toString())).intValue()-(new Integer(values.get("Sy").toString())).intValue()/2-10;
                 int cc=(new Integer(values.get("Sx").toString())).intValue();
                 int dd=(new Integer(values.get("Sy").toString())).intValue();
                 jlb.setBounds(aa,bb,cc,dd);
                 jlb.setEnabled(values.get("Enabled").equals("true"));
                 // Remembered by id so the result loop can prefix the list's value with its
                 // caption.
                 ht_titulos.put(id,values.get("literal").toString());
                 jd.getContentPane().add(jlb);
                //El JList
                 int a=(new Integer(values.get("Px").toString())).intValue();
                 int b=(new Integer(values.get("Py").toString())).intValue();
                 int c=(new Integer(values.get("Sx").toString())).intValue();
                 int d=(new Integer(values.get("Sy").toString())).intValue();
                 jl.setBounds(a,b,c,d);
                 jl.setEnabled(values.get("Enabled").equals("true"));
                 jd.getContentPane().add(jl);
                 jl.setName(id);
                 vobjects.addElement(jl);
            }

            // CB is the combo box counterpart of L, with the same items, preselection, caption
            // placement and caption lookup.
            if (controltype.equals("CB")) {
                vobjects.addElement(values.get("literal").toString());
                number = (new Integer(values.get("number").toString())).
                    intValue();

                Object[] rows = new Object[number];
                for (int j = 1; j <= number; j++) {
                    rows[j - 1] = (values.get("literal" + j).toString());
                }
                jcb = new JComboBox(rows);
                jcb.setSelectedIndex( (new Integer( (String) values.get("literal0")).intValue()) - 1);

                //El titulo del JCombo
                jlb=new MessageJLabel(values.get("literal").toString());
                 int aa=(new Integer(values.get("Px").toString())).intValue();
                 int bb=(new Integer(values.get("Py").toString())).intValue()-(new Integer(values.get("Sy").toString())).intValue()/2-10;
                 int cc=(new Integer(values.get("Sx").toString())).intValue();
                 int dd=(new Integer(values.get("Sy").toString())).intValue();
                 jlb.setBounds(aa,bb,cc,dd);
                 jlb.setEnabled(values.get("Enabled").equals("true"));
                 ht_titulos.put(id,values.get("literal").toString());
                 jd.getContentPane().add(jlb);
                //El Jcombo
                 int a=(new Integer(values.get("Px").toString())).intValue();
                 int b=(new Integer(values.get("Py").toString())).intValue();
                 int c=(new Integer(values.get("Sx").toString())).intValue();
                 int d=(new Integer(values.get("Sy").toString())).intValue();
                 jcb.setBounds(a,b,c,d);
                 jcb.setEnabled(values.get("Enabled").equals("true"));
                 jcb.setName(id);
                 vobjects.addElement(jcb);
                 jd.getContentPane().add(jcb);

            }
            // CK is a check box; its value string goes to MessageJCheckBox and is read back
            // through returnvalue for the result.
            if (controltype.equals("CK")) {
                value = values.get("value").toString();
                jck = new MessageJCheckBox(values.get("literal").toString(),
                                        value);
                int a=(new Integer(values.get("Px").toString())).intValue();
                int b=(new Integer(values.get("Py").toString())).intValue();
                int c=(new Integer(values.get("Sx").toString())).intValue();
                int d=(new Integer(values.get("Sy").toString())).intValue();
                jck.setBounds(a,b,c,d);
                jck.setEnabled(values.get("Enabled").equals("true"));
                jck.setName(id);
                vobjects.addElement(jck);
                jd.getContentPane().add(jck);
            }
            // LB is a plain label whose text is reported back under its id.
            if (controltype.equals("LB")) {
                jlb=new MessageJLabel(values.get("literal").toString());
                 int a=(new Integer(values.get("Px").toString())).intValue();
                 int b=(new Integer(values.get("Py").toString())).intValue();
                 int c=(new Integer(values.get("Sx").toString())).intValue();
                 int d=(new Integer(values.get("Sy").toString())).intValue();
                 jlb.setBounds(a,b,c,d);
                 jlb.setEnabled(values.get("Enabled").equals("true"));
                 jlb.setName(id);
                 vobjects.addElement(jlb);
                 jd.getContentPane().add(jlb);
            }
            if (controltype.equals("I")) {
                 int a=(new Integer(values.get("Px").toString())).intValue();
                 int b=(new Integer(values.get("Py").toString())).intValue();
                 int c=(new Integer(values.get("Sx").toString())).intValue();
                 int d=(new Integer(values.get("Sy").toString())).intValue();
                 jlbimage=new MessageJImage(values.get("default").toString(),c,d);
                 jlbimage.setBounds(a,b,c,d);
                 jlbimage.setName(id);
                 vobjects.addElement(jlbimage);
                 jd.getContentPane().add(jlbimage);
          }
            // RB creates number radio buttons in one ButtonGroup, so at most one ends up selected;
            // all of them carry the same id.
            if (controltype.equals("RB")) {
              rbg = new ButtonGroup();
              Vector vRadioButton = new Vector();
              Vector vrb = new Vector();
              number = (new Integer(values.get("number").toString())).intValue();
              for (int j = 1; j <= number; j++) {
                    value = values.get("value" + j).toString();
                     jrb = new MessageJRadioButton(values.get("literal"+j).toString(), value);
                     int c=(new Integer(values.get("Sx").toString())).intValue();
                     int d=(new Integer(values.get("Sy").toString())).intValue();
                     int a=(new Integer(values.get("Px").toString())).intValue();
                     // Buttons stack downwards with a 10-pixel gap: for Sy 20 they start at Py,
                     // Py+30, Py+60 and so on.
                     int b=(new Integer(values.get("Py").toString())).intValue()+(d+10)*(j-1);
                     jrb.setBounds(a,b,c,d);
                     jrb.setEnabled(values.get("Enabled").equals("true"));
                     jd.getContentPane().add(jrb);
                     jrb.setName(id);
                     vRadioButton.addElement(jrb);
                     vobjects.addElement(jrb);
                     rbg.add(jrb);
               }
            }
      }
        Object[] objects = new Object[vobjects.size()];
        vobjects.copyInto(objects);
        // buttons is flat, six entries per button: label, enabled flag as the string true, then
        // four integers passed on to addButton. Its size must be a multiple of six for the reads
        // below to stay inside the Vector.
        String[] sButtons = new String[buttons.size() / 6];
        int i = 0;
        for (i = 0; i < buttons.size(); i = i + 6) {
          sButtons[i / 6] = (String) buttons.elementAt(i);
          // defbutton is passed to every addButton call together with that button's index.
          jd.addButton(i / 6,defbutton,(String) buttons.elementAt(i), ((String) buttons.elementAt(i + 1)). equals("true"), (new Integer((String) buttons.elementAt(i + 2))).intValue(), (new Integer( (String) buttons.elementAt(i + 3))).intValue(), (new Integer( (String) buttons.elementAt(i + 4))).intValue(), (new Integer(
              (String) buttons.elementAt(i + 5))).intValue());

        }
        int rc = JOptionPane.CLOSED_OPTION;
        // When Communication.ventana exists it is told that a message is open here and that it
        // closed after the dialog returns, bracketing the modal display.
        if (Communication.ventana != null)
            Communication.ventana.messageOpened();
        // The two branches differ only in the default button: here sButtons[defbutton] is
        // preselected, while the else branch preselects none (null or -1).
        if (hash.containsKey("defbutton")) {
//abre ventana
          Vector position= (Vector) hash.get("position");
          // position holds x, y, width and height. Zero width or height, or objects holding only
          // the message text, means the simple prompt, which draws the objects array itself;
          // otherwise the prepared MessageJDialog is shown.
          if ( ((new Integer((position.get(2).toString()))).intValue()==0) ||
               ((new Integer((position.get(3).toString()))).intValue()==0) ||
                objects.length<=1 )   // sin ancho/alto o sin campos se usa el comportamiento antiguo
          {
               if (!newmessage)
                 rc = JOptionPane.showOptionDialog(parent, objects, sTitle,
                                                JOptionPane.YES_NO_OPTION,
                                                icon, null, sButtons,
                                                sButtons[defbutton]);
               else {
                 BKSMessageClon bksmess= new BKSMessageClon(parent,true);
                 // BKSMessageClon receives only the message text at objects[0], so none of the
                 // field components appear in it.
                 rc=bksmess.mostrar("",sTitle,(String)objects[0],icon,sButtons,defbutton);
               }
          }
          else     //en otro caso se abre el jdialog con los campos
          {
            // pack runs before setLocation and setSize, so the explicit size from position
            // replaces the packed size.
            jd.setModal(true);
            jd.pack();
            // Without centring, position itself comes back and its x and y are used as given.
            Vector newposition = getJDPosition(position);
            jd.setLocation((new Integer((newposition.get(0)).toString())).intValue(),
                           (new Integer((newposition.get(1)).toString()).intValue()));
            jd.setSize((new Integer((position.get(2)).toString())).intValue(),
                       (new Integer((position.get(3)).toString()).intValue()));
            jd.setTitle(sTitle);
            rc = jd.mostrar();
          }
        }
        else {
//abre ventana
          Vector position= (Vector) hash.get("position");
              if ( ((new Integer((position.get(2).toString()))).intValue()==0) ||
               ((new Integer((position.get(3).toString()))).intValue()==0) ||
               objects.length<=1 )  // sin ancho/alto o sin campos se usa el comportamiento antiguo
          {
              if (!newmessage)
                  rc = JOptionPane.showOptionDialog(parent, objects, sTitle,
                                                JOptionPane.YES_NO_OPTION,
                                                icon, null, sButtons, null);
                else {
                  // Same call as in the default-button branch, but with -1 so no button is
                  // preselected.
                  BKSMessageClon bksmess = new BKSMessageClon(parent, true);
                  rc=bksmess.mostrar("",sTitle,(String)objects[0],icon,sButtons,-1);
            }
          }
          else
          {
             jd.setModal(true);
             jd.pack();
             Vector newposition = getJDPosition(position);
             jd.setLocation((new Integer((newposition.get(0)).toString())).intValue(),
                            (new Integer((newposition.get(1)).toString()).intValue()));
             jd.setSize((new Integer((position.get(2)).toString())).intValue(),
                        (new Integer((position.get(3)).toString()).intValue()));
             jd.setTitle(sTitle);
             rc = jd.mostrar();
          }
        }

        // Forces an immediate repaint of the owner once the modal dialog is gone.
        parent.paint(parent.getGraphics());
        if (Communication.ventana != null)
            Communication.ventana.messageClosed();
        // CLOSED_OPTION is -1, so closing the window counts as pressing the last button: with 18
        // entries (three buttons) rc becomes 2.
        if (rc == -1)
            rc = buttons.size() / 6 - 1;
        Tracer.writeTrace("CLTmess", "ArqMessage - showMessage close [rc]: "+rc);
        returnData.addElement("" + rc);
        // Counts text fields whose background is the Color.RED instance when the dialog closes;
        // the count is appended as the last result element.
        int error=0;
        // Walks objects in the order they were added, so result entries follow field order; the
        // message and caption strings add nothing.
        for (i = 0; i < objects.length; i++) {
            if (objects[i] instanceof JTextField) {
                returnData.addElement(((JTextField) objects[i]).getName() +
                                      "==" +
                                      ((JTextField) objects[i]).getText());
                if (((JTextField) objects[i]).getBackground()==Color.RED) error++;
            } else if (objects[i] instanceof MessageJCheckBox) {
                returnData.addElement(((MessageJCheckBox) objects[i]).getName() +
                                      "==" +
                                      ((MessageJCheckBox) objects[i]).
                                      returnvalue);
            } else if (objects[i] instanceof javax.swing.JList) {
              String campos = "";
              //Recupera el titulo asociado a la lista
              String titulo = (String) ht_titulos.get(((JList) objects[i]).getName()) + ", ";
              int n = ( (JList) objects[i]).getModel().getSize();
              for (int k = 0; k < n; k++) {
                   campos += ","+ ( (JList) objects[i]).getModel().getElementAt(k);
              }
              returnData.addElement( ( (JList) objects[i]).getName() + "==" +titulo+
                                    ( ( (JList) objects[i]).getSelectedIndex() + 1)+campos);
            } else if (objects[i] instanceof JComboBox) {
              String campos="";
              // Combo boxes use the same format as lists.
              String titulo = (String) ht_titulos.get(((JComboBox) objects[i]).getName()) + ", ";
              int n= ((JComboBox) objects[i]).getItemCount();
              for (int k=0;k<n;k++) {
                  campos+=","+((JComboBox) objects[i]).getItemAt(k);
              }
              returnData.addElement( ( (JComboBox) objects[i]).getName()
                                    + "==" +titulo+ ( ( (JComboBox) objects[i]).
                                                     getSelectedIndex() + 1)+campos);
            } else if (objects[i] instanceof MessageJRadioButton) {
                // Only the selected button of a group adds an entry, so a group with nothing
                // selected adds none.
                if (((MessageJRadioButton) objects[i]).isSelected()) {
                    returnData.addElement(((MessageJRadioButton) objects[i]).
                                          getName() + "==" +
                                          ((MessageJRadioButton) objects[i]).
                                          returnvalue);
                }
            } else if (objects[i] instanceof MessageJLabel) {
                returnData.addElement(((MessageJLabel) objects[i]).getName() +
                                      "==" +
                                      ((MessageJLabel) objects[i]).getText());
            } else if (objects[i] instanceof String) {
                // Do nothing (This is the message)
            } else {
                // Any other object, such as a component of a type not matched above, still adds an
                // entry, left empty.
                returnData.addElement("");
            }
        }
      returnData.addElement(""+error);
      return returnData;
    }
  /**
   * Replaces each %%% found after the first character with a newline, rescanning from the start
   * each time: "A%%%B%%%C" becomes "A\nB\nC".
   */
  private String lineFeed(String line) {
    while (line.indexOf(LineSeparator)>0)
      line=line.substring(0,line.indexOf(LineSeparator))+"\n"+line.substring(line.indexOf(LineSeparator)+LineSeparator.length());
    return line;
  }
  /**
   * Centres only when CLT.WINDOWPOSITION is CENTER and x and y are both 0: x = X - w/2 centres
   * horizontally and y = 2Y - h puts the bottom edge at 2Y. For a 1024x768 screen and a 400x300
   * dialog that gives (312, 468).
   */
  private Vector getJDPosition(Vector position) {
        Vector newposition=new Vector();
        String windowposition=IsbanProperties.getProperty("CLT.WINDOWPOSITION");
        int x=(new Integer(position.get(0).toString())).intValue();
        int y=(new Integer(position.get(1).toString())).intValue();
        int w=(new Integer(position.get(2).toString())).intValue();
        int h=(new Integer(position.get(3).toString())).intValue();
        if (windowposition!=null && windowposition.equals("CENTER") && x==0 && y==0) {
           x=X-w/2;
           y=Y*2-h;
           newposition.addElement(new Integer(x));
           newposition.addElement(new Integer(y));
        }
        else
        {
          // Returns the caller's own Vector rather than a new one.
          newposition=position;
        }
        return newposition;
  }

}
