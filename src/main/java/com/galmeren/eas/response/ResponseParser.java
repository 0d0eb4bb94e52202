package com.galmeren.eas.response;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Decodes a WBXML response body into the token Vector the parsers walk.
 * <p>
 * Input: the body after its 4 header bytes (version, public id, charset, string table length),
 * as EasConnection collects it: one two-digit hex String per byte.
 * <p>
 * Output, in document order:
 * <ul>
 * <li>each element's start as "&lt;Name&gt;", the tag name alone (no code page or prefix), e.g.
 * "&lt;SyncKey&gt;", "&lt;Status&gt;", "&lt;MoreAvailable&gt;";</li>
 * <li>an element holding text is followed by its text as one String (inline strings, entities and
 * opaque data joined, UTF-8); an element with the content flag but nothing in it is followed by
 * "" ; an empty element (no content flag) is followed by nothing, except on the Contacts,
 * Contacts2, GAL and AirSyncBase pages, whose readers take every field's value at + 1: there by "";</li>
 * <li>an element holding other elements ends with "&lt;/Name&gt;" after its last child; an
 * element holding text has no end token.</li>
 * </ul>
 * So {@code v.elementAt(v.indexOf("<SyncKey>") + 1)} is the sync key, and
 * "&lt;Sync&gt;", "&lt;Collections&gt;", "&lt;Collection&gt;", "&lt;SyncKey&gt;", key,
 * "&lt;CollectionId&gt;", id, "&lt;Status&gt;", "1", ... is the start of a Sync reply. Texts
 * never start with '&lt;' unless the server's text does.
 */
public final class ResponseParser
{
   private static ResponseParser instance;

   public static ResponseParser getInstance()
   {
      if (ResponseParser.instance == null)
      {
         ResponseParser.instance = new ResponseParser();
      }
      return ResponseParser.instance;
   }

   /**
    * @param hexBytes the body after the WBXML header, one hex String per byte
    * @param command  the command the body answers (the token format is the same for all)
    */
   public Vector parse(final Vector hexBytes, final String command)
   {
      final int length = hexBytes.size();
      final byte[] data = new byte[length];
      for (int i = 0; i < length; ++i)
      {
         data[i] = (byte) Integer.parseInt(hexBytes.elementAt(i).toString().trim(), 16);
      }
      final Vector tokens = new Vector();
      // open elements: name, whether a child element was seen, text collected so far
      final Vector names = new Vector();
      final Vector hasChildren = new Vector();
      final Vector texts = new Vector();
      int page = 0;
      int pos = 0;
      while (pos < length)
      {
         final int b = data[pos++] & 0xFF;
         switch (b)
         {
            case 0x00: // SWITCH_PAGE
               if (pos < length)
               {
                  page = data[pos++] & 0xFF;
               }
               break;
            case 0x01: // END
               if (!names.isEmpty())
               {
                  final int top = names.size() - 1;
                  final String name = (String) names.remove(top);
                  final boolean children = ((Boolean) hasChildren.remove(top)).booleanValue();
                  final ByteArrayOutputStream text = (ByteArrayOutputStream) texts.remove(top);
                  if (children)
                  {
                     tokens.addElement("</" + name + ">");
                  }
                  else
                  {
                     tokens.addElement(utf8(text));
                  }
               }
               break;
            case 0x02: // ENTITY
            {
               final int[] value = readInt(data, pos);
               pos = value[1];
               final String ch = new String(Character.toChars(value[0]));
               appendText(texts, tokens, ch.getBytes());
               break;
            }
            case 0x03: // STR_I
            {
               int end = pos;
               while (end < length && data[end] != 0)
               {
                  ++end;
               }
               final byte[] s = new byte[end - pos];
               System.arraycopy(data, pos, s, 0, s.length);
               appendText(texts, tokens, s);
               pos = end + 1;
               break;
            }
            case 0xC3: // OPAQUE
            {
               final int[] size = readInt(data, pos);
               pos = size[1];
               final int n = Math.min(size[0], length - pos);
               final byte[] s = new byte[Math.max(n, 0)];
               System.arraycopy(data, pos, s, 0, s.length);
               appendText(texts, tokens, s);
               pos += s.length;
               break;
            }
            case 0x83: // STR_T: no string table is kept
            case 0x80: // EXT_T_0..2
            case 0x81:
            case 0x82:
               pos = readInt(data, pos)[1];
               break;
            case 0x40: // EXT_I_0..2
            case 0x41:
            case 0x42:
               while (pos < length && data[pos] != 0)
               {
                  ++pos;
               }
               ++pos;
               break;
            case 0xC0: // EXT_0..2
            case 0xC1:
            case 0xC2:
               break;
            default:
            {
               final int token = b & 0x3F;
               String name = WbxmlTokens.instance().tagName(page, token);
               if (name == null)
               {
                  name = "Unknown" + page + "_" + Integer.toHexString(token);
               }
               if (!names.isEmpty())
               {
                  hasChildren.setElementAt(Boolean.TRUE, names.size() - 1);
               }
               tokens.addElement("<" + name + ">");
               if ((b & 0x80) != 0)
               {
                  // attributes are not used by ActiveSync: skip them up to their END
                  while (pos < length && data[pos] != 1)
                  {
                     ++pos;
                  }
                  ++pos;
               }
               if ((b & 0x40) != 0)
               {
                  names.addElement(name);
                  hasChildren.addElement(Boolean.FALSE);
                  texts.addElement(new ByteArrayOutputStream());
               }
               else if (page == 1 || page == 12 || page == 16 || page == 17)
               {
                  // an empty contact field (<MiddleName/>) or body part (<Data/>) still gets its value slot
                  tokens.addElement("");
               }
               break;
            }
         }
      }
      return tokens;
   }

   /** Adds text to the innermost open element, or as a token of its own outside any element. */
   private static void appendText(final Vector texts, final Vector tokens, final byte[] s)
   {
      if (texts.isEmpty())
      {
         final ByteArrayOutputStream out = new ByteArrayOutputStream();
         out.write(s, 0, s.length);
         tokens.addElement(utf8(out));
      }
      else
      {
         ((ByteArrayOutputStream) texts.lastElement()).write(s, 0, s.length);
      }
   }

   /** Reads a WBXML multi-byte integer; returns { value, position after it }. */
   private static int[] readInt(final byte[] data, int pos)
   {
      int value = 0;
      while (pos < data.length)
      {
         final int b = data[pos++] & 0xFF;
         value = (value << 7) | (b & 0x7F);
         if ((b & 0x80) == 0)
         {
            break;
         }
      }
      return new int[] { value, pos };
   }

   private static String utf8(final ByteArrayOutputStream out)
   {
      try
      {
         return out.toString("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
         return out.toString();
      }
   }
}
