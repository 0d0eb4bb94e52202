/*
 * Turns marked-up XML text into a vector of decimal strings, each holding one WBXML byte. The
 * xmlns attributes in the first segment are matched against WbxmlTokens.tables() to map each
 * prefix, or each bare namespace, to a hex code page. The namespace found in token 1 becomes the
 * primary page. After the header, each segment becomes an END, an optional page switch plus a tag
 * token, or an inline UTF-8 string, and the output ends with "13" and "10".
 */
package com.galmeren.eas.response;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Encodes XML text, whose tags are marked by the group separator (0x1D) and
 * the record separator (0x1E), into a vector of WBXML byte values.
 */
public final class WbxmlEncoder
{
   /**
    * Created by getInstance on first use; the static encode method never reads it.
    */
   private static WbxmlEncoder instance;

   static
   {
      instance = null;
   }

   /**
    * Returns the shared instance, creating it on the first call.
    */
   public static WbxmlEncoder getInstance()
   {
      if (WbxmlEncoder.instance == null)
      {
         WbxmlEncoder.instance = new WbxmlEncoder();
      }
      return WbxmlEncoder.instance;
   }

   public static Vector encode(final String words)
   {

      final Vector v = new Vector();
      // The tests below rely on each tag segment starting with 0x1D; any other segment is encoded
      // as text.
      final Vector lines = ScheduleManager.splitKeepDelimiter("\u001D", words, true);
      final int lineCount = lines.size();
      int elementID = 0;
      String line = "";
      String prevLine = "";
      // Namespace declarations are read only from the first segment, and token 0, the part before
      // the first "xmlns", is later encoded in place of that segment.
      final Vector namespaceTokens = ScheduleManager.splitKeepDelimiter("xmlns", lines.elementAt(0).toString(), false);
      final Hashtable namespaces = new Hashtable(5);
      String primaryNamespace = "";
      final int tokenCount = namespaceTokens.size();
      for (int j = 0; j < tokenCount; ++j)
      {
         final String token = namespaceTokens.elementAt(j).toString();
         if (token.indexOf("xmlns") >= 0)
         {
            final String stripped = token.substring(token.indexOf("xmlns"), token.length());
            String prefix = "";
            String namespace = "";
            if (stripped.indexOf("xmlns:") >= 0)
            {
               // For the token xmlns:email="Email"> this takes from index 6 up to length minus 2,
               // giving email="Email, so the prefix is email and the namespace is Email.
               String test = token.substring("xmlns".length() + 1, token.length() - "\">".length());
               if (test.indexOf(":") >= 0)
               {
                  // If a colon still remains, one more character is cut from the end.
                  test = token.substring("xmlns".length() + 1, token.length() - ":\">".length());
               }
               prefix = test.substring(0, test.indexOf("="));
               namespace = test.substring(test.indexOf("=") + "=\"".length(), test.length());
            }
            else if (stripped.indexOf(":") >= 0)
            {
               namespace = token.substring("xmlns=\"".length(), stripped.indexOf(":"));
            }
            else
            {
               namespace = token.substring("xmlns=\"".length(), token.length() - "\">".length());
            }
            // Only token 1 sets the primary namespace; the other tokens leave it unchanged.
            primaryNamespace = ((j == 1) ? namespace.trim() : primaryNamespace);
            WbxmlTokens.instance();
            final String[][] sourceTable = WbxmlTokens.tables();
            // Only the first 21 rows are checked; column 0 holds a namespace name, compared
            // ignoring case, and column 1 holds its page in hex.
            for (int i = 0; i < 21; ++i)
            {
               if (namespace.trim().equalsIgnoreCase(sourceTable[i][0]))
               {
                  if (prefix.trim().length() > 0)
                  {
                     // Keying by prefix lets prefixed element names look up their page below.
                     namespaces.put(prefix, sourceTable[i][1]);
                  }
                  else
                  {
                     namespaces.put(namespace, sourceTable[i][1]);
                  }
                  break;
               }
            }
         }
      }
      // If the primary namespace matched no row, get returns null and parseInt throws
      // NumberFormatException.
      final int primarySpaceID = Integer.parseInt((String)namespaces.get(primaryNamespace), 16);
      int currentSpaceID = primarySpaceID;
      int prevSpaceID = primarySpaceID;
      // header: WBXML version 1.3, unknown public id, UTF-8 charset
      v.addElement("3");
      v.addElement("1");
      v.addElement("106");
      if (primarySpaceID != 0)
      {
         // SWITCH_PAGE
         v.addElement("0");
         v.addElement("0");
      }
      // For page 0 this lone value is the zero string-table length after the charset; otherwise it
      // is the page number following the two zeros.
      v.addElement(Integer.toString(primarySpaceID));
      // keeps its value from earlier lines when a line is too short
      String secondChar = "";
      int nextChar = 0;
      while (nextChar < lineCount)
      {
         line = "";
         // The root element is rebuilt from token 0 plus 0x1E, so its xmlns attributes are never
         // encoded and the trailing-separator strip still works.
         if (nextChar == 0)
         {
            line = namespaceTokens.elementAt(0).toString();
            line += "\u001E";
         }
         else
         {
            line = lines.elementAt(nextChar).toString();
         }
         String leadingChar = "";
         try
         {
            leadingChar = line.substring(0, "\u001D".length());
            try
            {
               secondChar = line.substring("\u001D".length(), "\u001D".length() + 1);
            }
            catch (StringIndexOutOfBoundsException ex3)
            {}
         }
         catch (StringIndexOutOfBoundsException ex2)
         {
            // An empty segment reuses the previous segment's leading character.
            leadingChar = prevLine;
         }
         if (leadingChar.equals("\u001D") && secondChar.equals("/"))
         {
            // END
            v.addElement("1");
         }
         else if (leadingChar.equals("\u001D") && secondChar.equals("!"))
         {
            // Segments starting with "!" emit nothing; they only restore the page.
            currentSpaceID = prevSpaceID;
         }
         else if (leadingChar.equals("\u001D"))
         {
            // Drops the leading 0x1D and the trailing 0x1E.
            String elementString = line.substring("\u001D".length(), line.length() - "\u001E".length());
            if (elementString.indexOf(":") >= 0)
            {
               final String prefix2 = elementString.substring(0, elementString.indexOf(":"));
               // An unknown prefix makes get return null and parseInt throw NumberFormatException.
               currentSpaceID = Integer.parseInt((String)namespaces.get(prefix2), 16);
               // drops the prefix and its colon
               elementString = elementString.substring(prefix2.length() + 1, elementString.length());
               if (prevSpaceID != currentSpaceID)
               {
                  v.addElement("0");
                  v.addElement(Integer.toString(currentSpaceID));
                  prevSpaceID = currentSpaceID;
               }
            }
            else if ((prevSpaceID != primarySpaceID) && nextChar != 0)
            {
               // An unprefixed element after a prefixed one switches back to the primary page; the
               // first segment is skipped because the header already selects it.
               currentSpaceID = primarySpaceID;
               v.addElement("0");
               v.addElement(Integer.toString(currentSpaceID));
               prevSpaceID = currentSpaceID;
            }
            else
            {
               currentSpaceID = primarySpaceID;
            }
            boolean isClosing = false;
            if (elementString.indexOf("/") >= 0)
            {
               // For a self-closing name such as Foo/ this removes the last character, leaving
               // Foo.
               elementString = elementString.substring(0, elementString.length() - 1);
               isClosing = true;
            }
            final String[][] tagTable = WbxmlTokens.instance().tagTable(currentSpaceID);
            // The search stops at the first null name, and an unmatched name emits nothing.
            for (int tableSize = tagTable.length, i = 0; i < tableSize && tagTable[i][0] != null; ++i)
            {
               if (tagTable[i][0].equalsIgnoreCase(elementString.trim()))
               {
                  try
                  {
                     // Hex "05" gives 5, plus 64 gives 69 for an element with content; a
                     // self-closing tag keeps 5 and gets no END.
                     elementID = Integer.parseInt(tagTable[i][1], 16);
                     if (!isClosing)
                     {
                        // content flag
                        elementID += 64;
                     }
                     v.addElement(Integer.toString(elementID));
                     break;
                  }
                  catch (NumberFormatException numEx)
                  {
                     numEx.printStackTrace();
                  }
               }
            }
         }
         else
         {
            // STR_I: inline string terminated by 0
            v.addElement("3");
            try
            {
               // Bytes above 0x7F appear as negatives, so é yields -61 and -87.
               final byte[] utf8 = line.getBytes("UTF-8");
               for (int k = 0; k < utf8.length; ++k)
               {
                  // Each UTF-8 byte is written as its signed value in decimal text, as EasConnection
                  // reads it back with Byte.parseByte.
                  v.addElement("" + utf8[k]);
               }
            }
            catch (Exception sioob)
            {
            }
            catch (OutOfMemoryError oom)
            {
               // Passes the SyncException out without declaring it; the throw never completes
               // normally.
               throw WbxmlEncoder.<RuntimeException>throwUnchecked(new SyncException(oom.getMessage()));
            }
            v.addElement("0");
         }
         ++nextChar;
         prevLine = leadingChar;
      }
      // A CR LF pair follows the encoded body.
      v.addElement("13");
      v.addElement("10");
      return v;
   }

   /**
    * Throws the given exception without requiring it to be declared.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException throwUnchecked(final Throwable thrown) throws T
   {
      // The cast to T is unchecked under erasure, so any Throwable, checked or not, leaves as it
      // is.
      throw (T) thrown;
   }

}
