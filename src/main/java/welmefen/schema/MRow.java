package welmefen.schema;

/**
 * The mrow box: with the equation's autoLinebreakEnabled it breaks before operators at the break
 * width.
 */
public class MRow extends Box
{
   public MRow(Box parent)
   {
      super(parent.eq);
      name = "mrow";
   }

   boolean breaks()
   {
      return eq.autoLinebreakEnabled;
   }
}
