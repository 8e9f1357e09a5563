/*
 * Runs the whole program as a child JVM against a PBX server from PBXFixture and drives it through
 * standard input as a user would. It answers the first-run questions, then checks the served
 * contact, the saved Core.config, a manual sync after the contacts file grows, and that exit
 * closes the LDAP port.
 */
package si.brivonix.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;

public class EntryPointTest
{
	/**
	 * Sends each line with a newline in UTF-8, then flushes so the child reads the answers at once
	 * rather than when the buffer fills.
	 */
	private static void type(OutputStream console, String... lines) throws Exception
	{
		for(String line : lines)
		{
			console.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		}
		console.flush();
	}

	/**
	 * The program runs as a user starts it, in a JVM of its own whose standard input is the
	 * console, in a folder that holds no Core.config yet.
	 */
	@Test
	public void firstRunAsksForMissingSettingsThenServesContactsUntilExit(@TempDir Path dir) throws Exception
	{
		Path contacts = dir.resolve("contacts.txt");
		Files.writeString(contacts, "Staff;firstname=Ana;familyname=Novak;phone=100\n");
		WebServer pbx = PBXFixture.startPBX("inst", "pw", contacts);
		int ldapPort = PBXFixture.freePort();

		// Uses the same java binary and class path as the test. The trust store properties let the
		// child accept the PBX's certificate, and the working folder dir is where Core.config is
		// written. Output and errors both go to console.txt.
		Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
				"-cp", System.getProperty("java.class.path"), EntryPoint.class.getName())
				.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("console.txt").toFile()).start();
		OutputStream console = program.getOutputStream();
		// The instance password is left empty, so the second pass asks for it again; an empty
		// resynchours takes its default.
		type(console, "localhost", String.valueOf(pbx.getPort()), "inst", "", "reader", "secret", String.valueOf(ldapPort), "");
		type(console, "pw");

		// people polls for up to 20 seconds, so this also waits for the child to start its LDAP
		// server and finish the first load.
		assertEquals("Ana Novak", PBXFixture.people(ldapPort, 1).get(0).getAttributeValue("cn"));
		Properties saved = new Properties();
		try(FileReader reader = new FileReader(dir.resolve("Core.config").toFile()))
		{
			saved.load(reader);
		}
		assertEquals("pw", saved.getProperty("instancepassword"));
		assertEquals("24", saved.getProperty("resynchours"));

		// The PBX rereads the file on every call, so the next load finds two people.
		Files.writeString(contacts, "Staff;firstname=Eva;familyname=Zupan;phone=200\n", StandardOpenOption.APPEND);
		type(console, "sync");
		assertEquals(2, PBXFixture.people(ldapPort, 2).size());

		type(console, "exit");
		assertTrue(program.waitFor(20, TimeUnit.SECONDS));
		assertThrows(LDAPException.class, () -> new LDAPConnection("localhost", ldapPort));
		pbx.shutdown();
	}
}
