/*
 * Shows a modal AWT dialog with lines of centred text above a row of buttons, and returns the
 * action string of whatever ended it. Callers build it, add buttons with addButton, then call
 * doDialog. doDialog waits in show() until a button click, Enter on a focused button, or the
 * window's close box stores result and disposes the dialog. showError and showMessage wrap this
 * with one translated OK button.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import rca.RCFrame;

public class MessageBox extends Dialog
	implements ActionListener, WindowListener, KeyListener, MouseListener
{
	protected Panel buttonPanel;
	/**
	 * Stays null until a button, Enter key or window close sets it, and doDialog hands it back to
	 * the caller.
	 */
	protected String result = null;
	/**
	 * Action reported when the window is closed; if several buttons are flagged, the last one
	 * added wins.
	 */
	private String closeAction = null;

	public MessageBox( Frame frame, String title, String[] message, boolean fixedSize )
	{
		super( frame, title, true );
		System.out.println( "Init messageBox" );
		this.setLayout( new BorderLayout( 5, 5 ) );
		this.setResizable( false );
		addWindowListener( this );
		addMouseListener( this );

		// One grid row per message string, each shown as a centred label.
		Panel tmp = new Panel( new GridLayout( message.length, 1 ) );
		for ( int i = 0; i < message.length; i++ ) {
			Label l = new Label( message[i], Label.CENTER );
			l.setFont( new Font( "SansSerif", Font.PLAIN, 13 ) );
			tmp.add( l );
		}
		add( tmp, BorderLayout.NORTH );
		add( new Label( " " ), BorderLayout.CENTER );//dummy

		buttonPanel = new Panel( new FlowLayout() );
		add( buttonPanel, BorderLayout.SOUTH );

		// A fixed size ignores the content; pack() instead sizes the dialog to the components
		// present at this point.
		if ( fixedSize ) {
			this.setSize( 440, 180 );
		} else {
			this.pack();
		}
		RCFrame.centerWindow( this );
	}

	/**
	 * The closeAction parameter shadows the field, hence the explicit this.closeAction.
	 */
	public void addButton( String caption, String action, boolean closeAction )
	{
		if ( closeAction ) {
			this.closeAction = action;
		}
		Button button = new Button( caption );
		button.setActionCommand( action );
		button.addKeyListener( this );
		buttonPanel.add( button );
		button.addActionListener( this );
		button.addMouseListener( this );
	}

	public String doDialog()
	{
		// On a modal dialog show() returns only after dispose(), so result has been set by then.
		this.show();
		return result;
	}

	public static void showError( RCFrame frame, String[] msg )
	{
		MessageBox mb = new MessageBox( frame, frame.translate( "error" ), msg, false );
		mb.addButton( frame.translate( "ok_button" ), "ok", true );
		mb.doDialog();
	}

	public static void showMessage( RCFrame frame, String[] msg )
	{
		MessageBox mb = new MessageBox( frame, frame.translate( "message" ), msg, false );
		mb.addButton( frame.translate( "ok_button" ), "ok", true );
		mb.doDialog();
	}

	public void actionPerformed( ActionEvent event )
	{
		result = event.getActionCommand();
		this.dispose();
	}

	public void windowOpened( WindowEvent event )
	{
	}

	public void windowClosing( WindowEvent event )
	{
		// With no button flagged as the close action, closing the window returns null.
		result = closeAction;
		this.dispose();
	}

	public void windowClosed( WindowEvent event )
	{
	}

	public void windowIconified( WindowEvent event )
	{
	}

	public void windowDeiconified( WindowEvent event )
	{
	}

	public void windowActivated( WindowEvent event )
	{
	}

	public void windowDeactivated( WindowEvent event )
	{
	}

	public void keyTyped( KeyEvent e )
	{
	}

	public void keyPressed( KeyEvent e )
	{
		// Enter on a focused button selects its action
		if ( e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() instanceof Button ) {
			Button button = ( Button )e.getSource();
			result = button.getActionCommand();
			this.dispose();
		}
	}

	public void keyReleased( KeyEvent e )
	{
	}

	public void mouseClicked( MouseEvent mouseEvent )
	{
	}

	public void mousePressed( MouseEvent mouseEvent )
	{
	}

	public void mouseReleased( MouseEvent mouseEvent )
	{
	}

	public void mouseEntered( MouseEvent mouseEvent )
	{
	}

	public void mouseExited( MouseEvent mouseEvent )
	{
	}
}
