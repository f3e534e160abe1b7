/**
 * Starts the program by showing a new PrintNormalFrame window.
 */
public class PrintNormalSample {

    public static void main(String[] args) {
        PrintNormalFrame pnf = new PrintNormalFrame();
        pnf.setVisible(true);
    }

}
