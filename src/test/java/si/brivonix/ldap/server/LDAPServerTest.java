/*
 * Starts one LDAPServer for the whole class on a free port, loads it once from a PBX server that
 * serves three contacts in two folders, and searches it bound as cn=reader. Standard output is
 * swapped for a buffer. Log prints to standard output while no line reader is set, so tests check
 * log lines in that buffer. Tests for a failed load and for the resync thread start extra servers
 * on their own ports and stop them at the end.
 */
package si.brivonix.ldap.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;

import si.brivonix.ldap.PBXFixture;
import si.brivonix.ldap.config.Config;
import si.brivonix.ldap.utility.EnumHelper.CoreConfig;

public class LDAPServerTest
{
	private static String BASE = null;
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private static WebServer pbx = null;
	private static LDAPServer server = null;
	private static int port = 0;

	@BeforeAll
	public static void load(@TempDir Path dir) throws Exception
	{
		// Autoflush is on. The buffer keeps growing across all tests, so checks look for text
		// anywhere in it or after a saved size.
		System.setOut(new PrintStream(output, true));
		Path contacts = dir.resolve("contacts.txt");
		// The two Staff lines differ only by the hyphen in the first name. The Suppliers company
		// holds an escaped line break and a non-ASCII letter.
		Files.writeString(contacts, String.join("\n",
				"Staff;firstname=Ana-Marija;familyname=Novak;phone=100;internalPhone=11;homephone=200;mobile=300",
				"Staff;firstname=Ana Marija;familyname=Novak;phone=101",
				"Suppliers;familyname=Horvat;company=Horvat\\nPrint Süd;phone=400"));
		pbx = PBXFixture.startPBX("inst", "pw", contacts);
		port = PBXFixture.freePort();
		server = new LDAPServer(port, "reader", "secret");
		server.start();
		server.loaddata(config("pw", "24"), null);
		try(LDAPConnection connection = new LDAPConnection("localhost", port, "cn=reader", "secret"))
		{
			// The root DSE's first naming context is the base for every search below.
			BASE = connection.getRootDSE().getNamingContextDNs()[0];
		}
	}

	@AfterAll
	public static void stop()
	{
		server.stop();
		pbx.shutdown();
		// Building a Config writes Core.config into the working directory, so it is removed here.
		new File("Core.config").delete();
	}

	/**
	 * Fills only the PBX settings. The LDAP port, bind name and password go to the LDAPServer
	 * constructor instead.
	 */
	private static Config config(String instancepassword, String resynchours)
	{
		Config config = new Config();
		config.put(CoreConfig.ipordns, "localhost");
		config.put(CoreConfig.port, String.valueOf(pbx.getPort()));
		config.put(CoreConfig.instancename, "inst");
		config.put(CoreConfig.instancepassword, instancepassword);
		config.put(CoreConfig.resynchours, resynchours);
		return config;
	}

	private static LDAPServer startOther(int otherPort) throws Exception
	{
		LDAPServer other = new LDAPServer(otherPort, "reader", "secret");
		other.start();
		return other;
	}

