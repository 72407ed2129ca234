/*
 * Lets a user check both signatures on a signed document. The start card collects the document
 * path, the key store directory and the password, and the result card shows the document text with
 * the bank and client verdicts. Pressing OK runs verifyPath and then verifySignatureDocument,
 * which rebuilds the client key pair from the store and password through RCEngine, parses the
 * document and checks each signature with VerifySign. Only when both return true does the frame
 * grow to 480 by 680 and switch to the result card; Restart shrinks it back to the start card.
 * Enter on any button acts like a click.
 */
package rca;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;

import utils.MessageBox;

public class VerifySignFrame extends RCFrame {

  private Button choosePathButton;
  private TextField passwordEdit;
  private Button okButton;
  private Button cancelButton;

  private TextField documentPathEdit;
  private Button chooseDocumentPathButton;

  private TextArea documentEdit;
  private Button btExit;
  private Button btRestart;


  private TextField bankCheckResultEdit;
  private TextField clientCheckResultEdit;

  public VerifySignFrame(RCApplet applet, int width, int height) {
    super(applet, "verify_sign", width, height);
    buildStartCard();
    buildResultCard();
    cards.show(this, "start");
    addComponentListener(this);
    addWindowListener(this);
  }

  private void buildStartCard() {
    Panel p = addCard("start");
    p.setLayout(new BorderLayout());

    Panel mainPanel = new Panel();
    p.add(mainPanel, BorderLayout.NORTH);

    // With a nonzero row count GridLayout ignores the column argument, so the six components added
    // below fill 3 rows of 2 columns, each label beside its field.
    Panel tmp = new Panel(new GridLayout(3, 1, 5, 5));
    mainPanel.add(tmp);
    //  отображаем путь к документу на подпись
    tmp.add(new Label(applet.phrases.getString("document_path")));

    Panel documentPathSelectPanel = new Panel(new BorderLayout());
    documentPathSelectPanel.add(documentPathEdit = new TextField(20));

    documentPathSelectPanel.add(chooseDocumentPathButton = new Button("..."), BorderLayout.EAST);

    // Read-only for typing; actionPerformed fills it from selectFile when the button beside it is
    // pressed.
    documentPathEdit.setEditable(false);
    documentPathEdit.setText(null);
    tmp.add(documentPathSelectPanel);

    //  отображаем путь к закрытому ключу
    tmp.add(new Label(applet.phrases.getString("storepath")));

    Panel tmp2 = new Panel(new BorderLayout());
    tmp.add(tmp2);
    tmp2.add(storePathEdit = new TextField(20));

    // Read-only for typing; actionPerformed fills it from selectDirectory when the button beside
    // it is pressed.
    storePathEdit.setEditable(false);
    storePathEdit.setText(null);
    tmp2.add(choosePathButton = new Button("..."), BorderLayout.EAST);

    //  отображаем пароль к закрытому ключу
    tmp.add(new Label(applet.phrases.getString("password")));
    tmp.add(passwordEdit = new TextField(18));

    // Masks typed characters; the text is passed as is to RCEngine.restoreSecretSequence.
    passwordEdit.setEchoChar('*');


    tmp = new Panel(new FlowLayout());
    tmp.add(okButton = new Button(applet.phrases.getString("ok_button")));

    tmp.add(cancelButton = new Button(applet.phrases.getString("cancel_button")));

    p.add(tmp, BorderLayout.SOUTH);

    okButton.addActionListener(this);
    // Key listeners let keyPressed turn Enter on a focused button into the same action as a click.
    okButton.addKeyListener(this);

    cancelButton.addActionListener(this);
    cancelButton.addKeyListener(this);

    choosePathButton.addActionListener(this);
    choosePathButton.addKeyListener(this);

    chooseDocumentPathButton.addActionListener(this);
    chooseDocumentPathButton.addKeyListener(this);

  }

