package welmefen.app;

import java.awt.Component;

/**
 * The host's side of an equation: the component it is shown in.
 */
public interface Handler
{
   public Component getComponent();

   public void repaint();
}
