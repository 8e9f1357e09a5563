/*
 * Defines two enums used as fixed key sets. EPerson is a plain list of person and contact field
 * names with no data attached, so each constant's name and position are all it carries. CoreConfig
 * lists the configuration entries, and each one stores the prompt text shown for it, which gettext
 * returns. Neither enum has logic beyond storing that text, so any parsing, defaults or validation
 * of the values must happen in the code that uses these keys.
 */
package si.brivonix.ldap.utility;

/**
 * Serves only as a holder for the nested enums and has no fields or methods of its own, so both
 * enums are reached as EnumHelper.EPerson and EnumHelper.CoreConfig.
 */
public class EnumHelper {
	

	
	/**
	 * The constants carry no values, so name() is the key string, spelled exactly as written,
	 * including job_tilte and messager; renaming one changes that string and breaks any valueOf
	 * lookup on the old spelling. Declaration order sets ordinal(), so inserting a constant in the
	 * middle shifts every later ordinal.
	 */
	public static enum EPerson{

		/**
		 * Constant <code>academic_title</code>
		 */
		academic_title,
		/**
		 * Constant <code>birthday</code>
		 */
		birthday,
		/**
		 * Constant <code>city</code>
		 */
		city,
		/**
		 * Constant <code>city2</code>
		 */
		city2,
		/**
		 * Constant <code>city3</code>
		 */
		city3,
		/**
		 * Constant <code>comment</code>
		 */
		comment,
		/**
		 * Constant <code>company</code>
		 */
		company,
		/**
		 * Constant <code>country</code>
		 */
		country,
		/**
		 * Constant <code>country2</code>
		 */
		country2,
		/**
		 * Constant <code>country3</code>
		 */
		country3,
		/**
		 * Constant <code>email</code>
		 */
		email,
		/**
		 * Constant <code>email2</code>
		 */
		email2,
		/**
		 * Constant <code>familyname</code>
		 */
		familyname,
		/**
		 * Constant <code>fax</code>
		 */
		fax,
		/**
		 * Constant <code>faxshort</code>
		 */
		faxshort,
		/**
		 * Constant <code>fax2</code>
		 */
		fax2,
		/**
		 * Constant <code>fax2short</code>
		 */
		fax2short,
		/**
		 * Constant <code>fax3</code>
		 */
		fax3,
		/**
		 * Constant <code>fax3short</code>
		 */
		fax3short,
		/**
		 * Constant <code>fax_caller_id</code>
		 */
		fax_caller_id,
		/**
		 * Constant <code>firstname</code>
		 */
		firstname,
		/**
		 * Constant <code>homephone</code>
		 */
		homephone,
		/**
		 * Constant <code>homephoneshort</code>
		 */
		homephoneshort,
		/**
		 * Constant <code>job_tilte</code>
		 */
		job_tilte,
		/**
		 * Constant <code>messager</code>
		 */
		messager,
		/**
		 * Constant <code>messager2</code>
		 */
		messager2,
		/**
		 * Constant <code>mobile</code>
		 */
		mobile,
		/**
		 * Constant <code>mobileshort</code>
		 */
		mobileshort,
		/**
		 * Constant <code>mobile2</code>
		 */
		mobile2,
		/**
		 * Constant <code>mobile2short</code>
		 */
		mobile2short,
		/**
		 * Constant <code>mobile3</code>
		 */
		mobile3,
		/**
		 * Constant <code>mobile3short</code>
		 */
		mobile3short,
		/**
		 * Constant <code>phone</code>
		 */
		phone,
		/**
		 * Constant <code>phone2</code>
		 */
		phone2,
		/**
		 * Constant <code>phone3</code>
		 */
		phone3,
		/**
		 * Constant <code>phone4</code>
		 */
		phone4,
		/**
		 * Constant <code>phone5</code>
		 */
		phone5,
		/**
		 * Constant <code>phone6</code>
		 */
		phone6,
		/**
		 * Constant <code>phone7</code>
		 */
		phone7,
		/**
		 * Constant <code>phoneshort</code>
		 */
		phoneshort,
		/**
		 * Constant <code>phone2short</code>
		 */
		phone2short,
		/**
		 * Constant <code>phone3short</code>
		 */
		phone3short,
		/**
		 * Constant <code>phone4short</code>
		 */
		phone4short,
		/**
		 * Constant <code>phone5short</code>
		 */
		phone5short,
		/**
		 * Constant <code>phone6short</code>
		 */
		phone6short,
		/**
		 * Constant <code>phone7short</code>
		 */
		phone7short,
		/**
		 * Constant <code>phonetype</code>
		 */
		phonetype,
		/**
		 * Constant <code>pobox2</code>
		 */
		pobox2,
		/**
		 * Constant <code>pobox3</code>
		 */
		pobox3,
		/**
		 * Constant <code>postcode</code>
		 */
		postcode,
		/**
		 * Constant <code>postcode2</code>
		 */
		postcode2,
		/**
		 * Constant <code>postcode3</code>
		 */
		postcode3,
		/**
		 * Constant <code>state</code>
		 */
		state,
		/**
		 * Constant <code>street</code>
		 */
		street,
		/**
		 * Constant <code>street2</code>
		 */
		street2,
		/**
		 * Constant <code>street3</code>
		 */
		street3,
		/**
		 * Constant <code>title</code>
		 */
		title,
		/**
		 * Constant <code>url</code>
		 */
		url,
		/**
		 * Constant <code>url2</code>
		 */
		url2,
		/**
		 * These two are the only camelCase names and the only constants without Javadoc. Because
		 * they come last, they have the highest ordinals, so new constants added after them leave
		 * every existing ordinal unchanged.
		 */
		internalPhone,
		externalPhone

		
    }
	
	/**
	 * <p>Enum for the Config File entrys.</p>
	 */
	public static enum CoreConfig{

		/**
		 * Constant <code>ipordns</code>
		 */
        ipordns("Server IP or DNS of the STARFACE:"),

		/**
		 * Constant <code>port</code>
		 */
        port("HTTPS Port of the STARFACE (443 if empty):"),

		/**
		 * Constant <code>instancename</code>
		 */
        instancename("The name of the instance:"),

		/**
		 * Constant <code>instancepassword</code>
		 */
        instancepassword("Password from the Instance:"),

		/**
		 * Constant <code>ldaplogin</code>
		 */
        ldaplogin("Login to use for the LDAP Server:"),

		/**
		 * Constant <code>ldappassword</code>
		 */
        ldappassword("Password to Use for the LDAP Server:"),

		/**
		 * Constant <code>ldapport</code>
		 */
        ldapport("Port to Host the LDAP Server on (389 if empty):"),

		/**
		 * Constant <code>resynchours</code>
		 */
        resynchours("How many hours before resync (24 if empty):");

		/**
		 * Fixed when each constant is built and final, so a constant's prompt never changes at
		 * runtime. Defaults such as 443, 389 or 24 appear only inside the prompt wording; nothing
		 * here applies them when an entry is empty.
		 */
		private final String text;

        /**
         * Enum constructors are implicitly private, so the eight listed entries are the only
         * CoreConfig values. Each is built once when the enum class is initialised.
         */
        CoreConfig(String string) {
        	// Stores the string exactly as passed, and gettext returns that same reference.
        	this.text   = string;
		}

		/**
		 * <p>gettext.</p>
		 *
		 * @return a {@link String} object.
		 */
		public String gettext(){return this.text;}
	}
}
