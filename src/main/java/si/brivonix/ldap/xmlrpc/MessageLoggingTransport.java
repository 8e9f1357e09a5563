/*
 * Extends the Apache XML-RPC HTTP transport by hooking the request and response steps. A request's
 * writer first runs into an in-memory buffer, and then the superclass sends it. A response is read
 * fully into a string before the superclass parses it from a new byte stream.
 */
package si.brivonix.ldap.xmlrpc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcStreamTransport;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.common.XmlRpcStreamRequestConfig;
import org.xml.sax.SAXException;

public class MessageLoggingTransport extends XmlRpcSunHttpTransport {

  private static final Logger log = Logger.getLogger(MessageLoggingTransport.class.getName());

    public MessageLoggingTransport(XmlRpcClient pClient) {
        super(pClient);
    }

    @Override
	protected void writeRequest(XmlRpcStreamTransport.ReqWriter pWriter) throws IOException, XmlRpcException, SAXException {
        // The writer runs twice, into this buffer and then inside super.writeRequest, so it must
        // be able to produce its output more than once.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
    pWriter.write(baos);
        super.writeRequest(pWriter);
    }

  @Override
  protected Object readResponse(XmlRpcStreamRequestConfig pConfig, InputStream pStream) throws XmlRpcException {

    // Each line gets its newline back; a CR LF becomes an LF, which XML parsing makes of it anyway.
    StringBuffer sb = new StringBuffer();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(pStream, StandardCharsets.ISO_8859_1));
      String line = reader.readLine();
      while (line != null) {
        sb.append(line).append('\n');
        line = reader.readLine();
      }
    } catch (IOException e) {
      // After a read failure, whatever text was read before it is still passed on to the
      // superclass.
      log.log(Level.SEVERE, "While reading server response", e);
    }

    // ISO-8859-1 maps each byte to one char and back, so the parser gets the bytes as sent, in
    // whatever encoding the response declares.
    ByteArrayInputStream bais = new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.ISO_8859_1));

    return super.readResponse(pConfig, bais);
  }
}
