/*
 * Builds a 480 by 180 VerifySignFrame on init and shows it on start.
 */
package rca;

public class VerifySignApplet extends RCApplet {

  public void init() {
    super.init();
    frame = new VerifySignFrame(this, 480, 180);
  }

  public void start() {
    frame.show();
  }

}
