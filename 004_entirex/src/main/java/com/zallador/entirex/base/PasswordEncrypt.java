package com.zallador.entirex.base;

import com.zallador.entirex.aci.Base64;
import com.zallador.entirex.aci.Dump;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static-only; the constructor always throws.
 */
public class PasswordEncrypt {

  PasswordEncrypt() {
    throw new IllegalStateException("PasswordEncrypt class");
  }

  private static final String NEWLINE = System.getProperty("line.separator");

  private static byte[] desKeyData = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Find all password properties, encrypt and save to given file. Already saved
   * passwords will be checked, decrypted and saved to properties. The file is
   * saved if a password property exists or a key_passwd entry is found.
   *
   * @param fileName the configuration file
   * @param prop     loaded properties
   * @throws Exception if an error occurs
   */
  public static void encryptPasswords(String fileName, Properties prop) throws Exception {
    encryptPasswords(fileName, prop, false);
  }

  /**
   * Find all password properties, encrypt and save to given file. Already saved
   * passwords will be checked, decrypted and saved to properties.
   *
   * @param fileName the configuration file
   * @param prop     loaded properties
   * @param force    force re-writing of the configuration file
   * @throws Exception if an error occurs
   */
  public static void encryptPasswords(String fileName, Properties prop, boolean force) throws Exception {
    // For each key ending in "password" or "signonkey", a clear value is encrypted into the file
    // text as key.e. Otherwise the stored key.e value is decrypted into the properties.
    Enumeration<Object> e = prop.keys();
    StringBuilder content = null;
    // Detected once and used for both reading and writing, so the file keeps its encoding.
    String cp = getCodePageFromFile(fileName);

    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      if (key.endsWith("password") || key.endsWith("signonkey")) {
        // encrypt (if not already done) and save to file
        String[] pwd = getPassword(key, prop);
        String password = pwd[0];
        if (password != null && password.length() > 0) {
          // getBytes() and new String() in decryption both use the platform default charset, which
          // must match between encrypting and decrypting.
          byte[] encPwd = crypt(password.getBytes(), Cipher.ENCRYPT_MODE);
          if (encPwd != null) {
            // Read existing file
            if (content == null) {
              // The file is read at most once, and all replacements go into the same text.
              content = readFile(fileName, cp);

            }

            if (content != null) {
              encryptedPasswordToFile(content, key, Base64.encode(encPwd));
            }
          }
        } else {
          // read saved password and decrypt + store
          readEncPasswordAndSetProperty(prop, key, pwd);
        }

        // a password property has been found, force writing configuration
        force = true;
      }
    }

