/*
 * Runs a card-based enrollment window: mouse movement on the "start" card is sampled, mixed with
 * SecureRandom bytes into a 20-byte seed, and turned into a key pair by RCEngine.generateKeyPair.
 * The "password" card then asks for a store folder and a password. On OK, the secret, the server
 * public key and the new public key are stored or sent in that order, and the resulting URL goes
 * to returnResult. Cancel, exit and closing the window return the cancel.redirect.url parameter
 * instead. The sampling state (rand, randIndex, randMax) is written by mouseMoved and read by the
 * seed mix, so the key pair exists only after requiredCount samples.
 */
package rca;

import java.awt.BorderLayout;
import java.awt.Button;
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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.URLEncoder;
import java.security.SecureRandom;

import sun.misc.BASE64Encoder;

import utils.MessageBox;
import utils.StringUtils;

public class EnrollFrame extends RCFrame
{

	private static BASE64Encoder b64encoder = new BASE64Encoder(); 
	
	/**
	 * Cleared once the seed has been generated, so mouseMoved runs the generation step a single
	 * time; being static, it is shared by every EnrollFrame.
	 */
	static boolean collectMouseMovements;

	private Button exitButton;
	private Button okButton;
	private Button cancelButton;
	private Button choosePathButton;
	final int requiredCount = 221;
	/**
	 * Each slot holds one x+y sample from a mouse move.
	 */
	private int [] rand = new int[requiredCount]; 
	/**
	 * Starts at 1 so the later division by randMax never divides by zero, even when every sample
	 * is 0.
	 */
	private int randMax = 1;
	private int randIndex = 0;

	/**
	 * Seed filled in mouseMoved; the same bytes are later passed to storeSecretSequence on OK.
	 */
	private byte[] code = new byte[20];
	private Label genLabel=null;
	private Label counter=null;
	private Panel progressBar=null;
	private TextField passwordEdit=null;
	private TextField cfmPasswordEdit=null;
	private Label finLabel=null;
	/**
	 * Frame width, refreshed in componentResized, used to scale the progress bar.
	 */
	private int width;
	
	public EnrollFrame(RCApplet applet, int width, int height)
	{
		super(applet, "enrollment_applet", width, height);
		this.width=width;
		setResizable(false);
		buildStartCard();
		buildGeneratingCard();
		buildPasswordCard();
		buildFinalCard();
		randIndex = 0;
		randMax = 1;
		//handle of mouse events
		addMouseMotionListener(this);
		addWindowListener(this);
		addComponentListener(this);
		// Must be true when the samples run out, or mouseMoved would never build the key pair.
		collectMouseMovements = true;
		
		cards.show(this,"start");
	}

	protected void buildStartCard()
	{
		Panel p = addCard("start");
		p.setLayout(new BorderLayout());
		Label l=null;
		Panel topPanel = new Panel(new GridLayout(2,1));
		topPanel.add(l=new Label(translate("collecting_data"),Label.CENTER),0);
		topPanel.add(new Label(translate("collecting_data_add_info"),Label.CENTER),1);
		p.add(topPanel,"North");
		
		l.setFont(new Font("SansSerif",Font.PLAIN,20));
		l.addMouseMotionListener(this);

		Panel tmp = new Panel(new BorderLayout());
		tmp.add(counter=new Label("0%",Label.CENTER),"North");
		tmp.add(l=new Label(" ",Label.CENTER),"South");
		// The labels, panels and counter on this card all get this frame as mouse-motion listener,
		// so movement over any of them adds a sample.
		l.addMouseMotionListener(this);
		tmp.add(l=new Label(" ",Label.CENTER),"East");
		l.addMouseMotionListener(this);
		tmp.add(l=new Label(" ",Label.CENTER),"West");
		l.addMouseMotionListener(this);
		counter.setFont(new Font("SansSerif",Font.PLAIN,26));
		counter.addMouseMotionListener(this);
		progressBar=new Panel();
		tmp.add(progressBar,"Center");
		progressBar.setSize(width,50);
		progressBar.addMouseMotionListener(this);
		tmp.addMouseMotionListener(this);
		
		exitButton = new Button(translate("cancel_button"));
		p.add(tmp,"Center");
		Panel buttonPanel = new Panel(new FlowLayout());
		buttonPanel.add(exitButton);
		p.add(buttonPanel,"South");
		exitButton.addActionListener(this);
		exitButton.addKeyListener(this);		
	}
	
