/*
 * Runs Example.main on the freshly loaded test database with System.out captured, then checks its
 * three printed lines: the 100.00 balance, the recharge with its Chinese description, and an
 * agreement path made of branch, date and eight-digit id.
 */
package jallero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ExampleTest {

	@BeforeAll
	public static void load() throws Exception {
		TestDatabase.load();
	}

	@Test
	public void examplePrintsBalanceDescriptionAndPath() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream writes UTF-8 and is read back as UTF-8, so the Chinese description survives
		// the trip through bytes.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Example.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests printing to the console even when main
			// throws.
			System.setOut(out);
		}
		String[] lines = printed.toString(StandardCharsets.UTF_8).split("\\R");
		assertEquals("main account balance: 100.00", lines[0]);
		assertEquals("transfer: recharge (充值)", lines[1]);
		// The branch must be dev, while the date and padded id may vary, as in
		// dev/2018/03/15/00000042.html.
		assertTrue(lines[2].matches("agreement html: dev/\\d{4}/\\d{2}/\\d{2}/\\d{8}\\.html"), lines[2]);
	}
}
