/*
 * Runs an in-memory LDAP directory rooted at dc=starface,dc=pbx and fills it from contacts fetched
 * over XML-RPC. start builds the server with one bind credential and blocks anonymous operations.
 * root resets the tree to the base entry. loaddata adds one organizational unit for each contact
 * folder and one inetOrgPerson for each contact. Schedule runs root and loaddata again on a
 * background thread every configured number of hours until stop clears isRunning and interrupts
 * that thread.
 */
package si.brivonix.ldap.server;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.OperationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldif.LDIFException;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;
import org.jline.reader.LineReader;

import si.brivonix.ldap.config.Config;
import si.brivonix.ldap.utility.EnumHelper;
import si.brivonix.ldap.utility.Log;
import si.brivonix.ldap.utility.LogHelper;
import si.brivonix.ldap.xmlrpc.MessageLoggingTransport;
import si.brivonix.ldap.xmlrpc.Result;

public class LDAPServer 
{
	private Log log = null;
	
	private InMemoryDirectoryServerConfig LdapConfig = null;
	private InMemoryListenerConfig ListenerConfig = null;
	private InMemoryDirectoryServer Server = null;
	
	/**
	 * Set true by start and false by stop; the resync thread loops only while it is true.
	 */
	private boolean isRunning = false;
	private Integer Port = -1;
	private String Login = "";
	private String Password = "";
	/**
	 * The only background thread this class starts; stop interrupts it.
	 */
	private Thread ResyncThread = null;

	
	public LDAPServer(Integer Port, String Login, String Password)
	{
		this.log = new Log(this.getClass());
	
		this.Port = Port;
		this.Login = Login;
		this.Password = Password;
		log.debug("STARFACE LDAP Interface!");
		
	}
	
	
	public void start() throws LDAPException, InterruptedException, LDIFException
	{
		log.debug("Setting up LDAP Server on Port: " + Port);

		LdapConfig = new InMemoryDirectoryServerConfig("dc=starface,dc=pbx");
		
		// The listener is named "LDAP" and serves plain LDAP on Port.
		ListenerConfig = InMemoryListenerConfig.createLDAPConfig("LDAP", Port);
		
		LdapConfig.setAccessLogHandler(new LDAPLogHandler(log));
		
		// Anonymous clients may only bind; everything else requires authentication
		List<OperationType> BlockAnon = new ArrayList<OperationType>(); 
		BlockAnon.add(OperationType.ADD);
		BlockAnon.add(OperationType.COMPARE);
		BlockAnon.add(OperationType.DELETE);
		BlockAnon.add(OperationType.EXTENDED);
		BlockAnon.add(OperationType.MODIFY);
		BlockAnon.add(OperationType.MODIFY_DN);
		BlockAnon.add(OperationType.SEARCH);
		LdapConfig.setAuthenticationRequiredOperationTypes(BlockAnon);

		log.debug("Adding Credentials: " + Login);
		
		// The bind DN is "cn=" plus the login with no suffix, so the login "reader" binds as
		// "cn=reader".
		LdapConfig.addAdditionalBindCredentials("cn=" + Login, Password);
	
		LdapConfig.setListenerConfigs(ListenerConfig);

		// The base entry is added before listening starts, so no client ever sees an empty
		// directory.
		Server = new InMemoryDirectoryServer(LdapConfig);
		root();
		Server.startListening();
		
		log.debug("LDAP Server is up!");
		isRunning = true;
	}
    public void stop() 
    {
        log.debug("Stoppe Server...");
        try 
        {
			Server.clear();
			Server.deleteSubtree("dc=starface,dc=pbx");
			// Interrupting wakes the resync thread from its sleep; its catch logs the exception
			// and returns, which ends the thread.
			if(ResyncThread != null)
				ResyncThread.interrupt();
			
		} 
        catch (Exception e) 
        {
			LogHelper.EtoStringLog(log, e);
		}
		// Each shutdown step has its own try, so a failure in one does not skip the ones after it.
		try 
		{
			Server.shutDown(true);
		} 
		catch (Exception e)
		{
			LogHelper.EtoStringLog(log, e);
		}
		try
		{
			Server.close();
		} 
		catch (Exception e)
		{
			LogHelper.EtoStringLog(log, e);
		}
		isRunning = false;
    }
    public boolean isRunning()
    {
    	return isRunning;
    }
    
