/*
 * Swing installer window that lists Java runtime locations found by CommunicationInstaller, lets
 * the user pick one or add a directory, and installs into the chosen one on a background thread.
 * Any command-line argument skips the window and runs a silent install instead, with the outcome
 * written through CommLog. Progress moves from the installer's progressUpdated callbacks into the
 * shared progressStep field. A SwingWorker polls that field and republishes it as its "progress"
 * property, and propertyChange pushes that property into the bar. initInstaller must run before
 * updateJVMListView, which copies the jvmStringArr that updateInstalledJVMList fills.
 */
package com.bixolon.jpos.comminstaller;

import com.bixolon.jpos.comminstaller.common.CommunicationInstaller;
import com.bixolon.jpos.comminstaller.common.InstallerException;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEvent;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEventListener;
import javax.swing.SwingWorker;
import com.bixolon.jpos.comminstaller.trace.CommLog;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import org.apache.commons.lang.SystemUtils;

public class InstallerMainFrame extends JFrame implements ActionListener, PropertyChangeListener, ProgressUpdatedEventListener {

	private static final long serialVersionUID = 2788410866109549798L;
	private JPanel contentPane;
	private JComboBox comboBox;
	private JButton btnRunInstall,btnChangeInstallLocation;
	
	/**
	 * Polls progressStep every 100 ms and republishes it through setProgress, so listeners get the
	 * value on the event dispatch thread. SwingWorker.setProgress only accepts 0 to 100, so
	 * progressStep has to stay in that range.
	 */
	class ProgressTask extends SwingWorker<Void, Void> {
        /*
         * Main task. Executed in background thread.
         */
        @Override
        public Void doInBackground() {
            //Initialize progress property.
            setProgress(0);
			// The loop ends only once progressStep reaches 100, either from an installer callback
			// or from the failure paths in actionPerformed that force it to 100.
			while (progressStep < 100) {
				//Poll the installer progress every 100 ms.
	            try {
	                Thread.sleep(100);
	            } catch (InterruptedException ignore) {}
	            setProgress(progressStep);
			}
            return null;
        }

        /*
         * Executed in event dispatching thread
         */
        @Override
        public void done() {
        	// done runs on the event dispatch thread after doInBackground returns, so these Swing
        	// calls need no invokeLater.
        	Toolkit.getDefaultToolkit().beep();
            btnRunInstall.setEnabled(true);
            setCursor(null); //turn off the wait cursor
        }
    }

	/**
	 * Keeps at most one of the 32bit and 64bit radio buttons selected.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private CommunicationInstaller commInstaller;
	/**
	 * jvmStringArr holds the real paths used for installing; viewList has the same order with a
	 * display suffix, so a combo index also indexes jvmStringArr.
	 */
	private String [] jvmStringArr = null;
	private String [] viewList = null;
	/**
	 * actionPerformed matches these against the action command, which defaults to the button text,
	 * so they must equal the button labels.
	 */
	private final String ACTION_CMD_CHANGE = "Change install location";
	private final String ACTION_CMD_INSTALL ="Run install";
	private JProgressBar progressBar;
	/**
	 * Set only by silentInstall, so that progressUpdated also prints each step to standard output.
	 */
	boolean isConsole = false;
	private ProgressTask task;
	/**
	 * Written on the installer's thread by progressUpdated and read by ProgressTask; a value of
	 * 100 stops the polling.
	 */
	private int progressStep;
	private JButton btnCreateScript;
	private JCheckBox chckbxIncludeJdk;
	private JRadioButton rdbtnJava32bit;
	private JRadioButton rdbtnJava64bit;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Any argument at all selects silent mode; the argument values themselves are never read.
		if(args.length !=0 && args != null)
		{
			CommLog.getInstance().addLog("Run Silent mode.");
			
			// The frame is built only to create the installer and its state; it is never made
			// visible in this branch.
			InstallerMainFrame frame = new InstallerMainFrame();
			frame.initInstaller();
			
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			boolean success = false;
			try {
				frame.silentInstall();
				CommLog.getInstance().addLog("Installation Success!!");
				success=true;
			} catch (FileNotFoundException e) {
				CommLog.getInstance().addLog("Installation is failed :" + e.getMessage());
				e.printStackTrace();
			} catch (InstallerException e) {
				CommLog.getInstance().addLog("Installation is failed : " + e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				CommLog.getInstance().addLog("Installation is failed : " + e.getMessage());
				e.printStackTrace();
			}catch (Exception e) {
				CommLog.getInstance().addLog("Installation is failed : " + e.getMessage());
				e.printStackTrace();
			}
			finally{
				// The log is written on every path, with success telling whether silentInstall
				// returned normally.
				CommLog.getInstance().write(success);
			}
		}
		else
		{
			// The window is created and shown on the event dispatch thread; a failure during setup
			// shows its message in a dialog.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						InstallerMainFrame frame = new InstallerMainFrame();
						frame.initInstaller();
						frame.updateJVMListView();
						frame.setVisible(true);
						frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, e.getMessage(), "Communication Installer", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		}
	}

