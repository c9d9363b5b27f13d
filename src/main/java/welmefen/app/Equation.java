package welmefen.app;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.StringReader;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.CharFilter;

/**
 * A component that lays out and paints its MathML. Layout coordinates are the component's pixels.
 */
public class Equation
   extends Component
   implements ClipboardOwner
{
   public Handler handler;
   /** Holds the children of the math element. */
   public Box root;
   public ContentBox content;
   public boolean tainted, allow_cut = true, autoLinebreakEnabled, haveSelection, hilight_change;
   public Component applet;
   public Clipboard system_clipboard;
   /** pts[0]: the base font size in internal units (pixels at 96 dpi); 24 is 18 pt. */
   public int[] pts = { 24 };
   /** Width at which rows break when autoLinebreakEnabled; 0 for none. */
   public int breakWidth;
   public ActionHandler ah;
   public int cutstartx, cutstarty, cutendx, cutendy, rectleft, recttop, rectright, rectbottom;

   /**
    * Handles maction: a click on a toggle shows its next child, a statusline's message is the host
    * component's tooltip while the mouse is over it.
    */
   public class ActionHandler
   {
      public void handleAction(MouseEvent e)
      {
         Box b = root.action(e.getX(), e.getY());
         String t = b == null ? null : b.attr("actiontype");
         if ("toggle".equals(t) && e.getID() == MouseEvent.MOUSE_CLICKED && b.getNumChildren() > 0)
         {
            b.sel = (b.sel + 1) % b.getNumChildren();
            redraw();
         }
         if (applet instanceof JComponent)
         {
            ((JComponent) applet).setToolTipText("statusline".equals(t) && b.getNumChildren() > 1
                                                  ? b.getChild(1).text : null);
            ToolTipManager.sharedInstance().mouseMoved(SwingUtilities.convertMouseEvent(Equation.this, e, applet));
         }
      }
   }

   public void setRoot(Box r, ContentBox c)
   {
      root = r;
      content = c;
   }

   /**
    * Loads MathML: named entities through CharFilter, elements by their local names.
    */
   public void setMathML(String mathml) throws Exception
   {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      ContentBox c = new ContentBox(this);
      javax.xml.parsers.DocumentBuilder b = f.newDocumentBuilder();
      b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler());
      c.read(b.parse(new InputSource(new StringReader(CharFilter.filterIn(mathml))))
             .getDocumentElement());
      Box r = new Box(this);
      while (c.getNumChildren() > 0)
         r.addChild(c.removeChildAt(0));
      setRoot(r, c);
      applet = handler == null ? null : handler.getComponent();
      ah = mathml.matches("(?s).*<(\\w+:)?maction\\b.*") ? new ActionHandler() : null;
      haveSelection = false;
      redraw();
   }

   /**
    * A press gives the equation the keyboard focus.
    */
   protected void processMouseEvent(MouseEvent e)
   {
      if (e.getID() == MouseEvent.MOUSE_PRESSED)
         requestFocusInWindow();
      super.processMouseEvent(e);
   }

   public boolean haveClipboard()
   {
      try
      {
         system_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      }
      catch (Exception e)
      {
         system_clipboard = null;
      }
      return system_clipboard != null;
   }

   public void lostOwnership(Clipboard c, Transferable t)
   {}

   public void highlightAll()
   {
      root.clearSelection();
      for (Box b : root.kids)
         b.selected = true;
      haveSelection = root.getNumChildren() > 0;
   }

   public int[] normalVirtualCoords(int x, int y)
   {
      return new int[] { x, y };
   }

   /**
    * Selects the boxes under b inside rectleft..rectbottom; sets hilight_change when that changes
    * the selection.
    */
   public void highlight(Box b)
   {
      haveSelection = b.mark();
   }

   public void redraw()
   {
      root.layout(pts[0], null);
      root.x = 2;
      root.y = 2 + root.a;
      root.place(0, 0);
      java.awt.EventQueue.invokeLater(this::revalidate);
      repaint();
   }

   public void destroy()
   {
      root.kids.clear();
      ah = null;
      system_clipboard = null;
   }

   public void setPointSize(int size)
   {
      pts[0] = size;
      redraw();
   }

   public Handler getHandler()
   {
      return handler;
   }

   public Dimension getPreferredSize()
   {
      return new Dimension(root.w + 4, root.a + root.d + 4);
   }

   public void paint(Graphics g)
   {
      ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(getForeground() == null ? Color.black : getForeground());
      root.paint(g);
   }
}
