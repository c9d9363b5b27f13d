import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;

import welmefen.app.Handler;
import welmefen.app.PEquation;

/**
 * The web page's part: a window whose panel shows two equations that share the point-size
 * Controls (meta-click an equation to open them).
 */
public class ViewerExample extends JPanel implements Handler {
    public Component getComponent() {
        return this;
    }

    public static void main(String[] args) throws Exception {
        ViewerExample page = new ViewerExample();
        page.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 20));
        String[] mathml = {
            args.length > 0 ? args[0]
                : "<math><mfrac><mi>a</mi><msqrt><mi>x</mi></msqrt></mfrac><mo>+</mo><msubsup><mi>y</mi><mn>1</mn><mn>2</mn></msubsup></math>",
            args.length > 1 ? args[1]
                : "<math><mi>&alpha;</mi><mo>=</mo><maction actiontype='toggle'><mn>1</mn><mn>2</mn></maction></math>" };
        for (int i = 0; i < mathml.length; i++) {
            PEquation equation = new PEquation(page);
            equation.setMathML(mathml[i]);
            equation.setControls(true);
            equation.registerControls();
            page.add(equation);
        }
        // An equation hands the focus to the page after Ctrl+A; the page passes keys back to the
        // equations that hold a selection.
        page.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                for (Component c : page.getComponents()) {
                    if (((PEquation) c).haveSelection) {
                        ((PEquation) c).keyPressed(e);
                    }
                }
            }
        });
        JFrame frame = new JFrame("ViewerExample");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(page);
        frame.setSize(600, 300);
        frame.setVisible(true);
    }
}
