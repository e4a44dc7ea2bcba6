/*
 * parseFile trims the element text before parsing, so " 42\n" gives 42. A null answer, a missing
 * element or non-numeric text all give -1.
 */
package in.emri.india_emri_108.parser;

/**
 * Reads the result number out of the registration service's SOAP answer.
 */
public class RegisterUser {

	/**
	 * The InsertIncidentDataResult number, or -1 when the answer holds none.
	 */
	public static int parseFile(String xml) {
		String result = AlertMessageParser.elementText(xml, "InsertIncidentDataResult");
		try {
			return Integer.parseInt(result.trim());
		} catch (Exception e) {
			return -1;
		}
	}
}
