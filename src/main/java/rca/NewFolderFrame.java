/*
 * Shows a modal dialog that asks for a folder name and creates that folder under parentPath with
 * File.mkdir. createFolder stores the path, opens the dialog and blocks until it is disposed, then
 * returns the typed name only if the folder was created. isCancelPressed starts true and is
 * cleared only by a successful mkdir, so closing the window or pressing Cancel yields null. An
 * existing folder or a failed mkdir shows a message in the label and leaves the dialog open.
 */
package rca;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

/**
 * Frames for creating new folder
 */
public class NewFolderFrame extends WindowAdapter implements ActionListener, WindowListener, KeyListener 
{
   // Localizable strings
   public static String STR_OK = "Ok";
   /**
    * Localizable labels; STR_TITLE is read when an instance is built, the others when createGUI
    * builds the controls.
    */
   public static String STR_CANCEL = "Cancel";
   public static String STR_MAIN_TEXT = "Enter name and press OK";
   public static String STR_ERROR_EXIST = "Already exist";
   public static String STR_ERROR_COULD_NOT = "Folder could not be created";
   public static String STR_TITLE = "New Folder";
   
   private Frame   parent;
   private Dialog  frame;       
   
   private TextField folderNameTextField;
   /**
    * Joined directly with the typed name, so it must end with a path separator, e.g. "/data/" plus
    * "new" gives "/data/new".
    */
   private String parentPath = null;
   
   private boolean  isCancelPressed = true;
   
   private Label mainTextLabel;
   
   private String title = STR_TITLE;
   
   public NewFolderFrame(Frame parent, String title) {
       // Only an empty title keeps the default; any other value, null included, replaces it.
       if (!"".equals(title)) {
         this.title = title;
       }
       this.parent = parent;
   }
   
   /*
    * Initializes window GUI
    */
   private void init() {
       frame = (new Dialog( parent, title, true ));
       frame.addWindowListener(this);
       frame.add(createGUI());
       frame.setResizable(false);
       frame.pack();
       frame.setResizable(false);

       // Width grows by 3/2 while height is multiplied and divided by 2 and so stays the same; a
       // packed 200x100 becomes 300x100.
       Dimension size = frame.getSize();
       size.width *=3;
       size.height *=2;
       size.width /= 2;
       size.height /= 2;
       frame.setSize(size);

       centerWindow(frame);
       frame.setBackground(SystemColor.control);
       frame.setVisible( true );
       // Runs only after the modal dialog has been disposed, since setVisible(true) blocks until
       // then.
       parent.toFront();
       folderNameTextField.requestFocus();
   }
   
   /*
    * Creates main window panels
    */
   private Component createGUI() {
         Panel mainPanel = new Panel(new BorderLayout(5,5));
         Panel bottomPanel = new Panel(new GridLayout(2,1,5,5));
         Panel buttonPanel = new Panel(new GridLayout(1,3,5,5));
         mainPanel.add(mainTextLabel = new Label(STR_MAIN_TEXT), BorderLayout.CENTER);
         mainPanel.add(bottomPanel, BorderLayout.SOUTH);
         bottomPanel.add(folderNameTextField = new TextField("", 20), 0);
         bottomPanel.add(buttonPanel, 1);
         
         // The empty label fills the first of the three grid cells, so the buttons sit in the
         // right-hand two.
         buttonPanel.add(new Label(""));
         Button btOk;
         buttonPanel.add(btOk = new Button(STR_OK), 1);
         Button btCancel;
         buttonPanel.add(btCancel = new Button(STR_CANCEL), 2);
         
         btOk.setActionCommand("cok");
         btOk.addActionListener(this);
         btOk.addKeyListener(this);

         btCancel.setActionCommand("ccancel");
         btCancel.addActionListener(this);
         btCancel.addKeyListener(this);
         return mainPanel;
   }   
   
   /**
    * Shows the dialog and returns the name of the newly created folder, or null if cancelled.
    * 
    * @param path parent folder path
    */
   public String createFolder(String path) {
       System.out.println("Parent path: " + path);
       parentPath = path;
       init();
       // Only a successful buttonOkAction clears the flag, so any other way of closing returns
       // null.
       if (!isCancelPressed) {
          return folderNameTextField.getText();
       }
       return null;
   }

   public void actionPerformed(ActionEvent e) {
     Object src = e.getSource();
     if (src instanceof Button) {
       String c = ((Button)src).getActionCommand();
       if (c.equals("cok")) buttonOkAction();
       else if (c.equals("ccancel")) buttonCloseAction();
     }
   }
   
   /**
    * createFolder overwrites this same field, so a value set here is replaced by the next
    * createFolder call.
    */
   public void setParentPath(String path) {
     parentPath = path;
   }
   
   private void buttonOkAction() {
       String folderName = folderNameTextField.getText();
       System.out.println("Create new folder: " + parentPath + folderNameTextField.getText());
       // An empty name is ignored and the dialog stays open with no message.
       if (!"".equals(folderName)) {
        File newDir = new File(parentPath + folderName);
        
        // Check if such folder exist
        if (newDir.exists() && newDir.isDirectory()) {
            mainTextLabel.setText(STR_ERROR_EXIST);
            System.out.println(STR_ERROR_EXIST);
        }
        else //Try to create the folder
        {
            // mkdir creates only the last path element; a missing parent directory or an existing
            // non-directory entry with that name makes it return false.
            if (!newDir.mkdir()) { // cannot create folder
              mainTextLabel.setText(STR_ERROR_COULD_NOT);
              System.out.println(STR_ERROR_COULD_NOT);
            } else {
                // The flag is cleared before dispose so that createFolder, once it resumes,
                // returns the name.
                isCancelPressed = false;
                frame.dispose();
            }
        }
         
         
       }
   }
   
   public static void centerWindow(Window frame) {
     Dimension d      = Toolkit.getDefaultToolkit().getScreenSize();
     Dimension size   = frame.getSize();
     frame.setLocation( (d.width - size.width)/2, (d.height - size.height)/2);
   }
   
   public void windowClosing(WindowEvent e) {
     // Closing the window counts as Cancel.
     buttonCloseAction();
   }
   
   private void buttonCloseAction() {
       isCancelPressed = true;
       frame.dispose();
   }

  public void keyTyped(KeyEvent e) {
     
  }

  
  public void keyPressed(KeyEvent e) {
     // If enter is pressed, simulate action
     if( e.getKeyCode() == KeyEvent.VK_ENTER ) {
         if( e.getSource() instanceof Button ) {
             actionPerformed( new ActionEvent(e.getSource(), e.getID(), ((Button)e.getSource()).getActionCommand(), e.getModifiers()) );
         } else {
             actionPerformed( new ActionEvent(e.getSource(), e.getID(), "", e.getModifiers()) );
         }
     }
     
  }

  
  public void keyReleased(KeyEvent e) {
     
  }
}
