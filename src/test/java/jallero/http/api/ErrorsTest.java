/*
 * Checks the Errors catalogue: messages looked up by code, a missing-parameter error whose message
 * ends with the parameter name, JSON output whose errors array keeps quotes and backslashes in
 * added attributes, and raise throwing ApiError with the given text.
 */
package jallero.http.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class ErrorsTest {

	@Test
	public void catalogueGivesMessagesByCode() {
		assertEquals("短信验证码错误", Errors.getMessage(Errors.ERR_SMS_CODE));
		Errors err = Errors.toError(Errors.ERR_MISSING_PARAM, "phone");
		assertEquals(Errors.ERR_MISSING_PARAM, err.getCode());
		assertEquals("缺少API参数：phone", err.getErrorMessage());
	}

	@Test
	public void jsonStaysValidWithQuotesInAttributes() throws Exception {
		Errors err = Errors.toError(Errors.ERR_PASS_WRONG);
		// Quotes and a backslash would break unescaped JSON, making readTree fail.
		err.set("detail", "say \"hi\" \\ bye");
		// The error is expected as the first element of the errors array.
		JsonNode error = new ObjectMapper().readTree(err.json()).get("errors").get(0);
		assertEquals(Errors.ERR_PASS_WRONG, error.get("code").asInt());
		assertEquals("密码错误", error.get("message").asText());
		assertEquals("say \"hi\" \\ bye", error.get("detail").asText());
	}

	@Test
	public void raiseThrowsApiError() {
		ApiError e = assertThrows(ApiError.class, () -> Errors.raise("transfer failed"));
		assertEquals("transfer failed", e.getMessage());
	}
}
