/*
 * Hashing and random helpers: SHA-256 hex digests, salted PBKDF2-HMAC-SHA256 password strings,
 * UUID and random hex ids, and bounded random integers, all drawing on one shared SecureRandom. A
 * password string holds its own algorithm, iteration count and salt, so checking re-derives the
 * hash from those stored parts and compares it with the stored hash.
 */
package tools;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.UUID;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Secure {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String ALGORITHM = "pbkdf2_sha256";
	private static final int ITERATIONS = 36000;

	public static String sha256Hexdigest(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A salted PBKDF2 hash of s, as pbkdf2_sha256$iterations$salt$hash.
	 */
	public static String generatePassword(String s) {
		// 12 hex characters come from 6 random bytes.
		String salt = randomHex(12);
		return SU.cat(ALGORITHM, "$", ITERATIONS, "$", salt, "$", pbkdf2(s, salt, ITERATIONS));
	}

	/**
	 * True when encoded was made by generatePassword(sha256Hexdigest(password)).
	 */
	public static boolean checkPassword(String password, String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return false;
		}
		// Hex salts and Base64 hashes contain no $, so a well-formed string splits into exactly
		// four parts.
		String[] parts = encoded.split("\\$");
		if (parts.length != 4 || !ALGORITHM.equals(parts[0])) {
			return false;
		}
		// The stored iteration count is used, not ITERATIONS, so strings made with another count
		// still verify; a non-numeric count throws NumberFormatException.
		String hash = pbkdf2(sha256Hexdigest(password), parts[2], Integer.parseInt(parts[1]));
		// MessageDigest.isEqual takes the same time wherever the bytes first differ.
		return MessageDigest.isEqual(hash.getBytes(StandardCharsets.UTF_8), parts[3].getBytes(StandardCharsets.UTF_8));
	}

	public static String uuidHex() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String randomHex(int n) {
		// (n + 1) / 2 bytes give at least n hex digits: n = 5 takes 3 bytes, 6 digits, cut to 5.
		byte[] bytes = new byte[(n + 1) / 2];
		RANDOM.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes).substring(0, n);
	}

	/**
	 * Uniform in [min, max].
	 */
	public static int randomInteger(int min, int max) {
		// max must not be below min: min 1, max 6 gives 1 + nextInt(6), so 1 to 6, while max < min
		// makes nextInt throw IllegalArgumentException.
		return min + RANDOM.nextInt(max - min + 1);
	}

	private static String pbkdf2(String s, String salt, int iterations) {
		try {
			// The salt's UTF-8 text is used as the salt bytes without hex decoding; 256 bits give
			// a 32-byte hash, which Base64 writes as 44 characters.
			PBEKeySpec spec = new PBEKeySpec(s.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), iterations, 256);
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			return Base64.getEncoder().encodeToString(hash);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
