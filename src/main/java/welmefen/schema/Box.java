/*
 * Holds one node of the MathML box tree and does its layout, painting, hit testing, selection and
 * serialization. read builds the tree from a DOM element, and layout then sizes each box
 * bottom-up, placing children relative to their parent's origin. place adds the parents' offsets
 * so that every x and y becomes absolute, and paint, mark and action work on those absolute
 * values. Layout, placement, painting and hit tests see only the visible children (a single one
 * for an maction), while write and clearSelection walk all children. Font, colours and radical
 * geometry are resolved during layout and kept in private fields for paint.
 */
package welmefen.schema;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.constants.ColorDictionary;
import welmefen.constants.OperatorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.util.CharFilter;
import welmefen.util.OutputHandler;

/**
 * One MathML element. After a layout x, y is the left end of the baseline in the equation's
 * pixels; w is the width, a the ascent, d the descent.
 */
public class Box
{
   /**
    * In order, index i stands for (i+1)/18 em, so verythickmathspace at 24 px gives 24*6/18 = 8
    * px.
    */
   private static final String[] SPACES =
      { "veryverythin", "verythin", "thin", "medium", "thick", "verythick", "veryverythick" };
   /**
    * Painted behind a selected box in place of any mathbackground.
    */
   private static final Color SELECTION = new Color(170, 200, 255);

   public Equation eq;
   public Box parent;
   /** Local name; "" for the root, whose children are those of the math element. */
   public String name = "";
   /** Text of a token element, else null. */
   public String text;
   /**
    * Insertion-ordered, so write emits the attributes in the order read added them.
    */
   public Map<String, String> attrs = new LinkedHashMap<String, String>();
   public List<Box> kids = new ArrayList<Box>();
   /**
    * After layout, x and y are relative to the parent's origin, and they become absolute only
    * after place; a and d are distances above and below the baseline.
    */
   public int x, y, w, a, d;
   /** The child an maction shows. */
   public int sel;
   /**
    * Set by mark and cleared by clearSelection; a selected box gets the SELECTION fill and is
    * written whole by printSelected.
    */
   public boolean selected;

   /**
    * fs is the font size used in layout, lsp the space painted before an mo's glyphs, and rx and
    * ra the radical's left offset and ascent, kept for paint.
    */
   private int fs, lsp, rx, ra;
   private Font font;
   private String str;
   private Color fg, bg;

   public Box(Equation e)
   {
      eq = e;
   }

   public int getNumChildren()
   {
      return kids.size();
   }

   public Box getChild(int i)
   {
      return kids.get(i);
   }

   public Box removeChildAt(int i)
   {
      return kids.remove(i);
   }

   public void addChild(Box b)
   {
      kids.add(b);
      // The parent link lets layout find an mo's position among its siblings and lets breaks and
      // mark recognise the root.
      b.parent = this;
   }

   public String attr(String n)
   {
      return attrs.get(n);
   }

   /**
    * Takes name, attributes and text or children from a DOM element, by local names.
    */
   public void read(Element e)
   {
      // Drops any namespace prefix, so m:mfrac becomes mfrac.
      name = e.getNodeName().substring(e.getNodeName().indexOf(':') + 1);
      NamedNodeMap m = e.getAttributes();
      for (int i = 0; i < m.getLength(); i++)
         attrs.put(m.item(i).getNodeName(), m.item(i).getNodeValue());
      // A token element keeps only its text with whitespace collapsed ("  a   b " becomes "a b");
      // elements inside it are not read.
      if (name.matches("mi|mn|mo|mtext|ms"))
      {
         text = e.getTextContent().trim().replaceAll("\\s+", " ");
         return;
      }
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
         if (n instanceof Element)
         {
            // Only mrow elements become MRow, which may break lines; every other element is a
            // plain Box.
            Box b = n.getNodeName().matches("(.*:)?mrow") ? new MRow(this) : new Box(eq);
            addChild(b);
            b.read((Element) n);
         }
   }

   List<Box> vis()
   {
      // An maction shows only child sel; if sel is out of range, all children are used.
      return name.equals("maction") && sel < kids.size() ? kids.subList(sel, sel + 1) : kids;
   }

   boolean breaks()
   {
      // Only the root breaks lines here, and only when the equation enables it; MRow overrides
      // this.
      return parent == null && eq.autoLinebreakEnabled;
   }

