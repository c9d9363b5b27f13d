/*
 * Ties an Equation's keyboard and mouse events to copying, rectangle selection and the shared
 * point-size dialog. A copy request puts formatted MathML on the system clipboard when one is
 * available; otherwise it opens an output window that shows the selected markup. A mouse press
 * stores a drag origin, and mouseDragged turns that origin and the pointer into a sorted virtual
 * rectangle for highlighting. With useControls on, the equation registers with the single Controls
 * instance, which may resize it, and destroy disposes that instance once no equation is left in
 * its table.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.VersionInfo;

/**
 * Ctrl+A selects all; Ctrl+C, Ctrl+Insert or Ctrl+click copies the selection as MathML; a meta
 * click opens the shared Controls; a drag selects a rectangle.
 */
public class PEquation 
   extends Equation
   implements KeyListener, MouseListener, MouseMotionListener
{
   /**
    * Use controls for this equation?
    */
   public boolean
      useControls = false;

   /**
    * The Controls object for this equation
    */
   public Controls
      controls = null;

   /**
    * Constructor
    */
    
   public PEquation() 
   {}
    
   /**
    * Constructor
    * @param h - handler for equation
    */
    
   public PEquation(Handler h)
   {
      // The handler must be set before setRoot, because later paths such as mouseDragged repaint
      // through handler.getComponent().
      handler = h;    
      setRoot(new Box(this),new ContentBox(this));
    
      tainted = false;
    
      /**
       * Add input handlers
       */
        
      addKeyListener(this);
      addMouseListener(this);
      addMouseMotionListener(this);
   }
    
   public void keyPressed(KeyEvent e) 
   {
      // Both shortcuts do nothing unless cutting is allowed.
      if (allow_cut)
      {
         if(e.isControlDown())
         {
            if(e.getKeyCode() == KeyEvent.VK_A)
            {
               highlightAll();
                
               // Selection state changes only the model, so the equation is redrawn before the
               // applet repaints and takes back keyboard focus.
               redraw();
                
               if(applet != null)
               {
                  applet.repaint();
                  applet.requestFocusInWindow();
               }
            }
                 
            else if(e.getKeyCode() == KeyEvent.VK_C
                    || e.getKeyCode() == KeyEvent.VK_INSERT)
            {
               // With a clipboard, the whole equation goes out as formatted MathML; without one,
               // only the selected part is printed into a window.
               if (haveClipboard())
               {
                  String formatted = 
                     EquationUtilities.getFormattedMathML(
                        this, 0, 0, false, "", 0, true);
                  
                  StringSelection contents = new StringSelection(formatted);
                  // The equation is passed as the clipboard owner.
                  system_clipboard.setContents(contents, this);
               } 
               else 
               {
                  OutputHandler output =
                     new OutputHandler(Color.lightGray,
                                       Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
                        
                  root.printSelected("", output); 

                  // The fallback window gets a fixed 400 by 300 size at screen position 200,150.
                  output.setSize(400, 300);
                  output.setLocation(200, 150);
                                
                  output.setVisible(true);
               }            
            }
         }
      }
   }
    
   public void keyReleased(KeyEvent e) 
   {}
    
   public void keyTyped(KeyEvent e) 
   {}
    
    
   /**
    * The branch order matters: a control click copies even if meta is also down, and only a plain
    * press starts a selection drag.
    */
   public void mousePressed(MouseEvent e)
   {
      //control + click
      if (allow_cut && e.isControlDown()) 
      {
         if (haveClipboard()) 
         {
            String formatted = 
               EquationUtilities.getFormattedMathML(
                  this, 0, 0, false, "", 0, true);
                
            StringSelection contents = new StringSelection(formatted);
            system_clipboard.setContents(contents, this);
         } 
         else 
         {
            OutputHandler output =
               new OutputHandler(Color.lightGray,
                                 Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
                
            root.printSelected("", output); 

            output.setSize(400, 300);
            output.setLocation(200, 150);
              
            output.setVisible(true);
         }            
      } 
      else if (useControls && e.isMetaDown()) 
      {
         controls.openedFrom(this); 
         // reset selects the first listed size, going down from 72, that this screen size reaches
         // or exceeds. For example, 20 selects 18, and a size below 8 leaves the dialog as it was.
         controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
         controls.setVisible(true);
      }
      else if(allow_cut)
      {
         // The drag origin is stored for mouseDragged, which needs it as one corner of the
         // rectangle.
         cutstartx = e.getX();
         cutstarty = e.getY();
      }
   }
    
   public void mouseClicked(MouseEvent e)
   {
      if (e.isMetaDown() && useControls) 
      {
         controls.openedFrom(this); 
         controls.reset(BoxUtilities.internalToScreenDPI(pts[0]));
         controls.setVisible(true);
      }
      else
      {
         if(ah!=null)
            ah.handleAction(e);
      
         // A plain click drops any existing highlight.
         if(haveSelection)
            root.clearSelection();
      }
   }
    
   public void mouseReleased(MouseEvent e)
   {}
    
   public void mouseEntered(MouseEvent e)
   {}
    
   public void mouseExited(MouseEvent e)
   {}
    
    
   public void mouseDragged(MouseEvent me)
   {
      // Drags with the meta button held are ignored, so they never select.
      if(allow_cut && !me.isMetaDown())
      {
         cutendx = me.getX();
         cutendy = me.getY();

         // highlight(root) sets this flag only when the set of highlighted items changes, so a
         // drag that changes nothing skips the costly redraw.
         hilight_change = false;
            
         int v[] = normalVirtualCoords(cutstartx, cutstarty);
         rectleft = v[0];
         recttop = v[1];
            
         int ev[] = normalVirtualCoords(cutendx, cutendy);
                
         rectright = ev[0]; 
         rectbottom = ev[1]; 
            
         // The corners are sorted so that left <= right and top <= bottom. For example, a start of
         // (50,40) and an end of (10,60) give left 10, right 50, top 40 and bottom 60.
         if(rectright < rectleft)
         {
            int temp = rectleft;
            rectleft = rectright;
            rectright = temp;
         }
                
         if(rectbottom < recttop)
         {
            int temp = rectbottom;
            rectbottom = recttop;
            recttop = temp;
         }

         highlight(root);
            
         if(hilight_change)
         {
            redraw();
            repaint();
            // The handler's component is repainted too, because it can be separate from this
            // equation.
            handler.getComponent().repaint();
         }
      }
   }
    
   public void mouseMoved(MouseEvent e)
   {
      if(ah!=null)
         ah.handleAction(e);
   }

   /**
    * Register an equation with the Controls object
    */
   public void registerControls() 
   {
      if (useControls) {
         // setControls(true) must run first, or controls is null here. If the shared size is still
         // 0, Controls adopts this size. Otherwise it resizes this equation to the shared size
         // whenever the two differ.
         controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]));
      }
   }

   /**
    * Register an equation with the Controls object
    */
   public void registerControls(boolean suppressUpdate)
   {
      if (useControls) {
         // A true suppressUpdate keeps this equation's own size even when it differs from the
         // shared one.
         controls.registerEquation(this, BoxUtilities.internalToScreenDPI(pts[0]), suppressUpdate);
      }
   }

   /**
    * Set whether to use controls or not
    * @param use true to use controls
    */
   public void setControls(boolean use) {
      useControls = use;
      if (useControls) {
         // Every equation gets the same lazily created dialog.
         controls = Controls.getControls();
         if (controls.getSize() != new Dimension(300, 180)) {
            controls.setSize(300, 180);
         }
      }
    }

   /**
    * Unregister the equation from the Controls object
    */
   public void unregisterControls() 
   {
      if (useControls) {
         controls.unregisterEquation(this);
      }
   }

   /**
    * Destroy the equation
    */
   public void destroy() {
      // The last equation to leave disposes the shared dialog; clearing the static lets the next
      // getControls build a new one.
      if (controls != null) {
         // The equation is removed whenever controls is set, even when useControls is false.
         controls.unregisterEquation(this);
         if (controls.equations.isEmpty()) {
            controls.dispose();
            Controls.setControls(null);
         }
         controls = null;
      }
      super.destroy();
   }
    
   public void redraw() {
      // Wrap the whole equation in a single MRow element.
        
      if ( autoLinebreakEnabled
           && root.getNumChildren() > 0
           && ( root.getNumChildren() != 1 || (root.getNumChildren() == 1 && !root.getChild( 0 ).getClass().getName().equals( "welmefen.schema.MRow" ) ) ) ) 
      {
         MRow row = new MRow( root );
            
         // Removing index 0 each time keeps the order, so children a, b, c become root → MRow(a,
         // b, c).
         while( root.getNumChildren() > 0 ) 
            row.addChild( root.removeChildAt( 0 ));          
            
         root.addChild( row ); 
      }

      //recalculates equation
      super.redraw();
   }
}
