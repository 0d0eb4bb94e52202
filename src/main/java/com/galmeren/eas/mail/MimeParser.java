package com.galmeren.eas.mail;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Property;

import org.apache.james.mime4j.message.BodyPart;
import org.apache.james.mime4j.message.Entity;
import org.apache.james.mime4j.message.Message;
import org.apache.james.mime4j.message.Multipart;
import org.apache.james.mime4j.message.TextBody;


public final class MimeParser {

	private StringBuffer text;

	private StringBuffer html;

	/**
	 * Decodes a text part's bytes with its declared charset, falls back to UTF-8 when that charset
	 * is rejected and to the platform default when none is declared; a non-text body fails the
	 * cast.
	 */
	private static String readPartText(Entity entity) throws IOException {
		String charset;
		TextBody body = (TextBody) entity.getBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		body.writeTo(out);
		charset = entity.getCharset();
		String result;
		if (charset != null && charset.length() > 0) {
			try {
				result = out.toString(charset);
			} catch (Exception e) {
				result = out.toString("UTF-8");
			}
		} else {
			result = out.toString();
		}

		return result;
	}

	private void collectParts(Multipart multipart) throws IOException {

		// Parts are visited in order, so two plain parts become one concatenated string; a
		// multipart child is recursed into after the type checks.
		for (BodyPart part : (List<BodyPart>) multipart.getBodyParts()) {

			if (part.isMimeType("text/plain")) {
				String bodyText = readPartText(part);
				text.append(bodyText);

			} else if (part.isMimeType("text/html")) {
				String bodyHTML = readPartText(part);
				html.append(bodyHTML);

			}

			else if (part.getDispositionType() != null) {
				part.getDispositionType().equals("");

			}

			if (part.isMultipart()) {
				collectParts((Multipart) part.getBody());
			}

		}

	}

