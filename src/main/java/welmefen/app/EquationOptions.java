/*
 * Holds the drawing settings a DEquation reads: point size, dpi, break width and colours, each
 * with a plain setter and getter.
 */
package welmefen.app;

import java.awt.Color;

/**
 * How a DEquation is drawn: point size, dpi, break width (0 for none) and colours.
 */
public class EquationOptions
{
   /**
    * With the defaults, DEquation's base size is 18 × 96 / 72 = 24.
    */
   private int pointsize = 18, dpi = 96, breakWidth;
   private Color background = Color.white, foreground = Color.black;

   public void setPointsize(int p)
   {
      pointsize = p;
   }

   public int getPointsize()
   {
      return pointsize;
   }

   public void setDPI(int d)
   {
      dpi = d;
   }

   public int getDPI()
   {
      return dpi;
   }

   public void setBreakWidth(int w)
   {
      breakWidth = w;
   }

   public int getBreakWidth()
   {
      return breakWidth;
   }

   public void setBackgroundColor(Color c)
   {
      background = c;
   }

   public Color getBackgroundColor()
   {
      return background;
   }

   public void setForegroundColor(Color c)
   {
      foreground = c;
   }

   public Color getForegroundColor()
   {
      return foreground;
   }
}
