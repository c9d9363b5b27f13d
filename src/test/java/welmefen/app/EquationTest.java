/*
 * Drives PEquation with synthetic key and mouse events and checks the results. It covers clipboard
 * text after select-all and drag selection, maction toggle and statusline, shared Controls sizing
 * for one or all equations, layout after a point-size change, and getFormattedMathML options. Page
 * is the smallest host component. The clipboard tests need a non-headless toolkit.
 */
package welmefen.app;

import static org.junit.jupiter.api.Assertions.*;
import static welmefen.util.EquationUtilities.getFormattedMathML;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import welmefen.schema.Box;

class EquationTest
{
   /**
    * CTRL is a modifier mask; CLICK is an event id.
    */
   static final int CTRL = KeyEvent.CTRL_DOWN_MASK, CLICK = MouseEvent.MOUSE_CLICKED;

   /**
    * Minimal Handler whose component is itself; the statusline test reads the tooltip from it.
    */
   static class Page extends JPanel implements Handler
   {
      public Component getComponent()
      {
         return this;
      }
   }

   static PEquation eq(String mathml) throws Exception
   {
      PEquation e = new PEquation(new Page());
      e.setMathML(mathml);
      return e;
   }

   @Test
   void selectAndCopy() throws Exception
   {
      PEquation e = eq("<math><mi>&alpha;</mi><mo>+</mo><mi>b</mi></math>");
      // Ctrl+A then Ctrl+C puts the whole MathML on the clipboard, with the named entity kept.
      e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, CTRL, KeyEvent.VK_A, 'a'));
      e.keyPressed(new KeyEvent(e, KeyEvent.KEY_PRESSED, 0, CTRL, KeyEvent.VK_C, 'c'));
      DataFlavor s = DataFlavor.stringFlavor;
      assertEquals("<math><mi>&alpha;</mi><mo>+</mo><mi>b</mi></math>",
                   Toolkit.getDefaultToolkit().getSystemClipboard().getData(s));
      Box a = e.root.getChild(0);
      // Pressing left of the first box and dragging to its right edge selects that box alone;
      // after the Ctrl press the clipboard holds just it inside math.
      e.mousePressed(new MouseEvent(e, MouseEvent.MOUSE_PRESSED, 0, 0, a.x - 1, 0, 1, false));
      e.mouseDragged(new MouseEvent(e, MouseEvent.MOUSE_DRAGGED, 0, 0, a.x + a.w, 99, 1, false));
      e.mousePressed(new MouseEvent(e, MouseEvent.MOUSE_PRESSED, 0, CTRL, 1, 1, 1, false));
      assertEquals("<math><mi>&alpha;</mi></math>", Toolkit.getDefaultToolkit().getSystemClipboard().getData(s));
      // A plain click then clears the selection.
      e.mouseClicked(new MouseEvent(e, CLICK, 0, 0, 1, 1, 1, false));
      assertFalse(e.haveSelection);
   }

   @Test
   void mactionToggleAndStatusline() throws Exception
   {
      PEquation e = eq("<math><maction actiontype='toggle'><mn>1</mn><mn>2</mn></maction>"
                       + "<maction actiontype='statusline'><mi>x</mi><mtext>note</mtext></maction></math>");
      Box t = e.root.getChild(0), s = e.root.getChild(1);
      // A click inside the toggle moves its shown child from index 0 to 1.
      e.mouseClicked(new MouseEvent(e, CLICK, 0, 0, t.x + 1, t.y - 1, 1, false));
      assertEquals(1, t.sel);
      // Hovering over the statusline action puts its second child's text on the host as the
      // tooltip.
      e.mouseMoved(new MouseEvent(e, MouseEvent.MOUSE_MOVED, 0, 0, s.x + 1, s.y - 1, 0, false));
      assertEquals("note", ((Page) e.applet).getToolTipText());
   }

   @Test
   void controlsResizeOneOrAll() throws Exception
   {
      // Clears shared controls left by other tests; it is done again at the end.
      Controls.setControls(null);
      PEquation a = eq("<math><mi>a</mi></math>"), b = eq("<math><mi>b</mi></math>");
      for (PEquation e : new PEquation[] { a, b })
      {
         e.setControls(true);
         // Both register with the same Controls, so a.controls is also what b's meta-press fills.
         e.registerControls();
      }
      Controls c = a.controls;
      int meta = KeyEvent.META_DOWN_MASK, press = MouseEvent.MOUSE_PRESSED;
      a.mousePressed(new MouseEvent(a, press, 0, meta, 1, 1, 1, false));
      assertTrue(c.isVisible());
      b.setPointSize(48);
      b.mousePressed(new MouseEvent(b, press, 0, meta, 1, 1, 1, false));
      // b's 48 internal units show as 36 points (48 × 72 / 96), while a keeps 24.
      assertEquals("36", c.pointsize.getSelectedItem());
      assertEquals(24, a.pts[0]);
      // Choosing 30 points sets only b, the equation shown, to 40 units (30 × 96 / 72).
      c.pointsize.setSelectedItem("30");
      assertEquals(40, b.pts[0]);
      assertEquals(24, a.pts[0]);
      // With all applets on, 72 points sets every registered equation, so a becomes 96.
      c.allApplets.setSelected(true);
      c.pointsize.setSelectedItem("72");
      assertEquals(96, a.pts[0]);
      b.unregisterControls();
      // b is unregistered, so 12 points changes only a, to 16, and b stays at 96.
      c.pointsize.setSelectedItem("12");
      assertEquals(16, a.pts[0]);
      assertEquals(96, b.pts[0]);
      // Destroying a disposes the shared controls, and getControls then builds a new instance.
      a.destroy();
      assertFalse(c.isDisplayable());
      Controls n = Controls.getControls();
      assertNotSame(c, n);
      n.dispose();
      Controls.setControls(null);
   }

   @Test
   void redrawsWrapRowOnce() throws Exception
   {
      PEquation e = new PEquation(new Page());
      // Set before setMathML, so the first layout already uses line breaking.
      e.autoLinebreakEnabled = true;
      e.setMathML("<math><mi>a</mi><mo>+</mo><mi>b</mi></math>");
      e.redraw();
      e.setPointSize(30);
      // After the relayout the row is wrapped in one mrow, not nested mrows.
      assertEquals("<math><mrow><mi>a</mi><mo>+</mo><mi>b</mi></mrow></math>",
                   getFormattedMathML(e, 0, 0, false, "", 0, false));
   }

   @Test
   void formattedMathMLRules() throws Exception
   {
      PEquation e = eq("<m:math display='block'><m:mi>&alpha;</m:mi><m:mn>2</m:mn></m:math>");
      // Defaults drop the input prefix, write attributes with double quotes, and keep the named
      // entity.
      assertEquals("<math display=\"block\"><mi>&alpha;</mi><mn>2</mn></math>",
                   getFormattedMathML(e, 0, 0, false, "", 0, false));
      // Namespace type 1 with prefix m puts xmlns:m first on the root. Indent 2 adds the newline
      // after the declaration and two spaces per level. Entity type 1 gives an upper-case hex
      // reference.
      assertEquals("<?xml version=\"1.0\"?>\n<m:math xmlns:m=\"http://www.w3.org/1998/Math/MathML\" display="
                   + "\"block\">\n  <m:mi>&#x3B1;</m:mi>\n  <m:mn>2</m:mn>\n</m:math>",
                   getFormattedMathML(e, 1, 1, true, "m", 2, false));
      // Entity type 2 writes the character itself; with no prefix the declaration is plain xmlns.
      assertEquals("<math xmlns=\"http://www.w3.org/1998/Math/MathML\" display=\"block\"><mi>\u03B1</mi><mn>2</mn></math>",
                   getFormattedMathML(e, 1, 2, false, "", 0, false));
   }
}