    /**
     * The tree is cleared and then reduced to the single base entry; start and every resync call
     * this before adding contacts.
     */
    public void root() throws LDAPException, LDIFException
    {
    	Server.clear();
		Server.deleteSubtree("dc=starface,dc=pbx");
		Entry Root = new Entry(
				"dn: dc=starface,dc=pbx",
		        "objectClass: top",
		        "objectClass: domain",
		        "dc: starface"
		);
		Server.add(Root);
    }
    /**
     * Hours is read once when the thread is created, so a changed resynchours takes effect only
     * after a restart. Each loop sleeps first and then resyncs; 24 hours gives 24*1000*60*60 =
     * 86,400,000 ms. Any exception, including the interrupt from stop, logs and ends the thread.
     */
    public void Schedule(Config config, LineReader lineReader)
    {
         ResyncThread = new Thread(new Runnable()
         {
        	 Integer Hours = config.I(EnumHelper.CoreConfig.resynchours);
             public void run()
             {
                 while(isRunning()) 
                 {
                     try 
                     {
                         log.debug("Resync in: " + Hours + " Hours");
                         Thread.sleep(Hours * 1000L * 60 * 60);
                         
                        log.debug("Resync!");
                 		root();
                 		loaddata(config,lineReader);
                       
                     }
                     catch (Exception e1) 
                     { 
                    	 LogHelper.EtoStringLog(log, e1);
                         return; 
                     }
                 }
              }
         });
         ResyncThread.start();
    }
    /**
     * Calls the remote method "<instancename>.fetchcontacts" with one map holding the instance
     * password. It then walks the returned folders, adding an organizational unit for each folder
     * and an entry for each contact, and logs how many contacts were added per folder. Failures
     * are logged rather than thrown, so whatever was added before the failure remains in the
     * directory.
     */
    public void loaddata(Config config, LineReader lineReader) throws MalformedURLException, XmlRpcException, LDAPException
    {
    	Map<String,Integer> ContactStatistics = new HashMap<String,Integer>();
		
		try 
		{
			String Url = "https://" + config.S(EnumHelper.CoreConfig.ipordns) + ":" + config.S(EnumHelper.CoreConfig.port) +  "/xml-rpc";
			log.debug("URL: " + Url);
			XmlRpcClient client = new XmlRpcClient();
			XmlRpcClientConfigImpl clientConfig = new XmlRpcClientConfigImpl();
			clientConfig.setServerURL(new URI(Url).toURL());

	        XmlRpcTransportFactory transportFactory = new XmlRpcTransportFactory() 
	        {
	            public XmlRpcTransport getTransport() 
	            {
	                // Every request uses a MessageLoggingTransport built on this client.
	                return new MessageLoggingTransport(client);
	            }
	        };
	        
	        client.setTransportFactory(transportFactory);
	        client.setConfig(clientConfig);
	        
	        Map<String,String> Params = new HashMap<String,String>();
	        Params.put("Password", config.S(EnumHelper.CoreConfig.instancepassword));
	        
			Result result = Result.fromObject(client.execute(config.S(EnumHelper.CoreConfig.instancename) + ".fetchcontacts", new Object[] { Params }));
	         
			// Each data entry maps a folder name to an array of contact maps.
			for(Map.Entry<String, Object> FolderEntry : result.Data().entrySet())
			{
				log.debug("Working on Folder: "+ FolderEntry.getKey());
				Integer Count = 0;
				try
				{
					Entry Folder = new Entry(
							"dn: " + new RDN("ou", FolderEntry.getKey()) + ", dc=starface, dc=pbx",
					        "objectClass: top",
					        "objectClass: organizationalUnit",
					        "ou: " + FolderEntry.getKey(),
					        "description: " + FolderEntry.getKey()
					);
					log.debug("Creating: " + Folder.toLDIFString());
					// If the folder entry cannot be added, the error is logged and its contacts
					// are still attempted.
					Server.add(Folder);
				} 
				catch (LDAPException | LDIFException e1) 
				{
					LogHelper.EtoStringLog(log, e1);
				}
				Object[] Contacts = (Object[]) FolderEntry.getValue();
				for(Object O : Contacts)
				{
					@SuppressWarnings("unchecked")
					Map<String,String> Cont = (Map<String,String>) O;
					try 
					{
						// Count grows only when the add succeeds, so the summary reports contacts
						// actually stored.
						Server.add(MaptoEntry(Cont,FolderEntry.getKey()));
						Count = Count + 1;
					} catch (Exception e) 
					{
						LogHelper.EtoStringLog(log, e);
					}
				}
				
				ContactStatistics.put(FolderEntry.getKey(),Count);
			}
		}
		catch (Exception e)
		{
			// The summary is still logged after a failure, covering only the folders that were
			// completed.
			LogHelper.EtoStringLog(log, e);
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append(System.lineSeparator());
		builder.append("--------------------------");
		
		for(Map.Entry<String, Integer> FolderStatistic : ContactStatistics.entrySet())
		{
			builder.append(System.lineSeparator());
			builder.append(FolderStatistic.getKey() + " loadec Contacts: " + FolderStatistic.getValue());
		}
		builder.append(System.lineSeparator());
		builder.append("--------------------------");
		log.debug(builder.toString());
    }

    /**
     * Builds a person entry under the given folder from a contact map. The cn joins the first
     * name, family name and company, turns every character outside ASCII letters, digits and ä ö ü
     * Ä Ö Ü ß into a space, then trims the ends. Inner spaces are not collapsed, so "Jo", "" and
     * "Acme" give "Jo  Acme". Returns null if the entry text cannot be parsed.
     */
    private Entry MaptoEntry(Map<String,String> Contact, String OU )
    {
		
		String Firstname = Contact.get(EnumHelper.EPerson.firstname.toString());
		String Lastname = Contact.get(EnumHelper.EPerson.familyname.toString());
		String Company = Contact.get(EnumHelper.EPerson.company.toString());
		
		String CN = Firstname + " " + Lastname + " " + Company;
		CN = CN.replaceAll("[^a-zA-Z0-9äöüÄÖÜß]"," "); 
		CN = CN.trim();
		
		try 
		{
			// Two contacts that produce the same cn in one folder get the same DN, so the second
			// add in loaddata fails and is not counted.
			Entry E = new Entry(
					"dn: cn=" + CN + ", " + new RDN("ou", OU) +", dc=starface, dc=pbx",
			        "objectClass: top",
			        "objectClass: person",
			        "objectClass: organizationalPerson",
			        "objectClass: inetOrgPerson",
			        "cn: " + CN,
			        "displayname:" + CN
					);
			
			String GivenName = Contact.get(EnumHelper.EPerson.firstname.toString());
			if(!GivenName.isEmpty())
			{
				E.addAttribute("givenName", GivenName);
			}
			else
			{
				E.addAttribute("givenName", "");
			}
			
			String SN = Contact.get(EnumHelper.EPerson.familyname.toString());
			if(!SN.isEmpty())
			{
				E.addAttribute("sn", SN);
			}
			else
			{
				E.addAttribute("sn", "");
			}
			
			// The phone, home phone and mobile attributes are added only when their values are
			// non-empty.
			String Telephonenumber = Contact.get(EnumHelper.EPerson.phone.toString());
			if(!Telephonenumber.isEmpty())
			{
				E.addAttribute("telephoneNumber", Telephonenumber);
			}
			
			String Homephone = Contact.get(EnumHelper.EPerson.homephone.toString());
			if(!Homephone.isEmpty())
			{
				E.addAttribute("homePhone", Homephone);
			}
			
			String Mobile = Contact.get(EnumHelper.EPerson.mobile.toString());
			if(!Mobile.isEmpty())
			{
				E.addAttribute("mobile", Mobile);
			}
			
			if(!Company.isEmpty())
			{
				E.addAttribute("description", Company);
			}
			
			String Internalphone = Contact.get(EnumHelper.EPerson.internalPhone.toString());
			if(!( Internalphone == null || Internalphone.isEmpty()))
			{
				// A non-empty internal number is added as another value of telephoneNumber, next
				// to any external number.
				E.addAttribute("telephoneNumber", Internalphone);
			}
			return E;
		} 
		catch (LDIFException e) 
		{
			LogHelper.EtoStringLog(log, e);
		}
		return null;
    }
}
