/*
 * Kicks a cash drawer open, prints a short test line and releases the printer. The constructor
 * then blocks until the drawer's status listener reports the drawer closed, after which it
 * disables and releases the drawer. The constructor does all the work, and main only creates the
 * instance.
 */
import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class CashdrawerLockTest  implements StatusUpdateListener {
    public static void main(String[] args) throws JposException {
        try {
            new CashdrawerLockTest();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    POSPrinter printer = new POSPrinter();
    CashDrawer cashDrawer = new CashDrawer();
    /**
     * Monitor shared by the constructor, which waits on it, and statusUpdateOccurred, which
     * notifies it from the event thread.
     */
    final Object lock = new Object();

    public CashdrawerLockTest() throws  JposException, InterruptedException {
        printer.open("SRP-E300");
        cashDrawer.open("SRPCDW_2");
        cashDrawer.addStatusUpdateListener(this);
        cashDrawer.claim(JposConst.JPOS_FOREVER);
        cashDrawer.setDeviceEnabled(true);

        printer.claim(JposConst.JPOS_FOREVER);
        printer.setDeviceEnabled(true);

        cashDrawer.openDrawer();

        printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "test\n");

        printer.setDeviceEnabled(false);
        printer.release();

        // Block until the drawer reports it has been closed
        synchronized(lock) {
            lock.wait();
        }

        cashDrawer.setDeviceEnabled(false);
        cashDrawer.release();

        System.out.println("test completed.");
    }

    public void statusUpdateOccurred(StatusUpdateEvent e) {
        // Other status codes are ignored, so only a drawer-closed event ends the wait.
        if (e.getStatus() == CashDrawerConst.CASH_SUE_DRAWERCLOSED) {
            synchronized(lock) {
                lock.notifyAll();
            }
        }
    }
}
