/*
 * An applet that lets the user pick the server's communication port, either from a standard list
 * or as a custom name. On start a background thread fetches COMPORT.CPM from the server path
 * /CPMAGENT, fills the list, sets the radios, then posts a test body to CONFIGURATION.CPM and
 * disables every input if that write throws. Save posts the chosen value back to COMPORT.CPM,
 * waits, and rereads. While controls are hidden, m_paintMessage picks the status line paint draws.
 * All text comes from the CpmResources bundle, with English fallbacks.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.ResourceBundle;

public class ComPort extends Applet implements Runnable {
	
	private Thread poll = null;
	/**
	 * Holds one of the MSG_ constants below; paint reads it to pick its status text, and for
	 * MSG_NONE it draws only the border.
	 */
	private int m_paintMessage;
	/**
	 * Captured once in init, so every control position is a fraction of the size at that moment;
	 * later resizes do not move the controls.
	 */
	private int appletW,appletH;
	public static final int MSG_NONE = 0;
	public static final int MSG_READ = 1;
	public static final int MSG_SAVE = 2;
	public static final int MSG_READERR = 3;
	public static final int MSG_SAVEERR = 4;
	
	Label labelTitle;
	Checkbox radioStandard;
	CheckboxGroup GroupType;
	Checkbox radioCustom;
	Choice listStandard;
	TextField textFieldCustom;
	Label labelDevice;
	Button buttonSave;

	ResourceBundle rBundle = null;

	class SymItem implements ItemListener {
		/**
		 * Both radio buttons share this one listener, which dispatches by event source.
		 */
		public void itemStateChanged(ItemEvent event) {
			Object object = event.getSource();
			if (object == radioStandard)
				radioStandard_ItemStateChanged(event);
			else if (object == radioCustom)
				radioCustom_ItemStateChanged(event);
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == buttonSave)
				buttonSave_ActionPerformed(event);
		}
	}

    public void init() {
		Locale loc = getLocale();
		// If the bundle cannot be loaded, rBundle stays null and every later getString throws;
		// each catch then falls back to built-in English text.
		try{
		rBundle = ResourceBundle.getBundle("CpmResources",loc);
       	}
       	catch(Exception e)
       	{
       		System.err.println("Error: Could not get CpmResources bundle, defaulting to English.");
       	}
		
		appletW = getSize().width;
		appletH = getSize().height;
		// With no layout manager each control sits at its own setBounds; for a 400x200 applet the
		// title spans (1,1,398,50), the radios sit at x 40 and 200 on y 70, the list and device
		// label on y 100, the text field at x 290, and Save at (170,160).
		setLayout(null);
		setBackground(Color.lightGray);

		String tString ;
		try{
			tString = rBundle.getString("communicationssettings");
		}
		catch(Exception e)
		{
			tString = "Communications Settings";
		}
		
		labelTitle = new Label(tString,Label.CENTER);
		labelTitle.setBounds(1,1,appletW-2,(int)(appletH*.25));
		labelTitle.setFont(new Font("Dialog", java.awt.Font.BOLD, 12));
		add(labelTitle);
		
		GroupType = new CheckboxGroup();

		try{
			tString = rBundle.getString("standard");
		}
		catch(Exception e)
		{
			tString = "Standard";
		}
		radioStandard = new Checkbox(tString, GroupType, true);
		radioStandard.setBounds((int)(appletW*.10), (int)(appletH*.35), 84, 24);
		add(radioStandard);		
			
		try{
			tString = rBundle.getString("custom");
		}
		catch(Exception e)
		{
			tString = "Custom";
		}
		radioCustom = new Checkbox(tString, GroupType, false);		
		radioCustom.setBounds(appletW/2, (int)(appletH*.35), 84, 24);
		add(radioCustom);	
			
		listStandard = new Choice();
		add(listStandard);
		listStandard.setBounds((int)(appletW*.10), (int)(appletH*.5), 96, 34);
		listStandard.setBackground(Color.white);
		
		textFieldCustom = new TextField();
		textFieldCustom.setBounds(appletW/2+90, (int)(appletH*.5), 84, 24);
		add(textFieldCustom);
			
		try{
			tString = rBundle.getString("devicename");
		}
		catch(Exception e)
		{
			tString = "Device Name :";
		}
		labelDevice = new Label(tString);
		labelDevice.setBounds(appletW/2,(int)(appletH*.5), 84, 24);
		add(labelDevice);	
			
		buttonSave = new Button();
		try{
			tString = rBundle.getString("save");
		}
		catch(Exception e)
		{
			tString = "Save";
		}
		buttonSave.setLabel(tString );
		buttonSave.setBounds(appletW/2-30, (int)(appletH*.8), 60, 24);
		buttonSave.setBackground(Color.lightGray);
		add(buttonSave);	
			
		SymItem lSymItem = new SymItem();
		radioStandard.addItemListener(lSymItem);
		radioCustom.addItemListener(lSymItem);
		SymAction lSymAction = new SymAction();
		buttonSave.addActionListener(lSymAction);

		// Hiding the controls with MSG_READ set leaves only the wait message on screen until the
		// read in run finishes.
		m_paintMessage = MSG_READ;
		showComponents(false);
	}
    

	public void paint(Graphics g)
	{
		String text = "";
		boolean dopaint = false;
		// The border is drawn on every paint; text follows only for a message other than MSG_NONE.
		g.drawRect(0,0,appletW-1,appletH-1);
		
		switch (m_paintMessage)
		{
			case MSG_NONE:
				dopaint = false;
				break;
			case MSG_READ:
				try{
						text = rBundle.getString("readmsg");
				}
				catch(Exception e)
				{
						text = "Reading Information, please wait...";
				}
				dopaint = true;
				break;
			case MSG_SAVE:
				try{
						text = rBundle.getString("savemsg");
				}
				catch(Exception e)
				{
						text = "Saving Information, please wait...";
				}
				dopaint = true;
				break;
            case MSG_READERR:
			    try{
						text = rBundle.getString("readerr");
				}
				catch(Exception e)
				{
						text = "Error: Could not read data.";
				}
				dopaint = true;
				break;
			case MSG_SAVEERR:
				try{
						text = rBundle.getString("saveerr");
				}
				catch(Exception e)
				{
						text =  "Error: Could not save data.";
				}
			    dopaint = true;
				break;
		}
		if ( dopaint )
		{
			// The message is drawn at (10,50) in bold 16 of the current font family, and the old
			// font is restored so later drawing is unaffected.
			Font oldFont = g.getFont();
		    Font newFont= new Font(oldFont.getName(), java.awt.Font.BOLD, 16);
		
		    g.setFont(newFont);
		    g.drawString(text, 10, 50 );
		    g.setFont(oldFont);
		}
	}
    
   

	void radioCustom_ItemStateChanged(ItemEvent event) {
		textFieldCustom.setEditable(true);
    	// Switching to custom seeds the text field with the current list choice, so the user edits
    	// from the last standard value.
    	textFieldCustom.setText(listStandard.getSelectedItem());
    	listStandard.setEnabled(false);
	}

	void radioStandard_ItemStateChanged(ItemEvent event) {
		// Back in standard mode the typed name is discarded and only the list supplies the value.
		textFieldCustom.setText("");
		textFieldCustom.setEditable(false);
  	    listStandard.setEnabled(true);
  	}

  	void buttonSave_ActionPerformed(ActionEvent event) {

		m_paintMessage = MSG_SAVE;
		showComponents(false);
  		// The save and reread below run on the event thread, so a queued repaint would not appear
  		// until they end; update paints the saving message immediately.
  		update(getGraphics());
		System.err.println(toString());

  	
  	    if (saveData())
   		{
	  	    //wait a sec and then refresh all data.
  		    try{
			Thread.sleep(1000);
		    }
		    catch(Exception excpt){
		    	System.err.println(excpt.toString());
		    }
	    		
	    	
		    // Rereading reloads the list and radios from the server, so the form shows what was
		    // stored rather than what was typed.
		    if (readData())
		    {
		    	m_paintMessage = MSG_NONE;
			    repaint();
			    showComponents(true);
		    }
		    else
		    {
			    m_paintMessage = MSG_READERR;
			    repaint();
  	    	}
		}
		else
		{
			m_paintMessage = MSG_SAVEERR;
			repaint();
		}
	}
	
		public boolean readData()
		{
		boolean ret = false;

			/* Read the COMPORT.CPM file  */
		try{
			URL recv_url = new URL(getDocumentBase(), 
						"/CPMAGENT/COMPORT.CPM");
		    URLConnection connection = recv_url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
		    BufferedReader read_data = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));
		    connection.connect();
			boolean isStandard;
		    	
		    String switchOption = read_data.readLine();
			// Only a first line that trims to exactly STANDARD selects standard mode; any other
			// text selects custom.
			isStandard = switchOption.trim().equals("STANDARD");
	    	
    		switchOption = read_data.readLine();
    		String inputLine = read_data.readLine();		
			listStandard.removeAll();
			
			// Lines up to the EOF marker become list entries; the first entry is added as read,
			// later ones are trimmed before the check and the add.
			while (!inputLine.equals("EOF"))
			{
				listStandard.addItem(inputLine);
			    inputLine = read_data.readLine().trim();
			}
			//first line tells whether the port is standard or custom, second line holds the port value.
			if (isStandard) {
		    	radioStandard.setState(true);
		    	textFieldCustom.setText("");
		    	textFieldCustom.setEditable(false);
	    	    listStandard.select(switchOption);
    	    	listStandard.setEnabled(true);
			} else {
				radioCustom.setState(true);
	    	    listStandard.setEnabled(false);
	    	    textFieldCustom.setEditable(true);
				textFieldCustom.setText(switchOption);
			}
			read_data.close();
			ret = true;
			}
			catch(Exception e)
			{
				System.err.println(e.toString());
				// A failed read returns at once, so the write probe below runs only after a good
				// read.
				return false;
			}
		//This will see if the configuration can be written to.
		try{
			URL send_url = new URL(getDocumentBase(), 
					 		"/CPMAGENT/CONFIGURATION.CPM");
		    URLConnection connection = send_url.openConnection(); 
			connection.setRequestProperty("content-type", 
					 			"application/x-www-form-urlencoded");
			connection.setUseCaches(false);
		    connection.setDoOutput(true);
		    DataOutputStream send_data = new
					DataOutputStream(connection.getOutputStream());
			
		    // Only an exception counts as failure here; it disables all inputs but leaves ret
		    // true, so callers still hide the message and show the now-disabled form. The body is
		    // sent only when the response is read, and a refused write (status 400 or more) throws.
		    send_data.writeBytes("TEST");
		    connection.connect();
		    send_data.flush();
		    send_data.close();
		    connection.getInputStream().close();
		}
		catch(Exception e)
		{
			//disable applet if the configuration.cpm file can't be written
			radioStandard.setEnabled( false );
			radioCustom.setEnabled( false );
			listStandard.setEnabled( false );
			textFieldCustom.setEnabled( false );
			buttonSave.setEnabled( false );
		}
			
		return ret;
		}
		