   /**
    * Sizes this box and places its children relative to its own origin.
    * @param s inherited font size in pixels
    * @param v inherited mathvariant, null for normal
    */
   public void layout(int s, String v)
   {
      String m = attr("mathsize"), st = attr("fontstyle"), fw = attr("fontweight");
      // big and small scale the size by 5/4 and 4/5 in integer arithmetic (20 px gives 25 or 16);
      // any other value goes through len, and an unparsable value keeps s.
      if (m != null)
         s = m.equals("big") ? s * 5 / 4 : m.equals("small") ? s * 4 / 5 : len(m, s, s);
      fs = s;
      // An explicit mathvariant wins; otherwise fontweight and fontstyle combine (bold plus italic
      // gives bold-italic), and values other than bold or italic give normal.
      if (attr("mathvariant") != null)
         v = attr("mathvariant");
      else if (st != null || fw != null)
         v = "bold".equals(fw) ? "italic".equals(st) ? "bold-italic" : "bold"
            : "italic".equals(st) ? "italic" : "normal";
      fg = ColorDictionary.resolveColor(attr("mathcolor"));
      bg = ColorDictionary.resolveColor(attr("mathbackground"));
      // Elements whose children after the first are scripts or an index, which are laid out at the
      // script size ss.
      boolean sc = name.matches("msub|msup|msubsup|munder|mover|munderover|mroot");
      // Metrics at size s: ss is the script size (71%, at least 6), t the rule thickness, g the
      // gap and ax the math axis height; at 24 px these are 17, 1, 2 and 6.
      int ss = Math.max(6, s * 71 / 100), t = Math.max(1, s / 18), g = Math.max(1, s / 10), ax = s / 4;
      List<Box> k = vis();
      // Children are laid out first, so this box sizes itself from their final w, a and d.
      for (int i = 0; i < k.size(); i++)
         k.get(i).layout(sc && i > 0 ? ss : s, v);
      w = a = d = 0;
      if (text != null)
      {
         // A one-character mi with no inherited variant is italic, counting by code points, so a
         // surrogate pair is one character; a longer mi stays upright.
         font = FontBroker.getFont(v == null && name.equals("mi") && text.codePointCount(0, text.length()) == 1
                                   ? "italic" : v, s);
         FontMetrics f = eq.getFontMetrics(font);
         // ms is shown between its lquote and rquote attributes.
         str = name.equals("ms") ? quote("lquote") + text + quote("rquote") : text;
         int rsp = 0;
         if (name.equals("mo"))
         {
            String form = attr("form");
            // Without a form attribute, the first of several children is prefix and the last is
            // postfix; anything else, including an only child, is infix.
            int i = parent.kids.indexOf(this), n = parent.kids.size();
            if (form == null)
               form = n > 1 && i == 0 ? "prefix" : n > 1 && i == n - 1 ? "postfix" : "infix";
            float[] sp = OperatorDictionary.getSpacing(text, form);
            // Spacing in em becomes pixels: the default infix 5/18 em at 24 px rounds to 7 on each
            // side.
            lsp = Math.round(sp[0] * s);
            rsp = Math.round(sp[1] * s);
         }
         // The spaces are part of w, and paint offsets the glyphs by lsp.
         w = lsp + f.stringWidth(str) + rsp;
         a = f.getAscent();
         d = f.getDescent();
         return;
      }
      Box b = k.isEmpty() ? null : k.get(0);
      // Minimum child counts; with fewer children the switch takes the default row layout, so the
      // k.get(1) and k.get(2) calls below always find a child.
      int need = name.matches("mfrac|mroot|msub|msup|munder|mover") ? 2 : name.matches("msubsup|munderover") ? 3 : 0;
      switch (k.size() < need ? "" : name)
      {
         case "mspace":
            w = len(attr("width"), s, 0);
            break;
         // The numerator sits above and the denominator below a bar on the math axis, each one
         // rule thickness plus a gap away, both centred in a width one gap wider on each side.
         case "mfrac":
            Box q = k.get(1);
            w = Math.max(b.w, q.w) + 2 * g;
            b.x = (w - b.w) / 2;
            // At 24 px with b.d = 5, the numerator baseline is -6 - 1 - 2 - 5 = -14, above this
            // box's baseline.
            b.y = -ax - t - g - b.d;
            q.x = (w - q.w) / 2;
            q.y = -ax + t + g + q.a;
            a = b.a - b.y;
            d = q.y + q.d;
            break;
         case "msqrt":
         case "mroot":
            boolean r = name.equals("mroot");
            // rw is the width of the radical sign; ix pushes everything right when the index is
            // wider than half of rw.
            int rw = s / 2, ix = r ? Math.max(0, k.get(1).w - rw / 2) : 0;
            if (r)
            {
               b.x = b.y = 0;
               w = b.w;
               a = b.a;
               d = b.d;
            }
            else
               row(false);
            // msqrt's children form one row that never breaks, while mroot uses only its base;
            // that content then shifts right past the sign.
            for (int i = 0; i < (r ? 1 : k.size()); i++)
               k.get(i).x += ix + rw;
            // Room is added for the sign and a trailing gap, and a gap plus rule thickness above
            // for the overbar; ra keeps this height for paint.
            w += ix + rw + g;
            a += g + t;
            ra = a;
            if (r)
            {
               q = k.get(1);
               q.x = ix + rw / 2 - q.w;
               // The index baseline is raised to about a third of the radical's height above its
               // bottom, less a gap and the index's descent.
               q.y = d - (a + d) / 3 - g - q.d;
               a = Math.max(a, q.a - q.y);
            }
            rx = ix;
            break;
         case "msub":
         case "msup":
         case "msubsup":
            // up and dn are the script raise and drop: at least 9/20 em and 3/10 em, more when the
            // base is tall or deep.
            int up = Math.max(s * 9 / 20, b.a - ss / 2), dn = Math.max(s * 3 / 10, b.d);
            b.x = b.y = 0;
            w = b.w;
            a = b.a;
            d = b.d;
            for (int i = 1; i < k.size(); i++)
            {
               Box c = k.get(i);
               c.x = b.w + 1;
               // msup's child 1 and msubsup's child 2 are raised; msub's child 1 and msubsup's
               // child 1 are lowered. All scripts start one pixel after the base.
               c.y = name.equals("msup") || i == 2 ? -up : dn;
               w = Math.max(w, c.x + c.w);
               a = Math.max(a, c.a - c.y);
               d = Math.max(d, c.y + c.d);
            }
            break;
         case "munder":
         case "mover":
         case "munderover":
            // Every child is centred over the widest one.
            for (Box c : k)
               w = Math.max(w, c.w);
            a = b.a;
            d = b.d;
            for (int i = 0; i < k.size(); i++)
            {
               Box c = k.get(i);
               c.x = (w - c.w) / 2;
               // Child 0 stays on the baseline; mover's child 1 and munderover's child 2 stack
               // above the ascent so far, and the other script stacks below the descent so far,
               // each one gap away.
               c.y = i == 0 ? 0 : name.equals("mover") || i == 2 ? -a - g - c.d : d + g + c.a;
               a = Math.max(a, c.a - c.y);
               d = Math.max(d, c.y + c.d);
            }
            break;
         case "mtable":
            // Rows stack three gaps apart; each column is as wide as its widest cell, with 4/5 em
            // between columns.
            int nc = 0, h = 0;
            for (Box row : k)
            {
               nc = Math.max(nc, row.kids.size());
               h += row.a + row.d + (h > 0 ? g * 3 : 0);
            }
            int[] cx = new int[nc + 1], cw = new int[nc];
            for (Box row : k)
               for (int j = 0; j < row.kids.size(); j++)
                  cw[j] = Math.max(cw[j], row.kids.get(j).w);
            for (int j = 0; j < nc; j++)
               cx[j + 1] = cx[j] + cw[j] + s * 4 / 5;
            // The trailing column gap is dropped, and a table with no columns gets width 0, not a
            // negative width.
            w = Math.max(0, cx[nc] - s * 4 / 5);
            // The table is centred on the math axis: h = 60 at 24 px gives a = 36 and d = 24.
            a = h / 2 + ax;
            d = h - a;
            int yy = -a;
            for (Box row : k)
            {
               row.x = 0;
               row.y = yy + row.a;
               // Rows take the table's width but keep the ascent and descent from their own
               // layout; cells are placed relative to the row.
               row.w = w;
               for (int j = 0; j < row.kids.size(); j++)
               {
                  Box c = row.kids.get(j);
                  c.x = cx[j] + (cw[j] - c.w) / 2;
                  // Cells sit on the row baseline, centred in their column.
                  c.y = 0;
               }
               yy = row.y + row.d + g * 3;
            }
            break;
         default:
            // Every other element, including mrow, math and an element with too few children, lays
            // its children out as a row.
            row(breaks());
      }
   }

