package welmefen.app;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;

/** Single user controls class
 */

public class Controls extends JDialog 
{
   /**
    * One dialog shared by all equations, built lazily by getControls; setting it to null makes the
    * next getControls build a fresh one.
    */
   private static Controls controls;

   /**
    * Used as a set: each equation is both key and value, so registering the same equation twice
    * keeps one entry.
    */
   Hashtable equations = new Hashtable();

   PEquation currentEquation;
    
   private JPanel sizePanel = new JPanel();
   private JPanel mainPanel = new JPanel();
   private JPanel textPanel = new JPanel();
   private JPanel controlPanel = new JPanel();
   private JLabel copyright = new JLabel(Messages.getString("WebEQ Viewer Control Panel"));
   private JLabel copyright2 = new JLabel("Copyright (c) 2003 Example Corp.");
   private JLabel pointsizeLabel = new JLabel(Messages.getString("Point size:"));
    
   JComboBox pointsize = new JComboBox();
   JCheckBox allApplets = new JCheckBox(Messages.getString("Apply to all applets in page"));
    
   /**
    * Zero means no equation has registered yet; registerEquation then adopts the first equation's
    * size through reset.
    */
   int currentSize = 0;
   /**
    * One slot per listed point size, filled largest first; only the first numFonts entries are
    * valid.
    */
   private int[] realSizes = new int[11];
   private int numFonts = 0;
    
   /**
    * Constructor
    */
   public Controls()
   {
      super (new Frame()); // dialog should be stand-alone
        
        
      int [] pointSizes = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };
      Font plainFont;
      Font italicFont;    
   
      /** builds up the list of point sizes in the pointsize combo box
        */
   
      for (int i = 0; i < pointSizes.length; i++)
      {
         plainFont = new Font("TimesRoman",  Font.PLAIN, pointSizes[i]);
         italicFont = new Font("TimesRoman", Font.ITALIC, pointSizes[i]);

         if ((plainFont != null) && (italicFont != null))
         {
            pointsize.addItem(String.valueOf(pointSizes[i]));
                
            realSizes[numFonts] = pointSizes[i];
                
            numFonts++;
         }
      } 
        
      // Selected before the listener is attached, so this initial selection rescales no equation.
      pointsize.setSelectedIndex(0);
   
      pointsize.addItemListener( new ItemListener() {
            public void itemStateChanged(ItemEvent x)
            {
               /********
                *when pointSize has been changed 
                ********/

               currentSize =
                  BoxUtilities.screenToInternalDPI(
                     Integer.valueOf((String)pointsize.getSelectedItem()).intValue());
               PEquation equation;
                
               /** 
                *pointsize is changed for all applets equations if user checks the checkbox or for single applet only
                ******/     
                
               for (Enumeration e=equations.elements(); e.hasMoreElements(); ) 
               {
                  equation = (PEquation)e.nextElement();
                    
                  // With the checkbox ticked every registered equation changes; otherwise only the
                  // one set by openedFrom, and none if that is still null.
                  if (allApplets.isSelected() || (currentEquation==equation))
                  {
                     equation.setPointSize(currentSize);
                     equation.redraw();//recalculates equation
                     equation.getHandler().repaint();//repaints equation
                  }
               }
            }
         });          
      
      Container c = getContentPane();
   
      /** layout organisation 
        ****/
   
      c.setLayout(new GridLayout(2,1,2,5)); //text panel is placed at 1st cell, control panel is at 2nd
        
      textPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));//text is placed at top
      textPanel.add(copyright);
      textPanel.add(copyright2);
      c.add(textPanel);
    
      controlPanel.setLayout(new GridLayout(2,1,2,0));//pointsize control is placed in control panel    
      c.add(controlPanel);
    
      sizePanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));//pointsize label and combo box
      sizePanel.add(pointsizeLabel);
      sizePanel.add(pointsize);
      controlPanel.add(sizePanel);

      mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,0));
      mainPanel.add(allApplets);
      controlPanel.add(mainPanel);
    
      // Closing only hides the dialog, so the shared instance can be shown again;
      // DO_NOTHING_ON_CLOSE leaves this listener as the only close action.
      addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event)
            {
               setVisible(false);
            }
         });
    
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
   
      setTitle(Messages.getString("WebEQ Viewer Control"));    
      pack();
      setResizable(false);
      repaint();
   }
    
   /**
    *
    *@return reference to Controls instance
    */
    
   public static synchronized Controls getControls()
   {
      // Synchronized so equations registering at the same time still get a single shared instance.
      if (controls == null)
      {
         controls = new Controls();
      }
      return controls;
   }
    
   
   /**
    *
    *@param c - reference to Controls instance
    */
      
   public static synchronized void setControls(Controls c)
   {
      controls = c;
   }
    
   /**
    *registers equation to controls, sets pointsize
    *@param eq - registered equation
    *@param s - pointsize of equation
    */
    
   public synchronized void registerEquation(PEquation eq, int s)
   {
      registerEquation(eq, s, false);
   }
    
   /**
    *registers equation to controls, sets pointsize
    *@param eq - registered equation
    *@param s - pointsize of equation
    *@param suppressUpdate - suppress equation redraw
    */
    
   public synchronized void registerEquation(PEquation eq, int s, boolean suppressUpdate)
   {
      // Only the first registration sets the shared size; later equations are rescaled to it.
      if (currentSize == 0)
      {
         reset(s);
      }

      equations.put(eq, eq);

      // Redraw is skipped when suppressed or when the equation already has the shared size.
      if (!suppressUpdate && (BoxUtilities.screenToInternalDPI(s) != currentSize)) 
      { 
         eq.setPointSize(currentSize);
         eq.redraw();
         eq.getHandler().repaint();
      }
   }
   
   
   /**
    *Resets applet pointSize
    *@param s - new pointSize
    */
   
   public void reset(int s)
   {
      // Picks the first, that is largest, listed size not above s. For example s = 20 gives 18 at
      // index 5. If s is below 8, or already current, nothing changes. Selecting the index may
      // fire the listener, which recomputes currentSize.
      if (currentSize != BoxUtilities.screenToInternalDPI(s))
      {
         for (int i = 0; i < numFonts; i++)
         {
            if (s >= realSizes[i])
            {
               currentSize = BoxUtilities.screenToInternalDPI(realSizes[i]);
               try
               {
                  pointsize.setSelectedIndex(i);
               }
               catch (Exception e)
               {
               }
               // Stop at the first match, since the list runs from largest to smallest.
               return;
            }
         }
      }     	
   }
   
   
   /**
    *sets size of each expression in equations set
    *@param s - expression size
    */
    
   public synchronized void setAllSizes(int s) 
   {
      PEquation equation;
   
      for (Enumeration e=equations.elements(); e.hasMoreElements(); ) 
      {
         equation = (PEquation)e.nextElement();
         equation.setPointSize(s);
         equation.redraw();
         equation.getHandler().repaint();
      }
   }
   
   
   /**
    *removes equation from the set
    *@param eq - equation
    */
    
   public synchronized void unregisterEquation(PEquation eq) 
   {
      try 
      {
         // Hashtable throws NullPointerException for a null key; that and any other exception are
         // ignored here.
         equations.remove(eq);
      } 
      catch (Exception e)
      {
      }
   }
   
   /**
    *assigns current equation from which this controls has been opened
    *@param pequation - current equation from which window has been opened
    */
   public synchronized void openedFrom (PEquation pequation)
   {
      // Sets the equation that a change in the dialog affects when the checkbox is unticked.
      currentEquation = pequation;
   }  
}
