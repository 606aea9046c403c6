/*
 * Builds the login request and reads the login reply. The constructor turns the credentials,
 * version and optional phone/locale into one URL-style query string, RC4-encrypts it with a key
 * unwrapped by RSA from a fixed blob, and puts the Base64/URL-encoded result under "ed" in client.
 * After the reply arrives, the getters read fields from response and fall back to -1, 0, "" or
 * null on failure. decryptKey stores a second, per-session key from the reply's "ed" in the static
 * cipherKey. encryptPayload and decryptPayload return "" until decryptKey has set that key.
 */
package app.request;

import android.util.Log;

import com.melrabex.chatroulette.structs.MyLocation;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.util.UrlBuilder;
import app.util.Logger;
import com.velbetro.sayhi.AppConfig;
import common.utils.AppUtils;
import common.utils.Base64Codec;

public class LoginReq extends JsonRequest {
	/**
	 * Shared by every instance. It is written only by decryptKey, and empty means there is no
	 * session key.
	 */
	private static String cipherKey = "";

	/**
	 * Lets subclasses such as SignUpReq build their own body. The flags are passed straight to the
	 * parent.
	 */
	protected LoginReq(boolean encrypt, boolean up) {
		super(encrypt, up);
	}

	public LoginReq(boolean phoneVerified, final String password, String hiNo,
			boolean revertible, String phoneNumber, final int versionCode) {
		super(false, false);
		StringBuilder v = new StringBuilder();
		// With phoneVerified false, the query starts "lt=0&type=0". It then gets the h/d pairs,
		// the optional rb, k and lan parts, "&vn=<versionCode>&CN=1" and finally "&rl=0".
		v.append("lt=")
		.append(phoneVerified ? 1 : 0)
		.append("&type=0");
		if (phoneVerified) {
			try {
				// "&h=" is appended before encode runs, so a null hiNo throws inside encode and
				// leaves an empty "h" value.
				v.append("&h=")
				.append(URLEncoder.encode(hiNo, "UTF-8"));
				
			} catch (Exception e) {
				
			}
			// Only the verified path hashes the password. The other branch passes hiNo and
			// password to UrlBuilder unhashed.
			v.append("&d=")
			.append(AppUtils.md5(password));
			
		} else {
			UrlBuilder.appendPair(v, "&", "h", "=", hiNo);
			UrlBuilder.appendPair(v, "&", "d", "=", password);
		}
		if (revertible) {
			UrlBuilder.appendLiteral(v, "&", "rb", "=2");
		}
		try {
			// Phone and language are sent only for a non-empty phone. If encoding throws here, the
			// vn and CN parts are skipped too, but rl is still added below.
			if(phoneNumber != null && phoneNumber.length() > 0) {
				phoneNumber = URLEncoder.encode(phoneNumber, "UTF-8");
				v.append("&k=").append(phoneNumber);
				String lan = URLEncoder.encode(AppUtils.getLocaleCode(), "UTF-8");
				v.append("&lan=").append(lan);
			}
			v.append("&vn=").append(versionCode).append("&CN=1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		UrlBuilder.appendLiteral(v, "&", "rl", "=0");
		// The fixed blob is unwrapped on every call. If any step fails, encryptParams returns ""
		// and that empty string is what goes under "ed".
		client.put("ed", encryptParams("H5JD0vXoo+Q6BjEDdSy6C8Pvpp/24znbw37Z5TEJ+vgdYKFzUcIrVzuggirFPewcli3rbXwrRxeI781weefqYw==", v.toString()));
	}

	public static String encryptPayload(String plain) {
		try {
			// Without a session key from decryptKey, this returns "" instead of sending
			// unencrypted text.
			if(cipherKey == null || cipherKey.length() == 0) return "";
			
			String arr = rc4Encrypt(plain, cipherKey);
			// The ISO-8859-1 round trip maps each char to one byte, so the RC4 output bytes reach
			// Base64 unchanged.
			return  URLEncoder.encode(Base64Codec.encode(arr.toString().getBytes("iso-8859-1")), "UTF-8");
			
		} catch (Exception e) {
			Logger.error("LoginReq", e);
		}
		return "";
	}

	/** Reads a reply sent as encryptPayload sends (RC4 is its own inverse); "" without a session key. */
	static String decryptPayload(String enc) {
		try {
			if(cipherKey == null || cipherKey.length() == 0) return "";
			// The Base64 bytes are read as ISO-8859-1 so that RC4 sees exactly the received bytes.
			String arr = rc4Encrypt(new String(Base64Codec.decode(enc.getBytes("iso-8859-1")), "iso-8859-1"), cipherKey);
			// The decrypted bytes are then read as UTF-8 text.
			return new String(arr.getBytes("iso-8859-1"), "UTF-8");
		} catch (Exception e) {
			Logger.error("LoginReq", e);
		}
		return "";
	}

	/**
	 * Returns "" for an empty wrapped key or on any failure, and logs the failure.
	 */
	public static String encryptParams(final String e, final String plain) {
		String enc = "";
		try {
			if (e.length() == 0) {
				return enc;
			}
			// the RC4 key arrives RSA-wrapped; unwrap it with the public key
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger("4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"), new BigInteger("65537"));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] decoded;
			try {
				decoded = cipher.doFinal(Base64Codec
						.decode(e.getBytes("iso-8859-1")));
			} catch (UnsupportedEncodingException ex) {
				decoded = cipher.doFinal(Base64Codec.decode(e.getBytes()));
			}

			// The key bytes pass through the default charset here and through ISO-8859-1 in
			// rc4Encrypt. That round trip leaves them unchanged when the key is ASCII.
			final String key = new String(decoded);
			final String arr = rc4Encrypt(plain, key);
			// Output is RC4, then Base64, then URL-encoded, so it can sit in a form value.
			enc = URLEncoder.encode(
					Base64Codec.encode(arr.getBytes("iso-8859-1")), "UTF-8");

		} catch (Exception ex) {
			Logger.error("LoginReq", ex);
		}
		return enc;
	}