  private void buildResultCard() {

    // actionPerformed switches to this card, named show, after a successful check.
    Panel p = addCard("show");
    p.setLayout(new BorderLayout(1, 1));

    Panel mainPanel = new Panel(new BorderLayout(1, 1));

    // добавляем область отображения на документа
    mainPanel.add("Center", documentEdit = new TextArea());

    //нижняя панель
    Panel bottomPanel = new Panel(new BorderLayout());

    // сделали нанель для результатов
    Panel resultPanel = new Panel(new GridLayout(2, 1));
    // сделали панельку для кнопок
    Panel buttonPanel = new Panel(new GridLayout(2, 1));

    //добавили панельки для результатов и кнопок
    bottomPanel.add("Center", resultPanel);
    bottomPanel.add("East", buttonPanel);

    //добавляем результатирующее сообщение и нижнюю панель
    mainPanel.add("North", new Label(applet.phrases.getString("check_result")));
    mainPanel.add("South", bottomPanel);

    // добавляем на панель со сообщениями поля результатов проверки
    resultPanel.add(bankCheckResultEdit = new TextField("Test", 20));
    // Both result fields start with placeholder text that verifySignatureDocument overwrites
    // before this card is shown.
    resultPanel.add(clientCheckResultEdit = new TextField("Test", 20));

    //добавляем на панель с кнопками кнопки
    buttonPanel.add(btExit = new Button(applet.phrases.getString("exit_button")));
    buttonPanel.add(btRestart = new Button(applet.phrases.getString("again_button")));

    //добавляем обработку событий
    bankCheckResultEdit.setEditable(false);
    clientCheckResultEdit.setEditable(false);
    documentEdit.setFont(new Font("SansSerif", Font.PLAIN, 12));
    documentEdit.setEditable(false);

    btExit.addActionListener(this);
    btExit.addKeyListener(this);

    btRestart.addActionListener(this);
    btRestart.addKeyListener(this);

    // добавляем главную панель отображения
    p.add(mainPanel, BorderLayout.CENTER);

  }


  /**
   * Closing the window calls finish, which stops the applet instead of calling cancel as the
   * buttons do.
   */
  public void windowClosing(WindowEvent event) {
    finish();
  }

