/*
 * For the tests: starts the PBX stand-in on a free port, after making, once, the key store that
 * the test JVM's javax.net.ssl properties name (see the pom) with the JDK's keytool; gives free
 * ports; and waits for the people that a search bound as cn=reader finds.
 */
package si.brivonix.ldap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.xmlrpc.webserver.WebServer;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import pbx.PBXServer;

public class PBXFixture
{
	public static WebServer startPBX(String instancename, String password, Path contacts) throws Exception
	{
		File keyStore = new File(System.getProperty("javax.net.ssl.keyStore"));
		if(!keyStore.exists())
		{
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "pbx", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost",
					"-keystore", keyStore.getPath(), "-storepass", System.getProperty("javax.net.ssl.keyStorePassword"))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if(keytool.waitFor() != 0)
			{
				throw new IllegalStateException("keytool failed");
			}
		}
		return PBXServer.start(0, instancename, password, contacts);
	}

	public static int freePort() throws Exception
	{
		try(ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	/**
	 * Searches, bound as cn=reader with the password secret, until count people are found; gives
	 * up after 20 seconds with what the last search found.
	 */
	public static List<SearchResultEntry> people(int port, int count) throws Exception
	{
		List<SearchResultEntry> found = List.of();
		long end = System.currentTimeMillis() + 20000;
		while(found.size() != count && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
			try(LDAPConnection connection = new LDAPConnection("localhost", port, "cn=reader", "secret"))
			{
				found = connection.search(connection.getRootDSE().getNamingContextDNs()[0], SearchScope.SUB, "(objectClass=inetOrgPerson)").getSearchEntries();
			}
			catch (LDAPException e)
			{
				// not listening yet
			}
		}
		return found;
	}
}