	protected void buildGeneratingCard()
	{
		Panel p = addCard("generating");
		p.setLayout(new BorderLayout(1,1));
		p.add(genLabel = new Label(translate("generating_in_progress"),Label.CENTER));
		genLabel.setFont(new Font("SansSerif",Font.PLAIN,20));
	}
	
	protected void buildPasswordCard()
	{
		Panel p = addCard("password");
		p.setLayout(new BorderLayout(5,5));
		Panel tmp = new Panel(new FlowLayout());
		tmp.add(okButton = new Button(translate("ok_button")));
		okButton.addActionListener(this);
		tmp.add(cancelButton = new Button(translate("cancel_button")));
		cancelButton.addActionListener(this);
		okButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		
		p.add(tmp,"South");
		Panel mainPanel = new Panel(new GridLayout(0,1));
		p.add(mainPanel, "Center");

		Panel[] panels = new Panel[5];
		for(int i=0;i<panels.length;i++)
		{
			panels[i] = new Panel();
			mainPanel.add(panels[i]);
		}
		panels[0].setLayout(new GridLayout(1,2));
		tmp = new Panel(new FlowLayout(FlowLayout.LEFT));
		panels[0].add(tmp);
		Label l;
		tmp.add(l = new Label(translate("storepath")));
		
		l.setFont(new Font("SansSerif", Font.BOLD, 12));
		Font font = l.getFont();
		tmp = new Panel(new FlowLayout());
		tmp.add(storePathEdit = new TextField(16));
		// Not editable by typing; the "..." button calls promptStorePath to set it.
		storePathEdit.setEditable(false);
		tmp.add(choosePathButton = new Button("..."));
		panels[0].add(tmp);
		choosePathButton.addActionListener(this);
		choosePathButton.addKeyListener(this);
		
		panels[1].setLayout(new GridLayout(0,1));
		panels[1].add(new Label(translate("storepath_hint_1")));
		panels[1].add(new Label(translate("storepath_hint_2")));
		panels[1].add(new Label(translate("storepath_hint_3")));
		panels[1].add(new Label(translate("storepath_hint_4")));
		
		panels[2].setLayout(new GridLayout(1,2));
		tmp = new Panel(new FlowLayout(FlowLayout.LEFT));
		panels[2].add(tmp);
		tmp.add(l = new Label(translate("password")));
		l.setFont(font);
		tmp = new Panel();
		tmp.add(passwordEdit = new TextField(16));
		panels[2].add(tmp);
		passwordEdit.setEchoChar('*'); 
		// Lets Enter in this field submit through keyPressed.
		passwordEdit.addKeyListener(this);
		
		panels[3].setLayout(new GridLayout(1,2));
		tmp = new Panel(new FlowLayout(FlowLayout.LEFT));
		panels[3].add(tmp);
		tmp.add(l = new Label(translate("confirm_password")));
		l.setFont(font);
		tmp = new Panel();
		tmp.add(cfmPasswordEdit = new TextField(16));
		panels[3].add(tmp);
		cfmPasswordEdit.setEchoChar('*');
		cfmPasswordEdit.addKeyListener(this);
		
		panels[4].setLayout(new GridLayout(0,1));
		panels[4].add(new Label(translate("password_hint_1")));
		panels[4].add(new Label(translate("password_hint_2")));
		panels[4].add(new Label(translate("password_hint_3")));
		panels[4].add(new Label(translate("password_hint_4")));
	}
	
	protected void buildFinalCard()
	{
		Panel p = addCard("final");
		p.setLayout(new BorderLayout() );
		p.add(finLabel = new Label(translate("please_wait"),Label.CENTER));
		finLabel.setFont(new Font("SansSerif",Font.PLAIN,26));
	}
	
