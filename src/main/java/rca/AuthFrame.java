/*
 * An AWT window walks the user through checking and signing a document sent by the server, using a
 * CardLayout with three cards: start, show and final. On the start card the user gives a keystore
 * path and password. OK reads the server public key and secret code, then verifies the server
 * signature on the base64 document parameter. A verified document is shown to accept or decline.
 * Accepting signs, saves, submits with retries and reports a redirect URL through returnResult.
 * docProcessor carries the document and keys between these steps.
 */
package rca;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URLEncoder;
import java.util.Date;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

import utils.MessageBox;

public class AuthFrame extends RCFrame
{
  /**
   * Used only to base64-encode storePath into the save-cookie URL.
   */
  private static BASE64Encoder b64encoder=new BASE64Encoder();

  private String documentString;
  /**
   * Charset for turning the document body into text. It comes from the document.encoding
   * parameter, or else from the JVM file.encoding property.
   */
  private String docEncoding = null;

  /**
   * Redirect target returned by a successful submit. An empty string counts as a failed submit.
   */
  private String acceptRedirectURL=null;
  private String cancelRedirectURL=null;

  /**
   * The same timestamp goes to saveDocumentToStore and removeDocumentFromStore, so a failed submit
   * deletes exactly the entry just saved.
   */
  private Date saveTime;
  /**
   * Set only after signing, saving and submitting all succeed. finish uses it to choose between
   * the accept URL and the cancel URL.
   */
  private boolean isAllRight=false;

  private BASE64Decoder b64decoder=new BASE64Decoder();

  private Label showMsgLabel;
  private TextArea documentEdit;
  private TextField passwordEdit;

  private Button acceptButton;
  private Button declineButton;

  private Button choosePathButton;
  private Label finalMsgLabel;

  private Button okButton;
  private Button cancelButton;
  private Panel showButtonPanel;
  private CardLayout cards;

  /**
   * Window size before the show card enlarged it, restored when moving on to the final card.
   */
  private Dimension oldSize;

  /**
   * Holds the document, server key and secret code across the OK, accept and submit steps.
   */
  private DocumentProcessor docProcessor = null;  

  public AuthFrame(RCApplet applet,int width,int height)
  {
    super(applet,"authentication_applet",width,height);
    setSize(width,height);
    centerWindow(this);
    setResizable(false);
    setBackground(SystemColor.control);

    setLayout(cards=new CardLayout());

    buildStartCard();
    buildShowCard();
    buildFinalCard();

    docProcessor = new DocumentProcessor();

    // The start card comes first; the show card appears only after the signature is verified.
    cards.show(this,"start");

    addComponentListener(this);
    addWindowListener(this);
    System.out.println("initialize...");
    System.out.println("Code base:" + applet.getCodeBase().toString());
    cancelRedirectURL = applet.getParameter("cancel.redirect.url");

    // keystore.path arrives base64-encoded. Any decoding failure leaves storePath empty, so the
    // later file check fails instead of throwing.
    try{
        storePath = new String(b64decoder.decodeBuffer(applet.getParameter("keystore.path")));
    }catch(Exception e){
        System.out.println("Error reading keystore.path");
        e.printStackTrace();
        storePath = "";
    }//try-catch
    // Overrides the null set while building the start card. verifyPasswordCard checks the file
    // named by this field.
    storePathEdit.setText(storePath);

    docEncoding = applet.getParameter("document.encoding");
    System.out.println("document.encoding="+docEncoding);
    // A missing or empty parameter falls back to the platform default encoding.
    if( (docEncoding == null) || "".equals(docEncoding) ){
        docEncoding = System.getProperty("file.encoding");
        System.out.println("file.encoding="+docEncoding);
    }//if

    docProcessor.setDocumentEncoding(docEncoding);
  }

