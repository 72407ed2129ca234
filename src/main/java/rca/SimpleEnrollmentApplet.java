/*
 * Applet entry for simple enrollment: init builds a 500 by 300 SimpleEnrollFrame, and start shows
 * a four-line intro dialog before revealing it.
 */
package rca;

import utils.MessageBox;

public class SimpleEnrollmentApplet extends RCApplet {

    public void init() {

      super.init();
      frame = new  SimpleEnrollFrame(this, 500, 300);
    }

    public void start() {
      
      String[] msg = new String[4];
      msg[0] = phrases.getString("enroll_start_1");
      msg[1] = phrases.getString("enroll_start_2");
      msg[2] = phrases.getString("enroll_start_3");
      msg[3] = phrases.getString("enroll_start_4");

      MessageBox mb = new MessageBox(frame, frame.getTitle(), msg, true);

      mb.setSize(450, 180);
      mb.addButton(phrases.getString("start_button"), "start", false);
      mb.addButton(phrases.getString("cancel_button"), "cancel", true);
      String result = mb.doDialog();
        
      // Choosing cancel calls cancel() and returns, so the enrollment frame is never shown.
      if( result.equals("cancel") ){
          cancel();
          return;
      }

      frame.show();
    
    }

}
