/*
 * Shows a four-line start dialog; cancel calls cancel(), otherwise the enrollment frame runs until
 * it yields a URL, which is then opened.
 */
package rca;

import utils.MessageBox;

public class EnrollmentApplet extends RCApplet
{
	public void init()
	{
		super.init();
		// Built in init, so start can use it as the dialog owner.
		frame = new EnrollFrame(this, 420, 350);
	}

   public void start()
	{
		String[] msg = new String[]{phrases.getString("enroll_start_1"),phrases.
				getString("enroll_start_2"),phrases.getString("enroll_start_3"),
				phrases.
				getString("enroll_start_4")};

		MessageBox mb = new MessageBox(frame, frame.getTitle(), msg, true);
		mb.addButton(phrases.getString("start_button"), "start", false);
		mb.addButton(phrases.getString("cancel_button"), "cancel", true);
		String result = mb.doDialog();
		if (result.equals ("cancel"))
		{
			cancel();
			return;
		}

		String url;
		System.out.println(url=frame.showAndWaitResult());
		showDocument(url);
	}
}