	public int getPointsLeft() {
		try {
			return response.getInt("pts");
			
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getPointsLeft!!", e);
		}
		// -1 marks a missing or unreadable "pts".
		return -1;
	}

	public long getScores() {
		try {
			return response.getLong("j");
			
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getScores", e);
		}
		return -1;
	}

	public long getLastSyncTime() {
		try {
			return response.getLong("ls");
		} catch (Exception e) {
			// No log here, unlike the other getters.
			return -1;
		}
	}

	public String getSessionId() {
		try {
			return response.getString("s");

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getSessionId!!!", e);
		}
		return null;
	}

	public long getTimestamp2() {
		try {
			// A missing "ts" gives 0 without logging. A present but non-numeric "ts" also ends at
			// 0.
			if (response.has("ts")) {
				return response.getLong("ts");
			}

		} catch (Exception ignore) {

		}
		return 0;
	}

	public String getStatusMsg() {
		try {
			final String sm = response.getString("sm");
			// "[]" counts as empty, as in getDisplayName and getIconLink.
			if (sm != null && sm.length() != 0 && !sm.equals("[]")) {
				return sm;
			}
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getStatusMsg", e);
		}
		return "";
	}

	public long getTimeStampOffset() {
		try {
			// Reads the same "ls" field as getLastSyncTime. For example, now=1000500 and
			// ls=1000000 give 500.
			return System.currentTimeMillis() - response.getLong("ls");
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getTimeStampOffset", e);
		}
		return 0;
	}

	public long getUserType() {
		try {

			return response.getLong("ut");

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getUserType", e);
		}
		return 0;
	}

	public int getVersionCode() {
		try {
			return response.getInt("vn");
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getVersionCode", e);
		}
		return 0;
	}

	public String getFetchEventsIP() {
		try {
			String str = response.getString("e");
			if (str == null || str.length() <= 0)
				return "";
			// Drops a port suffix, so "host:8080" becomes "host". A value with no colon is
			// returned whole.
			int i = str.indexOf(':');
			if (i > -1)
				str = str.substring(0, i);
			return str;

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getFetchEventsIP", e);
		}
		return "";
	}

