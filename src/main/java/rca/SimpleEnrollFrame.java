/*
 * Collects mouse-movement samples on a start card, turns them into a 20-byte secret mixed with
 * SecureRandom bytes, and derives a key pair from it through RCEngine. A password card then lets
 * the user store the secret and key pair. The cards advance start, generating, password, final:
 * mouseMoved drives the first two steps once 221 samples exist, and the OK button drives the last.
 * The constructor resets the sample array index, its running maximum and the static
 * collectMouseMovements flag before the start card appears, and mouseMoved then updates them.
 */
package rca;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.security.SecureRandom;

import utils.MessageBox;

public class  SimpleEnrollFrame extends RCFrame {

  /**
   * Static, so every instance shares it; the constructor sets it true and mouseMoved clears it the
   * first time the sample count is reached, so the secret is generated only once.
   */
  static boolean collectMouseMovements;
    
  private Button exitButton;
  private Button okButton;
  private Button cancelButton;
  private Button choosePathButton;

  /**
   * Must exceed the largest index read when mixing: with 20 code bytes the loop reads up to
   * rand[20 * 11] = rand[220], so 221 slots are the minimum.
   */
  final int requiredCount = 221; // number of mouse steps required
  private int[] rand = new int[requiredCount];
  /**
   * Starts at 1 and only grows, so the normalizing division in mouseMoved never divides by zero.
   */
  private int randMax = 1;
  private int randIndex = 0;
  private byte[] code = new byte[20];//random sequence will be stored here


  private Label genLabel = null; 
  private Label counter = null; 
  private Panel progressBar = null;

  private Checkbox base64Checkbox = null;
  
  private Label finLabel = null;
  private int width;//actual width

  public SimpleEnrollFrame(RCApplet applet, int width, int height) {
    super(applet, "simple_enrollment_applet", width, height);
    this.width = width;
    setResizable(false);//resizing is not supported for parent frame
              //except the progressbar on 1st card
    
    buildStartCard();          
    // Only the start card is shown here; the other cards are reached through cards.show calls in
    // mouseMoved and actionPerformed.
    buildGeneratingCard();
    buildPasswordCard();
    buildFinalCard(); 

    randIndex = 0;
    randMax = 1;//used for normalization of random sequence
    addMouseMotionListener(this);
    addWindowListener(this);
    addComponentListener(this);
    collectMouseMovements = true;
    cards.show(this, "start");
  
  }

  protected void buildStartCard(){
     
    Panel p = addCard("start");
    p.setLayout(new BorderLayout());
    Label l;
    p.add(l = new Label(translate("collecting_data"), Label.CENTER), BorderLayout.NORTH);
    l.setFont(new Font("SansSerif", Font.PLAIN, 20));
    // Motion over a child is reported to that child, so this listener is also registered on each
    // start-card label and panel; event coordinates are then relative to whichever component sent
    // them.
    l.addMouseMotionListener(this);

    Panel tmp = new Panel(new BorderLayout());

    //--- percent counter ---
    tmp.add(counter=new Label("0%", Label.CENTER), BorderLayout.NORTH);
    // The blank labels pad the progress bar on three sides and also listen for motion, so moves
    // over the padding still count as samples.
    tmp.add(l=new Label(" ", Label.CENTER), BorderLayout.SOUTH);
      l.addMouseMotionListener(this);
    tmp.add(l=new Label(" ", Label.CENTER), BorderLayout.EAST);
      l.addMouseMotionListener(this);
    tmp.add(l=new Label(" ", Label.CENTER), BorderLayout.WEST);
      l.addMouseMotionListener(this);
    
    counter.setFont(new Font("SansSerif", Font.PLAIN, 26));
    counter.addMouseMotionListener(this);
    //----------------------


    //--- progress bar ---
    progressBar = new Panel();
    tmp.add(progressBar, BorderLayout.CENTER);
    // Initial size only; mouseMoved and componentResized later size it in proportion to the
    // samples collected.
    progressBar.setSize(width, 50);
    progressBar.addMouseMotionListener(this);
    //--------------------

    tmp.addMouseMotionListener(this);
    exitButton = new Button(translate("cancel_button"));
    p.add(tmp, BorderLayout.CENTER);

    Panel buttonPanel = new Panel(new FlowLayout());
    buttonPanel.add(exitButton);
    p.add(buttonPanel, BorderLayout.SOUTH);
    exitButton.addActionListener(this);

  }