  /**
   * Builds the start card: a read-only keystore path field with a chooser button, a masked
   * password field, and OK and Cancel buttons. Each control also gets the key listener, so Enter
   * is routed through keyPressed.
   */
  protected void buildStartCard()
  {
    Panel p=addCard("start");
    p.setLayout(new BorderLayout());

    Panel mainPanel=new Panel();
    p.add(mainPanel,"North");
    Panel tmp=new Panel(new GridLayout(2,1,5,5));
    mainPanel.add(tmp);

    tmp.add(new Label(applet.phrases.getString("storepath")));
    Panel tmp2=new Panel(new BorderLayout());
    tmp.add(tmp2);
    tmp2.add(storePathEdit=new TextField(18));
    storePathEdit.setEditable(false);
    storePathEdit.setText(null);
    tmp2.add(choosePathButton=new Button("..."),"East");
    choosePathButton.addActionListener(this);
    choosePathButton.addKeyListener(this);

    tmp.add(new Label(applet.phrases.getString("password")));
    tmp.add(passwordEdit=new TextField(18));
    passwordEdit.setEchoChar('*');
    passwordEdit.addKeyListener(this);

    tmp=new Panel(new FlowLayout());
    tmp.add(okButton=new Button(applet.phrases.getString("ok_button")));
    tmp.add(cancelButton=new Button(applet.phrases.getString("cancel_button")));
    p.add(tmp,"South");
    okButton.addActionListener(this);
    okButton.addKeyListener(this);
    cancelButton.addActionListener(this);
    cancelButton.addKeyListener(this);
  }

  /**
   * Builds the show card: a read-only text area for the document and a status label above the
   * Accept and Decline buttons.
   */
  protected void buildShowCard()
  {
    Panel p=addCard("show");
    p.setLayout(new BorderLayout());

    Panel tmp;

    ( tmp=new Panel(new BorderLayout()) ).add("North", 
             new Label(applet.phrases.getString("operat_document"), Label.CENTER));
    tmp.add("Center", (documentEdit=new TextArea()) );
    tmp.add("South", (showMsgLabel = new Label(" ",Label.CENTER)) );
    showMsgLabel.setForeground(new Color(0,128,32));
    showMsgLabel.setFont(new Font("SansSerif",Font.BOLD,12));
    documentEdit.setEditable(false);

    p.add("Center",tmp);
    p.add("South",showButtonPanel=new Panel(new FlowLayout()));
    showButtonPanel.add(acceptButton = new Button(applet.phrases.getString("accept_button")));
    showButtonPanel.add(declineButton = new Button(applet.phrases.getString("decline_button")));
    acceptButton.addActionListener(this);
    acceptButton.addKeyListener(this);
    declineButton.addActionListener(this);
    declineButton.addKeyListener(this);
  }

  /**
   * The final card is only a status label, updated while signing, saving and submitting.
   */
  protected void buildFinalCard()
  {
    Panel p=addCard("final");
    p.setLayout(new BorderLayout());
    p.add("Center",finalMsgLabel = new Label(" ",Label.CENTER) );
  }

  /**
   * Loads the server public key, then the password-protected secret sequence, from storePath into
   * docProcessor. Exceptions are only printed, and success is judged by a null result, so either
   * failure shows its own error and returns false, which stops the OK chain.
   */
  private boolean readKeystore()
  {
      try{
          docProcessor.getDocument().setPublicServerKey( RCEngine.restoreServerPublicKey( storePath ));
      }catch(Exception e){
          e.printStackTrace();
      }//try-catch
      if( docProcessor.getDocument().getPublicServerKey() == null ){
          showError("error_read_public_key");
          return false;
      }//if

      try{
          docProcessor.setSecretCode( RCEngine.restoreSecretSequence( storePath, 
                                                                      passwordEdit.getText()) );
      }catch(Exception e){
          e.printStackTrace();
      }//try-catch
      if( docProcessor.getSecretCode() == null ){
          showError("error_read_public_key2");
          return false;
      }//if

      return true;
  }

