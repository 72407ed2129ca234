package rca;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import sun.misc.Compare;
import sun.misc.Sort;

public class DirectoryChooser
    extends WindowAdapter
    implements ActionListener, ItemListener, KeyListener {
 
  private Button btnNewFolder = null; //new folder button
 
  private NewFolderFrame newFolderFrame = null;

  private boolean needNewFolder;

  /**  
     constructs a DirectoryChooser object
     @param parent - the owning frame
     @param title - title for the frame
     @param startDir - the root for the enumerated directories
  **/
  public DirectoryChooser(Frame parent, String title, String startDir) {
    this(parent,title,startDir,false);
  }

  /**  
     constructs a DirectoryChooser object
     @param parent - the owning frame
     @param title - title for the frame
     @param startDir - the root for the enumerated directories
     @param needNewFolder - if true, a new folder button will be displayed
  **/
  public DirectoryChooser(Frame parent, String title, String startDir,
                          boolean needNewFolder) {
    super();
    checkSystem();
    this.parent = parent;
    this.title = title;
    this.needNewFolder = needNewFolder;

    File f = new File(startDir);
    if (!f.exists()) f = new File(CD);
    if (!f.isDirectory()) {
      this.startDir = f.getAbsoluteFile().getParent();
    }
    else this.startDir = f.getAbsolutePath();

    this.startDir = chopDir(this.startDir);
  }

  /**
    Displays the DirectoryChooser form and returns the selected folder
    @return null if user cancels the form, otherwise - the selected folder.
  */
  public String getFolder() {
    init();
    return (CANCEL==true) ? null : chopDir(startDir);
  }

  public static void centerWindow(Window frame) {
     Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
     Dimension size = frame.getSize();
     frame.setLocation((d.width-size.width)/2,(d.height-size.height)/2);
  }


  public static String STR_FILES = "file(s)";
  public static String STR_OK     = "  Ok  ";
  public static String STR_CANCEL = "Cancel";

  private Frame parent;
  private Dialog frame;

  private String title;

  private String startDir;

  private boolean CANCEL = false;
  private final String CD = ".";
  private final String PD = "..";

  private boolean OS_WIN = false;

  // UI controls
  private Button btnOk ;
  private Button btnCancel ;
  private Button btnUp ;

  private TextField txtDir ;
  private List lstDirs ;
  private Choice chcDrives ;

  private static final boolean ACCESS_OK = true;
  private static final boolean ACCESS_ERROR = false;

  private static final Color LST_BGCOLOR = Color.white;
  private static final Color LST_NOACCESS_BGCOLOR = Color.red;

  private void checkSystem() {
    OS_WIN = false;
    String os = System.getProperty("os.name");
    if(os.indexOf("Windows")!=-1) OS_WIN = true;
  }

  private void init() {
    frame = new Dialog(parent,title,true);
    if (needNewFolder) {
      newFolderFrame = new NewFolderFrame(parent,"");
    }

    frame.addWindowListener(this);
    frame.add(createGUI());

    frame.setResizable(false);
    frame.pack();
    frame.setResizable(false);
    frame.addKeyListener(this);

    Dimension size = frame.getSize();
    size.width*=3; size.height*=3;
    size.width/=2; size.height/=2;
    frame.setSize(size);

    centerWindow(frame);
    frame.setBackground(SystemColor.control);
    postInit();

    frame.setVisible(true);
    frame.addKeyListener(this);
  }

  private void postInit() {
    setDirsListBackground(ACCESS_OK);
    populateDrivesList();
    populateList(startDir);
    Font font = btnUp.getFont();
    if (font!=null)
      btnUp.setFont(new Font(font.getName(),Font.BOLD,font.getSize()));
    chcDrives.transferFocus();
    lstDirs.requestFocus();
  }

  private Component createGUI() {

    btnOk = new Button(STR_OK);
    btnCancel = new Button(STR_CANCEL);
    btnUp = new Button(PD);

    if (newFolderFrame!=null) {
      btnNewFolder = new Button(NewFolderFrame.STR_TITLE);
      btnNewFolder.setActionCommand("cnew");
      btnNewFolder.addActionListener(this);
      btnNewFolder.addKeyListener(this);
    }

    btnOk.setActionCommand("cok");
    btnOk.addActionListener(this);
    btnOk.addKeyListener(this);

    btnCancel.setActionCommand("ccancel");
    btnCancel.addActionListener(this);
    btnCancel.addKeyListener(this);

    btnUp.setActionCommand("cup");
    btnUp.addActionListener(this);
    btnUp.addKeyListener(this);

    txtDir = new TextField(30);
    txtDir.setEditable(false);

    lstDirs = new List(10);
    lstDirs.add("test1");
    lstDirs.addActionListener(this);

    chcDrives = new Choice();
    chcDrives.addItemListener(this);

    // layout the GUI
    Panel mainPanel = new Panel( new BorderLayout());

    Panel centerPanel = null;

    Panel northPanel = new Panel( new BorderLayout());
    northPanel.add(txtDir,BorderLayout.CENTER);
    northPanel.add(btnUp,BorderLayout.EAST);

    mainPanel.add(northPanel,BorderLayout.NORTH);

    centerPanel = new Panel( new BorderLayout());
    centerPanel.add(lstDirs,BorderLayout.CENTER);
    centerPanel.add(chcDrives,BorderLayout.SOUTH);
    mainPanel.add(centerPanel,BorderLayout.CENTER);

    Panel buttonPanel = new Panel( new FlowLayout());
    buttonPanel.add(btnOk);
    buttonPanel.add(btnCancel);
    if (newFolderFrame!=null) {
      buttonPanel.add(btnNewFolder);
    }

    mainPanel.add(buttonPanel,BorderLayout.SOUTH);

    return mainPanel;
  }

  private void setDirsListBackground(boolean accessOk) {
    boolean change = true;
    Color c = lstDirs.getBackground();

    if (accessOk) {
      if (c==LST_BGCOLOR) change = false;
      else
        c = LST_BGCOLOR;
    }
    else {
       c = LST_NOACCESS_BGCOLOR;
    }

    if (change) lstDirs.setBackground(c);
  }

  public void windowClosing(WindowEvent e) {
    _closeAction();
  }

  public void itemStateChanged(ItemEvent e) {
    Object src = e.getSource();

    if (src instanceof Choice) {
      populateList(chcDrives.getSelectedItem());
      chcDrives.transferFocus();
    }
  }

  public void actionPerformed(ActionEvent e) {
    Object src = e.getSource();

    if (src instanceof Button) {
      String c = ((Button)src).getActionCommand();

      if (c.equals("cok")) {
        _okAction();
      }
      else if (c.equals("ccancel")) {
        _closeAction();
      }
      else if (c.equals("cup")) {
        _upAction();
      }
      else if (c.equals("cnew")) {
        _newFolderAction();
      }
    }
    else if (src instanceof List) {
      _selectedAction();
    }
  }

  private void _newFolderAction() {
    System.out.println("New Folder");
    newFolderFrame.createFolder(chopDir(startDir));
    populateList(startDir);
  }

  private void _selectedAction() {
    File current = new File(startDir);
    String snd = unFormatListItem(lstDirs.getSelectedItem());
    String newDirectory;
    if (snd.equals(PD)) {
      newDirectory = correctNewDir(current.getParent(),startDir);
    }
    else {
      File newDirectoryFile = new File(current,snd);
      newDirectory = newDirectoryFile.getAbsolutePath();
    }
    populateList(newDirectory);
  }

  private void _upAction() {
    File current = new File(startDir);
    String newDirectory = correctNewDir(current.getParent(),startDir);
    populateList(newDirectory);
  }

  private void _okAction() {
    CANCEL = false;
    frame.dispose();
  }

  private void _closeAction() {
    CANCEL = true;
    frame.dispose();
  }

  private  String chopDir(String d) {
    String nd = "";
    if (d==null) return nd;
    if (d.endsWith(CD)) nd = d.substring(0,d.length()-1);
    else if (d.endsWith(PD)) nd = d.substring(0,d.length()-2);
    else nd = d;
    if (!nd.endsWith(File.separator)) {
      nd = d + File.separator;
    }
    return nd;
  }

  private String correctNewDir(String nd, String od) {
    if (nd==null) return null;
    if (nd.trim().length()==od.trim().length()-1) {
      File parentFile = new File(nd);
      return parentFile.getParent();
    }
    return nd;
  }

private void setDriveFromDir(String dir) {
  String dr = getDriveName(dir.toUpperCase());
  if (dr!=null) {
    chcDrives.select(dr);
  }
}

private String getDriveName(String dir) {
  if (!OS_WIN) return null;

  String dr = dir.trim();
  int i = dr.indexOf(":");
  if (i!=-1 && i==1) {
    dr = dr.substring(0,1);
    dr = dr + ":\\";
    return dr;
  }

  return null;
}

  private void populateList(String dir) {

    if (dir==null) return;

    File directory = new File(dir);
    if (!directory.exists()) {
      setDriveFromDir(txtDir.getText());
      return;
    }

    setDirsListBackground(ACCESS_OK);
    setDriveFromDir(dir);

    txtDir.setText(chopDir(dir));
    lstDirs.removeAll();
    int dirCount=0;

    if (directory.getParent()!=null) {
      lstDirs.add(formatListItem(PD,false));
      btnUp.setEnabled(true);
    }
    else {
      btnUp.setEnabled(false);
    }

    String fileNames[]  = directory.list();

    if (fileNames==null) {
      setDirsListBackground(ACCESS_ERROR);
    }
    else {


      Sort.quicksort(fileNames,new CompareFile(directory));

      for (int i=0; i<fileNames.length; i++) {
        File file = new File(directory,fileNames[i]);
        if (file.isDirectory()) {
          ++dirCount;
          lstDirs.add(formatListItem(file.getName(),true));
        }
       else if (file.getName().toLowerCase().indexOf(".dat")!=-1) {
          lstDirs.add(formatListItem(file.getName(),false));
        }
      }

      frame.setTitle((dirCount==0) ? title + " [" + fileNames.length+
      " " + STR_FILES + "]" : title);
    }
    if (lstDirs.getItemCount() > 0) lstDirs.select(0);
    startDir = chopDir(dir);
  }

  private static String formatListItem(String s, boolean isDirectory) {
    if (isDirectory) {
      return new StringBuffer(s.length()+3).append("  ")
                                           .append("/")
                                           .append(s).toString();
    }
    return new StringBuffer(s.length()+2).append("  ").append(s).toString();
  }

  private static String unFormatListItem(String s) {
    s = s.trim();
    if (s.startsWith("/")) s = s.substring(1);
    return s;
  }

  private void populateDrivesList() {
    Vector drv = enumerateDrives();
    int size = drv.size();
    if (size>1) {
      for(int i=0; i<size; i++) {
        chcDrives.add((String)drv.elementAt(i));
      }
    }
    else {
      chcDrives.setEnabled(false);
      chcDrives.setVisible(false);
    }
  }

  private Vector enumerateDrives() {
    System.getProperty("java.version");
    return enumerateDrives1();
  }


   private Vector enumerateDrives1() {
    Vector drv = new Vector();
    if (!OS_WIN) return drv;
    String[] drive = {"A:\\","B:\\","C:\\","D:\\","E:\\","F:\\","G:\\",
    "H:\\","I:\\","J:\\","K:\\","L:\\","M:\\","N:\\","O:\\","P:\\","Q:\\","R:\\","S:\\",
    "T:\\","U:\\","V:\\","W:\\","X:\\","Y:\\","Z:\\" };

    // the first drive is always listed, the others only if they exist
    for (int i=0; i<drive.length; i++) {
     File d = new File(drive[i]);
     if (i==0) {drv.addElement(drive[i]); continue;}
     if (d.exists() && d.isDirectory()) drv.addElement(drive[i]);
    }
   return drv;
 }

  private Vector enumerateDrives2() {
    Vector drv = null;
    return drv;
  }

 private class CompareFile implements Compare {
   private File parent;

   public CompareFile(File parent) {
     this.parent = parent;
   }
   public int doCompare(Object obj1, Object obj2) {
     File file1 = new File(parent,(String)obj1);
     File file2 = new File(parent,(String)obj2);
     return compareFiles(file1,file2);
   }
   private int compareFiles(File file1, File file2) {
     if (file1.isDirectory() && file2.isDirectory() ||
         file1.isFile() && file2.isFile()) {
       return file1.getPath().toUpperCase().compareTo(
              file2.getPath().toUpperCase());
     }
     else if (file1.isDirectory() && file2.isFile()) {
       return 1;
     }
     else if (file2.isDirectory() && file1.isFile()) {
       return -1;
     }
     else return -1;
   }

 }

 public static void main(String[] args)  {
   Frame f = new Frame();
   DirectoryChooser bf = new DirectoryChooser (f,"[Test] Select Directory",".");
   System.out.println("TEST FOLDER: " + bf.getFolder());
   System.exit(0);
 }

 public void keyTyped(KeyEvent e) {
 }
 public void keyPressed(KeyEvent e) {
  if (e.getKeyCode()==KeyEvent.VK_ENTER) {
    if (e.getSource() instanceof Button) {
      actionPerformed(new ActionEvent(e.getSource(),e.getID(),
      ((Button)e.getSource()).getActionCommand(),e.getModifiers()));
    }
    else {
      actionPerformed(new ActionEvent(e.getSource(),e.getID(),"",e.getModifiers()));
    }
  }
 }
 public void keyReleased(KeyEvent e) {
 }
}