   private String quote(String n)
   {
      // A missing quote attribute gives a double quote.
      return attr(n) == null ? "\"" : attr(n);
   }

   /**
    * Places the children in lines: a new line after an mspace with linebreak="newline" and, when
    * br, before an operator whose stretch up to the next operator would pass the break width.
    */
   void row(boolean br)
   {
      List<Box> k = vis();
      int n = k.size(), ln = 0, cx = 0;
      // line maps each child to its line, and la and ld hold each line's largest ascent and
      // descent, sized for the most lines possible.
      int[] line = new int[n], la = new int[n + 1], ld = new int[n + 1];
      for (int i = 0; i < n; i++)
      {
         Box c = k.get(i);
         // Never breaks before the first child of a line, and breaks only when the break width is
         // positive.
         if (br && cx > 0 && c.name.equals("mo") && eq.breakWidth > 0)
         {
            int sw = c.w;
            // The stretch is the operator plus the non-operators after it, up to the next mo.
            for (int j = i + 1; j < n && !k.get(j).name.equals("mo"); j++)
               sw += k.get(j).w;
            // For example, with breakWidth 200, cx 150 and a stretch of 60, the operator starts a
            // new line at x 0.
            if (cx + sw > eq.breakWidth)
            {
               ln++;
               cx = 0;
            }
         }
         c.x = cx;
         cx += c.w;
         // w is only raised here, so this relies on layout having zeroed it first.
         w = Math.max(w, cx);
         line[i] = ln;
         la[ln] = Math.max(la[ln], c.a);
         ld[ln] = Math.max(ld[ln], c.d);
         // A newline on the last child does not open an empty line.
         if ("newline".equals(c.attr("linebreak")) && i < n - 1)
         {
            ln++;
            cx = 0;
         }
      }
      int[] base = new int[ln + 1];
      // Each baseline lies below the previous one by that line's descent, plus the new line's
      // ascent, plus a fifth of the font size.
      for (int l = 1; l <= ln; l++)
         base[l] = base[l - 1] + ld[l - 1] + la[l] + fs / 5;
      for (int i = 0; i < n; i++)
         k.get(i).y = base[line[i]];
      // The box's baseline is the first line's, and its descent reaches the bottom of the last
      // line.
      a = la[0];
      d = base[ln] + ld[ln];
   }

