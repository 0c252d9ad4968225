package com.weldatia.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.rauschig.jarchivelib.ArchiverFactory;

public class Global extends Application {
	private String serverHostA 		= "aFZvNE1NYmZLZHZQTHltVHZ1TmFPNGpDL1ZGNE5RbDV2Q1UyTDNOZ0hURT0K";
	private String serverHostB 		= "cHVNVDk5ZFROUXd2VzNLMEd5QjlRTGlISGpFSHlveDdsQVpKZlRKQzlGTW9pZDBqT0hRd0JUOTdPZ0ZLWHY3Vgo=";
	private String serverHostC 		= "bUE0YzU5ZFJEQWRxSjRXdlBrcFloOFpyNmRKTlhHWHFrVjVjWlhtWHhlUT0K";
	private String serverHostD 		= "Q2pMV200RXR0aW9ndEtqVWYrWXZrWW4wVkQ2Um41VW5HRHppb2dTTGwvWTAvNlo4aUFjQ2NDVFVGQmhKOUY4RQo=";
	private String serverHostE 		= "aml6cUtTNnhRZXYvRjVhTU9CMVk5emtBelltMGVhbnJDazFYczJncXozND0K";
	private String serverHostF 		= "YVNxNlBSelpwYStWQzV5S0lGdlkyWkg2SWQzYTh0dzg4dzRrakgrS29JUmUzODNleWFWWGJjL3hsYWxZWG1aUQo=";
	private String aesKeySource 	= "bUYRm0D1Yez9QFhvI4f2dZHhs8R=";
	private String aesIvSource 		= "OVpqbE5TSmY4bnVBU1J2UXo4dGk=";
	private String buildCode 		= "1ECCAAAB";
	public String defaultPort 		= "9876";


	public static String crc32Hex(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		long v = crc.getValue();

		// Pads to 8 uppercase hex digits using US locale, e.g. 0x1A2B becomes "00001A2B".
		return String.format(java.util.Locale.US, "%08X", v);
	}