	public boolean hasIcon() {
		return response.has("img");
	}

	public boolean hasUpdate() {
		try {
			return response.has("up");
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean isNotNormalUser() {
		try {
			// A missing "type" gives false. Any value other than "n" gives true.
			return !response.getString("type").equals("n");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected String getUrl() {
		return UrlBuilder.build(new StringBuilder(), AppConfig.siteUrl, "l");
	}

	/**
	 * Must run on the login reply before encryptPayload or decryptPayload can work. It uses the
	 * same RSA public key as encryptParams.
	 */
	public void decryptKey() {
		try {
			String key = response.getString("ed");
			// A missing or empty "ed" clears any earlier session key.
			if (key == null || key.length() == 0) {
				cipherKey = "";
				return;
			}

			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger(
					"4806989335106421368291704758764862065553594443916015927383349214540550992293235126345771747466782734032349170305902614244604083194025523861400606479779547"), new BigInteger("65537"));
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			byte[] decoded;
			try {
				decoded = cipher.doFinal(Base64Codec.decode(key
						.getBytes("iso-8859-1")));
			} catch (UnsupportedEncodingException e) {
				decoded = cipher.doFinal(Base64Codec.decode(key.getBytes()));
			}

			cipherKey = new String(decoded);
			// Returns early so that the reset below runs only on failure.
			return;

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR", e);
		}
		cipherKey = "";
	}

	/**
	 * Because RC4 is a stream cipher, update returns every byte. A new Cipher per call restarts
	 * the keystream, which is why the same function also decrypts.
	 */
	private static String rc4Encrypt(final String plain, final String key)
			throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		final byte[] key_arr = key.getBytes("iso-8859-1");
		final Cipher cipher = Cipher.getInstance("RC4");
		SecretKeySpec ks = new SecretKeySpec(key_arr, "RC4");
		cipher.init(Cipher.ENCRYPT_MODE, ks);
		final byte[] arr = cipher.update(plain.getBytes("iso-8859-1"));
		return new String(arr, "iso-8859-1");
	}

	public String getDisplayName() {
		try {
			final String sm = response.getString("n");
			if (sm != null && sm.length() != 0 && !sm.equals("[]")) {
				return sm;
			}
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getDisplayName", e);
		}
		return "";
	}

	public String getFetchEventsUrl() {
		try {
			String str = response.getString("e");
			return (str != null && str.length() > 0) ? AppConfig.server("http://" + str + "/")
					: "";

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getFetchEventsIP", e);
		}
		return "";
	}

	public String getFetchURL() {
		try {
			return response.getString("l");
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getFetchURL", e);
		}
		return null;
	}

	public int getServerVersion() {
		try {
			return response.getInt("v");

		} catch (Exception e) {

		}
		return 0;
	}

	public String getIconLink() {
		try {
			final String sm = response.getString("img");
			if (sm != null && sm.length() != 0 && !sm.equals("[]")) {
				return sm;
			}
		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getIconLink", e);
		}
		return "";
	}

	public int getInterestIn2() {
		try {
			return response.getInt("ii");
		} catch (Exception e) {
			Log.e("LoginReq", "ERROR in getInterestIn()");
		}
		return 0;
	}

	public String getKeyValue() {
		try {
			return response.getString("k");

		} catch (Exception e) {

		}
		return null;
	}

	public MyLocation getLocation() {
		try {
			return MyLocation.fromJson(response);

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getLocaiton!!!", e);
		}
		return null;
	}

	public int getGender() {
		try {
			return response.getInt("g");

		} catch (Exception ignore) {

		}
		return 0;
	}

	public String getMyHiNo() {
		try {
			return response.getString("h");

		} catch (Exception e) {
			Logger.error("LoginReq", "ERROR in getMyHiNo", e);
		}
		return null;
	}

	public String getPublicKey() {
		try {
			// Returns null when the reply has no "pk".
			if (response.has("pk")) {
				return response.getString("pk");

			}
		} catch (Exception e) {

		}
		return null;
	}
}
