/*
 * Applet entry point that asks the user to start or cancel, then shows the authentication frame,
 * waits for its resulting URL and sends the browser there.
 */
package rca;

import utils.MessageBox;

public class AuthApplet extends RCApplet
{
  public void init()
  {
    super.init();
    frame=new AuthFrame(this,480,180);
  }
  public void start()
  {
    String[] msg=new String[3];
    msg[0]=phrases.getString("auth_start_1");
    msg[1]=phrases.getString("auth_start_2");
    msg[2]=phrases.getString("auth_start_3");

    String result;
    MessageBox mb=new MessageBox(frame,frame.getTitle(),msg,true);
    mb.addButton(phrases.getString("start_button"),"start",false);
    mb.addButton(phrases.getString("cancel_button"),"cancel",true);
    result=mb.doDialog();

    if (result.equals("cancel"))
    {
      cancel();
      return;
    }

    // This blocks until the frame returns a URL. After a decline, the error box is shown, but
    // showDocument still opens the returned URL.
    String url=frame.showAndWaitResult();
    System.out.println(url);
    if (isCancel()) showError("signing_declined","");
    showDocument(url);
  }

  private void showError(String message,String additionalMessage)
  {
    MessageBox.showError(frame,
      new String[]{phrases.getString(message)+additionalMessage});
  }

}
