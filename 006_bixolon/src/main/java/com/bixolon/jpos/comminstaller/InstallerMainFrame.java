/*
 * Swing window and command-line entry point that finds usable Java runtimes, lets the user pick
 * one or browse to a folder, and passes the chosen path to CommunicationInstaller. With no
 * arguments, main builds the frame and calls initInstaller before initComponent, because
 * initInstaller fills jvmList and initComponent reads it. Clicking install starts a ProgressTask,
 * which polls the shared progressStep field, and a separate thread that runs the installation.
 * progressUpdated writes progressStep from installer events, and propertyChange copies the task's
 * progress to the bar. With any argument, main skips the window, runs a silent install and hands
 * the outcome to Trace.
 */
package com.bixolon.jpos.comminstaller;

import com.bixolon.jpos.comminstaller.common.CommInstallerConst;
import com.bixolon.jpos.comminstaller.common.CommunicationInstaller;
import com.bixolon.jpos.comminstaller.common.InstallerException;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEvent;
import com.bixolon.jpos.comminstaller.progressbar.ProgressUpdatedEventListener;
import com.bixolon.jpos.comminstaller.progressbar.SwingWorker;
import com.bixolon.jpos.comminstaller.util.Trace;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.border.EmptyBorder;

public class InstallerMainFrame extends JFrame implements ActionListener, ItemListener, PropertyChangeListener, ProgressUpdatedEventListener {
	

	private static final long serialVersionUID = 2788410866109549798L;

	private JPanel contentPane;
	private JComboBox comboBox;
	private JButton btnRunInstall;
	private JButton btnChangeInstallLocation;
	
	CommunicationInstaller commInstaller;	

	
	/**
	 * Does no install work itself; it republishes progressStep as its progress every 100 ms, and
	 * the loop ends only once progressStep reaches 100 or more.
	 */
	class ProgressTask extends SwingWorker<Void, Void> {
        /*
         * Main task. Executed in background thread.
         */
        @Override
		public Void doInBackground() {
        	
            setProgress(0);
            
        	while (progressStep < 100){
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
            Toolkit.getDefaultToolkit().beep();
            
            // Undoes the disabled button and wait cursor set when the install started, which
            // matters after a failure, since success ends the process.
            btnRunInstall.setEnabled(true);
            setCursor(null); //turn off the wait cursor
        }
    }	
	
	/**
	 * jvmList holds the real runtime paths used for installing; viewList is a display copy at the
	 * same indices, so the combo's selected index maps straight into jvmList.
	 */
	String [] jvmList = null;
	String [] viewList = null;
	/**
	 * These must equal the button labels, because a JButton's action command defaults to its text.
	 */
	final String ACTION_CMD_CHANGE = "Change install location";
	final String ACTION_CMD_INSTALL = "Run install";
	final String ACTION_CMD_SILENTSCRIPT = "Create Script for silent";
	private JProgressBar progressBar;

	
	public InstallerMainFrame() {
		setFont(new Font("Arial Black", Font.PLAIN, 12));
		setTitle(CommInstallerConst.MessageBoxTitle);
		setResizable(false);
		setAlwaysOnTop(true);
		

		setBounds(100, 100, 452, 158);
		contentPane = new JPanel();
		contentPane.setFont(new Font("Arial", Font.PLAIN, 12));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// A null layout means every component below is placed by its fixed bounds.
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("Java Location");
		lblNewLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		lblNewLabel.setBounds(12, 11, 108, 15);
		contentPane.add(lblNewLabel);
		
		comboBox = new JComboBox();
		comboBox.setFont(new Font("Arial", Font.PLAIN, 12));
		comboBox.addItemListener(this);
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
		
		btnCreateScript = new JButton("Create Script for silent");
		// Hidden; its action only reports that the feature is unsupported.
		btnCreateScript.setVisible(false);
		btnCreateScript.addActionListener(this);
		btnCreateScript.setPreferredSize(new Dimension(120, 31));
		btnCreateScript.setMinimumSize(new Dimension(120, 31));
		btnCreateScript.setMaximumSize(new Dimension(120, 31));
		btnCreateScript.setFont(new Font("Arial", Font.PLAIN, 12));
		btnCreateScript.setBounds(12, 93, 174, 31);
		contentPane.add(btnCreateScript);
		
		// Only the action path does work, because itemStateChanged is empty; toggling it rebuilds
		// the runtime list.
		chckbxIncludeJdk = new JCheckBox("include JDK");
		chckbxIncludeJdk.addActionListener(this);
		chckbxIncludeJdk.addItemListener(this);
		chckbxIncludeJdk.setFont(new Font("Arial", Font.PLAIN, 12));
		chckbxIncludeJdk.setBounds(114, 11, 122, 15);
		contentPane.add(chckbxIncludeJdk);
		

	}