  /**
   * Rebuilds the document from the base64 document parameter and checks its server signature.
   * Throwable is caught, so a bad signature or any failure shows an error and leaves the start
   * card showing. Only a valid signature moves on to the show card.
   */
  private void verifyDocument(){
      if( storePath != null ){
          try{
              docProcessor.buildDocumentFromBase64( 
                              applet.getBase64Parameter("document") );
              if( docProcessor.checkServerSignature() ){
                  System.out.println("signature is verified");
                  showVerifiedDocument();
              }else{
                  System.out.println("signature is invalid");
                  showError("document_is_invalid");
              }//if
          }catch(Throwable e){
              e.printStackTrace();
              showError("error_verify_document");
          }//try-catch
      }//if
  }//verifyDocument

  /**
   * Saves the current size in oldSize before enlarging to 700x500. If the body cannot be decoded
   * with docEncoding, the final card is shown and the cancel URL is returned, so Accept is never
   * reachable.
   */
  private void showVerifiedDocument(){
      cards.show(AuthFrame.this,"show");
      setResizable(true);
      oldSize = getSize();
      setSize(700, 500);
      centerWindow(this);
      try{
          documentString = docProcessor.getDocumentBodyAsString( docEncoding );
          documentEdit.setText(documentString);
          acceptButton.requestFocus();  
      }catch(Exception e){
          e.printStackTrace();
          cards.show(this,"final");
          showError("error_decoding_document");
          returnResult(cancelRedirectURL);
          return;
      }//try-catch
      
      showMsgLabel.setText( applet.phrases.getString("signature_verified") );
  }

  /**
   * Posts to the post.url parameter with the window disabled, and finally re-enables it even when
   * the call throws. An empty redirect URL or an exception counts as failure. The loop repeats
   * while the user chooses retry in RCEngine.retryDialog and returns false once they stop.
   */
  private boolean submitDocument()
  {
    boolean ok;
    do{
      ok=false;
      try
      {
        setEnabled(false);
        finalMsgLabel.setText(applet.phrases.getString("submitting_document"));
        acceptRedirectURL = docProcessor.submitDocument(applet.getParameter("post.url"), storePath);
        ok=!"".equals(acceptRedirectURL);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        System.err.println("error while submitting document!");
        ok=false;
      }
      finally
      {
        setEnabled(true);
      }
    }while( !ok && RCEngine.retryDialog(applet,applet.phrases.getString("error_submiting_document")) );

    return ok;
  }

  /**
   * Records saveTime before saving so the stored entry can be found again later. It returns false
   * instead of throwing.
   */
  private boolean saveDocument(){
    try{
      System.out.println("Save document to store: "+storePath);
      finalMsgLabel.setText( applet.phrases.getString("saving_documents") );
      saveTime = new Date();
      docProcessor.saveDocumentToStore( storePath, saveTime );
      return true;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }//try-catch
  }//saveDocument

  /**
   * The steps run in order: client signature, local save, then submit. A failed submit removes the
   * saved copy by saveTime. finish runs in every case, and it redirects to the accept URL only
   * when isAllRight was set.
   */
  private void acceptDocument()
  {
      setSize(oldSize);
      cards.show(AuthFrame.this,"final");
      finalMsgLabel.setText( applet.phrases.getString("signing_in_progress") );

      try{
          docProcessor.makeClientSignature();
          if( saveDocument() ){
              if( submitDocument() ){
                  System.out.println("redirecting to "+acceptRedirectURL+" ...");
                  isAllRight = true;
              }else{
                  docProcessor.removeDocumentFromStore( saveTime, storePath );
              }//if
          }else
              showError("error_storing_document");
      }catch(Exception e){
          e.printStackTrace();
          showError("error_signing_document");
      }//try-catch

      finish();
  }//accept

  /**
   * Marks the applet as cancelled, which AuthApplet checks to show its declined message, then
   * returns the cancel URL.
   */
  private void declineDocument(){
      setSize(oldSize);
      cards.show(AuthFrame.this,"final");
      applet.setCancel(true);
      returnResult(cancelRedirectURL);
  }//decline

