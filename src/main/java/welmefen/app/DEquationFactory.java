package welmefen.app;

import java.awt.Component;

public class DEquationFactory
{
   /**
    * A DEquation loaded with the MathML; throws when the MathML does not parse.
    */
   public static DEquation instantiateEquationProvider(String mathml, EquationOptions options, Component observer)
      throws Exception
   {
      DEquation e = new DEquation(options);
      e.setMathML(mathml);
      return e;
   }
}
