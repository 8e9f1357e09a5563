/*
 * Loads or creates the settings file, prompts on the console for any missing setting, and then
 * runs an in-memory LDAP server filled with contacts fetched over XML-RPC. ValidateConfig and the
 * loop around it repeat until every CoreConfig key has a non-empty value. Each pass saves the
 * answers. The server is then started, its periodic resync thread is scheduled, and the console
 * loop reloads the directory on "sync" and shuts down on "exit". The terminal and line reader are
 * static so the main flow and ValidateConfig share the same console.
 */
package si.brivonix.ldap;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.jline.prompt.InputBuilder;
import org.jline.prompt.Prompt;
import org.jline.prompt.PromptBuilder;
import org.jline.prompt.PromptResult;
import org.jline.prompt.Prompter;
import org.jline.prompt.PrompterConfig;
import org.jline.prompt.PrompterFactory;
import org.jline.reader.LineReader;
import org.jline.reader.LineReaderBuilder;
import org.jline.reader.UserInterruptException;
import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.jline.terminal.impl.NativeSignalHandler;

import si.brivonix.ldap.config.Config;
import si.brivonix.ldap.server.LDAPServer;
import si.brivonix.ldap.utility.EnumHelper;
import si.brivonix.ldap.utility.Log;
import si.brivonix.ldap.utility.LogHelper;

public class EntryPoint 
{

	private static Terminal terminal = null;
	private static Log log = null;
	private static LineReader lineReader = null;
	public static void main( String[] args ) 
	{
		try
		{
			log = new Log(EntryPoint.class);
			// One charset is used for every terminal stream, so typed input and printed output are
			// encoded and decoded the same way.
			Charset	charset	= Charset.forName("Windows-1252");
			terminal = TerminalBuilder.builder()
				        .streams(System.in, System.out)
				        .encoding(charset)
				        .stdinEncoding(charset)
				        .stdoutEncoding(charset)
				        .stderrEncoding(charset)
				        .system(true)
				        .signalHandler(NativeSignalHandler.SIG_IGN)
				        .name("LDAP-SRV")
				        .build();

			lineReader = 
					LineReaderBuilder.builder()
						.terminal(terminal)
						.appName("LDAP-SRV")
						.option(LineReader.Option.AUTO_FRESH_LINE, true)
						.option(LineReader.Option.HISTORY_BEEP, true)
						.option(LineReader.Option.HISTORY_TIMESTAMPED, true)
						.build();
			
			Log.setLR(lineReader);

			log.debug("TerminalType: "+ terminal.getType());

			PrompterConfig promptConfig = PrompterConfig.custom("", "", "", "", null, false);
	        Prompter prompter = PrompterFactory.create(lineReader, terminal, promptConfig);
	        PromptBuilder promptBuilder  = prompter.newBuilder();
	        
	        // The constructor either reads the existing settings file or creates one in which
	        // every key is empty, so on a first run every key is treated as missing.
	        Config config = new Config();
	        // Keep prompting until every config key has a value
	        while(!ValidateConfig(config,prompter,promptBuilder))
	        {
	        	// A fresh builder is taken so that prompts built on the previous pass are not
	        	// asked again.
	        	promptBuilder = prompter.newBuilder();
	        	Thread.sleep(1000);
	        	// Answers are saved after every prompting pass; a pass that finds nothing missing
	        	// leaves the loop without saving, because nothing changed.
	        	config.Save();
	        }
	        
	        log.debug("Starting Server....");
	        
	        // Config.I parses the stored text, so the stored value "389" becomes the port 389.
	        LDAPServer Server = new LDAPServer(
	        		config.I(EnumHelper.CoreConfig.ldapport),
	        		config.S(EnumHelper.CoreConfig.ldaplogin),
	        		config.S(EnumHelper.CoreConfig.ldappassword)
	        		);
	        Server.start();
	        // Schedule must come after start, because the resync thread loops only while
	        // isRunning() is true and start is what sets it.
	        Server.Schedule(config,lineReader);
	        
	        // Starting with "sync" makes the first pass of the loop load the contacts before the
	        // first prompt appears.
	        String Line = "sync";
	        try
	        {
	        	while (!Line.equals("exit")) 
		        {
		        	if(Line.equals("sync"))
		        	{
		        		// The tree is rebuilt to just the base entry before reloading, so entries
		        		// from the previous load cannot clash with the re-added ones.
		        		Server.root();
		        		Server.loaddata(config, lineReader);
		        	}
		        	lineReader.printAbove("Type exit to shutdown the Server");
		        	lineReader.printAbove("Type sync, to resync now");
		            // Any input other than "sync" or "exit" just shows the hints again.
		            Line = lineReader.readLine("LDAP>");
		        }
	        }
	        catch (Exception e)
	        {
	        	// An exception from readLine or from a reload ends the loop, but control still
	        	// reaches Server.stop below.
	        	LogHelper.EtoStringLog(log, e);
			}

	        Server.stop();
	       
		}
		catch (Exception E)
		{
			LogHelper.EtoStringLog(log, E);
		}
	}
	
	/**
	 * Returns true only when no key is missing. Otherwise it queues one input prompt for each
	 * missing key, asks them all at once, and stores the answers in memory. It then returns false
	 * so the caller saves and checks again. An empty answer still counts as missing, so that key
	 * is asked for again on the next pass.
	 */
	private static boolean ValidateConfig(Config config,Prompter prompter,PromptBuilder promptBuilder) throws UserInterruptException, IOException
	{
		log.debug("Validating Config file...");
		for(EnumHelper.CoreConfig ConfigKey : EnumHelper.CoreConfig.values())
        {
        	if(config.hasKey(ConfigKey))
        	{
        		log.debug(ConfigKey.toString() + " is Set!");
        	}
        	else
        	{
        		log.debug("Missing: " + ConfigKey.toString());
        		InputBuilder inputBuilder = promptBuilder.createInputPrompt();
        		inputBuilder
        		.name(ConfigKey.toString())
        		.message(ConfigKey.gettext())
        		.defaultValue("");
        		
            	// Only these three keys get a pre-filled answer; for example, a missing ldapport
            	// is offered as 389.
            	switch (ConfigKey) 
            	{
				case port:
					inputBuilder.defaultValue("443");
					break;
				case ldapport:
					inputBuilder.defaultValue("389");
					break;
				case resynchours:
					inputBuilder.defaultValue("24");
					break;
				default:
					break;
            	}

                inputBuilder.addPrompt();
        	}
        }
		List<Prompt> Prompts = promptBuilder.build();
		if(Prompts.size() > 0 )
		{
			// Results are keyed by prompt name, which was set to the key's string form, so
			// config.put writes under the same property name that hasKey checks.
			Map<String, ? extends  PromptResult<? extends Prompt>> Results = prompter.prompt(null, Prompts);
			
			for(Map.Entry< String,  ? extends PromptResult<? extends Prompt>> Result : Results.entrySet())
			{	
				log.debug("Processing: " + Result.getKey() + " == " + Result.getValue().getResult());
				config.put(Result.getKey(),Result.getValue().getResult());
			}
			
			return false;
		}
		return true;
	}
	
}
