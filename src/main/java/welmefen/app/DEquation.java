package welmefen.app;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * An equation laid out off screen, at the options' point size scaled by dpi/72.
 */
public class DEquation
   extends Equation
{
   private EquationOptions options;

   public DEquation(EquationOptions o)
   {
      options = o;
      pts[0] = Math.round(o.getPointsize() * o.getDPI() / 72f);
      breakWidth = o.getBreakWidth();
      autoLinebreakEnabled = breakWidth > 0;
      setForeground(o.getForegroundColor());
   }

   /**
    * The equation drawn on the options' background.
    */
   public Image instantiateImage()
   {
      Dimension s = getEquationSize();
      BufferedImage i = new BufferedImage(s.width, s.height, BufferedImage.TYPE_INT_RGB);
      Graphics g = i.getGraphics();
      g.setColor(options.getBackgroundColor());
      g.fillRect(0, 0, s.width, s.height);
      paint(g);
      g.dispose();
      return i;
   }

   public Dimension getEquationSize()
   {
      return getPreferredSize();
   }

   /**
    * From the top of the image to the baseline.
    */
   public int getEquationAscent()
   {
      return root.y;
   }
}