	/**
	 * The key must be 16, 24 or 32 UTF-8 bytes and the IV exactly 16. Any failure, including bad
	 * padding, returns null.
	 */
	public static String aesDecrypt(String encryptedBase64, String keySource16, String ivSource16) {
		try {
			IvParameterSpec iv = new IvParameterSpec(ivSource16.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec skeySpec = new SecretKeySpec(keySource16.getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			return new String(cipher.doFinal(Base64.decode(encryptedBase64, Base64.DEFAULT)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static String aesEncrypt(String plain, String keySource16, String ivSource16) {
		try {
			IvParameterSpec iv = new IvParameterSpec(ivSource16.getBytes(StandardCharsets.UTF_8));
			SecretKeySpec skeySpec = new SecretKeySpec(keySource16.getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

			// DEFAULT wraps lines and appends a trailing newline, unlike encodeBase64.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes()), Base64.DEFAULT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
    public String getServerHostB() {
        return serverHostB;
    }

    public String sha256Hex32(String input) throws UnsupportedEncodingException {
		byte[] hash = sha256(input);
		String hex = toHex(hash);
		// SHA-256 gives 32 bytes, i.e. 64 hex chars; this keeps the first 32.
		return hex.substring(0, 32).toLowerCase();
    }

	public String sha256Hex16(String input) throws UnsupportedEncodingException {
		byte[] hash = sha256(input);
		String hex = toHex(hash);
		return hex.substring(0, 16).toLowerCase();
	}

	public int getJsonFileSize(String jsonType)
	{
		File file 		= new File(getApplicationContext().getFilesDir().getPath() +  "/" + jsonType +  ".json");
		// Returns 0 for a missing file; lengths above Integer.MAX_VALUE throw
		// NumberFormatException.
		return Integer.parseInt( String.valueOf(file.length()) );
	}

	public String getSecretA() throws UnsupportedEncodingException {
		// Only the text after the last ':' is hashed. Without a ':', lastIndexOf is -1, so the
		// whole string is hashed.
		return toHex(sha256(decryptWithStoredKey(decodeBase64(serverHostA)).substring(decryptWithStoredKey(decodeBase64(serverHostA)).lastIndexOf(":") + 1))).substring(0, 16).toLowerCase();
	}
	public String getSecretB() throws UnsupportedEncodingException {
		return toHex(sha256(decryptWithStoredKey(decodeBase64(serverHostC)).substring(decryptWithStoredKey(decodeBase64(serverHostC)).lastIndexOf(":") + 1))).substring(0, 16).toLowerCase();
	}
	public String getSecretC() throws UnsupportedEncodingException {
		return toHex(sha256(decryptWithStoredKey(decodeBase64(serverHostE)).substring(decryptWithStoredKey(decodeBase64(serverHostE)).lastIndexOf(":") + 1))).substring(0, 16).toLowerCase();
	}

	public String getHostHashA() throws UnsupportedEncodingException {
		int e = 5;
		int s = 7;
		String a1 = decryptWithStoredKey(decodeBase64(serverHostA));
		// The check matches "https" anywhere in the text. It changes the trim from 7 leading and 5
		// trailing chars to 8 and 4.
		if ( a1.contains("https") ) {
			e = 4;
			s = 8;
		}
		String a2 = a1.substring(0, a1.length() - e).substring(s);
		return toHex(sha256(a2)).substring(0, 32).toLowerCase();
	}


	public String getHostHashB() throws UnsupportedEncodingException {
		int e = 5;
		int s = 7;
		String a1 = decryptWithStoredKey(decodeBase64(serverHostC));
		if ( a1.contains("https") ) {
			e = 4;
			s = 8;
		}
		String a2 = a1.substring(0, a1.length() - e).substring(s);
		return toHex(sha256(a2)).substring(0, 32).toLowerCase();
	}

	public String getHostHashC() throws UnsupportedEncodingException {
		int e = 5;
		int s = 7;
		String a1 = decryptWithStoredKey(decodeBase64(serverHostE));
		if ( a1.contains("https") ) {
			e = 4;
			s = 8;
		}
		String a2 = a1.substring(0, a1.length() - e).substring(s);
		return toHex(sha256(a2)).substring(0, 32).toLowerCase();
	}

	public String getAesIvHash() {
		return toHex(sha256( getAesIvSource() )).substring(0, 16).toLowerCase();
	}

	public String getAesKeyHash() {
		return toHex(sha256( getAesKeySource() )).substring(0, 32).toLowerCase();
	}


	/**
	 * Returns null on any IOException, including a missing file.
	 */
	public String readJsonFile(String jsonType)
	{
		try {
			File file 		= new File(getApplicationContext().getFilesDir().getPath() +  "/" + jsonType +  ".json");
			InputStream is = new FileInputStream(file);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
	}

		/**
		 * All caught failures return 0.
		 */
		public int downloadFile( String url, File outputFile) {
		int code = 0;
		try {
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setConnectTimeout(5000);
			c.connect();
			InputStream is = c.getInputStream();
			DataInputStream dis = new DataInputStream(is);

			int readSize;
			byte[] buffer = new byte[1024];
			FileOutputStream fos = new FileOutputStream(outputFile);

			while( (readSize=dis.read(buffer)) > 0 ) {
				fos.write(buffer, 0, readSize);
			}
			return readSize;
		}
		catch (SocketTimeoutException localSocketTimeoutException)
		{
			Log.v("UrlConnection", "TimeOut : " + localSocketTimeoutException.getLocalizedMessage());

		}
		catch (MalformedURLException localMalformedURLException)
		{
			Log.v("UrlConnection", "MalformedURLException : " + localMalformedURLException.getLocalizedMessage());

		}
		catch (UnknownHostException e)
		{
			Log.v("UrlConnection", "UnknownHostException : " + e.getMessage());
		}
		catch (IOException localIOException)
		{
			Log.v("UrlConnection", "IOException : " + localIOException.getLocalizedMessage());
		}
		catch (SecurityException secEx)
		{
			Log.v("UrlConnection", "SecurityException : " + secEx.getLocalizedMessage());
		}
		return code;
	}
	/**
	 * Lines are joined without separators. On a read error, whatever was read so far is returned.
	 */
	public String readStream(InputStream is) {

		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		try {
			String line;
			while((line = rd.readLine())!= null) {
				sb.append(line);
			}
			is.close();
			return sb.toString();
		} catch (Exception e) {
			return sb.toString();
		}
	}
	public String toHex(byte[] bytes) {
		// The width of twice the byte count keeps leading zero bytes, e.g. {0x00,0x0F} gives
		// "000F".
		return String.format("%0" + (bytes.length * 2) + "X", new BigInteger(1, bytes));
	}

	/**
	 * Checks "MyPrefs.xml", not the "MyPrefsNew" file VpnScreen writes.
	 */
	public boolean hasPrefsFile() {
		File file = new File(getBaseContext().getFilesDir().getParent() + "/shared_prefs/MyPrefs.xml");
		return file.exists();
	}

	public boolean hasJsonFile(String jsonType)
	{
		File file = new File(getApplicationContext().getFilesDir().getPath() +  "/" + jsonType +  ".json");
		if ( file.exists() )
			return true;
		else
			return false;
	}

	public void extractTarGz(File tarGzFile, File destination) throws IOException {
		ArchiverFactory.createArchiver("tar", "gz").extract(tarGzFile, destination);
	}

	public String decodeBase64(String text) throws UnsupportedEncodingException {
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		return new String(data, "UTF-8");
	}

	public String decryptWithStoredKey(String text) {

		try {
			// The 16 hex chars become 16 ASCII bytes, the AES block size the CBC IV needs. The 32
			// chars in the next line become a 32-byte key, i.e. AES-256.
			IvParameterSpec iv = new IvParameterSpec( toHex( sha256(aesIvSource) ).substring(0, 16).toLowerCase().getBytes(StandardCharsets.UTF_8));
			SecretKeySpec skeySpec = new SecretKeySpec( toHex( sha256(aesKeySource) ).substring(0, 32).toLowerCase().getBytes(StandardCharsets.UTF_8), "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public void deleteRecursively(File path) {
		// Children go first because File.delete fails on a non-empty directory.
		if (path.isDirectory()) {
			for(File ch : path.listFiles()) {
				deleteRecursively(ch);
			}
		}
		path.delete();
	}

	public boolean deletePrefs(Context context, String preferenceName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.deleteSharedPreferences(preferenceName);
		} else {
			// Before API 24, clearing and committing first also empties the cached in-memory
			// instance; the XML file is then deleted by hand.
			context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().clear().commit();
			File dir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
			File file = new File(dir, preferenceName + ".xml");
			return file.delete();
		}
	}


	public String decodeBase64Text(String text) throws UnsupportedEncodingException {
		// NO_WRAP here pairs with encodeBase64, which emits a single line with no trailing
		// newline.
		byte[] data = Base64.decode(text, Base64.NO_WRAP);
		return new String(data, StandardCharsets.UTF_8);
	}

	public String encodeBase64(String text) throws UnsupportedEncodingException {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public String getDefaultPort() {
		return defaultPort;
	}

	public byte[] sha256(String base) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		digest.reset();
		return digest.digest(base.getBytes());
	}

	public String getFileName(String pathname) {
		return pathname.substring(pathname.lastIndexOf('/') + 1);
	}

	public int randomInRange(int min, int max) {
		// Both ends are inclusive, e.g. min 3 and max 5 give nextInt(3)+3, i.e. 3 to 5. If max is
		// below min, nextInt throws IllegalArgumentException.
		return new Random().nextInt((max - min) + 1) + min;
	}

	public String getAesKeySource() {
		return aesKeySource;
	}

	public String getAesIvSource() {
		return aesIvSource;
	}

	public String getBuildCode() {
		return buildCode;
	}

	/**
	 * The parental lock dialogs accept this besides the stored lock password. No master password
	 * is kept, so null matches no typed text and only the stored password opens a lock.
	 */
	public String getMasterPassword() {
		return null;
	}

	public String getServerHostA() {
		return serverHostA;
	}

	public String getServerHostC() {
		return serverHostC;
	}

	public String getServerHostD() {
		return serverHostD;
	}

	public String getServerHostE() {
		return serverHostE;
	}

	public String getServerHostF() {
		return serverHostF;
	}

}