	/**
	 * Set by checkJVMListAndInstallFiles to decide which runtime lists may be shown.
	 */
	private boolean isX64Java = false;
	private boolean isValid64bitsFiles = false;
	private boolean isValid32bitsFiles = false;

	/**
	 * Must run before initComponent, since it creates the installer and fills jvmList; it can also
	 * end the process if no runtime qualifies.
	 */
	public void initInstaller(){
		commInstaller = new CommunicationInstaller();
		commInstaller.addProgressUpdatedEventListener(this);
		
		checkJVMListAndInstallFiles();
	}

	
	public void initComponent(){

		// Cloning keeps jvmList unchanged, so a path such as C:\jre shows as C:\jre-installed.
		// while installation still receives C:\jre.
		viewList = jvmList.clone();
		
		for (int i = 0 ; i < jvmList.length ;i++ ){
			if (commInstaller.isInstall(viewList[i])){
				viewList[i] =  jvmList[i] + "-installed.";
			}
		}
		
		comboBox.removeAllItems();
		comboBox.setModel(new DefaultComboBoxModel<String>(viewList));
		
		
	}

	
	/**
	 * Keeps the 32-bit list only when it is non-empty and its install files check out, and
	 * likewise the 64-bit list, which is queried only on 64-bit Java. For example, 64-bit Java
	 * with valid 64-bit files but bad 32-bit files lists only 64-bit runtimes.
	 */
	private void checkJVMListAndInstallFiles() {
		isX64Java = CommonUtility.isX64Java();
		
		isValid32bitsFiles = commInstaller.checkInstallFiles(false);
		if (isX64Java)
			isValid64bitsFiles = commInstaller.checkInstallFiles(isX64Java);
		
		
		// The checkbox decides whether JDKs join the search.
		List<String> Java32bitsList = commInstaller.getJVMList(CommInstallerConst.minimumJavaVersion, false, chckbxIncludeJdk.isSelected());
		List<String> Java64bitsList = new ArrayList<String>();
		if (isX64Java)
			Java64bitsList = commInstaller.getJVMList(CommInstallerConst.minimumJavaVersion, isX64Java, chckbxIncludeJdk.isSelected());
		
	
		List<String> totalList = new ArrayList<String>();
		totalList.clear();

		if (!isX64Java) {
			if (Java32bitsList.size()>0 && isValid32bitsFiles)
				totalList.addAll(Java32bitsList);
		} else {
			if (Java32bitsList.size()>0 && isValid32bitsFiles)
				totalList.addAll(Java32bitsList);
			if (Java64bitsList.size()>0 && isValid64bitsFiles)
				totalList.addAll(Java64bitsList);
		}
		
		// Also reachable from toggling the checkbox, so an empty result there ends the whole
		// program too.
		if (totalList.size() == 0){
			JOptionPane.showMessageDialog(this, "Could not find CommInstall files.\n Exit the program.", "BIXOLON CommInstaller", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		
		
		jvmList = new String[totalList.size()];
		totalList.toArray(jvmList);
	}
	
	
	private void install(String targetJREPath) throws FileNotFoundException, IOException {
		commInstaller.runInstall(targetJREPath);
	}
		

	private void silentInstall() throws FileNotFoundException, InstallerException, IOException {
		// Makes progressUpdated print each step to standard output, since no window is shown.
		isConsole = true;
		// The installer chooses the target from the minimum version and bitness; jvmList is not
		// used here.
		commInstaller.runSilentInstall(CommInstallerConst.minimumJavaVersion, CommonUtility.isX64Java());	
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ( e.getActionCommand().equals(ACTION_CMD_CHANGE)) {
			JFileChooser chooser = new JFileChooser();
		    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		    // The chosen folder is put first, so [A, B] becomes [folder, A, B] and the rebuilt
		    // combo's first entry is the new folder.
		    if ( chooser.showOpenDialog(null) ==  JFileChooser.APPROVE_OPTION ){
		    	String changeLocation = chooser.getSelectedFile().toString();
		    	String[] temp = new String[jvmList.length+1];
		    	temp[0] = changeLocation;
		    	for (int i = 1; i < temp.length ; i++) {
		    		temp[i] = jvmList[i-1];
		    	}
		    	jvmList = temp.clone();
		    	initComponent();
		    }
		    
		} else if (e.getActionCommand().equals(ACTION_CMD_INSTALL)){
			// Stays disabled until ProgressTask finishes, so a second install cannot start
			// meanwhile.
			btnRunInstall.setEnabled(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// Reset before the new task, or a 100 left from a failed run would end its loop at
			// once.
			progressStep = 0;				
			task = new ProgressTask();
			task.addPropertyChangeListener(this);
			task.execute();

			// Captured on the event thread so later combo changes or a new jvmList array cannot
			// change which path this run installs.
			final int idx = comboBox.getSelectedIndex();
			final String[] targetList = jvmList;
			new Thread(new Runnable() {
				public void run() {
					try {
						// Blocks this worker thread; on success the dialog and exit are queued on
						// the event thread.
						install(targetList[idx]);
						
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, "Installation is completed.", "Information", JOptionPane.INFORMATION_MESSAGE);
								System.exit(0);
							}
						});
					} catch (Exception ex) {
						// Forcing 100 lets ProgressTask's loop end so its done step restores the
						// button and cursor.
						progressStep = 100;
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(null, "Installation is failed.\n\n" + ex.getMessage(), "Warning", JOptionPane.INFORMATION_MESSAGE);
							}
						});
					}
				}
			}).start();
		} else if ( e.getActionCommand().equals(ACTION_CMD_SILENTSCRIPT)){
			JOptionPane.showMessageDialog(null, "Current version is not supported.", "Information", JOptionPane.INFORMATION_MESSAGE);
		} else if (e.getActionCommand().equals("include JDK")){
			checkJVMListAndInstallFiles();
			initComponent();
		}
	}
	
	
	/**
	 * Invoked when task's progress property changes.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
        if ("progress" == evt.getPropertyName()) {
            // The value is whatever ProgressTask last passed to setProgress, copied from
            // progressStep.
            int progress = (Integer) evt.getNewValue();
            progressBar.setValue(progress);
        }		
	}

	@Override
	public void progressUpdated(ProgressUpdatedEvent e) {
		// Only stores the step for ProgressTask to poll; in silent mode it also prints a line such
		// as "50% message".
		progressStep = e.getStep();
		if (isConsole){
			System.out.println(progressStep +"% " + e.getUpdateMessage());
		}
	}



	boolean isConsole = false;
	private ProgressTask task;
	int progressStep;
	private JButton btnCreateScript;
	private JCheckBox chckbxIncludeJdk;
	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		
		// Any argument at all selects silent mode.
		if (args.length == 0 || args == null){
			//GUI
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					try {
						InstallerMainFrame frame = new InstallerMainFrame();
						frame.initInstaller();
						frame.initComponent();
						frame.setVisible(true);
						frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, e.getMessage(), "Communication Installer", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		} else {
			Trace.getInstance().addLog("Run Silent mode.");

			//silent
			InstallerMainFrame frame = new InstallerMainFrame();
			frame.initInstaller();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			
			boolean success = false;
					
			try {
				frame.silentInstall();		
				Trace.getInstance().addLog("Installation Success!!");
				success = true;
			} catch (FileNotFoundException e) {
				Trace.getInstance().addLog("Installation is failed :"+e.getMessage());
				e.printStackTrace();
			} catch (InstallerException e) {
				Trace.getInstance().addLog("Installation is failed : "+e.getMessage());

				e.printStackTrace();
			} catch (IOException e) {
				Trace.getInstance().addLog("Installation is failed : "+e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Trace.getInstance().addLog("Installation is failed : "+e.getMessage());
				e.printStackTrace();
			} finally {
				// Runs after success and after every caught failure, with success still false in
				// the failure cases.
				Trace.getInstance().write(success);	
			}
		}
	}
}