	/**
	 * Create the frame.
	 */
	public InstallerMainFrame() {
		setFont(new Font("Arial Black", Font.PLAIN, 12));
		setTitle("BIXOLON Communication Installer");
		setResizable(false);
		setAlwaysOnTop(true);
		setBounds(100, 100, 452, 158);
		contentPane = new JPanel();
		contentPane.setFont(new Font("Arial", Font.PLAIN, 12));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout every component is placed by its fixed bounds, and
		// setResizable(false) keeps those positions valid.
		contentPane.setLayout(null);
		
		
		JLabel lblNewLabel = new JLabel("Java Location");
		lblNewLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		lblNewLabel.setBounds(12, 11, 108, 15);
		contentPane.add(lblNewLabel);
		
		comboBox = new JComboBox<String>();
		comboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		comboBox.setBounds(12, 33, 365, 23);
		contentPane.add(comboBox);
		
		btnRunInstall = new JButton("Run install");
		btnRunInstall.setFont(new Font("Arial", Font.PLAIN, 12));
		btnRunInstall.setMaximumSize(new Dimension(120, 31));
		btnRunInstall.setMinimumSize(new Dimension(120, 31));
		btnRunInstall.setPreferredSize(new Dimension(120, 31));
		btnRunInstall.addActionListener(this);
		btnRunInstall.setBounds(312, 93, 122, 31);
		contentPane.add(btnRunInstall);
		
		btnChangeInstallLocation = new JButton("Change install location");
		btnChangeInstallLocation.setToolTipText("Change install location");
		btnChangeInstallLocation.setFont(new Font("Arial", Font.PLAIN, 12));
		btnChangeInstallLocation.addActionListener(this);
		btnChangeInstallLocation.setBounds(389, 33, 45, 23);
		contentPane.add(btnChangeInstallLocation);
		
		progressBar = new JProgressBar();
		progressBar.setFont(new Font("Arial", Font.PLAIN, 12));
		progressBar.setDoubleBuffered(true);
		progressBar.setBounds(12, 66, 422, 17);
		contentPane.add(progressBar);
		
		// Hidden, and its command only shows a "not supported" message.
		btnCreateScript = new JButton("Create Script for silent");
		btnCreateScript.setVisible(false);
		btnCreateScript.addActionListener(this);
		btnCreateScript.setPreferredSize(new Dimension(120, 31));
		btnCreateScript.setMinimumSize(new Dimension(120, 31));
		btnCreateScript.setMaximumSize(new Dimension(120, 31));
		btnCreateScript.setFont(new Font("Arial", Font.PLAIN, 12));
		btnCreateScript.setBounds(12, 93, 174, 31);
		contentPane.add(btnCreateScript);
		
		// Toggling this re-queries the list for whichever bitness radio button is selected.
		chckbxIncludeJdk = new JCheckBox("include JDK");
		chckbxIncludeJdk.addActionListener(this);
		chckbxIncludeJdk.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxIncludeJdk.setBounds(114, 11, 108, 15);
		contentPane.add(chckbxIncludeJdk);
		
		rdbtnJava32bit = new JRadioButton("32bit Java");
		rdbtnJava32bit.addActionListener(this);
		rdbtnJava32bit.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnJava32bit.setBounds(246, 7, 92, 23);
		buttonGroup.add(rdbtnJava32bit);
		contentPane.add(rdbtnJava32bit);
		
		rdbtnJava64bit = new JRadioButton("64bit Java");
		rdbtnJava64bit.addActionListener(this);
		rdbtnJava64bit.setFont(new Font("Arial", Font.PLAIN, 12));
		rdbtnJava64bit.setBounds(342, 7, 92, 23);
		buttonGroup.add(rdbtnJava64bit);
		contentPane.add(rdbtnJava64bit);
	}
	