  public void keyPressed(KeyEvent e) {
      // Enter on a button builds an ActionEvent carrying that button's action command and routes
      // it through actionPerformed; Enter on other sources gets an empty command, and other keys
      // go to the superclass handler.
      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        if (e.getSource() instanceof Button)
          actionPerformed(new ActionEvent(e.getSource(), e.getID(),
              ((Button) e.getSource()).getActionCommand(), e.getModifiers()));
        else
          actionPerformed(new ActionEvent(e.getSource(), e.getID(), "", e.getModifiers()));
      } else {
        super.keyPressed(e);
      }
    }

  private void finish() {
  applet.stop();
  }

  /**
   * Tests each source separately; the OK branch relies on && short-circuiting, so
   * verifySignatureDocument runs only after verifyPath has accepted both paths.
   */
  public void actionPerformed(ActionEvent event) {
   if (event.getSource() == choosePathButton)
      storePathEdit.setText(selectDirectory(storePathEdit.getText(), false));
    if (event.getSource() == chooseDocumentPathButton)
      documentPathEdit.setText(selectFile(documentPathEdit.getText()));

    if ( event.getSource() == okButton && verifyPath() && verifySignatureDocument() ) {
      // Enlarges the frame before switching so the document area has room; Restart restores 480 by
      // 180.
      setSize( 480, 680 );
      RCFrame.centerWindow(this);
      cards.show( this, "show" );
    }
    if (event.getSource() == cancelButton)
      applet.cancel();
    if (event.getSource() == btExit)
      applet.cancel();
    if (event.getSource() == btRestart) {
      setSize( 480, 180 );
      RCFrame.centerWindow(this);
      cards.show( this, "start" );
  }

  }



  /**
   * Returns false only when the key pair cannot be rebuilt or the document cannot be parsed;
   * failed signatures still return true, and their verdicts appear in the result fields.
   */
  private boolean verifySignatureDocument() {

      String storePath = storePathEdit.getText();
      // Plain concatenation: a store path of /keys/ gives /keys/serverkey.dat, so the server key
      // is found inside the directory only when the text ends with a separator.
      String pkPath = storePath +"serverkey.dat";


      VerifySign vf = new VerifySign();

      // восстанавливаем секретную последовательность и строим ключевую пару клиента
      KeyPair keyPair = RCEngine.generateKeyPair(RCEngine.restoreSecretSequence(storePath, passwordEdit.getText()));
      // A null pair is reported as a password error, the only failure this step distinguishes.
      if (keyPair == null) {
        MessageBox.showError(this, new String[] {translate("error_password")});
        return false;
      }

      // проинициализировать подписанный документ
      Document sd = vf.initByOldFormat(documentPathEdit.getText());
      // initByOldFormat returns null when reading or parsing the file throws.
      if (sd == null) {
        MessageBox.showError(this, new String[] {translate("error_document_path")});
        return false;
      }


      // записать открытый ключ сервера в сущность подписанного документа
      sd.setPublicServerKey(vf.loadPublicKey(pkPath));

      // проверить подпись банка
      if (vf.checkSignature(vf.buildDataBufferForServer(sd), sd.getBankSignature(), sd.getPublicServerKey()))
        bankCheckResultEdit.setText(applet.phrases.getString("bank_signature_correct"));
      else
        bankCheckResultEdit.setText(applet.phrases.getString("bank_signature_not_correct"));

      // проверить подпись клиента
      if (vf.checkSignature(vf.buildDataBufferForClient(sd), sd.getClientSignature(), keyPair.getPublic()))
        clientCheckResultEdit.setText(applet.phrases.getString("client_signature_correct"));
      else
        clientCheckResultEdit.setText(applet.phrases.getString("client_signature_not_correct"));

      // The data is decoded as Cp1251 and re-encoded in the platform encoding, and new String
      // without a charset decodes it again with the platform default, so the text round-trips for
      // display; Cp1251 is used when the property is missing or empty.
      String docEncoding = System.getProperty("file.encoding");
      if (docEncoding == null || "".equals(docEncoding)) {
        docEncoding = "Cp1251";
      }
      System.out.println("document.encoding set in " + docEncoding);

    try {
        documentEdit.setText(new String(new String(sd.getData(), "Cp1251").getBytes(docEncoding)));
      } catch(UnsupportedEncodingException e) {
        // For an unknown encoding name the document area shows Error, but the method still returns
        // true.
        documentEdit.setText("Error");
        e.printStackTrace();
      }

      return true;

  }

  /**
   * проверка путей к ключам и к подписанному документу на пустые значения
   */
  private boolean verifyPath() {

    // The document path is checked first, so at most one message appears per OK press.
    if (documentPathEdit.getText()==null || "".equals(documentPathEdit.getText())) {

        System.out.println("incorrect_document_path");

        String [] msg = new String [1];
        msg[0] = applet.phrases.getString("error_document_path");
        MessageBox mb = new MessageBox(this, getTitle(), msg, true);
        // The dialog's only button returns Error, which is not inspected; the method returns false
        // once the dialog closes.
        mb.addButton(applet.phrases.getString("ok_button"),"Error",false);
        mb.doDialog();

        return false;
    }

    if (storePathEdit.getText()==null || "".equals(storePathEdit.getText())) {

        System.out.println("incorrect_store_path");

        String [] msg = new String [1];
        msg[0] = applet.phrases.getString("error_store_path");
        MessageBox mb = new MessageBox(this, getTitle(), msg, true);
        mb.addButton(applet.phrases.getString("ok_button"),"Error",false);
        mb.doDialog();

        return false;
    }

    return true;

  }

}
