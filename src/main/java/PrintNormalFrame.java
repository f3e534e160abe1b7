/*
 * A Swing window with a logical-name field, a text field and a Print button. Pressing Print opens
 * the named JavaPOS printer, then claims and enables it. It prints the text on the receipt station
 * and cuts the paper, then releases and closes the printer. Any JposException is shown in an error
 * dialog.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class PrintNormalFrame extends JFrame implements ActionListener {

	private JTextField tBox_LogicalName;
	private JTextField tBox_Text;

	public PrintNormalFrame() {
		setTitle("PrintNormal Sample");
		setBounds(100, 100, 400, 150);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// With a null layout, every component is placed by the absolute bounds set below.
		getContentPane().setLayout(null);

		JLabel lblLogicalName = new JLabel("Logical Name");
		lblLogicalName.setBounds(12, 10, 100, 21);
		getContentPane().add(lblLogicalName);

		tBox_LogicalName = new JTextField("defaultPrinter");
		tBox_LogicalName.setBounds(112, 10, 260, 21);
		getContentPane().add(tBox_LogicalName);

		JLabel lblText = new JLabel("Text");
		lblText.setBounds(12, 40, 100, 21);
		getContentPane().add(lblText);

		tBox_Text = new JTextField("PrintNormal Sample");
		tBox_Text.setBounds(112, 40, 260, 21);
		getContentPane().add(tBox_Text);

		JButton btnPrint = new JButton("Print");
		btnPrint.addActionListener(this);
		btnPrint.setBounds(112, 72, 100, 23);
		getContentPane().add(btnPrint);
	}

	// the calls of script.PrintNormalSample, with the typed text
	public void actionPerformed(ActionEvent e) {
		POSPrinter p1 = new POSPrinter();
		try {
			p1.open(tBox_LogicalName.getText());
			// Claim waits up to 100 ms for exclusive access. printNormal needs the printer claimed
			// and enabled first.
			p1.claim(100);
			p1.setDeviceEnabled(true);
			// The five trailing line feeds advance the paper past the text before the cut.
			p1.printNormal(POSPrinterConst.PTR_S_RECEIPT, tBox_Text.getText() + "\n\n\n\n\n");
			p1.cutPaper(90);
			p1.release();
			p1.close();
		} catch (JposException je) {
			JOptionPane.showMessageDialog(this, je.getMessage(), "Exception", JOptionPane.ERROR_MESSAGE);
			// Close is tried even when open itself failed, and its own exception is dropped so the
			// dialog stays the only report.
			try {
				p1.close();
			} catch (JposException ignore) {
			}
		}
	}
}