	public final String parseMessage() {
		String result = null;

		text = new StringBuffer();
		
		html = new StringBuffer();

		FileInputStream is = null;
		
		try {

			File mimeFile = new File("/data/data/com.galmeren.eas.mobile.ui.activity/mimemail.txt");

			is = new java.io.FileInputStream(mimeFile);

			final Message mail = new Message(is);

			mail.getHeader().getField("X-Priority");

			if (mail.isMultipart()) {
				collectParts((Multipart) mail.getBody());
				
			} else {
				final String bodyText = readPartText(mail).trim();
				
				if (mail.isMimeType("text/html")) {
					html.append(bodyText);
					
				} else {
					
					text.append(bodyText);					
				}

			}						
			
			result = html.toString();
			
			if (result.length() == 0) {
				// a leading \u001f marks plain text instead of HTML
				result = "\u001f" + text.toString(); 	
			}
			
			// Both markers are needed, checked case-insensitively; a calendar without "outlook" is
			// returned as collected.
			boolean isVCalendar  = result.toLowerCase().indexOf("begin:vcalendar") >= 0;
			boolean isOutlookCalendar = result.toLowerCase().indexOf("outlook") >= 0;
			
			if (isVCalendar  && isOutlookCalendar) {
				
					try {
						// The marker is stripped so the calendar builder sees raw iCalendar text.
						if (result.startsWith("\u001f")) {
							result = result.substring(1);	
						}
						
						// Keeps text up to the first end:vcalendar in any case and re-adds the
						// terminator, dropping anything after it; when the terminator is absent,
						// substring throws and control moves to the text cleanup below.
						result = result.substring(0, result.toLowerCase().indexOf("end:vcalendar"));					
						result = result + "END:VCALENDAR";						

						net.fortuna.ical4j.data.CalendarBuilder builder = new net.fortuna.ical4j.data.CalendarBuilder();
						
						ByteArrayInputStream bis = new ByteArrayInputStream(result.getBytes("utf-8"));

						for (final Object o1 : builder.build(bis).getComponents()) {
							final Component c = (Component) o1;
							System.out.println("Component [" + c.getName()
									+ "]");
							for (final Object o2 : c.getProperties()) {
								final Property p = (Property) o2;
								System.out.println("Property [" + p.getName()
										+ ", " + p.getValue() + "]");						
								
								if (p.getName().toUpperCase().equals("X-ALT-DESC")) {
																		
									// Every property of every component is scanned, so the last
									// X-ALT-DESC found wins; without one, the trimmed calendar
									// text is returned.
									result = p.getValue();
								}
								
							}

						}

						return result;

				} catch (Exception ex) {
					
					
				}

				// Normalizes line endings, then removes each newline-plus-space so folded lines
				// join: "DESCRI\n PTION" becomes "DESCRIPTION".
				result = result.replaceAll("\r\n", "\n");
				result = result.replaceAll("\r", "\n");
				result = result.replaceAll("\n ", "");
				result = result.replace("< ", "<");
				result = result.replaceAll("< ", "<");
				result = result.replace(" >", ">");
				result = result.replaceAll(" >", ">");					
							
				String HTML = "";
				
				// A DESCRIPTION at index 0 is not taken because the check is > 0; the same holds
				// for When and DTEND below.
				if (result.indexOf("DESCRIPTION") > 0) {
					HTML = result.substring(result.indexOf("DESCRIPTION"));
				}
				
				if (HTML.indexOf("When") > 0) {
					HTML = HTML.substring(HTML.indexOf("When"));
				}
				
				if (HTML.indexOf("DTEND") > 0) {
					HTML = HTML.substring(0, HTML.indexOf("DTEND"));
				}
					
				// A found segment is returned as marked plain text, with iCalendar escapes for
				// commas, newlines and backslashes turned into readable text.
				if (HTML.length() > 0) {
					result = "\u001f" + HTML.replace("\\,", ",").replace("\\n"," ").replace("\\n\\n", " ").replace("\\", " ");
				
			    }	else {
			    	
					// Otherwise the last <html is the start; failing that, the last <body, if not
					// at index 0, is wrapped in <HTML> … </body>, and with neither the text is
					// returned unchanged.
					int startIndex = result.toLowerCase().lastIndexOf("<html");
					
					if (startIndex >= 0) {
					
						result = result.substring(startIndex);
						
						
					} else {
						int startBodyIndex = result.toLowerCase().lastIndexOf("<body");
						
						if (startBodyIndex > 0) {
							int endBodyIndex = result.toLowerCase().indexOf("</body>");
							
							result = result.substring(startBodyIndex);
							
							result = "<HTML>" + result + "</body>";
							
							return result;
						} 
						
						return result;
					}													
					
					try {
						result = result.replace("\n", "");
						result = result.replace("\n\n", "");
						result = result.replace("\\n", "");
						result = result.replace("\\n\\n", "");
						result = result.replaceAll("\n", "");
						result = result.replaceAll("\n\n", "");
						result = result.replaceAll("\\n\\n", "");
						result = result.replaceAll("\\n", "");
						result = result.replace("\\ n ", "");
						result = result.replaceAll("\\ n ", "");
						result = result.replace("< /FONT>", "");
						result = result.replaceAll("< /FONT>", "");
						result = result.replace("\\ n ", "");
						result = result.replace('\\', '\u0020');
						result = result.replace(" & ; ", "&");
						result = result.replace("& ;", "&");
						result = result.replaceAll("& ;", "&");
						result = result.replace("&;", "&");
						result = result.replaceAll("&;", "&");
					} catch (Exception e) {
				
						e.printStackTrace();
					}	
					
					// Cuts after the last </html> and re-adds the closing tag, dropping any
					// trailing content.
					int endIndex = result.toLowerCase().lastIndexOf("</html>");
					
					if (endIndex > 0) {
						
						result = result.substring(0, endIndex);						
												
						result = result + "</html>";
						
					} else {
					
						endIndex = result.toLowerCase().lastIndexOf("html>");
						
						if (endIndex > 0) {						
							
							result = result.substring(0, result.lastIndexOf("<"));
							
							result = result.substring(0, endIndex);
						}	
						
						
					}
					
					
				}
					
							
		
			}		
			
			
		} catch (IOException ex) {

			ex.printStackTrace();

		} catch (Exception e) {
			Log.d("MIMEparser", "Exception ");
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
							
		// Null when the file cannot be opened or parsing fails before result is first assigned.
		return result;
		

	}

}