//		Reads the data in the background thread.
	public void run()
	{
		// Body of the poll thread launched in start: it performs the initial load once and then
		// ends.
		if (readData())
	    {
			m_paintMessage = MSG_NONE;
		    repaint();
		    showComponents(true);
	    }
	    else
	    {
		    m_paintMessage = MSG_READERR;
		    	repaint();
  	    }
	}
  	
		public boolean saveData()
		{
			boolean ret = false;
			String sData = "";

			try{
			// sData stays empty if neither radio is checked; otherwise it is the trimmed list
			// choice or the trimmed typed name. An empty list has no choice, which throws and
			// counts as a save error.
			if (radioStandard.getState())
				sData = listStandard.getSelectedItem().trim();
			else if (radioCustom.getState())
				sData = textFieldCustom.getText().trim();

				URL send_url = new URL(getDocumentBase(), 
							"/CPMAGENT/COMPORT.CPM");
			    URLConnection connection = send_url.openConnection(); 
				connection.setRequestProperty("content-type", 
								"application/x-www-form-urlencoded");
				connection.setUseCaches(false);
					
			    connection.setDoOutput(true);
			    DataOutputStream send_data = new
						DataOutputStream(connection.getOutputStream());
						
			    // The body is the bare value with no field name; writeBytes keeps only the low
			    // byte of each character. It is sent when the response is read, which throws if the
			    // server refuses the value (status 400 or more).
			    send_data.writeBytes(sData);
			    connection.connect();
			    send_data.flush();
			    send_data.close(); 
			    connection.getInputStream().close();
  			    ret = true;
       		}
	    	catch(Exception e)
			{
				String text;
				try{
					text = rBundle.getString("jcsaveerrmsg");
				}
				catch(Exception e1)
				{
					text = "An error occured while saving the data \n";
				}
				System.err.println(text);
				System.err.println(e.toString());
				// Returning false makes buttonSave_ActionPerformed show MSG_SAVEERR and skip the
				// reread.
				return false;
			}
			return ret;
	}
	
	/**
	 * Callers pair false with a wait or error message and true with MSG_NONE; after a read error
	 * the controls stay hidden so the error text is what remains visible.
	 */
	public void showComponents(boolean visible){
		labelTitle.setVisible(visible);
		radioStandard.setVisible(visible);
		radioCustom.setVisible(visible);
		listStandard.setVisible(visible);
		textFieldCustom.setVisible(visible);
		labelDevice.setVisible(visible);
		buttonSave.setVisible(visible);
	
	}

	public void start(){
	 		// The null check keeps a repeated start from launching a second reader; stop clears
	 		// poll so the next start loads the data again.
	 		if (poll == null){
				poll = new Thread(this);
				poll.start();
			}
	 }

	 public void stop(){
			if (poll != null) {
				poll.stop();
				poll = null;
			}
	 }
	 

}
