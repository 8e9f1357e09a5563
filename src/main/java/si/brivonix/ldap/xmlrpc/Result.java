/*
 * The answer of <instancename>.fetchcontacts: an XML-RPC struct whose member Data maps each
 * contact folder's name to an array of contact structs.
 */
package si.brivonix.ldap.xmlrpc;

import java.util.Map;

public class Result
{
	private Map<String,Object> Data = null;

	@SuppressWarnings("unchecked")
	public static Result fromObject(Object O)
	{
		Result result = new Result();
		result.Data = (Map<String,Object>) ((Map<String,Object>) O).get("Data");
		return result;
	}

	public Map<String,Object> Data()
	{
		return Data;
	}
}