	private boolean isX64Java = false;
	private boolean isValid64bitsFiles = false;
	private boolean isValid32bitsFiles = false;
	private List<String> javaList;
	/**
	 * Registers the frame for progress events, preselects the radio button matching the running
	 * JVM's bitness, and checks the 32-bit and 64-bit install files before loading the JVM list.
	 */
	private void initInstaller()
	{
		commInstaller = new CommunicationInstaller();
		commInstaller.addProgressUpdatedEventListener(this);
		javaList = new ArrayList<String>();
		
		rdbtnJava32bit.setSelected(!CommonUtility.isX64Java());
		rdbtnJava64bit.setSelected(CommonUtility.isX64Java());
		
		isX64Java = CommonUtility.isX64Java();
		isValid32bitsFiles = commInstaller.checkInstallFiles(false);
		isValid64bitsFiles = commInstaller.checkInstallFiles(true);
		
		// On Linux the JDK checkbox is hidden and only the radio button for the running JVM's
		// bitness stays visible, so the bitness cannot be switched there.
		if ( SystemUtils.IS_OS_LINUX) {
			
			chckbxIncludeJdk.setVisible(false);
			if (isX64Java) {
				rdbtnJava32bit.setVisible(false);
			} else {
				rdbtnJava64bit.setVisible(false);
			}

			
		}
		updateInstalledJVMList(isX64Java);
	}
	
	/**
	 * Needs jvmStringArr to be set. For example, if "/opt/jre" is already installed, the combo
	 * shows "/opt/jre-installed." while jvmStringArr still holds "/opt/jre".
	 */
	private void updateJVMListView()
	{
		viewList = jvmStringArr.clone();
		for (int i = 0; i < jvmStringArr.length; i++) {
			// viewList[i] is still unchanged at this point, so isInstall gets the plain path.
			if(commInstaller.isInstall(viewList[i]))
				viewList[i] = new StringBuilder(String.valueOf(jvmStringArr[i])).append("-installed.").toString();
		}
		
		comboBox.removeAllItems();
		// Replacing the model drops the previous selection, so the first entry becomes selected.
		comboBox.setModel(new DefaultComboBoxModel<String>(viewList));
	}
	
	private void updateInstalledJVMList(boolean isX64)
	{
		// Passes a fixed 1.5, the requested bitness and the JDK checkbox state to the installer's
		// JVM lookup.
		javaList = commInstaller.getJVMList(1.5, isX64, chckbxIncludeJdk.isSelected());
		
		// An empty result only shows a warning; the method goes on and stores an empty array.
		if(javaList==null || javaList.size()==0)
		{
			JOptionPane.showMessageDialog(this,"Could not find installed java.", "BIXOLON CommInstaller", JOptionPane.ERROR_MESSAGE);
		}
		
		// The 32-bit files are always required and the 64-bit files only when a 64-bit list is
		// requested; if the required files are missing, the process exits.
		if(!this.isValid32bitsFiles||(isX64 && !this.isValid64bitsFiles))
		{
			JOptionPane.showMessageDialog(this,"Could not find CommInstall files.\n Exit the program.", "BIXOLON CommInstaller",JOptionPane.ERROR_MESSAGE);
			System.exit(0);
			return;
		}
		
		jvmStringArr = new String[javaList.size()];
		javaList.toArray(jvmStringArr);
	}
	
