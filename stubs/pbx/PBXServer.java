/*
 * Stand-in for the PBX, which cannot be had here: a small working XML-RPC server over HTTPS that
 * answers only <instancename>.fetchcontacts for the instance name it is started with. Its server
 * socket is made by the JDK's SSL server socket factory, so the key store is the one named by the
 * javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword properties. The one parameter is a
 * struct whose Password must equal the password it was started with, else the answer is a fault.
 * The contacts are read from a text file on every call, one contact a line: the folder name, then
 * key=value fields, all separated by ";"; a \n in a value stands for a line break. The answer's
 * member Data maps each folder to an array of contact structs, each carrying every
 * EnumHelper.EPerson key, "" where the file gives none.
 *
 * java -Djavax.net.ssl.keyStore=<file> -Djavax.net.ssl.keyStorePassword=<password>
 *      -cp ldap-server.jar pbx.PBXServer <port> <instancename> <password> <contactsfile>
 */
package pbx;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLServerSocketFactory;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import si.brivonix.ldap.utility.EnumHelper;

public class PBXServer
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
		System.out.println("PBX stand-in serves " + args[1] + ".fetchcontacts on port " + args[0]);
	}

	public static WebServer start(int port, String instancename, String password, Path contacts) throws IOException
	{
		WebServer webServer = new WebServer(port)
		{
			@Override
			protected ServerSocket createServerSocket(int pPort, int backlog, InetAddress addr) throws IOException
			{
				return SSLServerSocketFactory.getDefault().createServerSocket(pPort, backlog, addr);
			}
		};
		webServer.getXmlRpcServer().setHandlerMapping(name ->
		{
			if(!name.equals(instancename + ".fetchcontacts"))
			{
				throw new XmlRpcNoSuchHandlerException("No such handler: " + name);
			}
			return request -> fetchcontacts(request, password, contacts);
		});
		webServer.start();
		return webServer;
	}

	private static Object fetchcontacts(XmlRpcRequest request, String password, Path contacts) throws XmlRpcException
	{
		Map<?,?> params = (Map<?,?>) request.getParameter(0);
		if(!password.equals(params.get("Password")))
		{
			throw new XmlRpcException("Wrong password");
		}
		Map<String,List<Map<String,String>>> folders = new LinkedHashMap<String,List<Map<String,String>>>();
		try
		{
			for(String line : Files.readAllLines(contacts))
			{
				if(line.isBlank())
				{
					continue;
				}
				String[] fields = line.split(";");
				Map<String,String> contact = new HashMap<String,String>();
				for(EnumHelper.EPerson key : EnumHelper.EPerson.values())
				{
					contact.put(key.toString(), "");
				}
				for(int i = 1; i < fields.length; i++)
				{
					String[] pair = fields[i].split("=", 2);
					contact.put(pair[0], pair[1].replace("\\n", "\n"));
				}
				folders.computeIfAbsent(fields[0], folder -> new ArrayList<Map<String,String>>()).add(contact);
			}
		}
		catch (IOException e)
		{
			throw new XmlRpcException("Cannot read " + contacts, e);
		}
		Map<String,Object> data = new LinkedHashMap<String,Object>();
		folders.forEach((folder, list) -> data.put(folder, list.toArray()));
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("Data", data);
		return result;
	}
}
