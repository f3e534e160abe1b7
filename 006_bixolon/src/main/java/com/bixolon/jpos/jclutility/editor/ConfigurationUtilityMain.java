/*
 * Runs the Swing main window of a JavaPOS configuration editor. It shows registered devices as a
 * tree of category and logical device name, and routes every button, menu item and tree selection
 * to this one object. At construction it makes sure jpos.xml exists in the working directory,
 * offering to create it and exiting if refused. It then points ConfigurationManager at that file
 * and fills the tree. Adding a device goes through a device-selection dialog, then
 * addDeviceSelected, then a configuration dialog, then portConfigurationSaved, which adds or saves
 * the entry. Most actions end in refreshDeviceTree, which reloads the registry from the named file
 * before rebuilding the tree.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.event.AddDeviceSelectedEvent;
import com.bixolon.jpos.jclutility.editor.event.DeviceSelectedEventListener;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.prop.PropUtil;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang.SystemUtils;

/**
 * One instance listens for buttons, menu items, tree selection and events from the configuration
 * dialogs.
 */
public class ConfigurationUtilityMain implements DeviceSelectedEventListener, PortConfigurationSavedEventListener, ActionListener,
		TreeSelectionListener {

	JFrame frame;
	private JButton addDeviceButton;
	private JButton removeDeviceButton;
	private JButton modifyDeviceButton;
	private JButton checkHealthButton;
	private JButton exitButton;
	private JTree deviceTree;
	private SelectDeviceDialog selectDeviceDialog;
	private DeviceConfigurationDialog deviceConfigDialog;
	private CashDrawerConfigurationDialog cashDrawerConfigDialog;

	private DefaultMutableTreeNode rootNode;
	private ConfigurationManager configManager;
	private String selectedDeviceName;

	private String xmlFilePath;

	/**
	 * True only while a device row at depth three is selected. Remove, modify and check health are
	 * ignored while it is false.
	 */
	boolean deviceSelected = false;

	/**
	 * Each string serves as both the component's label and its action command, and actionPerformed
	 * dispatches on these same constants.
	 */
	private final String addDeviceCommand = "Add Device";
	private final String addCashDrawerCommand = "Add CashDrawer";
	private final String removeDeviceCommand = "Remove Device";
	private final String modifyDeviceCommand = "Modify Device";
	private final String checkHealthCommand = "Check Health";
	private final String exitCommand = "Exit";
	private final String newCommand = "New";
	private final String openCommand = "Open";
	private final String saveAsCommand = "Save As";
	private final String portRangeCommand = "Port Range setting";
	private final String traceCommand = "Trace setting";
	private final String commsModuleCommand = "Comms module setting";
	private final String communicationInstallerCommand = "Communication Installer";

	private JLabel nameLabel;
	private JLabel ldnLabel;
	private JLabel portLabel;

	private JMenuItem portRangeItem;
	private JMenuItem saveAsItem;
	private JMenuItem openItem;
	private JMenuItem newItem;
	private JMenuItem communicationInstallerItem;
	private JMenuItem traceItem;
	private JMenuItem commsModuleItem;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {

		// Builds and shows the window on the AWT event thread through the launcher.
		EventQueue.invokeLater(new ConfigurationUtilityLauncher());
	}

	/**
	 * Create the application.
	 */
	public ConfigurationUtilityMain() {
		// buildUI must come first because refreshDeviceTree uses deviceTree and rootNode.
		buildUI();
		xmlFilePath = ConfigurationManager.DEFAULT_XML_FILE_NAME;

		// jpos.xml is looked up relative to the process working directory.
		if (!xmlFileExists()) {
			int option = JOptionPane.showConfirmDialog(null, "Do you want to create jpos.xml file?",
					"JavaPOS Configuration Utility", JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including closing the dialog, ends the process.
			if (option != JOptionPane.YES_OPTION) {
				System.exit(0);
			}

			try {
				File xmlFile = new File(xmlFilePath);
				xmlFile.createNewFile();
				// The name is set before the reload so the registry targets the new file, and
				// saveFile writes the registry into the file that createNewFile left empty.
				ConfigurationManager.xmlFileName = xmlFilePath;
				ConfigurationManager.getInstance().reloadEntryRegistry();
				ConfigurationManager.getInstance().saveFile(xmlFilePath);
			} catch (IOException e) {
				// If createNewFile throws, the lines that set xmlFileName are skipped. The name
				// stays empty and the tree below is built from an empty registry.
				JOptionPane.showMessageDialog(null, "Cannot create jpos.xml", "JavaPOS Configuration Utility",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			ConfigurationManager.xmlFileName = xmlFilePath;
		}
		selectedDeviceName = "";
		configManager = ConfigurationManager.getInstance();
		configManager.reloadEntryRegistry();

		refreshDeviceTree();

		// The three dialogs are created once and reused. This object attaches itself as listener
		// just before each use.
		selectDeviceDialog = new SelectDeviceDialog();
		deviceConfigDialog = new DeviceConfigurationDialog();
		cashDrawerConfigDialog = new CashDrawerConfigurationDialog();

	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void buildUI() {
		frame = new JFrame();
		frame.setResizable(false);
		frame.getContentPane().setEnabled(false);
		frame.setTitle("BIXOLON JavaPOS Configuration Utility");
		frame.setBounds(100, 100, 575, 310);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A null layout with absolute bounds; the frame is fixed-size and not resizable, so these
		// coordinates hold.
		frame.getContentPane().setLayout(null);

		addDeviceButton = new JButton(addDeviceCommand);
		addDeviceButton.setFont(UIManager.getFont("Button.font"));
		addDeviceButton.addActionListener(this);
		addDeviceButton.setBounds(12, 10, 159, 30);
		frame.getContentPane().add(addDeviceButton);

		removeDeviceButton = new JButton(removeDeviceCommand);
		removeDeviceButton.addActionListener(this);
		removeDeviceButton.setBounds(12, 86, 159, 30);
		frame.getContentPane().add(removeDeviceButton);

		modifyDeviceButton = new JButton(modifyDeviceCommand);
		modifyDeviceButton.addActionListener(this);
		modifyDeviceButton.setBounds(12, 124, 159, 30);
		frame.getContentPane().add(modifyDeviceButton);

		checkHealthButton = new JButton(checkHealthCommand);
		checkHealthButton.addActionListener(this);
		checkHealthButton.setBounds(12, 178, 159, 30);
		frame.getContentPane().add(checkHealthButton);

		exitButton = new JButton(exitCommand);
		exitButton.addActionListener(this);
		exitButton.setBounds(12, 216, 159, 30);
		frame.getContentPane().add(exitButton);

		JTextPane registeredDeviceListTextArea = new JTextPane();
		registeredDeviceListTextArea.setBackground(UIManager.getColor("Label.background"));
		registeredDeviceListTextArea.setText("Registered Device List in jpos.xml");
		registeredDeviceListTextArea.setBounds(179, 10, 206, 21);
		frame.getContentPane().add(registeredDeviceListTextArea);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(183, 35, 202, 213);
		frame.getContentPane().add(scrollPane_1);

		deviceTree = new JTree();
		deviceTree.addTreeSelectionListener(this);
		scrollPane_1.setViewportView(deviceTree);
		deviceTree.setScrollsOnExpand(false);
		deviceTree.setFont(new Font("Arial", Font.PLAIN, 12));
		deviceTree.setDoubleBuffered(true);

		rootNode = new DefaultMutableTreeNode("Device");

		JLabel lblDeviceName = new JLabel("Device Name : ");
		lblDeviceName.setBounds(397, 67, 109, 15);
		frame.getContentPane().add(lblDeviceName);

		JLabel lblLDN = new JLabel("LDN :");
		lblLDN.setBounds(398, 109, 108, 15);
		frame.getContentPane().add(lblLDN);

		JLabel lblUsingPort = new JLabel("Using Port :");
		lblUsingPort.setBounds(397, 152, 109, 15);
		frame.getContentPane().add(lblUsingPort);

		JLabel lblDeviceDescription = new JLabel("Device Description");
		lblDeviceDescription.setHorizontalAlignment(SwingConstants.CENTER);
		lblDeviceDescription.setBounds(397, 35, 163, 15);
		frame.getContentPane().add(lblDeviceDescription);

		nameLabel = new JLabel("");
		nameLabel.setBounds(407, 86, 159, 15);
		frame.getContentPane().add(nameLabel);

		ldnLabel = new JLabel("");
		ldnLabel.setBounds(407, 127, 159, 15);
		frame.getContentPane().add(ldnLabel);

		portLabel = new JLabel("");
		portLabel.setBounds(415, 170, 151, 15);
		frame.getContentPane().add(portLabel);

		JButton addCashDrawerButton = new JButton(addCashDrawerCommand);
		addCashDrawerButton.setFont(UIManager.getFont("Button.font"));
		addCashDrawerButton.addActionListener(this);
		addCashDrawerButton.setBounds(12, 48, 159, 30);
		frame.getContentPane().add(addCashDrawerButton);

		JMenuBar menuBar = new JMenuBar();
		menuBar.setDoubleBuffered(true);
		frame.setJMenuBar(menuBar);

		// A disabled, unfocusable menu with a blank title and a 100-pixel minimum width, used as a
		// spacer before the File menu.
		JMenu prefixMenu = new JMenu("  ");
		prefixMenu.setEnabled(false);
		prefixMenu.setFocusTraversalKeysEnabled(false);
		prefixMenu.setFocusable(false);
		prefixMenu.setRolloverEnabled(false);
		prefixMenu.setRequestFocusEnabled(false);
		prefixMenu.setMinimumSize(new Dimension(100, 0));
		menuBar.add(prefixMenu);

		JMenu fileMenu = new JMenu("File");
		fileMenu.setActionCommand("File");
		menuBar.add(fileMenu);

		openItem = new JMenuItem(openCommand);
		openItem.addActionListener(this);
		newItem = new JMenuItem(newCommand);
		newItem.addActionListener(this);
		fileMenu.add(newItem);
		fileMenu.add(openItem);

		saveAsItem = new JMenuItem(saveAsCommand);
		saveAsItem.addActionListener(this);
		fileMenu.add(saveAsItem);

		JMenu prefixMenu2 = new JMenu("  ");
		menuBar.add(prefixMenu2);

		JMenu advancedMenu = new JMenu("Advanced");
		menuBar.add(advancedMenu);

		communicationInstallerItem = new JMenuItem(communicationInstallerCommand);
		communicationInstallerItem.addActionListener(this);

		traceItem = new JMenuItem(traceCommand);
		traceItem.addActionListener(this);
		advancedMenu.add(traceItem);

		portRangeItem = new JMenuItem(portRangeCommand);
		portRangeItem.addActionListener(this);
		advancedMenu.add(portRangeItem);

		commsModuleItem = new JMenuItem(commsModuleCommand);
		commsModuleItem.addActionListener(this);
		advancedMenu.add(commsModuleItem);

		// The comms module item stays hidden on Windows.
		if (SystemUtils.IS_OS_WINDOWS) {
			commsModuleItem.setVisible(false);
		}
	}

	private boolean xmlFileExists() {
		File xmlFile = null;
		xmlFile = new File(xmlFilePath);

		return xmlFile.exists();
	}

	/**
	 * Rebuilds the tree from a freshly reloaded registry, so entries added to memory without a
	 * save no longer appear.
	 */
	private void refreshDeviceTree() {
		rootNode.removeAllChildren();

		configManager.reloadEntryRegistry();

		String supportedCategory = PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "DEVCAT_LIST", "");
		if (supportedCategory.equals("")) {
			return;
		}
		// Example: a DEVCAT_LIST value of "A,B" gives two category nodes, each holding the logical
		// device names that the registry lists for that category.
		String[] categoryArray = supportedCategory.split(",");

		for (int i = 0; i < categoryArray.length; i++) {
			DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(categoryArray[i]);

			Vector deviceArray = configManager.getDeviceList(categoryArray[i]);

			for (Enumeration e = deviceArray.elements(); e.hasMoreElements();) {
				String nodeName = (String) e.nextElement();

				DefaultMutableTreeNode deviceNode = new DefaultMutableTreeNode(nodeName);
				categoryNode.add(deviceNode);

			}

			rootNode.add(categoryNode);
		}

		// A new model makes the tree show the rebuilt nodes. getRowCount is read on every pass and
		// grows as categories open, so the loop expands every category.
		deviceTree.setModel(new DefaultTreeModel(rootNode));
		for (int i = 0; i < deviceTree.getRowCount(); i++) {
			deviceTree.expandRow(i);
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		deviceSelected = false;
		// A path count of 3 means root, category and device. Selecting the root or a category, or
		// a deselection event, leaves deviceSelected false.
		if (e.isAddedPath() && e.getPath().getPathCount() == 3) {
			selectedDeviceName = e.getPath().getLastPathComponent().toString();
			configManager.setCurrentDevice(selectedDeviceName);
			String[] info = configManager.getCurrentDeviceDisplayInformation();

			nameLabel.setText(info[1]);
			ldnLabel.setText(info[2]);
			portLabel.setText(info[3]);
			deviceSelected = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == addDeviceCommand) {
			showAddDeviceDialog();
		} else if (e.getActionCommand() == addCashDrawerCommand) {
			showAddCashDrawerDialog();
		} else if (e.getActionCommand() == removeDeviceCommand) {
			if (deviceSelected) {
				removeSelectedDevice();
			}
		} else if (e.getActionCommand() == modifyDeviceCommand) {
			if (deviceSelected) {
				modifySelectedDevice();
			}
		} else if (e.getActionCommand() == checkHealthCommand) {
			if (deviceSelected) {
				checkHealth();
			}
		} else if (e.getActionCommand() == exitCommand) {
			exitApplication();
		} else if (e.getActionCommand() == newCommand) {
			newFile();
		} else if (e.getActionCommand() == openCommand) {
			openFile();
		} else if (e.getActionCommand() == saveAsCommand) {
			saveFileAs();
		} else if (e.getActionCommand() == traceCommand) {
			showTraceSettings();
		} else if (e.getActionCommand() == portRangeCommand) {
			showPortRangeSettings();
		} else if (e.getActionCommand() == commsModuleCommand) {
			showCommsModuleSettings();
		} else if (e.getActionCommand() == communicationInstallerCommand) {
			runCommInstaller();
		}

	}

	private void showAddDeviceDialog() {

		// The listener is removed again in addDeviceSelected once a device is chosen. The dialog
		// opens with POSPrinter preselected.
		selectDeviceDialog.addListener(this);
		String defaultDeviceCategory = "POSPrinter";
		selectDeviceDialog.changeDeviceCategory(defaultDeviceCategory);
		selectDeviceDialog.setVisible(true);

	}

	private void showAddCashDrawerDialog() {
		cashDrawerConfigDialog.addListener(this);
		cashDrawerConfigDialog.setMode(1);

		String defaultDeviceCategory = "CashDrawer";
		// The first name in the CashDrawer DEV_LIST serves both as the base logical device name
		// and as the property section for the new entry.
		String defaultDeviceName = PropUtil.getValue("com.bixolon.jpos.device.prop.", defaultDeviceCategory, "DEV_LIST", "")
				.split(",")[0];

		Vector deviceList = configManager.getDeviceList(defaultDeviceCategory);
		String newLDN = defaultDeviceName;
		int count = 1;
		// Appends _1, _2 and so on until the name is unused in the category. Example: if X and X_1
		// exist, the new name is X_2.
		while (deviceList.contains(newLDN)) {
			newLDN = defaultDeviceName + "_" + count++;
		}
		JposEntry newJposEntry = configManager.creataeNewJposEntry(defaultDeviceCategory, defaultDeviceName, newLDN);
		cashDrawerConfigDialog.setJposEntry(newJposEntry, configManager.getDeviceList(defaultDeviceCategory));
		cashDrawerConfigDialog.setVisible(true);
		// Runs after setVisible returns, reloading the tree from the file.
		refreshDeviceTree();
	}

	private void removeSelectedDevice() {
		int option = JOptionPane.showConfirmDialog(null, "Do you want to remove " + selectedDeviceName + "?", "JCL Editor",
				JOptionPane.YES_NO_OPTION);

		if (option == JOptionPane.YES_OPTION) {
			configManager.removeDevice(selectedDeviceName);
			refreshDeviceTree();
		}
	}

	private void modifySelectedDevice() {
		// Mode 2 means modify. Cash drawers use their own dialog and are checked only against
		// other cash drawers, while other devices are checked against the full device list.
		// currentEntry is set because actions here require deviceSelected.
		if (configManager.getCurrentEntry().getPropertyValue("deviceCategory").toString().equals("CashDrawer")) {
			cashDrawerConfigDialog.addListener(this);
			cashDrawerConfigDialog.setMode(2);
			cashDrawerConfigDialog.setJposEntry(configManager.getCurrentEntry(), configManager.getDeviceList("CashDrawer"));
			cashDrawerConfigDialog.setVisible(true);
		} else {
			deviceConfigDialog.addListener(this);
			deviceConfigDialog.setMode(2);
			deviceConfigDialog.setJposEntry(configManager.getCurrentEntry(), configManager.getDeviceList());
			deviceConfigDialog.setVisible(true);
		}

		refreshDeviceTree();

	}

	private void checkHealth() {
		// Passes the device category and the selected logical device name to the health check.
		String categoryListIndex = configManager.getCurrentEntry().getPropertyValue("deviceCategory").toString();
		UtilityCheckHealth ch = new UtilityCheckHealth();
		ch.executeBatch(categoryListIndex, selectedDeviceName);
	}

	private void newFile() {
		// With no file name, the refresh produces an empty registry, and later adds stay in memory
		// until Save As names a file.
		ConfigurationManager.xmlFileName = "";
		refreshDeviceTree();
	}

	private void openFile() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogType(JFileChooser.OPEN_DIALOG);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileFilter(new OpenXmlFileFilter(this));
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			// The name is set first because refreshDeviceTree reloads from whatever file
			// xmlFileName names.
			ConfigurationManager.xmlFileName = file.toString();
			refreshDeviceTree();
		}
	}

	private void saveFileAs() {
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		fc.setCurrentDirectory(new File(System.getProperty("user.dir")));
		fc.setFileFilter(new SaveXmlFileFilter(this));
		int returnVal = fc.showOpenDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			String filePath = file.toString();

			// The check ignores case, so Conf.XML is kept as is and conf becomes conf.xml.
			if (!filePath.toLowerCase().endsWith(".xml")) {
				filePath += ".xml";
			}
			// saveFile switches xmlFileName to the new path, so the refresh reloads from that
			// file.
			configManager.saveFile(filePath);
			refreshDeviceTree();
		}
	}

	private void showTraceSettings() {

		TraceSettingDialog tsd = new TraceSettingDialog();
		tsd.init();
		tsd.setVisible(true);
	}

	private void showPortRangeSettings() {
		PortRangeSettingDialog prsd = new PortRangeSettingDialog();
		prsd.init();
		prsd.setVisible(true);

	}

	private void showCommsModuleSettings() {
		CommSelectDialog commsModuleDialog = new CommSelectDialog();
		commsModuleDialog.init();
		commsModuleDialog.setVisible(true);
	}

	private void runCommInstaller() {
		// Looks for the installer in the working directory. waitFor blocks the calling thread
		// until the started process ends, and errors are only printed.
		if (new File("CommInstaller.exe").exists()) {
			String command[] = { "CommInstaller.exe" };
			Process p;
			try {
				p = Runtime.getRuntime().exec(command);
				p.waitFor();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			String command[] = { "java.exe" };
			Process p;
			try {
				p = Runtime.getRuntime().exec(command);
				p.waitFor();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private void exitApplication() {
		System.exit(0);
	}

	@Override
	public void addDeviceSelected(AddDeviceSelectedEvent event) {
		// Hides the selection dialog and detaches from it, then attaches to the configuration
		// dialog in mode 1, which means add.
		selectDeviceDialog.setVisible(false);
		selectDeviceDialog.removeListener(this);

		deviceConfigDialog.addListener(this);
		deviceConfigDialog.setMode(1);

		String newLDN = event.getDeviceName();

		Vector deviceList = configManager.getDeviceList(event.getDeviceCategory());

		// Ensures a unique logical device name within the chosen category, using the same _1, _2
		// suffix scheme as the cash drawer path.
		int count = 1;
		while (deviceList.contains(newLDN)) {
			newLDN = event.getDeviceName() + "_" + count++;
		}

		// The chosen device name is passed as the property section, so that device's keys seed the
		// new entry.
		JposEntry newJposEntry = configManager.creataeNewJposEntry(event.getDeviceCategory(), event.getDeviceName(), newLDN);

		deviceConfigDialog.setJposEntry(newJposEntry, configManager.getDeviceList());
		deviceConfigDialog.setVisible(true);

	}

	@Override
	public void portConfigurationSaved(PortConfigurationSavedEvent event) {
		// Mode 1 adds the entry and mode 2 saves it as modified, each followed by a tree refresh.
		// Any other mode changes nothing. In every case this object is detached from the
		// configuration dialog.
		if (event.getMode() == 1) {
			configManager.addDevice(event.getEntry());
			refreshDeviceTree();
		} else if (event.getMode() == 2) {
			configManager.modifyDevice(event.getEntry());
			refreshDeviceTree();
		}
		deviceConfigDialog.removeListener(this);
	}
}