   /**
    * Turns the relative places of the children into the equation's coordinates.
    */
   public void place(int px, int py)
   {
      // Run once after each layout; calling it again without a new layout shifts every box by the
      // offsets again.
      x += px;
      y += py;
      for (Box c : vis())
         c.place(x, y);
   }

   public void paint(Graphics g)
   {
      Color old = g.getColor();
      // Background or selection fills the full height around the baseline before the content is
      // drawn, so the content lies on top.
      if (bg != null || selected)
      {
         g.setColor(selected ? SELECTION : bg);
         g.fillRect(x, y - a, w, a + d);
      }
      // Without mathcolor, the colour in force is kept, so children inherit it.
      g.setColor(fg != null ? fg : old);
      // An mphantom keeps its space and background but paints neither its content nor its
      // children.
      if (!name.equals("mphantom"))
      {
         int t = Math.max(1, fs / 18);
         if (text != null)
         {
            g.setFont(font);
            g.drawString(str, x + lsp, y);
         }
         else if (name.equals("mfrac"))
            g.fillRect(x, y - fs / 4 - t / 2, w, t);
         else if (name.matches("msqrt|mroot"))
         {
            // The radical sign: a tick starting a third of the way up, a stroke down to the
            // bottom, a stroke up to the top, then the overbar to the right edge.
            int ox = x + rx, top = y - ra + t / 2;
            ((Graphics2D) g).setStroke(new BasicStroke(t));
            g.drawPolyline(new int[] { ox, ox + fs / 6, ox + fs / 2, x + w },
                           new int[] { y + d - (y + d - top) / 3, y + d, top, top }, 4);
         }
         // Children paint after this box, so their backgrounds cover its fill.
         for (Box c : vis())
            c.paint(g);
      }
      // The caller's colour is restored.
      g.setColor(old);
   }

   /**
    * Selects the boxes inside the equation's rectangle; the root itself is never selected.
    * @return whether any box is selected
    */
   public boolean mark()
   {
      // A box is selected only when it lies wholly inside the rectangle.
      boolean in = parent != null && x >= eq.rectleft && x + w <= eq.rectright
         && y - a >= eq.recttop && y + d <= eq.rectbottom, any = in;
      // hilight_change is raised only when the state actually changes.
      if (in != selected)
      {
         selected = in;
         eq.hilight_change = true;
      }
      // Children of a box inside the rectangle are not visited; any also reports selections found
      // further down.
      if (!in)
         for (Box c : vis())
            any |= c.mark();
      return any;
   }

   public void clearSelection()
   {
      // Unlike mark, this walks every child, hidden maction children included, then clears the
      // equation's flag and repaints.
      selected = false;
      for (Box c : kids)
         c.clearSelection();
      eq.haveSelection = false;
      eq.repaint();
   }

