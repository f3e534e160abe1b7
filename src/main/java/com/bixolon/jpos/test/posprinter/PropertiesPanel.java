/*
 * Swing panel that lets a user read and write printer properties by name, using reflection on the
 * shared POSPrinter. On construction it gathers getter and setter names from BaseJposControl and
 * from the printer's class, turns each getter into a property name for the combo box, and shows
 * the first property's value. Picking an entry reads its getter into the text field. The field is
 * editable and the Set button enabled only when a matching setter was gathered. Pressing Set
 * converts the text to the setter's parameter types, invokes the setter and reads the value back.
 * A JposException from either call is shown in a dialog.
 */
package com.bixolon.jpos.test.posprinter;

import com.bixolon.jpos.test.DeviceTest;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import jpos.BaseJposControl;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class PropertiesPanel extends JPanel implements ActionListener,
		ItemListener {

	private POSPrinter posPrinter;
	private int station = POSPrinterConst.PTR_S_RECEIPT;

	String logicalName = "" ;
	boolean bOpen = false ;
	
	/**
	 * Takes the printer from the DeviceTest singleton, so that device object must exist before
	 * this panel is built; every read and write below goes through it.
	 */
	public PropertiesPanel() {
		posPrinter = DeviceTest.getInstance().getPrinterDevice();
		this.setFont(new Font("Arial", Font.PLAIN, 12));
		// With a null layout, each child is placed only by the fixed setBounds rectangles below.
		this.setLayout(null);

		pn_Properties = new JPanel();
		pn_Properties.setBounds(0, 0, 566, 522);
		add(pn_Properties);
		pn_Properties.setFont(new Font("Arial", Font.PLAIN, 12));
		pn_Properties.setLayout(null);
		
		tBox_Value = new JTextField();
		tBox_Value.setBounds(204, 56, 350, 21);
		pn_Properties.add(tBox_Value);
		tBox_Value.setColumns(10);
		
		cbBox_Properties = new JComboBox();
		cbBox_Properties.addActionListener(this);
		cbBox_Properties.addItemListener(this);
		cbBox_Properties.setBounds(12, 56, 180, 21);
		pn_Properties.add(cbBox_Properties);
				
		JLabel lblPropertyName = new JLabel("Property name");
		lblPropertyName.setBounds(12, 31, 116, 15);
		pn_Properties.add(lblPropertyName);
		
		btnSet = new JButton("Set");
		btnSet.addActionListener(this);
		btnSet.setBounds(326, 28, 76, 21);
		pn_Properties.add(btnSet);
		
		JLabel lblPropertyValue = new JLabel("Property value");
		lblPropertyValue.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPropertyValue.setBounds(12, 63, 116, 15);
		pn_Properties.add(lblPropertyValue);
		
		JLabel lblValueTitle = new JLabel("Property value");
		lblValueTitle.setBounds(204, 31, 116, 15);
		pn_Properties.add(lblValueTitle);

		// Must run last, because it fills the combo box model and writes to the text field and
		// button created above.
		initComponent() ;
						
	}
	
	/**
	 * Raw get/set method names found by reflection. validSetProperty looks up "set" plus a
	 * property name in these two lists, so they must stay filled after initComponent.
	 */
	List<String> POSPrinterPropertiesList = new ArrayList<String>() ;
	List<String> JposPropertiesList = new ArrayList<String>() ; 
	
	private void initComponent()
	{
		// Clearing first keeps a repeated call from duplicating names.
		POSPrinterPropertiesList.clear() ;
		JposPropertiesList.clear() ;
		List<String> propertiesViewList = new ArrayList<String>() ;
		
		// DeviceControlDescription is always listed first and shown initially
		JposPropertiesList.add("DeviceControlDescription");
		propertiesViewList.add("DeviceControlDescription");
		
		// getDeclaredMethods returns only the methods written in that class, of any access, not
		// inherited ones.
		Method[] methods = BaseJposControl.class.getDeclaredMethods() ;
		for( Method method : methods )
		{
			String methodName = method.getName() ;
			if( methodName.startsWith("get") || methodName.startsWith("set") )
			{
				// Names containing Slp or Jrn are dropped, so those properties never appear and
				// never count as settable.
				if( false == POSPrinterPropertiesList.contains(methodName) &&
						methodName.contains("Slp") == false &&
						methodName.contains("Jrn") == false
						)						
				{
					JposPropertiesList.add(methodName) ;	
				}			
			}
		}
		
		// For the printer, this takes the declared methods of the printer object's runtime class.
		methods = posPrinter.getClass().getDeclaredMethods() ;
		for( Method method : methods )
		{
			String methodName = method.getName() ;
			if( methodName.startsWith("get") || methodName.startsWith("set") )
			{
				if( false == POSPrinterPropertiesList.contains(methodName) &&
						methodName.contains("Slp") == false &&
						methodName.contains("Jrn") == false
						)						
				{
					POSPrinterPropertiesList.add(methodName) ;
				}
			}
		}
		
		
		// Sorting makes each group alphabetical in the combo box, and base-control properties come
		// before printer ones.
		Collections.sort(JposPropertiesList);
		Collections.sort(POSPrinterPropertiesList);
		for( String propertyName : JposPropertiesList )
		{
			// Only getters make entries, with the three-letter prefix stripped; e.g.
			// getRecLineWidth becomes RecLineWidth. A name already listed, such as
			// DeviceControlDescription, is skipped, so a property found in both groups appears
			// once. A setter with no getter never appears.
			if( propertyName.startsWith("get") && propertiesViewList.contains(propertyName.substring(3)) == false )
			{
				propertiesViewList.add(propertyName.substring(3)) ;					
			}
		}
		
		for( String propertyName : POSPrinterPropertiesList )
		{					
			if( propertyName.startsWith("get") && propertiesViewList.contains(propertyName.substring(3)) == false )
			{				
				propertiesViewList.add(propertyName.substring(3)) ;					
			}
		}
		cbBox_Properties.setModel(new DefaultComboBoxModel(propertiesViewList.toArray()));
		
		// A JposException while reading the first value is ignored, which leaves the field empty
		// and the button in its default state.
		try {			
			tBox_Value.setText(getPropertyValue("DeviceControlDescription")) ;
            btnSet.setEnabled(validSetProperty("DeviceControlDescription"));
            tBox_Value.setEditable(validSetProperty("DeviceControlDescription"));
		} catch (JposException e) {
		}
	}
	
	/**
	 * Looks up the public getter, inherited ones included, and calls it with no arguments. A
	 * missing getter, a null result or any other failure gives an empty string. The only error
	 * passed on is a failure inside the getter whose cause text starts with the JposException
	 * class name; that exception is rethrown as is.
	 */
	private String getPropertyValue(String propertyName) throws JposException
	{
		Object ret = null ;		

		try {			
				Method method;
				method = posPrinter.getClass().getMethod("get" + propertyName);

				Object[] params = null;
				ret = method.invoke(posPrinter, params);					
						
		} catch (SecurityException | NoSuchMethodException e) {						
		} catch (InvocationTargetException ie) {
			if( ie.getCause().toString().startsWith("jpos.JposException") )
			{		
				throw (JposException)ie.getTargetException();
			}
			
		} catch (Exception e) {						
		}		
		
		return ret == null ? "" : ret.toString() ;
	}
	
	
	/**
	 * Invokes the public setter named "set" plus the property, filling every parameter from the
	 * same text converted by toObject. Only a JposException thrown by the setter reaches the
	 * caller. A missing setter, a parse failure such as "abc" for an int parameter, and other
	 * errors are printed and not passed on, so the caller then just rereads the value.
	 */
	private void setPropertyValue(String propertyName, Object value) throws JposException
	{		
		try {
			Method[] methods = posPrinter.getClass().getMethods();
			Method m = null;
			// the last matching setter wins
			for (Method method2 : methods) {

				if (method2.getName().equals("set" + propertyName)) {
					m = method2;
				}
			}

			if (m != null) {
				Class[] paramsClasses = m.getParameterTypes();

				// E.g. a setter taking one int, given the text "3", receives the argument array
				// {Integer 3}.
				Object[] args = new Object[paramsClasses.length];
				int idx = 0;

				for (Class<?> paramClass : paramsClasses) {
					args[idx++] = toObject(paramClass, value.toString());
				}

				m.setAccessible(true);
				m.invoke(posPrinter, args);
				m.setAccessible(false);

			} else {
				throw new Exception();
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException ie) {
			System.out.println(ie.getTargetException().toString());
			if( ie.getCause().toString().startsWith("jpos.JposException") )
			{		
				throw (JposException)ie.getTargetException();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Maps text to a value of the given type, boxed or primitive. E.g. "12" for int gives Integer
	 * 12, and for boolean any text other than "true" in any case gives false. Unlisted types get
	 * the text unchanged, and bad numeric text throws NumberFormatException.
	 */
	private static Object toObject( Class<?> clazz, String value ) {
		if( Boolean.class == clazz || boolean.class == clazz ) return Boolean.parseBoolean( value );
		if( Byte.class == clazz || byte.class == clazz ) return Byte.parseByte( value );
		if( Short.class == clazz || short.class == clazz ) return Short.parseShort( value );
		if( Integer.class == clazz || int.class == clazz ) return Integer.parseInt( value );
		if( Long.class == clazz || long.class == clazz ) return Long.parseLong( value );
		if( Float.class == clazz || float.class == clazz) return Float.parseFloat( value );
		if( Double.class == clazz || double.class == clazz ) return Double.parseDouble( value );
		if( String.class == clazz ) return String.valueOf(value) ;
		return value;
	}
	
	/**
	 * True when initComponent gathered a setter for the property; the result decides whether the
	 * field is editable and the Set button enabled.
	 */
	private boolean validSetProperty(String propertyName)
	{
		return POSPrinterPropertiesList.contains("set" + propertyName) ||
				JposPropertiesList.contains("set" + propertyName) ;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The combo box also sends action events to this listener, but with a different command.
		// So only the Set button, whose command defaults to its label, gets past this check.
		if( e.getActionCommand().equals("Set") )
		{
			String propertyName = cbBox_Properties.getSelectedItem().toString();
			try {
				setPropertyValue(propertyName, tBox_Value.getText());
				// Rereading after the write shows the value the device now reports rather than the
				// typed text.
				tBox_Value.setText(getPropertyValue(propertyName));
				
				btnSet.setEnabled(validSetProperty(propertyName));
				tBox_Value.setEditable(validSetProperty(propertyName));
			} catch (JposException je) {
				JOptionPane.showMessageDialog(this, je.getMessage());
			} 						
		}
	}

	/**
	 * Holds the last deselected item, so that a failed read can switch the selection back to it.
	 */
	Object previousItem = null ;
	public void itemStateChanged(ItemEvent e) {
		// A JComboBox selection change fires DESELECTED for the old item before SELECTED for the
		// new one, so previousItem is already set when the new item is read.
		if (e.getStateChange() == ItemEvent.DESELECTED) 
		{			
			previousItem = e.getItem();
		}

	    if (e.getStateChange() == ItemEvent.SELECTED) {
	    	String propertyName = e.getItem().toString();
	    	try {		    		
	    		tBox_Value.setText(getPropertyValue(propertyName)) ;

	    		btnSet.setEnabled(validSetProperty(propertyName));
	    		tBox_Value.setEditable(validSetProperty(propertyName));
	    	} catch (JposException je) {
	    		JOptionPane.showMessageDialog(this, je.getMessage());
	    		// Restoring the old item fires another pair of item events, which reads the old
	    		// property again.
	    		if( previousItem != null )
	    			cbBox_Properties.setSelectedItem(previousItem) ;
	    	} 
	    	
	    }
	}
	
	JPanel pn_Properties;
	JTextField tBox_Value;
	JButton btnSet;
	private JComboBox cbBox_Properties;
	
}