	public void actionPerformed(ActionEvent event)
	{
		// These source checks are separate ifs; since each button is distinct, one event matches
		// at most one branch.
		if(event.getSource() == choosePathButton)
		{
			promptStorePath(true);
		}

		if (event.getSource() == okButton)
		{
			if (verifyPasswordCard())
			{
				try
				{
					// Each failure below shows one localized message and returns, leaving the
					// password card up so the user can retry.
					if ( !RCEngine.isWritablePath(storePathEdit.getText()) )
					{
						showError("error_cannot_write_to_directory");
						return;
					}
					if(!RCEngine.storeSecretSequence(storePathEdit.getText(), code, passwordEdit.getText()))
					{
						showError("error_cannot_write_to_directory");
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError("error_storing_secret");
					return;
				}
				try
				{
					// The server key comes from the base64 applet parameter and is stored in the
					// same folder as the secret.
					RCEngine.storeServerPublicKey(storePathEdit.getText(),
						applet.getBase64Parameter("server.public.key"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError("error_storing_public");
					return;
				}
				try
				{
					
					// Sends the generated public key; the returned string becomes the redirect
					// target.
					String url=RCEngine.sendPublicKey(applet,keyPair.getPublic().getEncoded(), storePath);
					//show waiting card
					cards.show(this, "final");
					
					System.out.println("url as bytes "+StringUtils.byteArrayToHexString(url.getBytes()));
					
					System.out.println("make url for save cookie");
					//if we have savecookiepath set then we put redirect url params
					url=makeUrlForSaveCookie(url);
					System.out.println("new url "+url);
					returnResult(url);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					showError("error_submitting_public");
					return;
				}

			}
		}
		if (event.getSource() == cancelButton || event.getSource()==exitButton)
		{
			// Cancel on the password card and exit on the start card share this redirect.
			returnResult(applet.getParameter("cancel.redirect.url"));
		}
	}

	/**
	 * Returns url unchanged when savecookiepath is unset or empty; otherwise builds
	 * savecookiepath?storepath=<URL-encoded base64 of storePath>&url=<URL-encoded url>, so with
	 * savecookiepath "/sc" the result starts "/sc?storepath=".
	 */
	private String makeUrlForSaveCookie(String url)
	{
		String scPath=applet.getParameter("savecookiepath");
		if (scPath==null||"".equals(scPath))
		{
			return url;
		}
		
		return scPath+"?storepath="+URLEncoder.encode(b64encoder.encodeBuffer(storePath.getBytes()))+"&url="+URLEncoder.encode(url);
	}

	/**
	 * Checks run in this order and only the first failure is reported; returns true only when both
	 * fields are filled, pass isValidPassword, are equal, are 6 to 16 characters long, and a store
	 * path is set. E.g. "abc12" in both fields passes equality and then fails the length check.
	 */
	protected boolean verifyPasswordCard()
	{
		if ("".equals(passwordEdit.getText()))
		{
			showError("error_empty_password");
		}
		else if ("".equals(cfmPasswordEdit.getText()))
		{
			showError("error_empty_confirm");
		}
		else if (RCEngine.isValidPassword(passwordEdit.getText())==false
				||RCEngine.isValidPassword(cfmPasswordEdit.getText())==false
			)
		{
			showError("error_badchar_passwords");
		}
		else if (!passwordEdit.getText().equals(cfmPasswordEdit.getText()))
		{
			showError("error_unequal_passwords");
		}
		else if (passwordEdit.getText().length()<6)
		{
			showError("error_tooshort_password");
		}
		else if (passwordEdit.getText().length()>16)
		{
			showError("error_toolong_password");
		}
		else if ("".equals(storePathEdit.getText()))
		{
			showError("error_specify_storepath");
		}
		else
		{
			return true;
		}
		return false;
	}

	public void mouseDragged (MouseEvent event)
	{
	}

	/**
	 * Stores one x+y sample per move until requiredCount exist; the first move after that runs
	 * generation once and moves to the password card.
	 */
	public void mouseMoved (MouseEvent event)
	{
		if (randIndex<requiredCount)
		{
			rand[randIndex] = event.getX()+event.getY();
			if (randMax < rand[randIndex])
				randMax = rand[randIndex];
			randIndex++;
			// Integer percent, e.g. 110 samples give 110*100/221 = 49%.
			counter.setText(String.valueOf(randIndex*100/requiredCount)+"%");
			progressBar.setBackground(Color.blue);
			// With width 420 and 110 samples the bar is 110*420/221+1 = 210 pixels wide; at 221
			// samples it reaches 421.
			progressBar.setSize(randIndex*width/requiredCount+1,50);
			invalidate();
		}
		else if (collectMouseMovements)
		{
			collectMouseMovements = false;
			progressBar.setVisible(false);
			cards.show(this, "generating");
			
			repaint();
			
			// mix collected mouse samples with SecureRandom output into the 20-byte seed
			byte[] systemSeed = new byte[code.length];
			new SecureRandom().nextBytes(systemSeed);
			// i runs 1 to 20, so the largest index read, 11*20 = 220, stays inside the 221-slot
			// array.
			for (int i = 1; i <= code.length; i++)
			{
				// In Java + binds tighter than ^, so rand[11*i]+rand[2*i] is summed before being
				// XORed with the rest.
				int tmp = (rand[3*i]^rand[5*i]^rand[7*i]^rand[9*i]^rand[11*i]+rand[2*i]^rand[4*i]^rand[6*i]^rand[8*i]^rand[10*i]);
				// Centres tmp on randMax/2 and scales to about plus or minus 127, e.g. tmp 300 and
				// randMax 400 give (300-200)/400*255 = 63.75, narrowed to 63, then XORed with a
				// SecureRandom byte.
				code[i-1] = (byte)(new Float((float)(tmp-randMax/2)/randMax*255).byteValue() ^ systemSeed[i-1]);
			}
			counter.setText("OK");
			// The key pair exists only from here on; the OK branch of actionPerformed reads it.
			keyPair = RCEngine.generateKeyPair(code);
			cards.show(this, "password");
		}
	}

	public void windowOpened(WindowEvent event)
	{
	}

	public void windowClosing(WindowEvent event)
	{
		// Closing the window counts as cancel.
		returnResult(applet.getParameter("cancel.redirect.url"));
	}

	public void windowClosed(WindowEvent event)
	{
	}

	public void windowIconified(WindowEvent event)
	{
	}

	public void windowDeiconified(WindowEvent event)
	{
	}

	public void windowActivated(WindowEvent event)
	{
	}

	public void windowDeactivated(WindowEvent event)
	{
	}

	public void componentResized (ComponentEvent event)
	{
		Dimension dim=getSize();
		width=dim.width;
		// Recomputes the bar width from the new frame width and the current sample count.
		progressBar.setSize(randIndex*width/requiredCount+1,20);
		invalidate();
	}

	public void componentMoved (ComponentEvent event)
	{
	}

	public void componentShown (ComponentEvent event)
	{
	}

	public void componentHidden (ComponentEvent event)
	{
	}
	
	public void keyPressed(KeyEvent e)
	{
		if(e.getKeyCode()==KeyEvent.VK_ENTER)
		{
			if(e.getSource().equals(passwordEdit)||e.getSource().equals(cfmPasswordEdit))
			{
				//we go ok after entering in password field
				actionPerformed(new ActionEvent(okButton,e.getID(),""));
			}
			else
			{
				// Enter on any other component, such as a button, is replayed as an action from
				// that component, so it works like a click.
				actionPerformed(new ActionEvent(e.getSource(),e.getID(),"",e.getModifiers()));
			}
		}
		else
		{
			// All other keys go to the RCFrame handler.
			super.keyPressed(e);
		}
	}
	
	void showError (String message)
	{
		// message is a phrase key, looked up in applet.phrases before display.
		MessageBox.showError(this, new String[] {applet.phrases.getString (message)});
	}
	
}