    // Re-write the file
    modifyConfigurationText(fileName, content, cp, force);
  }

  private static void modifyConfigurationText(String fileName, StringBuilder cfgText, String cp, boolean force) throws Exception {
    int index = -1;
    int lastIndex = 0;
    String modConfigurationText;

    if (cfgText == null) {
      modConfigurationText = readFile(fileName, cp).toString();

    } else {
      modConfigurationText = cfgText.toString();
    }

    // Each "key_passwd=value" becomes "key_passwd_e=<encrypted>", the value ending at the first
    // '&' or line separator. Example: "key_passwd=abc&x=1" becomes "key_passwd_e=<enc>&x=1". The
    // rewritten name no longer contains "key_passwd=", so the search moves on and already
    // encrypted entries are left alone.
    index = modConfigurationText.indexOf("key_passwd=");
    while (index > -1) {
      // Points at the '='; the text before it keeps "key_passwd".
      lastIndex = index + 10;
      int indexAmpersand = modConfigurationText.indexOf('&', lastIndex);
      int indexLineSeparator = modConfigurationText.indexOf(System.lineSeparator(), lastIndex);
      if (indexAmpersand == -1 && indexLineSeparator == -1) {
        // key_passwd is neither followed by another parameter nor by a line separator
      } else if (indexLineSeparator != -1 && (indexAmpersand == -1 || indexAmpersand >= indexLineSeparator)) {
        // key_passwd is the last parameter and is followed by a line separator
        modConfigurationText = modConfigurationText.substring(0, lastIndex) + "_e=" + encrypt(modConfigurationText.substring(lastIndex + 1, indexLineSeparator)) + modConfigurationText.substring(indexLineSeparator);
      } else {
        // key_passwd is not the last parameter and is followed by a name/value pair
        modConfigurationText = modConfigurationText.substring(0, lastIndex) + "_e=" + encrypt(modConfigurationText.substring(lastIndex + 1, indexAmpersand)) + modConfigurationText.substring(indexAmpersand);
      }
      index = modConfigurationText.indexOf("key_passwd=", lastIndex);
    }

    // Written only when forced or when a key_passwd entry was seen.
    if (force || lastIndex != 0) {
      // Re-write the file
      writeFile(fileName, modConfigurationText, cp);
    }
  }

  /**
   * Only the properties change here; the file text is not touched.
   */
  private static void readEncPasswordAndSetProperty(Properties prop, String key, String[] pwd) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    String p = pwd[1];
    if (p != null && p.length() > 0) {
      byte[] decrypted = crypt(Base64.decode(p, "ISO-8859-1"), Cipher.DECRYPT_MODE);
      if (decrypted != null) {
        String clearPwd = new String(decrypted);
        prop.put(key, clearPwd);
      }
    }
  }

  private static byte[] crypt(byte[] inputText, int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
    byte[] returnText = null;

    // desKeyData has 16 bytes, so this is an AES-128 key.
    SecretKeySpec desKey = new SecretKeySpec(desKeyData, "AES");
    Cipher c;

    // PKCS5 padding rounds up to the next 16-byte block: a 5-byte password gives 16 bytes, 24
    // characters in Base64.
    c = Cipher.getInstance("AES/ECB/PKCS5PADDING");
    c.init(mode, desKey);

    returnText = c.doFinal(inputText);

    return returnText;
  }

  private static String[] getPassword(String name, Properties prop) {
    // Index 0 holds the clear value, index 1 the Base64 ciphertext stored under name + ".e".
    String[] pwd = new String[2];
    pwd[0] = (String) prop.get(name);
    pwd[1] = (String) prop.get(name + ".e");

    return pwd;
  }

  /**
   * With an existing key.e line, its value is replaced and the value of key= is emptied; "key="
   * never matches "key.e=". Otherwise the clear value is replaced by a new line holding the
   * ciphertext: "x.password=secret" becomes "x.password=" followed by "x.password.e=<enc>".
   */
  private static void encryptedPasswordToFile(StringBuilder content, String key, String encPwd) {
    if (content != null && key != null && encPwd != null) {
      int start = 0, end = 0;
      start = content.indexOf(key + ".e=");

      if (start > -1) {
        start += (key.length() + 3);
        end = content.indexOf(NEWLINE, start);
        if (end == -1)
          end = content.length();
        content.replace(start, end, encPwd);

        // Remove clear-text password value
        start = content.indexOf(key + "=");
        if (start > -1) {
          start += (key.length() + 1);
          end = content.indexOf(NEWLINE, start);
          if (end == -1)
            end = content.length();
          content.replace(start, end, "");
        }

      } else {
        start = content.indexOf(key + "=");
        if (start > -1) {
          start += (key.length() + 1);
          end = content.indexOf(NEWLINE, start);
          if (end == -1)
            end = content.length();

          content.replace(start, end, NEWLINE + key + ".e=" + encPwd);
        }
      }
    }
  }

  private static void writeFile(String fileName, String run, String cp) throws Exception {
    BufferedWriter out = null;
    File file = null;
    if (fileName != null) {
      file = new File(fileName);
    } else {
      throw new Exception("File name is null.");
    }
    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()), cp));
    out.write(run);
    out.close();
  }

  /**
   * Every line, the last included, ends with the platform line separator, so a file without a
   * trailing newline gains one when written back.
   */
  private static StringBuilder readFile(String fileName, String cp) throws IOException {
    BufferedReader in = null;
    StringBuilder run = new StringBuilder();

    File file = null;
    if (fileName != null) {
      file = new File(fileName);
    } else {
      throw new IOException("File name is null.");
    }

    in = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath()), cp));

    String line = null;
    while ((line = in.readLine()) != null) {
      run.append(line);
      run.append(NEWLINE);
    }

    in.close();

    return run;
  }

  /**
   * The first byte that matches decides: '#', '\n' or '=' selects ISO-8859-1, 0x15 selects CP037.
   * With no match or no file name, Dump.getCodePage() is used; a missing file throws.
   */
  private static String getCodePageFromFile(String fileName) throws IOException {
    if (fileName != null) {
      File file = new File(fileName);
      try (FileInputStream is = new FileInputStream(file.getAbsolutePath())) {
        int c;


        // Search for the first octet sensible to code page
        while ((c = (byte) is.read()) != -1) {
          // '#' is valid to produce comment line.
          if (c == '#' || c == '\n' || c == '=') {
            return "ISO-8859-1"; // return first occurrence
          }

          if (c == 0x15) {
            // EBCDIC code page
            return "CP037"; // return first occurrence
          }
        }
      }
    }

    return Dump.getCodePage();
  }

  /**
   * Return the encrypted password from a clear text or null.
   *
   * @param clearTextPassword the clear text password.
   * @return the encrypted password from a clear text or null.
   * @throws GeneralSecurityException if an error occurs.
   */
  public static String encrypt(String clearTextPassword) throws GeneralSecurityException {
    // Null or empty input gives null; otherwise the result is the Base64 form of the AES
    // ciphertext.
    if (clearTextPassword == null || clearTextPassword.length() == 0) {
      return null;
    }
    byte[] encPwd = crypt(clearTextPassword.getBytes(), Cipher.ENCRYPT_MODE);
    if (encPwd != null) {
      return Base64.encode(encPwd);
    }
    return null;
  }

  /**
   * Return the clear text password from an encrypted password or null.
   *
   * @param encryptedPassword the encrypted password.
   * @return the clear text password from an encrypted password or null.
   * @throws GeneralSecurityException if an error occurs.
   */
  public static String decrypt(String encryptedPassword) throws GeneralSecurityException {
    if (encryptedPassword == null || encryptedPassword.length() == 0) {
      return null;
    }
    byte[] decrypted = crypt(Base64.decode(encryptedPassword), Cipher.DECRYPT_MODE);
    if (decrypted != null) {
      return new String(decrypted);
    }
    return null;
  }
}