  /**
   * When savecookiepath is set, wraps the target in a request to that path on the code base host,
   * passing storePath base64-encoded and both values URL-encoded. For example, path /sc and url U
   * give host/sc?storepath=…&url=U. Otherwise url is returned unchanged.
   */
  private String makeUrlForSaveCookie(String url){
      System.out.println("Code host:" + getHost());
      String scPath = applet.getParameter("savecookiepath");
      if( (scPath == null) || "".equals(scPath) ) return url;
      return getHost() + scPath +
                          "?storepath=" + URLEncoder.encode(b64encoder.encodeBuffer(storePath.getBytes())) +
                          "&url=" + URLEncoder.encode(url);
  }//makeUrlForSaveCookie

  private String getHost(){
      return applet.getCodeBase().getProtocol() + "://" + applet.getCodeBase().getHost();
  }//getHost

  private void finish(){
    try{
      String url;
      if( isAllRight )
          url = makeUrlForSaveCookie(acceptRedirectURL);
      else
          url = makeUrlForSaveCookie(cancelRedirectURL);
      returnResult(url);
    }catch(Exception e){
      e.printStackTrace();
      // If building or returning the URL throws, the chosen target URL is appended to the error
      // text.
      showError("error_redirecting",isAllRight?acceptRedirectURL:cancelRedirectURL);
    }//try-catch
  }//finish

  /**
   * Checks that the path field names an existing readable file and that the password is non-empty.
   * Each failure shows its own error and returns false.
   */
  protected boolean verifyPasswordCard()
  {
    File file=new File(storePathEdit.getText());

    if (file.exists() && file.canRead())
    {
      if(!"".equals(passwordEdit.getText()))
        return true;
      else
        showError("error_specify_password");
    }
    else
      showError("error_invalid_storepath");
    
    return false;
  }

  /**
   * Each source is tested separately. For OK, && stops at the first step that fails. Cancel
   * returns the cancel URL without setting the applet's cancel flag, unlike Decline.
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource()==choosePathButton) { promptStorePath(false); }
    if (event.getSource()==okButton)     if (verifyPasswordCard() && readKeystore() ) verifyDocument();
    if (event.getSource()==cancelButton) returnResult(cancelRedirectURL);
    if (event.getSource()==acceptButton) acceptDocument();
    if (event.getSource()==declineButton) declineDocument();
  }

  public void windowOpened(WindowEvent event)  {}
  /**
   * Closing the window goes through finish, which returns the accept URL if signing completed and
   * the cancel URL otherwise.
   */
  public void windowClosing(WindowEvent event) { finish(); }
  public void windowClosed(WindowEvent event)  {}
  public void windowIconified(WindowEvent event) {}
  public void windowDeiconified(WindowEvent event) {}
  public void windowActivated(WindowEvent event) {}
  public void windowDeactivated(WindowEvent event) {}

  public void componentResized(ComponentEvent event) {}
  public void componentMoved(ComponentEvent event) {}
  public void componentShown(ComponentEvent event) {}
  public void componentHidden(ComponentEvent event) {}

  /**
   * Enter becomes an action event. On a button it fires that button, in the password field it
   * fires OK, and elsewhere the source itself is passed on. Other keys go to the superclass
   * handler.
   */
  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode()==KeyEvent.VK_ENTER)
    {
      if (e.getSource() instanceof Button)
        actionPerformed(new ActionEvent(e.getSource(),e.getID(),((Button)e.getSource()).getActionCommand(),e.getModifiers()));
      else if (e.getSource().equals(passwordEdit))
        actionPerformed(new ActionEvent(okButton,e.getID(),"",e.getModifiers()));
      else
        actionPerformed(new ActionEvent(e.getSource(),e.getID(),"",e.getModifiers()));
    }
    else
      super.keyPressed(e);
  }

  /**
   * Looks up the phrase key in applet.phrases and shows it with no suffix.
   */
  void showError(String message)
  {
    showError(message,"");
  }

  private void showError(String message,String additionalMessage)
  {
    MessageBox.showError(this,
      new String[]{applet.phrases.getString(message)+additionalMessage});
  }

}
