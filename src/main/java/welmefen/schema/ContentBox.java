package welmefen.schema;

import welmefen.app.Equation;

/**
 * The math element itself, with its attributes; its children are the root's.
 */
public class ContentBox extends Box
{
   public ContentBox(Equation e)
   {
      super(e);
      name = "math";
   }
}