   /**
    * Adds the outermost selected boxes to l.
    */
   public void collect(List<Box> l)
   {
      // Stops at a selected box, so the boxes inside it are not collected again.
      if (selected)
         l.add(this);
      else
         for (Box c : vis())
            c.collect(l);
   }

   /**
    * The innermost maction under the point, or null.
    */
   public Box action(int px, int py)
   {
      Box r = null;
      // Hit test on the absolute rectangle: left and top are inclusive, right and bottom
      // exclusive.
      if (px >= x && px < x + w && py >= y - a && py < y + d)
      {
         if (name.equals("maction"))
            r = this;
         // A match in a later child overrides earlier ones, and any match below replaces this box,
         // so the innermost maction is returned.
         for (Box c : vis())
         {
            Box q = c.action(px, py);
            if (q != null)
               r = q;
         }
      }
      return r;
   }

   public void printSelected(String indent, OutputHandler out)
   {
      if (selected)
      {
         StringBuilder sb = new StringBuilder(indent);
         // Written on one line at level 0, with named entities and no prefix.
         write(sb, 0, "", 0, 0, kids);
         out.print(sb + "\n");
      }
      else
         for (Box c : vis())
            c.printSelected(indent, out);
   }

   /**
    * Writes this element with the children ks.
    * @param ent 0 named entities, 1 numeric references, 2 characters as they are
    * @param pre prefix with its colon, or ""
    * @param ind spaces per level, 0 for one line
    */
   public void write(StringBuilder sb, int ent, String pre, int ind, int lvl, List<Box> ks)
   {
      // pad is a newline plus indentation, or nothing for one-line output; the tag at level 0 gets
      // no pad.
      String pad = ind > 0 ? "\n" + " ".repeat(ind * lvl) : "", n = pre + name;
      if (lvl > 0)
         sb.append(pad);
      sb.append('<').append(n);
      // xmlns attributes are left out.
      for (Map.Entry<String, String> at : attrs.entrySet())
         if (!at.getKey().startsWith("xmlns"))
            sb.append(' ').append(at.getKey()).append("=\"").append(esc(at.getValue(), ent)).append('"');
      // A token element writes its text even when that text is empty; a non-token element with no
      // children is written as a self-closing tag.
      if (text != null)
         sb.append('>').append(esc(text, ent)).append("</").append(n).append('>');
      else if (ks.isEmpty())
         sb.append("/>");
      else
      {
         sb.append('>');
         for (Box c : ks)
            c.write(sb, ent, pre, ind, lvl + 1, c.kids);
         sb.append(pad).append("</").append(n).append('>');
      }
   }

   private static String esc(String s, int ent)
   {
      StringBuilder b = new StringBuilder();
      s.codePoints().forEach(c -> {
         // For non-ASCII characters, ent 0 gives a named entity when CharFilter knows one and a
         // hex reference otherwise, ent 1 always gives a hex reference (U+03B1 becomes &#x3B1;),
         // and ent 2 gives the character itself.
         String n = c > 127 && ent == 0 ? CharFilter.getEntityName(c) : null;
         // The four markup characters are escaped for every ent.
         if (c == '&' || c == '<' || c == '>' || c == '"')
            b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : "&quot;");
         else if (n != null)
            b.append('&').append(n).append(';');
         else if (c > 127 && ent < 2)
            b.append("&#x").append(Integer.toHexString(c).toUpperCase()).append(';');
         else
            b.appendCodePoint(c);
      });
      return b.toString();
   }

   /**
    * A MathML length in pixels: a named space, or a number in em, ex, %, pt or px; else def.
    */
   private static int len(String v, int s, int def)
   {
      try
      {
         for (int i = 0; i < SPACES.length; i++)
            if (v.equals(SPACES[i] + "mathspace"))
               return s * (i + 1) / 18;
         // Trailing letters, % and spaces are stripped before parsing, so 1.5em parses as 1.5.
         float f = Float.parseFloat(v.replaceAll("[a-z%\\s]+$", ""));
         // At 24 px, 1.5em is 36, 1ex 12, 50% 12 and 9pt 12; a bare number or a px value is taken
         // as pixels.
         return Math.round(v.endsWith("em") ? f * s : v.endsWith("ex") ? f * s / 2
                           : v.endsWith("%") ? f * s / 100 : v.endsWith("pt") ? f * 4 / 3 : f);
      }
      catch (RuntimeException x)
      {
         // A null value throws in equals and "auto" is stripped to an empty string that will not
         // parse; both return def.
         return def;
      }
   }
}