  protected void buildGeneratingCard(){

    Panel p = addCard("generating");
    p.setLayout(new BorderLayout());
    p.add(genLabel = new Label(translate("generating_in_progress"), 
          Label.CENTER));
    genLabel.setFont(new Font("SansSerif", Font.PLAIN, 20));
   
  }

  protected void buildPasswordCard(){

    Panel p = addCard("password");
    p.setLayout(new BorderLayout());
    
    Panel tmp = new Panel(new FlowLayout());
    tmp.add(okButton = new Button(translate("ok_button")));
    okButton.addActionListener(this);
    tmp.add(cancelButton = new Button(translate("cancel_button")));
    cancelButton.addActionListener(this);
    p.add(tmp, BorderLayout.SOUTH);
    
    // One column with as many rows as needed, so the three panels below stack vertically.
    Panel mainPanel = new Panel(new GridLayout(0, 1));
    p.add(mainPanel, BorderLayout.CENTER);
    
    Panel[] panels = new Panel[3];
    for (int i = 0; i < panels.length; i++) {
      panels[i] = new Panel();
      mainPanel.add(panels[i]);
    }
   
    panels[0].setLayout(new GridLayout(1, 2));
    tmp = new Panel(new FlowLayout(FlowLayout.LEFT));
    panels[0].add(tmp);
    Label l;
    tmp.add(l = new Label(translate("storepath")));
    l.setFont(new Font("SansSerif", Font.BOLD, 12));
    tmp = new Panel(new FlowLayout());
    tmp.add(storePathEdit = new TextField(16));
    // Not editable by typing; its text is the path the OK handler passes to RCEngine.simpleStore.
    storePathEdit.setEditable(false);
    tmp.add(choosePathButton = new Button("..."));
    panels[0].add(tmp);
    choosePathButton.addActionListener(this);
    
    panels[1].setLayout(new GridLayout(0, 1));

    panels[1].add(new Label(translate("simple_storepath_hint_1")));
    panels[1].add(new Label(translate("simple_storepath_hint_2")));
    panels[1].add(new Label(translate("simple_storepath_hint_3")));

    panels[2].setLayout(new GridLayout(1, 2));
    tmp = new Panel(new FlowLayout(FlowLayout.LEFT));
    panels[2].add(tmp);
    // Its state is passed unchanged as the last argument of RCEngine.simpleStore.
    tmp.add(base64Checkbox = new Checkbox(translate("simple_store_base64")));
    base64Checkbox.setFont(new Font("SansSerif", Font.BOLD, 12));
    
  }
 
  
  protected void buildFinalCard(){
   
    Panel p = addCard("final");
    p.setLayout(new BorderLayout());
    p.add(finLabel = new Label(
        translate("please_wait"), Label.CENTER));
    finLabel.setFont(new Font("SansSerif", Font.PLAIN, 26));

  }
 
  public void actionPerformed(ActionEvent event) {

    if(event.getSource() == exitButton){ applet.cancel(); }


    if (event.getSource() == choosePathButton)
      promptStorePath(true);

    if (event.getSource() == okButton) {
      // Stores the 20-byte code and the key pair built in mouseMoved; on failure an error box
      // appears and the password card stays shown with its buttons still active.
      if (!RCEngine.simpleStore(storePathEdit.getText(), 
          code,
          keyPair,
          base64Checkbox.getState()
          
         )) {
        showError("error_storing_secret");
        return;
      }
      cards.show(this, "final");
    }
    if (event.getSource() == cancelButton)
      applet.cancel();
  
  }
  

