/*
 * Runs the main Swing window of a JavaPOS configuration editor. It locates or creates jpos.xml,
 * loads its entries through the ConfigurationManager singleton, and shows them as a tree of root,
 * category and device name. Selecting a device leaf stores its logical name both here and as the
 * manager's current device, and Remove, Modify and Check Health act only while isModelSelected is
 * true. Adding a device runs SelectDeviceDialog, then addDeviceSelected, then
 * DeviceConfigurationDialog, which reports back through portConfigurationSaved; the cash drawer
 * path opens CashDrawerConfigurationDialog directly. After each change initDeviceList rebuilds the
 * tree and the per-category name maps from the reloaded registry.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.event.AddDeviceSelectedEvent;
import com.bixolon.jpos.jclutility.editor.event.DeviceSelectedEventListener;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEvent;
import com.bixolon.jpos.jclutility.editor.event.PortConfigurationSavedEventListener;
import com.bixolon.jpos.prop.PropUtil;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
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
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.lang.SystemUtils;

/**
 * One instance serves as the listener for every button, menu item, tree selection and dialog
 * callback, so all UI events meet in actionPerformed, valueChanged, addDeviceSelected and
 * portConfigurationSaved.
 */
public class ConfigurationUtilityMain
	implements
		ActionListener,
		TreeSelectionListener,
		DeviceSelectedEventListener,
		PortConfigurationSavedEventListener
{

	/**
	 * These strings must equal the button labels exactly, since a button's action command defaults
	 * to its text and actionPerformed dispatches on it.
	 */
	private final String ACTIONCMD_ADD_DEVICE = "Add Device";	/** Main Dialog Button Action Command Info */
	private final String ACTIONCMD_ADD_CASHDRAWER = "Add CashDrawer";
	private final String ACTIONCMD_REMOVE_DEVICE = "Remove Device";
	private final String ACTIONCMD_MODIFY_DEVICE = "Modify Device";
	private final String ACTIONCMD_CHECKHEALTH = "Check Health";
	private final String ACTIONCMD_EXIT = "Exit";

	private final String ACTIONCMD_NEW_XML = "New";	/** Main Dialog MenueItem Action Command Info */
	private final String ACTIONCMD_OPEN_XML = "Open";
	private final String ACTIONCMD_SAVE_AS_XML = "Save As";

	/**
	 * These must match the Advanced menu item labels for the same reason.
	 */
	private final String ACTIONCMD_PORT_RANGE = "Port Range setting";	/** Main Dialog MenuItem Advanced Menu Command Info */
	private final String ACTIONCMD_TRACE = "Trace setting";
	private final String ACTIONCMD_COMMSELECT = "Comms module setting";
	private final String ACTIONCMD_COMMINSTALLER = "Communication Installer";

	private JFrame frmJavaposConfigurationUtility;
	private JButton btnAddDevice;
	private JButton btnRemoveDevice;
	private JButton btnModifyDevice;
	private JButton btnCheckHealth;
	private JButton btnExit;
	private JTree treeDevList;

	private SelectDeviceDialog selectDevDialog;
	private DeviceConfigurationDialog devConfigDialog;
	private CashDrawerConfigurationDialog cdwConfigDialog;

	private DefaultMutableTreeNode rootDeviceNode;
	private ConfigurationManager cfgManager;
	private String currentLogicalDeviceName;

	private String xmlPath;
	/**
	 * Set only by valueChanged after a device leaf has resolved to a logical name; it gates
	 * Remove, Modify and Check Health.
	 */
	boolean isModelSelected = false;
	ImageIcon[] categoryIcon;

	/**
	 * Each map goes from a leaf's displayed key to the logical device name; valueChanged looks up
	 * the selected leaf here, and initDeviceList replaces the maps on every rebuild.
	 */
	private Map<String, String> mapPOSPrinter;
	private Map<String, String> mapLabelPrinter;
	private Map<String, String> mapMSR;
	private Map<String, String> mapLineDisplay;
	private Map<String, String> mapCashDrawer;
	
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Building the window on the event dispatch thread keeps all Swing work on that thread,
		// including the confirm dialogs the constructor may show.
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				try {
					ConfigurationUtilityMain window = new ConfigurationUtilityMain();
					window.frmJavaposConfigurationUtility.setVisible(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public ConfigurationUtilityMain()
	{
		// Must run first, because initDeviceList below fills treeDevList and rootDeviceNode, which
		// are created here.
		initialize();

		// Two different literals are compared, so the test is false and xmlPath becomes
		// "jpos.xml", resolved against the working directory.
		if("STD".equals("DIEBOLD")) {
			xmlPath = "../xml/jpos.xml";
		}else {
			xmlPath = "jpos.xml";
		}

		// When the file is missing, Yes creates an empty file, points the manager at it, reloads
		// and saves so the manager writes its own content; No ends the process. An IOException
		// only shows a message, and startup goes on.
		if (checkXMLFile() == false){
			int result = JOptionPane.showConfirmDialog(null, "Do you want to create jpos.xml file?",
					"JavaPOS Configuration Utility", JOptionPane.YES_NO_OPTION);

			    if (result == JOptionPane.YES_OPTION){
			    	try{
			    		new File(xmlPath).createNewFile();
			    		ConfigurationManager.xmlFileName = xmlPath;
			    		ConfigurationManager.getInstance().reloadEntryRegistry();
			    		ConfigurationManager.getInstance().saveFile(xmlPath);
			    	}
			    	catch (IOException e) {
			    		JOptionPane.showMessageDialog(null, "Cannot create jpos.xml", "JavaPOS Configuration Utility", JOptionPane.INFORMATION_MESSAGE);
			    	}
			    }else{
			        System.exit(0);
			    }
		}else{
			// With an existing file only the name is set; the registry is read below.
			ConfigurationManager.xmlFileName = xmlPath;
		}
		currentLogicalDeviceName = "";

		//set deviceList
		cfgManager = ConfigurationManager.getInstance();
		cfgManager.reloadEntryRegistry();
		initDeviceList();

		// The three dialogs are built once and reused; each use adds this object as listener again
		// before showing them.
		selectDevDialog = new SelectDeviceDialog();
		devConfigDialog = new DeviceConfigurationDialog();
		cdwConfigDialog = new CashDrawerConfigurationDialog();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize()
	{
		frmJavaposConfigurationUtility = new JFrame();
		frmJavaposConfigurationUtility.setResizable(false);
		frmJavaposConfigurationUtility.getContentPane().setEnabled(false);
		frmJavaposConfigurationUtility.setTitle("BIXOLON JavaPOS Configuration Utility");
		frmJavaposConfigurationUtility.setBounds(100, 100, 575, 314);
		frmJavaposConfigurationUtility.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The null layout means every component below is placed by absolute bounds, and the frame
		// is not resizable to keep them aligned.
		frmJavaposConfigurationUtility.getContentPane().setLayout(null);

		btnAddDevice = new JButton("Add Device");
		btnAddDevice.setFont(UIManager.getFont("Button.font"));
		btnAddDevice.addActionListener(this);
		btnAddDevice.setBounds(12, 10, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnAddDevice);

		btnRemoveDevice = new JButton("Remove Device");
		btnRemoveDevice.addActionListener(this);
		btnRemoveDevice.setBounds(12, 86, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnRemoveDevice);

		btnModifyDevice = new JButton("Modify Device");
		btnModifyDevice.addActionListener(this);
		btnModifyDevice.setBounds(12, 124, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnModifyDevice);

		btnCheckHealth = new JButton("Check Health");
		btnCheckHealth.addActionListener(this);
		btnCheckHealth.setBounds(12, 178, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnCheckHealth);

		btnExit = new JButton("Exit");
		btnExit.addActionListener(this);
		btnExit.setBounds(12, 216, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnExit);

		JTextPane txtpnReg = new JTextPane();
		txtpnReg.setBackground(UIManager.getColor("Label.background"));
		txtpnReg.setText("Registered Device List in jpos.xml");
		txtpnReg.setBounds(179, 10, 206, 21);
		frmJavaposConfigurationUtility.getContentPane().add(txtpnReg);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(183, 35, 202, 213);
		frmJavaposConfigurationUtility.getContentPane().add(scrollPane);

		treeDevList = new JTree();
		treeDevList.addTreeSelectionListener(this);
		scrollPane.setViewportView(treeDevList);
		treeDevList.setScrollsOnExpand(false);
		treeDevList.setFont(new Font("Arial", Font.PLAIN, 12));
		treeDevList.setDoubleBuffered(true);
		// The same root node is reused for every rebuild; initDeviceList clears its children
		// before adding new ones.
		rootDeviceNode = new DefaultMutableTreeNode("Device");

		// group area
		JLabel lb1 = new JLabel("Device Name : ");
		lb1.setBounds(397, 67, 109, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lb1);

		JLabel lb2 = new JLabel("LDN :");
		lb2.setBounds(398, 109, 108, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lb2);

		JLabel lb3 = new JLabel("Using Port :");
		lb3.setBounds(397, 152, 109, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lb3);

		JLabel lbDisplay = new JLabel("Device Description");
		lbDisplay.setHorizontalAlignment(SwingConstants.CENTER);
		lbDisplay.setBounds(397, 35, 163, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lbDisplay);

		lbDeviceName = new JLabel("");
		lbDeviceName.setBounds(407, 86, 159, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lbDeviceName);

		lbLDN = new JLabel("");
		lbLDN.setBounds(407, 127, 159, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lbLDN);

		lbPort = new JLabel("");
		lbPort.setBounds(415, 170, 151, 15);
		frmJavaposConfigurationUtility.getContentPane().add(lbPort);

		JButton btnAddCashdrawer = new JButton("Add CashDrawer");
		btnAddCashdrawer.setFont(UIManager.getFont("Button.font"));
		btnAddCashdrawer.addActionListener(this);
		btnAddCashdrawer.setBounds(12, 48, 159, 30);
		frmJavaposConfigurationUtility.getContentPane().add(btnAddCashdrawer);

		// Menu List
		JMenuBar menuBar = new JMenuBar();
		menuBar.setDoubleBuffered(true);
		frmJavaposConfigurationUtility.setJMenuBar(menuBar);

		// A disabled, unfocusable blank menu with a 100-pixel minimum width only takes up space
		// ahead of the File menu.
		JMenu menu = new JMenu("  ");
		menu.setEnabled(false);
		menu.setFocusTraversalKeysEnabled(false);
		menu.setFocusable(false);
		menu.setRolloverEnabled(false);
		menu.setRequestFocusEnabled(false);
		menu.setMinimumSize(new Dimension(100, 0));
		menuBar.add(menu);

		JMenu mnFile = new JMenu("File");
		mnFile.setActionCommand("File");
		menuBar.add(mnFile);

		mntmOpen = new JMenuItem("Open");
		mntmOpen.addActionListener(this);
		mntmNew = new JMenuItem("New");
		mntmNew.addActionListener(this);
		mnFile.add(mntmNew);
		mnFile.add(mntmOpen);

		mntmSaveAs = new JMenuItem("Save As");
		mntmSaveAs.addActionListener(this);
		mnFile.add(mntmSaveAs);

		JMenu menu2 = new JMenu("  ");
		menuBar.add(menu2);

		JMenu mnAdvanced = new JMenu("Advanced");
		menuBar.add(mnAdvanced);

		mntmCommInstaller = new JMenuItem("Communication Installer");
		mntmCommInstaller.addActionListener(this);
		mntmTraceSetting = new JMenuItem("Trace setting");
		mntmTraceSetting.addActionListener(this);
		mnAdvanced.add(mntmTraceSetting);
		mntmPortRangeSetting = new JMenuItem("Port Range setting");
		mntmPortRangeSetting.addActionListener(this);
		mnAdvanced.add(mntmPortRangeSetting);
		mntmCommsSetting = new JMenuItem("Comms module setting");
		mntmCommsSetting.addActionListener(this);

		// On Windows the comms module item is hidden.
		if(SystemUtils.IS_OS_WINDOWS)
		{
			mntmCommsSetting.setVisible(false);
		}
	}

	/**
	 * A relative xmlPath is resolved against the working directory, so the result depends on where
	 * the program was started.
	 */
	private boolean checkXMLFile()
	{
		File xml = null;
		xml = new File(xmlPath);

		return xml.exists();
	}

	/**
	 * Reloads the registry and reads the comma-separated DEVCAT_LIST to get categories. For each
	 * category it adds one child node with a leaf per device key, and keeps the category's map for
	 * selection lookups.
	 */
	private void initDeviceList()
	{
		rootDeviceNode.removeAllChildren();

		cfgManager.reloadEntryRegistry();

		String category = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "DEVCAT_LIST", "");
		// With no category list, the method returns before a new model is set and before any map
		// is reassigned, so the maps keep their earlier contents.
		if (category.equals("")){
			return;
		}
		String[] categoryList = category.split(",");
		for(int i=0; i<categoryList.length; i++) {
			DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(categoryList[i]);

			// Leaves follow the iteration order of the returned map.
			Map<String, String> map = cfgManager.getDeviceList2(categoryList[i]);
			for(String key : map.keySet()) {
				categoryNode.add(new DefaultMutableTreeNode(key));
			}
			rootDeviceNode.add(categoryNode);

			// Only these five categories keep a map. Leaves of any other category still appear,
			// but valueChanged finds no map for them and leaves nothing selected.
			if(categoryList[i].equals("POSPrinter"))
				mapPOSPrinter = map;
			else if(categoryList[i].equals("LabelPrinter"))
				mapLabelPrinter = map;
			else if(categoryList[i].equals("MSR"))
				mapMSR = map;
			else if(categoryList[i].equals("LineDisplay"))
				mapLineDisplay = map;
			else if(categoryList[i].equals("CashDrawer"))
				mapCashDrawer = map;
		}
		// ParentNode, ChildNode Setting
		treeDevList.setModel(new DefaultTreeModel(rootDeviceNode));

		// Set Tree Expand
		for(int i=0; i<treeDevList.getRowCount(); i++)  {
			// getRowCount is read again on every pass. The rows opened by expanding a category
			// come after row i, so later passes also reach them and the whole tree ends up
			// expanded.
			treeDevList.expandRow(i);
		}
	}

	//--------- TreeSelectionListener ---------//
	public void  valueChanged(TreeSelectionEvent e)
	{
		// Cleared first, so selecting the root, a category, or a leaf that resolves to no logical
		// name leaves the device buttons inactive.
		isModelSelected = false;
		// A count of 3 means root, category and device leaf, for example Device / POSPrinter / a
		// printer; component 1 is the category.
		if (e.getPath().getPathCount() == 3){
			String category = e.getPath().getPathComponent(1).toString();
			String devName = e.getPath().getLastPathComponent().toString();

			Map<String, String> map = null;
			if(category.equals("POSPrinter"))
				map = mapPOSPrinter;
			else if(category.equals("LabelPrinter"))
				map = mapLabelPrinter;
			else if(category.equals("MSR"))
				map = mapMSR;
			else if(category.equals("LineDisplay"))
				map = mapLineDisplay;
			else if(category.equals("CashDrawer"))
				map = mapCashDrawer;

			if(map == null) return;

			// If the key is missing, this field is left null and the method returns with
			// isModelSelected still false.
			currentLogicalDeviceName = map.get(devName);
			if(currentLogicalDeviceName == null) return;
			cfgManager.setCurrentDevice(currentLogicalDeviceName);

			// Elements 1 to 3 of the display array fill the name, LDN and port labels; element 0
			// is not shown here.
			String[] str = cfgManager.getCurrentDeviceDisplayInformation();
			lbDeviceName.setText(str[1]);
			lbLDN.setText(str[2]);
			lbPort.setText(str[3]);

			isModelSelected = true;
		}
	}

	//--------- ActionListener ---------//
	public void actionPerformed(ActionEvent e)
	{
		// The == test compares references. It matches because the action command is the label
		// string, which is the same interned literal as the constant.
		if (e.getActionCommand() == ACTIONCMD_ADD_DEVICE){
			addDevice();
		}
		else if (e.getActionCommand() == ACTIONCMD_ADD_CASHDRAWER){
			addCashDrawer();
		}
		else if (e.getActionCommand() == ACTIONCMD_REMOVE_DEVICE){
			// Without a resolved selection these three commands do nothing.
			if (isModelSelected == true){
				removeDevice();
			}
		}
		else if (e.getActionCommand() == ACTIONCMD_MODIFY_DEVICE){
			if (isModelSelected == true){
				modifyDevice();
			}
		}
		else if (e.getActionCommand() == ACTIONCMD_CHECKHEALTH){
			if (isModelSelected == true){
				checkHealth();
			}
		}
		else if (e.getActionCommand() == ACTIONCMD_EXIT){
			exit();
		}
		else if (e.getActionCommand() == ACTIONCMD_NEW_XML){
			newXML();
		}
		else if (e.getActionCommand() == ACTIONCMD_OPEN_XML){
			openXML();
		} else if (e.getActionCommand() == ACTIONCMD_SAVE_AS_XML){
			saveAsXML();
		} else if (e.getActionCommand() == ACTIONCMD_TRACE){
			trace();
		} else if (e.getActionCommand() == ACTIONCMD_PORT_RANGE){
			portRange();
		} else if (e.getActionCommand() == ACTIONCMD_COMMSELECT){
			commSelect();
		} else if (e.getActionCommand() == ACTIONCMD_COMMINSTALLER){
			runCommInstaller();
		}
	}

	private void addDevice()
	{
		// The chosen model comes back through addDeviceSelected, which detaches this listener
		// again; the dialog opens on the POSPrinter category.
		selectDevDialog.addListener(this);
		selectDevDialog.changeDeviceCategory("POSPrinter");
		selectDevDialog.refreshDeviceList();
		selectDevDialog.setVisible(true);

	}

	/**
	 * Mode 1 is passed back as the event mode, so portConfigurationSaved adds the entry instead of
	 * modifying one.
	 */
	private void addCashDrawer(){ // Mode ADD
		cdwConfigDialog.addListener(this);
		cdwConfigDialog.setMode(1);

		String deviceCategory = "CashDrawer";
		// The first entry of the CashDrawer DEV_LIST property is used as the device name.
		String[] deviceList = PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceCategory, "DEV_LIST", "").split(",");
		String deviceName = deviceList[0];
		Vector<String> devList = cfgManager.getPhysicalDeviceList(deviceCategory);
		String logicalDeviceName = deviceName;

		// Suffixes are always built from the base name. If "X" and "X_1" are taken, the loop tries
		// X_1 and then X_2, and stops at the first name not in the list.
		int idx = 1;
		while(devList.contains(logicalDeviceName)) {
			logicalDeviceName = deviceName + "_" + idx++;
		}
		cdwConfigDialog.setJposEntry(cfgManager.creataeNewJposEntry(deviceCategory, deviceName, logicalDeviceName), cfgManager.getDeviceList());
		cdwConfigDialog.setVisible(true);

		// Refreshes the tree once setVisible returns.
		initDeviceList();
	}

	private void removeDevice()
	{
		int result = JOptionPane.showConfirmDialog(null,
				"Do you want to remove "+currentLogicalDeviceName+"?",
				"JCL Editor",
				JOptionPane.YES_NO_OPTION);

		if (result == JOptionPane.YES_OPTION){
			// Removes the logical name recorded by the last valueChanged, then rebuilds the tree
			// from the reloaded registry.
			cfgManager.removeDevice(currentLogicalDeviceName);
			initDeviceList();   // RefreshList
		}
	}

	private void modifyDevice(){
		// The deviceCategory property of the current entry picks the dialog; CashDrawer entries
		// use the cash drawer dialog, all others the general one, both in mode 2.
		if(cfgManager.getCurrentEntry().getPropertyValue("deviceCategory").toString().equals("CashDrawer"))
		{
			cdwConfigDialog.addListener(this);
			cdwConfigDialog.setMode(2);
			cdwConfigDialog.setJposEntry(cfgManager.getCurrentEntry(), cfgManager.getDeviceList());
			cdwConfigDialog.setVisible(true);
		} else {
			devConfigDialog.addListener(this);
			devConfigDialog.setMode(2);
			devConfigDialog.setJposEntry(cfgManager.getCurrentEntry(), cfgManager.getDeviceList());
			devConfigDialog.setVisible(true);
		}


		// RefreshList
		initDeviceList();
	}

	private void checkHealth() {
		// Runs the health check batch for the selected logical name, with the category read from
		// the current entry.
		String category = cfgManager.getCurrentEntry().getPropertyValue("deviceCategory").toString();
		new UtilityCheckHealth().executeBatch(category, this.currentLogicalDeviceName);
	}

	private void newXML() {
		ConfigurationManager.xmlFileName = "";
		initDeviceList();
	}

	private void openXML() {
		// Only files ending in .xml, of any case, pass the filter. On approval the chosen path
		// becomes the manager's file name and the tree reloads from it.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		chooser.setFileFilter(new FileFilter() {

		    public String getDescription() {
		        return "XML file";
		    }

		    public boolean accept(File f) {
		        if (f.getName().toLowerCase().endsWith(".xml")) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		});

		if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			String newXMLFile = chooser.getSelectedFile().toString();
			ConfigurationManager.xmlFileName = newXMLFile;
			initDeviceList();
		}
	}
	private void saveAsXML() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		chooser.setFileFilter(new FileFilter() {

		    public String getDescription() {
		        return "XML file";
		    }

		    public boolean accept(File f) {
		        if (f.getName().toLowerCase().endsWith(".xml")) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		});

		if(chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			String saveAsFile = chooser.getSelectedFile().toString();
			// Adds the extension only when it is absent, so "a" becomes "a.xml" and "a.XML" is
			// kept.
			if(!saveAsFile.toLowerCase().endsWith(".xml")) { saveAsFile += ".xml"; }
			// xmlFileName is left unchanged, so the reload that follows still reads the file that
			// was open before.
			cfgManager.saveFile(saveAsFile);
			initDeviceList();
		}
	}

	private void trace() {
		// A fresh dialog is made each time, and init must run before it is shown.
		TraceSettingDialog traceSetting = new TraceSettingDialog();
		traceSetting.init();
		traceSetting.setVisible(true);
	}

	private void portRange() {
		PortRangeSettingDialog rangeSetting = new PortRangeSettingDialog();
		rangeSetting.init();
		rangeSetting.setVisible(true);
	}

	private void commSelect() {
		CommSelectDialog commSelect = new CommSelectDialog();
		commSelect.init();
		commSelect.setVisible(true);
	}

	private void runCommInstaller() {

		// The relative name is looked up in the working directory. waitFor blocks the event thread
		// until the process ends, and any Throwable is only printed.
		File file = new File("CommInstaller.exe");
		if(file.exists()) {
			String[] cmdArray = { "CommInstaller.exe"};

			try {
				Runtime runtime = Runtime.getRuntime();
				Process proc = runtime.exec(cmdArray);
				proc.waitFor();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			String[] cmdArray = { "java.exe"};

			try {
				Runtime runtime = Runtime.getRuntime();
				Process proc = runtime.exec(cmdArray);
				proc.waitFor();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	private void exit(){
		System.exit(0);
	}

	//--------- DeviceSelectedEventListener ---------//
	public void addDeviceSelected(AddDeviceSelectedEvent e)
	{
		// Hides and detaches the selector, then attaches to the configuration dialog in add mode
		// before the new entry is built.
		selectDevDialog.setVisible(false);
		selectDevDialog.removeListener(this);

		devConfigDialog.addListener(this);
		devConfigDialog.setMode(1);

		Vector<String> devList = cfgManager.getPhysicalDeviceList(e.getDeviceCategory());
		String logicalDeviceName = e.getDeviceName();

		String category = e.getDeviceCategory();
		// Only on Windows for a LineDisplay, the user may run a VCom installer with /mn and a
		// model name. The name is BCD-3000 only for an exact BCD-3000 match and BCD-2000
		// otherwise; failures are printed and the add goes on.
		if(SystemUtils.IS_OS_WINDOWS &&
				category.equals("LineDisplay"))
		{
			String message = "If you use USB cable, you have to install VCom Driver for LineDisplay.\r\n";
			message += "Do you want to install VCom Driver?\r\n";

			int res = JOptionPane.showConfirmDialog(null, message, "Message", JOptionPane.YES_NO_OPTION);

			if (res == JOptionPane.YES_OPTION)
			{
				try
				{
					String devName = "BCD-2000";

					if ((logicalDeviceName.equals("BCD-2000")) ||
							(logicalDeviceName.equals("BCD-2000K")))
					{
						devName = "BCD-2000";
					}
					else if ((logicalDeviceName.equals("BCD-3000")))
					{
						devName = "BCD-3000";
					}

					List<String> cmdList = new ArrayList<String>();
					cmdList.add("BCDVComInstaller\\BCDVComInstaller.exe");
					cmdList.add("/mn");
					cmdList.add(devName);


					final ProcessBuilder process = new ProcessBuilder(cmdList);
					process.start().waitFor();
				} catch (final Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// Same suffix search as addCashDrawer. The search runs against the category's physical
		// device list, and each suffix is added to the original device name.
		int idx = 1;

		while(devList.contains(logicalDeviceName)) {
			logicalDeviceName = e.getDeviceName() + "_" + idx++;
		}

		// A NullPointerException from building or loading the entry is reported as missing
		// properties for the model; the dialog is hidden and the tree refreshed.
		try {
			devConfigDialog.setJposEntry(cfgManager.creataeNewJposEntry(e.getDeviceCategory(), e.getDeviceName(), logicalDeviceName), cfgManager.getDeviceList());
			devConfigDialog.setVisible(true);
		}catch(NullPointerException npe) {
			JOptionPane.showMessageDialog(null, "Can't found " + e.getDeviceName() + "'s properties.", "JavaPOS Configuration Utility", JOptionPane.INFORMATION_MESSAGE);
			devConfigDialog.setVisible(false);
			initDeviceList();
		}
	}

	//--------- PortConfigurationSavedEventListener ---------//
	public void portConfigurationSaved(PortConfigurationSavedEvent e)
	{
		// A null event only refreshes the tree. Mode 1 adds the entry and mode 2 modifies it, each
		// followed by a rebuild; any other mode changes nothing.
		if(e == null) {
			initDeviceList();
		}
		else if (e.getMode() == 1){
			cfgManager.addDevice(e.getEntry());
			initDeviceList();
		}
		else if (e.getMode() == 2){
			cfgManager.modifyDevice(e.getEntry());
			initDeviceList();
		}

		// Detaches from the general dialog after every callback; the next add or modify attaches
		// again.
		devConfigDialog.removeListener(this);
	}

	//--------- Private Variables ---------//
	private JLabel lbDeviceName;
	/**
	 * These labels are written only by valueChanged and keep their last text after the tree is
	 * rebuilt.
	 */
	private JLabel lbLDN;
	private JLabel lbPort;
	private JMenuItem mntmPortRangeSetting;
	private JMenuItem mntmSaveAs;
	private JMenuItem mntmOpen;
	private JMenuItem mntmNew;
	private JMenuItem mntmCommInstaller;
	private JMenuItem mntmTraceSetting;
	private JMenuItem mntmCommsSetting;
}