	private void install(String targetJREPath) throws FileNotFoundException, IOException 
	{
		commInstaller.runInstall(targetJREPath);
	}

	/**
	 * Bitness comes from the running JVM, not from the radio buttons, which silent mode never
	 * shows.
	 */
	private void silentInstall() throws FileNotFoundException,InstallerException, IOException
	{
		isConsole = true;
		commInstaller.runSilentInstall(1.5,CommonUtility.isX64Java());
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The chosen directory is put in front of the list, so [A, B] becomes [D, A, B] and D is
		// the entry selected after the rebuild.
		if(e.getActionCommand().equals(ACTION_CMD_CHANGE))
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			
			if(chooser.showOpenDialog(null)==JFileChooser.APPROVE_OPTION)
			{
				String changeLocation = chooser.getSelectedFile().toString();
				String [] temp = new String[jvmStringArr.length+1];
				temp[0] = changeLocation;
				
				for (int i = 1; i < temp.length; i++) {
					temp[i]=jvmStringArr[i-1];
				}
				
				jvmStringArr = temp.clone();
				updateJVMListView();
			}
		}
		else if(e.getActionCommand().equals(ACTION_CMD_INSTALL))
		{
			try {
				// The button stays disabled until ProgressTask.done enables it again.
				btnRunInstall.setEnabled(false);
	            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	            progressStep = 0;
	            task = new ProgressTask();
	            task.addPropertyChangeListener(this);
	            task.execute();
	            
				// The combo index also indexes jvmStringArr because viewList keeps the same order.
				final int idx = comboBox.getSelectedIndex();
				final String targetJREPath = jvmStringArr[idx];
				// The install runs on its own thread so the event dispatch thread stays free to
				// repaint the progress bar.
				new Thread(new Runnable() {
					public void run() {
						try {
							install(targetJREPath);
							EventQueue.invokeLater(new Runnable() {
								public void run() {
				
				JOptionPane.showMessageDialog(null, "Installation is completed.", "Information", JOptionPane.INFORMATION_MESSAGE );

				// After a successful install the whole process exits once the dialog is closed.
				System.exit(0);
								}
							});
						} catch (final Exception ex) {
							// Forcing 100 ends ProgressTask's loop, so done() re-enables the
							// button and clears the wait cursor.
							progressStep=100;
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog(null, "Installation is failed.\n\n" + ex.getMessage(), "Warning", JOptionPane.INFORMATION_MESSAGE);
								}
							});
						}
					}
				}).start();
				
			} 
			catch (Exception ex) 
			{
				// Forcing 100 here likewise stops the worker if it has already been started.
				progressStep=100;
				JOptionPane.showMessageDialog(null, "Installation is failed.\n\n" + ex.getMessage(), "Warning", JOptionPane.INFORMATION_MESSAGE);
			}
		} 
		else if(e.getActionCommand().equals("Create Script for silent"))
		{
			JOptionPane.showMessageDialog(null, "Current version is not supported.", "Information", JOptionPane.INFORMATION_MESSAGE );
		}
		else if(e.getActionCommand().equals("include JDK"))
		{
			updateInstalledJVMList(rdbtnJava64bit.isSelected());
			updateJVMListView();
		}
		else if(e.getActionCommand().equals("32bit Java"))
		{
			updateInstalledJVMList(false);
			updateJVMListView();
		}
		
		else if(e.getActionCommand().equals("64bit Java"))
		{
			updateInstalledJVMList(true);
			updateJVMListView();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// "progress" is the property name that SwingWorker.setProgress fires.
		if ("progress" == evt.getPropertyName() ) {
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
            
        } 
	}

	@Override
	public void progressUpdated(ProgressUpdatedEvent e) {
		// Called on the installer's thread; it only stores the step, and ProgressTask carries it
		// to the bar.
		progressStep = e.getStep();
		
		if(isConsole)
			System.out.println(new StringBuilder(String.valueOf(progressStep)).append("% ").append(e.getUpdateMessage()).toString());
	}
}