	/**
	 * Counts the thread as running when any live thread has a stack frame in a nested or anonymous
	 * class of LDAPServer, whose names start with LDAPServer$.
	 */
	private static boolean resyncRunning()
	{
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().startsWith(LDAPServer.class.getName() + "$"));
	}

	/**
	 * Checks every 50 ms for up to 20 seconds and then evaluates once more, so a condition that
	 * turns true at the deadline still passes.
	 */
	private static boolean waitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void loadAddsAnOuPerFolderAndAPersonPerContact() throws Exception
	{
		try(LDAPConnection connection = new LDAPConnection("localhost", port, "cn=reader", "secret"))
		{
			assertEquals(2, connection.search(BASE, SearchScope.SUB, "(objectClass=organizationalUnit)").getEntryCount());
			// searchForEntry fails if more than one entry matches. So exactly one Novak person
			// exists, and it is the first Staff line, with the given name Ana-Marija.
			SearchResultEntry ana = connection.searchForEntry(BASE, SearchScope.SUB, "(sn=Novak)");
			assertEquals("Ana-Marija", ana.getAttributeValue("givenName"));
			// telephoneNumber gets phone first, then internalPhone.
			assertArrayEquals(new String[] { "100", "11" }, ana.getAttributeValues("telephoneNumber"));
			assertEquals("200", ana.getAttributeValue("homePhone"));
			assertEquals("300", ana.getAttributeValue("mobile"));
			SearchResultEntry horvat = connection.searchForEntry("ou=Suppliers," + BASE, SearchScope.ONE, "(sn=Horvat)");
			assertEquals("Horvat\nPrint Süd", horvat.getAttributeValue("description"));
		}
	}

	@Test
	public void cnJoinsNamesAndCompanyAndARepeatedCnIsNotCounted() throws Exception
	{
		try(LDAPConnection connection = new LDAPConnection("localhost", port, "cn=reader", "secret"))
		{
			// Both Staff lines give the cn Ana Marija Novak, so the second is left out and the
			// Staff count logged below is 1.
			assertEquals("Ana Marija Novak", connection.searchForEntry(BASE, SearchScope.SUB, "(sn=Novak)").getAttributeValue("cn"));
			// The family name Horvat comes first, then the company with its line break turned into
			// a space.
			assertEquals("Horvat Horvat Print Süd", connection.searchForEntry(BASE, SearchScope.SUB, "(sn=Horvat)").getAttributeValue("cn"));
		}
		assertTrue(output.toString().contains("Staff loadec Contacts: 1"));
	}

	@Test
	public void anonymousSearchAndWrongBindPasswordAreRefused() throws Exception
	{
		try(LDAPConnection anonymous = new LDAPConnection("localhost", port))
		{
			LDAPException e = assertThrows(LDAPException.class, () -> anonymous.search(BASE, SearchScope.SUB, "(objectClass=*)"));
			assertEquals(ResultCode.INSUFFICIENT_ACCESS_RIGHTS, e.getResultCode());
		}
		LDAPException e = assertThrows(LDAPException.class, () -> new LDAPConnection("localhost", port, "cn=reader", "wrong"));
		assertEquals(ResultCode.INVALID_CREDENTIALS, e.getResultCode());
	}

	@Test
	public void wrongInstancePasswordLoadsNothingAndTheServerKeepsRunning() throws Exception
	{
		int otherPort = PBXFixture.freePort();
		LDAPServer other = startOther(otherPort);
		other.loaddata(config("wrong", "24"), null);
		assertTrue(output.toString().contains("Wrong password"));
		try(LDAPConnection connection = new LDAPConnection("localhost", otherPort, "cn=reader", "secret"))
		{
			// The PBX answers with the fault Wrong password. A subtree search under BASE finds a
			// single entry, so no folder or person was added.
			assertEquals(1, connection.search(BASE, SearchScope.SUB, "(objectClass=*)").getEntryCount());
		}
		other.stop();
	}

	@Test
	public void resyncThreadReloadsAndStopEndsIt() throws Exception
	{
		// With 0 hours the thread reloads without pause; only the thread loads this server.
		LDAPServer reloading = startOther(PBXFixture.freePort());
		int before = output.size();
		reloading.Schedule(config("pw", "0"), null);
		// Splitting with limit -1 keeps empty trailing pieces, so n occurrences give n+1 pieces.
		// More than 2 pieces means the Suppliers folder was loaded at least twice.
		assertTrue(waitUntil(() -> output.toString().substring(before).split("Suppliers loadec Contacts: 1", -1).length > 2));
		reloading.stop();
		assertTrue(waitUntil(() -> !resyncRunning()));

		// With 720 hours, more milliseconds than an int holds, the thread sleeps, and only stop's
		// interrupt wakes and ends it.
		LDAPServer sleeping = startOther(PBXFixture.freePort());
		sleeping.Schedule(config("pw", "720"), null);
		assertTrue(waitUntil(() -> output.toString().contains("Resync in: 720 Hours")));
		// The pause lets the thread reach its sleep before the check that it is still alive.
		Thread.sleep(500);
		assertTrue(resyncRunning());
		sleeping.stop();
		assertTrue(waitUntil(() -> !resyncRunning()));
	}
}