  //---mouse handlers---
  public void mouseDragged(MouseEvent e) {}
  /**
   * Each move is recorded until 221 samples exist; the first move after that generates the secret
   * and key pair, and later moves do nothing because collectMouseMovements is then false.
   */
  public void mouseMoved(MouseEvent event) { 
    if(randIndex < requiredCount){

      // The sum of x and y depends on which start-card component sent the event, since its
      // coordinates are relative to that component.
      rand[randIndex] = event.getX() + event.getY(); 
      
      if( randMax < rand[randIndex] ){
        randMax = rand[randIndex];
      }

      // randIndex doubles as the progress count: after 110 samples the counter shows 110 * 100 /
      // 221 = 49%.
      randIndex++;
      
      //show counter
      counter.setText(String.valueOf(randIndex * 100 / requiredCount) + "%");
      //paint progressbar     
      progressBar.setBackground(Color.blue);
      // With width 500, after 110 samples the bar is 110 * 500 / 221 + 1 = 249 pixels; the +1
      // keeps it at least one pixel wide at the start.
      progressBar.setSize(randIndex * width / requiredCount + 1, 50);
      invalidate();
    } else {

      // Every move after the last sample lands in this branch, so this flag limits generation to
      // the first one.
      if( collectMouseMovements == true ){
        collectMouseMovements = false;
        
          progressBar.setVisible(false);
          cards.show(this,"generating");
          repaint();
        
        //calculate some random sequence from mouse-moves 
        for(int i = 1; i <= code.length; i++){
          // Java binds + tighter than ^, so rand[i * 11] and rand[i * 2] are added before the XOR
          // chain combines them with the rest; with i from 1 to 20 the reads span rand[2] to
          // rand[220].
          int tmp = rand[i * 3] ^ rand[i * 5] ^ rand[i * 7] ^
            rand[i * 9] ^ rand[i * 11] +
            rand[i * 2] ^ rand[i * 4] ^ rand[i * 6] ^
            rand[i * 8] ^ rand[i * 10];
          
          // Centers tmp around half of randMax, scales by 255 and narrows through Float.byteValue:
          // with randMax 800 and tmp 600, (600 - 400) / 800 * 255 = 63.75 becomes byte 63; values
          // outside -128 to 127 wrap when narrowed.
          code[i - 1] = (new Float(( 
              ((float) (tmp - (randMax / 2))) / randMax ) * 0xFF
            )).byteValue();
        }

        //mix in bytes from a cryptographically strong generator
        byte[] noise = new byte[code.length];
        // XOR with fresh SecureRandom bytes makes the final code depend on both the mouse samples
        // and the generator output.
        new SecureRandom().nextBytes(noise);
        for (int i = 0; i < code.length; i++) {
          code[i] ^= noise[i];
        }
    
        counter.setText("OK");
        // The OK handler later stores this key pair together with code, so the password card is
        // shown only after it is assigned.
        keyPair = RCEngine.generateKeyPair(code);
          cards.show(this, "password");
      }
    }
  }
  
  
  public void windowOpened(WindowEvent event) {}
  /**
   * Closing the window cancels the applet, the same as either cancel button.
   */
  public void windowClosing(WindowEvent event) { applet.cancel(); }
  public void windowClosed(WindowEvent event) {}
  public void windowIconified(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}
  public void windowActivated(WindowEvent event) {}
  public void windowDeactivated(WindowEvent event) {}
  
  /**
   * Recomputes width from the frame so the bar keeps the same fraction of the new width.
   */
  public void componentResized(ComponentEvent event) {   
    Dimension dim = getSize();   
    width = dim.width;   
    //paint progressbar
    progressBar.setSize(randIndex * width / requiredCount + 1, 20);
    invalidate();
  }
  public void componentMoved(ComponentEvent event) {}
  public void componentShown(ComponentEvent event) {}
  public void componentHidden(ComponentEvent event) {}


  /**
   * Treats the argument as a phrase key and shows its translation from applet.phrases in an error
   * box.
   */
  void showError(String message) {
    MessageBox.showError(
        this, 
        new String[] { applet.phrases.getString(message) }
      );
  }
}
